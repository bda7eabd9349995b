/*
 * Keeps the MIDlet in a static so getDisplay and quit work from anywhere, starting InputManager's
 * game loop on start and stopping it on destroy.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public final class GameMIDlet extends MIDlet {
    private static GameMIDlet instance;

    public GameMIDlet() {
        instance = this;
    }

    protected final void startApp() {
        InputManager.getInstance().start();
    }

    protected final void pauseApp() {
    }

    protected final void destroyApp(boolean unconditional) {
        InputManager.getInstance().stop();
    }

    public static Display getDisplay() {
        return Display.getDisplay(instance);
    }

    public static void quit() {
        instance.destroyApp(true);
        instance.notifyDestroyed();
    }
}

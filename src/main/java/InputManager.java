/*
 * A full-screen canvas that owns the game loop. A thread ticks about every 50 ms; each tick turns
 * the key events since the last tick into key bits, runs GameFlow's update and then its paint into
 * a 208x208 off-screen image, and asks for a repaint that copies that image to the screen. Key
 * events and the tick share the key fields under the canvas's lock.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class InputManager extends Canvas implements Runnable {
    private static InputManager instance;
    /**
     * Held keys plus this tick's presses, rebuilt on every tick.
     */
    public static int keyStates;
    private static int heldKeys;
    /**
     * Presses since the last tick, gathered by keyPressed; tick moves them into pressedKeys and
     * clears them.
     */
    private static int latchedKeys;
    private static int pressedKeys;
    // The game paints into this image, which keeps its picture between ticks.
    private final Image screen = Image.createImage(208, 208);
    private Thread loop;

    private InputManager() {
        setFullScreenMode(true);
    }

    public static InputManager getInstance() {
        if (instance == null) {
            instance = new InputManager();
        }
        return instance;
    }

    /**
     * True only during the tick after a press, even when the key is still held.
     */
    public static boolean isKeyPressed(int mask) {
        return (pressedKeys & mask) != 0;
    }

    public static boolean isKeyDown(int mask) {
        return (heldKeys & mask) != 0;
    }

    public final void show(Displayable displayable) {
        GameMIDlet.getDisplay().setCurrent(displayable);
    }

    /**
     * A second call while the loop is running does nothing.
     */
    public final void start() {
        if (loop == null) {
            show(this);
            loop = new Thread(this);
            loop.start();
        }
    }

    public final void stop() {
        // run checks loop before each tick, so the thread ends after the tick in progress.
        loop = null;
    }

    public final void run() {
        while (loop != null) {
            long started = System.currentTimeMillis();
            tick();
            // Sleeps whatever is left of 50 ms: a 30 ms tick sleeps 20, and a tick of 50 ms or
            // more does not sleep.
            long rest = 50 - (System.currentTimeMillis() - started);
            if (rest > 0) {
                try {
                    Thread.sleep(rest);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    final void tick() {
        // A key pressed and released between two ticks still counts once as pressed.
        synchronized (this) {
            pressedKeys = latchedKeys;
            latchedKeys = 0;
            keyStates = heldKeys | pressedKeys;
        }
        GameFlow.getInstance().update();
        GameFlow.getInstance().paint(screen.getGraphics());
        repaint();
    }

    protected final void paint(Graphics graphics) {
        // Fills the whole canvas first, because the screen may be larger than the 208x208 image
        // drawn at the top-left (20 is TOP | LEFT).
        DrawUtil.fillBox(graphics, 0, 0, 0, getWidth(), getHeight());
        graphics.drawImage(screen, 0, 0, 20);
    }

    protected final synchronized void keyPressed(int keyCode) {
        int bit = keyBit(this, keyCode);
        heldKeys |= bit;
        latchedKeys |= bit;
    }

    protected final synchronized void keyReleased(int keyCode) {
        heldKeys &= ~keyBit(this, keyCode);
    }

    /**
     * Codes -6 and -7 are checked before game actions and give 4096 and 8192; any other key
     * without a mapped game action gives 0 and is ignored.
     */
    public static int keyBit(Canvas canvas, int keyCode) {
        switch (keyCode) {
            case -6:
                return 4096;

            case -7:
                return 8192;
        }
        switch (canvas.getGameAction(keyCode)) {
            case RIGHT:
                return 1;

            case LEFT:
                return 2;

            case DOWN:
                return 4;

            case UP:
                return 8;

            case FIRE:
                return 16;

            default:
                return 0;
        }
    }
}

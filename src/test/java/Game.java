import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;

/** Runs the game headless in MicroEmulator, one tick at a time, with the phone's key codes. */
final class Game {
    static final int UP = -1;
    static final int DOWN = -2;
    static final int LEFT = -3;
    static final int RIGHT = -4;
    static final int FIRE = -5;
    static final int LEFT_SOFT = -6;
    static final int RIGHT_SOFT = -7;
    /** The colour of the test's solid UI sheet, and of white glyphs from its solid font. */
    static final int UI = 0xFF00FF;
    static final int WHITE = 0xFFFFFF;
    static GameMIDlet midlet;

    static {
        final DisplayComponent displayComponent = new NoUiDisplayComponent();
        final InputMethod inputMethod = new J2SEInputMethod();
        final FontManager fontManager = new J2SEFontManager();
        EmulatorContext context = new EmulatorContext() {
            private final DeviceDisplay deviceDisplay = new J2SEDeviceDisplay(this);

            public DisplayComponent getDisplayComponent() {
                return displayComponent;
            }

            public InputMethod getDeviceInputMethod() {
                return inputMethod;
            }

            public DeviceDisplay getDeviceDisplay() {
                return deviceDisplay;
            }

            public FontManager getDeviceFontManager() {
                return fontManager;
            }

            // Game resources come from the test classpath.
            public InputStream getResourceAsStream(String name) {
                return Game.class.getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                return false;
            }
        };
        new Common(context).initParams(new ArrayList(Arrays.asList(new String[] {"--rms", "memory"})),
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
    }

    private Game() {
    }

    /** Launches the program as the phone would after a restart: fresh objects, the saves kept. */
    static void launch() throws Exception {
        // Every class listed must declare a static field named instance, or getDeclaredField
        // throws.
        String[] singletons = {"GameFlow", "GameMenu", "InputManager", "SceneManager", "MessageBox", "HeroData", "TextData"};
        for (int index = 0; index < singletons.length; index++) {
            Field field = Class.forName(singletons[index]).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        // These static flags belong to no singleton, so they are reset by hand.
        GameFlow.messagePending = false;
        GameFlow.sceneActive = false;
        GameFlow.shopOpen = false;
        MIDletBridge.setThreadMIDletContext(null);
        midlet = new GameMIDlet();
        GameMIDlet.getDisplay().setCurrent(InputManager.getInstance());
    }

    /** Launches the program and lets it load up to the title. */
    static void start() throws Exception {
        launch();
        // One tick shows the loading tip; ten more reach the title (state 2).
        tick(11);
    }

    /** A first start on a phone that has no saves. */
    static void startClean() throws Exception {
        String[] stores = RecordStore.listRecordStores();
        // listRecordStores returns null when there are no stores.
        for (int index = 0; stores != null && index < stores.length; index++) {
            RecordStore.deleteRecordStore(stores[index]);
        }
        start();
    }

    /** The screen on show once the display has handled what was asked of it before. */
    static Displayable shown() throws Exception {
        final Object handled = new Object();
        // The lock is held while posting, so the notify cannot come before wait releases it.
        // callSerially runs after the display's pending work; after 5 seconds it gives up and
        // reads the screen anyway.
        synchronized (handled) {
            GameMIDlet.getDisplay().callSerially(new Runnable() {
                public void run() {
                    synchronized (handled) {
                        handled.notify();
                    }
                }
            });
            handled.wait(5000);
        }
        return GameMIDlet.getDisplay().getCurrent();
    }

    static int state() throws Exception {
        return field(GameFlow.getInstance(), "state");
    }

    static String message() throws Exception {
        Field field = MessageBox.class.getDeclaredField("text");
        field.setAccessible(true);
        // Null when no message is pending, even if text still holds an old one.
        return GameFlow.messagePending ? new String((char[]) field.get(MessageBox.getInstance())) : null;
    }

    static int field(Object object, String name) throws Exception {
        Field field = object.getClass().getDeclaredField(name);
        field.setAccessible(true);
        // The field must be an int, or getInt throws.
        return field.getInt(object);
    }

    /** A pixel of the picture that the last tick painted, as 0xRRGGBB. */
    static int pixel(int x, int y) throws Exception {
        Field field = InputManager.class.getDeclaredField("screen");
        field.setAccessible(true);
        return pixel((Image) field.get(InputManager.getInstance()), x, y);
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // Alpha is dropped so results compare with plain colours such as UI and WHITE.
        return rgb[0] & 0xFFFFFF;
    }

    static void tick(int count) {
        for (int index = 0; index < count; index++) {
            InputManager.getInstance().tick();
        }
    }

    /** A tap: pressed and released before the next tick, which runs after it. */
    static void press(int keyCode) {
        // Both events come before the tick, so that tick sees the key as pressed.
        InputManager.getInstance().keyPressed(keyCode);
        InputManager.getInstance().keyReleased(keyCode);
        tick(1);
    }

    static void press(int keyCode, int times) {
        for (int index = 0; index < times; index++) {
            press(keyCode);
        }
    }

    /** From a clean start: a new game in slot 0, through the story text into play. */
    static void newGame() throws Exception {
        startClean();
        press(FIRE);
        press(FIRE);
        throughStory();
    }

    /** Lets the story text run to its end and the game go on into play. */
    static void throughStory() {
        // Never returns if the story never ends; the extra tick moves the game into play.
        while (GameMenu.storyPlaying) {
            tick(1);
        }
        tick(1);
    }

    /**
     * Whether the help list shows the end of its last row on its bottom line, with the scrollbar's
     * thumb at the bottom of its track.
     */
    static boolean helpEndShown() throws Exception {
        short[] last = GameMenu.helpRows[GameMenu.helpRows.length - 1];
        // Takes glyphs 12 pixels wide from x 45 and samples the middle of the last row's final
        // glyph, plus the bottom of the scrollbar track.
        return pixel(45 + last.length * 12 - 6, 164) == WHITE && pixel(177, 169) == UI;
    }
}

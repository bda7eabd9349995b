import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;

import javax.microedition.rms.RecordStore;

import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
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

    /** Starts the program as a relaunch of the phone would: fresh objects, the saves kept. */
    static void start() throws Exception {
        String[] singletons = {"GameFlow", "GameMenu", "InputManager", "SceneManager", "MessageBox", "HeroData", "TextData"};
        for (int index = 0; index < singletons.length; index++) {
            Field field = Class.forName(singletons[index]).getDeclaredField("instance");
            field.setAccessible(true);
            field.set(null, null);
        }
        GameFlow.messagePending = false;
        GameFlow.sceneActive = false;
        GameFlow.shopOpen = false;
        midlet = new GameMIDlet();
        GameMIDlet.getDisplay().setCurrent(InputManager.getInstance());
        tick(12);
    }

    /** A first start on a phone that has no saves. */
    static void startClean() throws Exception {
        String[] stores = RecordStore.listRecordStores();
        for (int index = 0; stores != null && index < stores.length; index++) {
            RecordStore.deleteRecordStore(stores[index]);
        }
        start();
    }

    static void tick(int count) {
        for (int index = 0; index < count; index++) {
            InputManager.getInstance().tick();
        }
    }

    /** A tap: pressed and released before the next tick, which runs after it. */
    static void press(int keyCode) {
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
        while (GameMenu.loadingMap) {
            tick(1);
        }
        tick(1);
    }
}

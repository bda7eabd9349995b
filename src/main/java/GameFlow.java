/*
 * Runs the game's screens as a state machine that InputManager drives once per tick. update reads
 * that tick's keys and advances the current state, then paint draws the same state, with any
 * active scene and then any pending message box drawn over it. State 0 counts loading ticks,
 * starts the music and opens the four-entry menu of state 2. That menu leads to the slot screen
 * (3), a list scrolled over GameMenu.helpRows (4) and a screen whose keys GameMenu.handleVolume
 * reads (5). States 6, 1, 7 and 8 pass work to GameMenu and SceneManager. setState resets cursor
 * and panel for every new state, and the static flags are shared with other classes.
 */
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.media.Manager;
import javax.microedition.media.Player;

public final class GameFlow {
    private static GameFlow instance;
    /**
     * Set elsewhere; while true, paint draws the MessageBox over everything else.
     */
    public static boolean messagePending = false;
    /**
     * Only while this is set does paint draw an active scene over the state's screen.
     */
    public static boolean sceneActive = false;
    /**
     * While set, state 1 sends its input to the shop and paints the shop instead of the two
     * frames.
     */
    public static boolean shopOpen = false;
    public static char[][] tips = {
        "左软键打开系统菜单，右软键打开角色菜单。".toCharArray(),
        "等级不足时无法穿戴装备，先去提升等级吧。".toCharArray(),
        "翡翠商人只收翡翠，不收金钱。".toCharArray(),
        "被动技能升级后立即生效，技能最高五级。".toCharArray()
    };
    /**
     * Picked once when the class loads, in 0..tips.length - 1.
     */
    public static int tipIndex = new Random().nextInt(tips.length);
    private GameMenu menu;
    private int state;
    private int progress;
    private int cursor;
    private int panel;
    /**
     * Which of the two frames in state 1 is selected: 0 the left, 1 the right.
     */
    private int merchant;

    private GameFlow() {
    }

    public static GameFlow getInstance() {
        if (instance == null) {
            instance = new GameFlow();
        }
        return instance;
    }

    /**
     * Every state starts with cursor and panel at 0, so a caller that needs another cursor must
     * set it after this call.
     */
    public final void setState(int newState) {
        state = newState;
        cursor = 0;
        panel = 0;
        GameMenu.needsRedraw = true;
    }

    public static void refresh() {
        GameMenu.needsRedraw = true;
    }

    public final void update() {
        switch (state) {
            case 0:
                // The menu is fetched on the first loading tick; later states use it without a
                // null check.
                if (progress == 0) {
                    menu = GameMenu.getInstance();
                }
                // Loading ends on the eleventh tick, when progress reaches 11.
                if (++progress > 10) {
                    startMusic();
                    setState(2);
                }
                return;

            case 1:
                // An active scene takes all input; otherwise only the first matching key in this
                // chain is handled each tick.
                if (SceneManager.getInstance().isActive()) {
                    SceneManager.getInstance().update();
                } else if (shopOpen) {
                    menu.handleShopInput();
                } else if (InputManager.isKeyPressed(2)) {
                    merchant = 0;
                } else if (InputManager.isKeyPressed(1)) {
                    merchant = 1;
                } else if (InputManager.isKeyPressed(16)) {
                    // Fire opens the shop with the selected frame index and that index plus one.
                    menu.openShop(merchant, merchant + 1);
                } else if (InputManager.isKeyPressed(4096)) {
                    menu.reset();
                    setState(7);
                } else if (InputManager.isKeyPressed(8192)) {
                    menu.resetAll();
                    setState(8);
                }
                return;

            case 2:
                // Up is 8 and down 4; 4112 is the 4096 key combined with fire (16), so either one
                // confirms.
                if (InputManager.isKeyPressed(8)) {
                    // The four entries wrap: up from 0 goes to 3, and down from 3 goes to 0.
                    cursor = --cursor < 0 ? 3 : cursor;
                } else if (InputManager.isKeyPressed(4)) {
                    cursor = ++cursor > 3 ? 0 : cursor;
                } else if (InputManager.isKeyPressed(4112)) {
                    // Entries 0..2 open states 3..5; entry 3 leaves through the closing page.
                    if (cursor == 3) {
                        InputManager.getInstance().show(TextData.getInstance());
                    } else {
                        setState(cursor + 3);
                    }
                }
                return;

            case 3:
                updateSlots();
                return;

            case 4:
                if (InputManager.isKeyPressed(8)) {
                    cursor = --cursor < 0 ? 0 : cursor;
                } else if (InputManager.isKeyPressed(4)) {
                    // Scrolling stops at helpRows.length - 8: with 20 rows the cursor tops out at
                    // 12, and with fewer than nine rows it stays at 0.
                    cursor = cursor < GameMenu.helpRows.length - 8 ? cursor + 1 : cursor;
                } else if (InputManager.isKeyPressed(8192)) {
                    setState(2);
                }
                return;

            case 5:
                GameMenu.handleVolume();
                if (InputManager.isKeyPressed(8192)) {
                    setState(2);
                }
                return;

            case 6:
                menu.updateAnimation();
                // Hands over to state 1 once GameMenu reports that the story is no longer playing.
                if (!GameMenu.storyPlaying) {
                    setState(1);
                }
                return;

            case 7:
                // An active scene updates before the menu reads the same tick's keys.
                if (SceneManager.getInstance().isActive()) {
                    SceneManager.getInstance().update();
                }
                menu.handleInput();
                return;

            case 8:
                if (SceneManager.getInstance().isActive()) {
                    SceneManager.getInstance().update();
                }
                menu.updateScreen();
                return;
        }
    }

    /**
     * Panel 0 picks a slot, panel 1 offers to continue it or start over, panel 2 asks before a
     * new game replaces a saved slot.
     */
    private void updateSlots() {
        // Up and down choose between two options: the two slots on panel 0, or the two answers on
        // panels 1 and 2.
        if (InputManager.isKeyPressed(8)) {
            cursor = 0;
        } else if (InputManager.isKeyPressed(4)) {
            cursor = 1;
        } else if (InputManager.isKeyPressed(4112)) {
            switch (panel) {
                case 0:
                    // The chosen slot is kept in HeroData so that save records its result under
                    // it.
                    HeroData.saveSlot = cursor;
                    // Field 0 of slotInfo is 0 for an empty slot, which starts a new game without
                    // asking.
                    if (HeroData.slotInfo[cursor][0] == 0) {
                        newGame();
                    } else {
                        panel = 1;
                        cursor = 0;
                    }
                    return;

                case 1:
                    if (cursor == 0) {
                        HeroData.getInstance().load(HeroData.saveSlot);
                        setState(1);
                    } else {
                        panel = 2;
                        cursor = 0;
                    }
                    return;

                default:
                    if (cursor == 0) {
                        newGame();
                    } else {
                        panel = 0;
                        // Going back to panel 0 puts the cursor on the slot that was chosen.
                        cursor = HeroData.saveSlot;
                    }
                    return;
            }
        } else if (InputManager.isKeyPressed(8192)) {
            // The 8192 key backs out one panel, or from panel 0 back to the menu of state 2.
            if (panel == 0) {
                setState(2);
            } else {
                panel = 0;
                cursor = HeroData.saveSlot;
            }
        }
    }

    private void newGame() {
        HeroData.getInstance().newGame();
        // After the hero is reset, loads stage (0, 0) and plays state 6, which then hands over to
        // state 1.
        menu.loadStage((byte) 0, (byte) 0);
        setState(6);
    }

    private static void startMusic() {
        try {
            // The player loops without end; it is realized before VolumeSetting.apply because a
            // player's controls are only available once it is realized.
            Player player = Manager.createPlayer(GameFlow.class.getResourceAsStream("/m/bg.wav"), "audio/x-wav");
            player.setLoopCount(-1);
            player.realize();
            VolumeSetting.apply(player);
            player.start();
            // Stored only after start has succeeded.
            VolumeSetting.current = player;
        } catch (Exception e) {
            // Without a sound device the game runs silent and current stays null.
        }
    }

    public final void paint(Graphics graphics) {
        switch (state) {
            case 0:
                GameMenu.drawLoading(graphics, progress);
                break;

            case 1:
                // The shop's dialogs draw over the grid that is already on the screen.
                if (shopOpen) {
                    menu.paintShop(graphics);
                } else {
                    // Clears 208x208, the size of InputManager's off-screen image, then draws the
                    // two frames at x 40 and 128, the selected one in frame style 5.
                    DrawUtil.fillBox(graphics, 0, 0, 0, 208, 208);
                    for (int index = 0; index < 2; index++) {
                        menu.drawFrame(graphics, index == merchant ? 5 : 6, 40 + (index * 88), 90, 40, 28);
                    }
                }
                break;

            case 2:
                DrawUtil.fillBox(graphics, 0, 0, 0, 208, 208);
                menu.paintButtonList(graphics, 4, cursor);
                for (int index = 0; index < 4; index++) {
                    // Titles are centred on x 104 at y 48, 85, 123 and 160, and anchor 2 raises
                    // each one by 6.
                    DrawUtil.drawText(graphics, TextData.titles[index], 0, 104, 48 + (index * 150) / 4, 2);
                }
                break;

            case 3:
                // The slot list stays visible under the question panels, with the chosen slot
                // highlighted.
                menu.paintPanel(graphics, 0, panel == 0 ? cursor : HeroData.saveSlot);
                if (panel != 0) {
                    menu.paintPanel(graphics, panel, cursor);
                }
                break;

            case 4:
                menu.paintHelpList(graphics, cursor);
                break;

            case 5:
                menu.paintVolume(graphics);
                break;

            case 6:
                menu.paintStage(graphics);
                break;

            case 7:
                menu.paintScreen(graphics);
                break;

            case 8:
                menu.paintByState(graphics);
                break;
        }
        // The order matters: a scene draws over the state's screen, and a message box draws over
        // both.
        if (sceneActive && SceneManager.getInstance().isActive()) {
            SceneManager.getInstance().paint(graphics);
        }
        if (messagePending) {
            MessageBox.getInstance().paint(graphics);
        }
    }
}

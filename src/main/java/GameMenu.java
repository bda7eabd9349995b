/*
 * Runs the in-game menus for a 208x208 LCDUI screen: a system menu (save prompt, volume, help
 * scroll, a TextData prompt and a scene), a five-tab character screen, a standalone shop, a
 * loading screen and a typewriter story page. Each screen is a pair of methods that share the
 * cursor fields: handleInput with paintScreen, updateScreen with paintByState, handleShopInput
 * with paintShop, and updateAnimation with paintStage. The input method reads InputManager once
 * per call and moves the cursors, and the paint method reads the same fields. Those fields change
 * meaning with mode and subMode, so screens switch through setMode, changeScreen, setSubMode or
 * resetCursor, which reset what the next screen reads. Prompts that show a MessageBox wait on
 * GameFlow.messagePending and act on the stored choice once the message is dismissed.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Single instance made by getInstance. Cursor and dialog state live in instance fields, while the
 * images, the sprite sheet, helpRows and needsRedraw are static and shared with other code.
 */
public final class GameMenu {
    /**
     * Created and loaded on the first getInstance call, and the private constructor keeps other
     * code from making a second copy.
     */
    private static GameMenu instance;
    /**
     * Current screen. handleInput and paintScreen read it as 0 menu, 1 save prompt, 2 volume, 3
     * help, 4 TextData prompt and 5 scene. updateScreen and paintByState read it as 0 for the tab
     * bar and 2-5 for the tabs, so the same value names different screens in the two pairs.
     */
    private int mode;
    /**
     * Layer inside updateScreen modes 2, 3 and 5 and inside handleShopInput. 0 is the base list or
     * grid, higher values are pop-ups, and the paint methods switch on it the same way.
     */
    private int subMode;
    public static short[][] helpRows;
    /**
     * Highlighted tab on the updateScreen tab bar, 0 to 4 with wrap-around. paintByState previews
     * screen menuIndex+1, and confirming opens that screen.
     */
    private int menuIndex;
    /**
     * Main vertical cursor: the main-menu row, the equipment category 0-4 (inventory index
     * cursorRow+1), the skill index, the quest row or the shop grid row.
     */
    private int cursorRow;
    /**
     * Second cursor: the button in two-button prompts, the help scroll row, the equipment grid row
     * (three cells per row), skill button 0 or 1, or the shop grid column 0-5.
     */
    private int cursorCol;
    /**
     * Equipment grid column 0-2, shortcut slot 0-3 in skill subMode 1, or the purchase count 1-100
     * in the shop dialogs.
     */
    private int quantity;
    /**
     * Option index in the equipment boxes and the skill upgrade prompt. In shop subMode 1 it holds
     * the total price for quantity instead, recomputed whenever quantity changes.
     */
    private int subCursor;
    /**
     * Sell count in equipment subMode 4 and shortcut slot 0-3 in subMode 5. In the skill upgrade
     * and shop purchase paths it holds the outcome of the last confirm: 1 means too little to pay
     * and opens the recharge scene when the message is dismissed, and 2 means success.
     */
    private int choice;
    /**
     * Scratch values written while painting: the item kind and id of a shop cell, or the id of an
     * equipped or grid item. In the comparison view selectedType and selectedSlot hold effect
     * indexes from ItemData.findEffect, or -1 when the item has no such effect.
     */
    private int selectedItem;
    private int selectedType;
    private int selectedSlot;
    /**
     * Number of attribute rows the comparison loop has drawn so far. Its low bit picks the column
     * and its half picks the row.
     */
    private int listCount;
    /**
     * Current attribute value and the value after swapping in the grid item, drawn side by side in
     * the comparison view.
     */
    private int oldValue;
    private int newValue;
    /**
     * Quest ids in display order, rebuilt by buildQuestList when the quest tab is highlighted. Its
     * length equals itemCount at that moment.
     */
    private short[] questIds;
    /**
     * Mode entered from each main-menu row: row 0 opens the scene (5) and rows 1-4 open modes 1-4.
     * The array length sets the wrap-around in handleInput and the row spacing in paintScreen.
     */
    private static final byte[] mainMenuItems = {5, 1, 2, 3, 4};
    /**
     * Text id sequences for DrawUtil.drawText, grouped as uiFrames[group][entry]. Callers pick the
     * group and entry by position, some computed from attribute or effect ids, so reordering
     * changes what is drawn.
     */
    public static final short[][][] uiFrames = {
        {{0, 1}, {2, 3}, {4, 5}, {6, 7}, {8, 9}},
        {{11}, {12, 13}, {14, 15}, {16, 17}},
        {{63, 14}, {51, 52}, {53, 54}, {12, 13}, {55, 54}, {4, 55}, {56, 57}, {12, 13}, {54, 58}, {59, 60}, {61, 62}},
        {{18, 19}, {20, 11}, {37, 64, 38}, {41, 42, 45}, {43, 44, 45}, {18, 19, 21, 22, 23}, {65, 36, 10, 11}, {39, 40}, {66, 67}, {68, 69, 10, 11}, {20, 11, 70, 36, 45}, {71, 63}, {72}},
        {{24, 25}, {26, 25}, {27, 28}, {29, 30}, {31, 32}},
        {{33, 34}, {37, 38}},
        {{35, 36}, {21, 22, 23}, {37, 38}},
        {{}, {46, 47}, {18, 19}, {48, 49}, {50, 37}, {139, 140, 8, 9}, {135, 136, 95, 93}, {48, 49}, {80, 81, 46, 47, 82}, {80}, {81}, {83, 42, 18, 19}, {80, 81, 50, 37, 84, 85, 82}},
        {{86, 87, 84, 85}, {105, 106, 46, 47}, {107, 84, 85}, {105, 106, 46, 47, 82}, {108, 109}},
        {{}, {129, 130, 131, 132}, {137, 138, 121}, {76, 77, 133, 134}, {135, 136, 127, 128}}
    };
    /**
     * Shared sprite sheet loaded as "p" in loadResources. drawIcon moves it with setPosition
     * before each paint, so its position is whatever the last icon set.
     */
    public static SpriteSheet spriteSheet;
    public static Tileset tileset;
    /**
     * Atlas for the drawUiIcon regions and the status bar fills, loaded from /u/ut by
     * loadResources.
     */
    private static Image uiImage;
    /**
     * Portrait drawn at the top left of the status panel.
     */
    private static Image heroImage;
    /**
     * When false, paintByState draws nothing. updateScreen sets it on any key state, changeScreen
     * and loadResources also set it, and paintByState clears it after drawing.
     */
    public static boolean needsRedraw = true;
    /**
     * Length of the list the current screen walks: last used inventory slot + 1 for the equipment
     * category, the skill count, the quest count or the shop size. paintStage reuses it as the row
     * within the story page.
     */
    private int itemCount = 0;
    /**
     * First visible entry of a scrolled list, computed while painting. paintEquipPanel stores it
     * as a cell index (row times 3), and paintStage reuses it as the first line of the story page.
     */
    private int scrollOffset = 0;
    /**
     * Set when an equipment box opens or hands back to another box, so that paintEquipPanel
     * redraws the panel beneath exactly once before the box.
     */
    private boolean pendingRefresh = false;
    /**
     * Attribute ids in the order the status panel lists them: left column then right, four rows.
     */
    private static final byte[] attrOrder = {4, 6, 5, 1, 2, 8, 9, 10};
    public boolean visible = false;
    private boolean barIconHidden = false;
    /**
     * Colours for each drawFrame style, read as palette[style][k]. Each row needs at least as many
     * entries as its style reads: five for styles 1 and 2, six for style 8.
     */
    private static final int[][] palette = {
        {3107190},
        {760041, 30662, 219267, 274007, 84328},
        {13099946, 5805191, 3107190, 274007, 211807},
        {760041, 30662, 219267, 211807},
        {13099946, 5805191, 3107190, 11333},
        {59078, 15204095, 49608, 32945},
        {353435, 623263, 351121, 278138},
        {595253},
        {5350857, 15399421, 5021894, 3904199, 1399974, 3904199, 3904199}
    };
    /**
     * True from loadStage until stopAnimation. It is static so other code can check whether a
     * story page is still running.
     */
    public static boolean storyPlaying = false;
    /**
     * Glyph ids of the current story page, one array per line. It is null once stopAnimation has
     * run.
     */
    private short[][] storyLines;
    /**
     * Frames added on each updateAnimation call. The fast path adds four times this.
     */
    private byte animStep = 1;
    /**
     * Frame count after which the page counts as finished: four per glyph for a text page, 60 for
     * a page loaded without a stage.
     */
    private short frameLimit = 0;
    private short frameCounter = 0;
    /**
     * Line being typed and the index of the last glyph shown on it.
     */
    private byte lineIndex;
    private byte glyphIndex;
    /**
     * Image loaded by loadStage and cleared by stopAnimation.
     */
    private Image backgroundImage;
    /**
     * Set by openShop and read by handleShopInput and paintShop. Any currency other than 0 or 1
     * makes confirm do nothing and draws no price label, and shopIndex picks the
     * HeroData.shopItems list.
     */
    private int currency;
    private int shopIndex;

    /**
     * Enters a main-menu mode. Modes 1-4 start their buttons or scroll at cursorCol 0, and mode 5
     * opens the scene at SceneManager.menuEntry. Mode 0 keeps cursorRow, so the menu comes back on
     * the row that was chosen.
     */
    private void setMode(int newMode) {
        mode = newMode;
        switch (newMode) {
            case 1:
            case 2:
            case 3:
            case 4:
                cursorCol = 0;
                return;

            case 5:
                SceneManager.getInstance().open(SceneManager.menuEntry, 0);
                return;
        }
    }

    /**
     * Returns the system menu to its first row and leaves subMode, menuIndex and the dialog fields
     * as they are.
     */
    public final void reset() {
        mode = 0;
        cursorRow = 0;
        cursorCol = 0;
        quantity = 0;
    }

    /**
     * Handles at most one key per call for the system menu. The else-if chains mean the first
     * matching key wins and any others are ignored this call.
     */
    public final void handleInput() {
        switch (mode) {
            case 0:
                // While a message is up, only key 12304 is accepted. It dismisses the message and
                // refreshes GameFlow.
                if (GameFlow.messagePending) {
                    if (InputManager.isKeyPressed(12304)) {
                        GameFlow.messagePending = false;
                        GameFlow.refresh();
                    }
                } else if (InputManager.isKeyPressed(8)) {
                    // Decrement, then wrap: row 0 with key 8 becomes -1 and wraps to row 4 (length
                    // 5 minus 1).
                    cursorRow = --cursorRow < 0 ? mainMenuItems.length - 1 : cursorRow;
                } else if (InputManager.isKeyPressed(4)) {
                    cursorRow = ++cursorRow >= mainMenuItems.length ? 0 : cursorRow;
                } else if (InputManager.isKeyPressed(4112)) {
                    // Opens the mode listed for this row. For example, row 2 gives mode 2, which
                    // runs handleVolume.
                    setMode(mainMenuItems[cursorRow]);
                } else if (InputManager.isKeyPressed(8192)) {
                    // Key 8192 leaves the menu through GameFlow state 1.
                    GameFlow.getInstance().setState(1);
                }
                return;

            case 1:
                if (GameFlow.messagePending) {
                    if (InputManager.isKeyPressed(12304)) {
                        GameFlow.messagePending = false;
                        setMode(0);
                    }
                } else if (InputManager.isKeyPressed(8)) {
                    cursorCol = 0;
                } else if (InputManager.isKeyPressed(4)) {
                    cursorCol = 1;
                } else if (InputManager.isKeyPressed(4112)) {
                    // Button 0 saves and button 1 goes back.
                    switch (cursorCol) {
                        case 0:
                            // The file name depends on HeroData.saveSlot: 0 writes "spl_1" and any
                            // other value writes "spl_2". Either result opens a message. The mode
                            // stays 1 until the message is dismissed, and the branch at the top of
                            // this case then returns to the menu.
                            if (HeroData.getInstance().save(HeroData.saveSlot == 0 ? "spl_1" : "spl_2")) {
                                MessageBox.getInstance().show(5, "存档成功!".toCharArray());
                            } else {
                                MessageBox.getInstance().show(5, "存档失败!".toCharArray());
                            }
                            break;

                        case 1:
                            setMode(0);
                            break;
                    }
                } else if (InputManager.isKeyPressed(8192)) {
                    setMode(0);
                }
                return;

            case 2:
                // Volume keys are read before the back key, so one call can change the volume and
                // also leave.
                handleVolume();
                if (InputManager.isKeyPressed(8192)) {
                    setMode(0);
                    return;
                }
                return;

            case 3:
                if (InputManager.isKeyPressed(8)) {
                    // cursorCol is the first help row shown, and it stops at 0 at the top.
                    cursorCol = --cursorCol < 0 ? 0 : cursorCol;
                } else if (InputManager.isKeyPressed(4)) {
                    // The scroll position stops at helpRows.length-8, where the last row shows.
                    cursorCol = cursorCol < helpRows.length - 8 ? cursorCol + 1 : cursorCol;
                } else if (InputManager.isKeyPressed(8192)) {
                    setMode(0);
                }
                return;

            case 4:
                if (InputManager.isKeyPressed(8)) {
                    cursorCol = 0;
                } else if (InputManager.isKeyPressed(4)) {
                    cursorCol = 1;
                } else if (InputManager.isKeyPressed(4112)) {
                    switch (cursorCol) {
                        case 0:
                            // Button 0 passes the TextData instance to InputManager.show. The mode
                            // stays 4, so this prompt is still active afterwards.
                            InputManager.getInstance().show(TextData.getInstance());
                            break;

                        case 1:
                            setMode(0);
                            break;
                    }
                } else if (InputManager.isKeyPressed(8192)) {
                    setMode(0);
                }
                return;

            case 5:
                // Stays in mode 5 while the scene runs. Once SceneManager reports it inactive, the
                // menu returns at mode 0.
                if (SceneManager.getInstance().isActive()) {
                    return;
                }
                setMode(0);
                break;
        }
    }

    /**
     * Draws the system-menu screen that handleInput drives. Unlike paintByState it has no redraw
     * flag and draws on every call.
     */
    public final void paintScreen(Graphics graphics) {
        switch (mode) {
            case 0:
                drawFrame(graphics, 9, 16, 2, 176, 204);
                // Rows are spread over 171 px. With five items the icons sit at y 14, 48, 82, 116
                // and 150 because index*171/5 uses integer division.
                for (byte index = 0; index < mainMenuItems.length; index++) {
                    if (index == cursorRow) {
                        // Icon 7 marks the selected row and icon 6 the others.
                        drawUiIcon(graphics, 7, 45, 14 + (index * 171) / mainMenuItems.length);
                    } else {
                        drawUiIcon(graphics, 6, 45, 14 + (index * 171) / mainMenuItems.length);
                    }
                    // The scene entry's label is drawn with style 2, the others with style 0.
                    if (mainMenuItems[index] == 5) {
                        DrawUtil.drawText(graphics, uiFrames[7][mainMenuItems[index]], 2, 104, 24 + (index * 171) / mainMenuItems.length, 2);
                    } else {
                        DrawUtil.drawText(graphics, uiFrames[7][mainMenuItems[index]], 0, 104, 24 + (index * 171) / mainMenuItems.length, 2);
                    }
                }
                return;

            case 1:
                // Save prompt: a style 7 box with the question uiFrames[7][8] and two buttons 18
                // px apart labelled uiFrames[7][9] and [7][10], highlighted by cursorCol.
                drawFrame(graphics, 7, 54, 69, 100, 68);
                DrawUtil.drawText(graphics, uiFrames[7][8], 0, 104, 83, 2);
                for (byte index = 0; index < 2; index++) {
                    if (cursorCol == index) {
                        drawFrame(graphics, 5, 74, 94 + (index * 18), 60, 16);
                    } else {
                        drawFrame(graphics, 6, 74, 94 + (index * 18), 60, 16);
                    }
                    DrawUtil.drawText(graphics, uiFrames[7][index + 9], 0, 104, 102 + (index * 18), 2);
                }
                return;

            case 2:
                // The volume and help screens draw through public methods that other code can also
                // call directly.
                paintVolume(graphics);
                return;

            case 3:
                paintHelpList(graphics, cursorCol);
                return;

            case 4:
                // Same two-button box as the save prompt but with the question uiFrames[7][12],
                // and the labels sit one pixel lower.
                drawFrame(graphics, 7, 54, 69, 100, 68);
                DrawUtil.drawText(graphics, uiFrames[7][12], 0, 104, 83, 2);
                for (byte index = 0; index < 2; index++) {
                    if (cursorCol == index) {
                        drawFrame(graphics, 5, 74, 94 + (index * 18), 60, 16);
                    } else {
                        drawFrame(graphics, 6, 74, 94 + (index * 18), 60, 16);
                    }
                    DrawUtil.drawText(graphics, uiFrames[7][index + 9], 0, 104, 103 + (index * 18), 2);
                }
                return;

            case 5:
                // In scene mode the painting is handed to SceneManager.
                SceneManager.getInstance().paint(graphics);
                return;
        }
    }

    /**
     * Paints a standalone panel chosen by panelId, with selected as the highlighted entry. It
     * keeps no state, so the caller owns the selection index, and unknown ids draw nothing.
     */
    public final void paintPanel(Graphics graphics, int panelId, int selected) {
        switch (panelId) {
            case 0: {
                drawFrame(graphics, 9, 16, 2, 176, 204);
                DrawUtil.drawText(graphics, uiFrames[7][1], 0, 104, 26, 3);
                // Two slot boxes 75 px apart. The selected one gets an extra outline one pixel
                // outside its frame.
                for (byte index = 0; index < 2; index++) {
                    drawFrame(graphics, 1, 24, 35 + (index * 75), 160, 64);
                    if (index == selected) {
                        graphics.setColor(16252764);
                        graphics.drawRect(23, 34 + (index * 75), 161, 65);
                    }
                    // slotInfo[index][0] == 0 marks an empty slot and shows the placeholder
                    // uiFrames[8][2].
                    if (HeroData.slotInfo[index][0] == 0) {
                        DrawUtil.drawText(graphics, uiFrames[8][2], 0, 104, 67 + (index * 75), 2);
                    } else {
                        // A filled slot shows its number index+1 and slotInfo[index][2] beside the
                        // uiFrames[1][0] label, the label paintStatusPanel draws next to
                        // PlayerData.level. It also shows the place name indexed by
                        // slotInfo[index][1].
                        DrawUtil.drawText(graphics, uiFrames[7][1], 0, 28, 39 + (index * 75), 0);
                        DrawUtil.drawNumber(graphics, index + 1, 54, 41 + (index * 75), 1, 0);
                        DrawUtil.drawNumber(graphics, HeroData.slotInfo[index][2], 154, 65 + (index * 75), 1, 10);
                        DrawUtil.drawText(graphics, uiFrames[1][0], 0, 157, 59 + (index * 75), 0);
                        DrawUtil.drawText(graphics, HeroData.placeNames[HeroData.slotInfo[index][1]], 1, 64, 59 + (index * 75), 0);
                    }
                }
                return;
            }
            case 1: {
                // Two-option box labelled uiFrames[8][0] and [8][1], 20 px apart, with no question
                // line.
                drawFrame(graphics, 7, 54, 69, 100, 68);
                for (byte index = 0; index < 2; index++) {
                    if (selected == index) {
                        drawFrame(graphics, 5, 74, 86 + (index * 20), 60, 16);
                    } else {
                        drawFrame(graphics, 6, 74, 86 + (index * 20), 60, 16);
                    }
                    DrawUtil.drawText(graphics, uiFrames[8][index], 0, 104, 95 + (index * 20), 2);
                }
                return;
            }
            case 2: {
                // Same layout as the save prompt but with the question uiFrames[8][3].
                drawFrame(graphics, 7, 54, 69, 100, 68);
                DrawUtil.drawText(graphics, uiFrames[8][3], 0, 104, 83, 2);
                for (byte index = 0; index < 2; index++) {
                    if (selected == index) {
                        drawFrame(graphics, 5, 74, 94 + (index * 18), 60, 16);
                    } else {
                        drawFrame(graphics, 6, 74, 94 + (index * 18), 60, 16);
                    }
                    DrawUtil.drawText(graphics, uiFrames[7][index + 9], 0, 104, 103 + (index * 18), 2);
                }
                return;
            }
        }
    }

    private GameMenu() {
    }

    /**
     * Creates the instance and loads its resources on first use. Later calls return it without
     * reloading.
     */
    public static GameMenu getInstance() {
        if (instance == null) {
            instance = new GameMenu();
            instance.loadResources();
        }
        return instance;
    }

    /**
     * Public, so it can run again. On a later call only the help table is skipped: the images,
     * sprite sheet and slot info are reloaded and the cursors go back to the tab bar.
     */
    public final void loadResources() {
        // helpRows is static and loaded only once. The file holds a short row count, then for
        // each row a short length and that many shorts. A read error leaves the table partly
        // filled.
        if (helpRows == null) {
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream("/s/h.hy"));
            try {
                helpRows = new short[stream.readShort()][];
                for (short row = 0; row < helpRows.length; row++) {
                    helpRows[row] = new short[stream.readShort()];
                    for (short col = 0; col < helpRows[row].length; col++) {
                        helpRows[row][col] = stream.readShort();
                    }
                }
                stream.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        // The steps from here on run on every call. resetCursor at the end puts mode, subMode and
        // all cursors back to 0.
        needsRedraw = true;
        heroImage = ImageLoader.load("/u/heroPic");
        uiImage = ImageLoader.load("/u/ut");
        spriteSheet = SpriteSheet.load("p");
        HeroData.loadSlotInfo();
        resetCursor();
    }

    /**
     * Handles one key per call for the five-tab character screen. mode selects the tab bar (0) or
     * a tab (2-5), and subMode selects the layer inside it. Mode 1 has no input case here.
     */
    public final void updateScreen() {
        // Any held or pressed key marks the screen dirty, so paintByState redraws after input even
        // when the key did nothing.
        if (InputManager.keyStates != 0) {
            needsRedraw = true;
        }
        switch (mode) {
            case 0:
                if (InputManager.isKeyPressed(2)) {
                    // Wraps 0 back to 4. Moving the tab also prepares itemCount for the preview
                    // that paintByState draws: tab 1 counts the equipment category, 2 the skills,
                    // 3 the quests and 4 the shop list. Tab 0 needs no count, and case 1 falls
                    // into the return below it.
                    menuIndex = --menuIndex < 0 ? 4 : menuIndex;
                    switch (menuIndex) {
                        case 1:
                            resetSelection();
                        case 0:
                        default:
                            return;

                        case 2:
                            countSkills();
                            return;

                        case 3:
                            buildQuestList();
                            return;

                        case 4:
                            countShopItems();
                            return;
                    }
                } else if (InputManager.isKeyPressed(1)) {
                    // Same wrap in the other direction, 4 to 0, with the same itemCount
                    // preparation.
                    menuIndex = ++menuIndex > 4 ? 0 : menuIndex;
                    switch (menuIndex) {
                        case 1:
                            resetSelection();
                        case 0:
                        default:
                            return;

                        case 2:
                            countSkills();
                            return;

                        case 3:
                            buildQuestList();
                            return;

                        case 4:
                            countShopItems();
                            return;
                    }
                } else if (InputManager.isKeyPressed(8192)) {
                    GameFlow.getInstance().setState(1);
                    return;
                } else {
                    // Key 4116 enters the highlighted tab as screen menuIndex+1, but tab 0 has no
                    // screen to enter. changeScreen resets the cursors but keeps the itemCount
                    // prepared above.
                    if (InputManager.isKeyPressed(4116)) {
                        switch (menuIndex) {
                            case 0:
                                return;

                            default:
                                changeScreen(menuIndex + 1);
                                return;
                        }
                    }
                    return;
                }

            case 2:
                // Equipment screen. subMode 0 picks a category, 1 walks the item grid, 2 is the
                // equip/sell box, 3 the use/shortcut/sell box, 4 the sell count and 5 the shortcut
                // slot picker.
                switch (subMode) {
                    case 0:
                        if (InputManager.isKeyPressed(8)) {
                            // Key 8 on the top category returns to the tab bar instead of moving.
                            if (cursorRow == 0) {
                                changeScreen(0);
                                return;
                            }
                            cursorRow--;
                            // Every category move recounts itemCount and puts the grid cursor on
                            // the first cell.
                            resetSelection();
                            return;
                        }
                        if (InputManager.isKeyPressed(4)) {
                            // Clamped at the fifth category, row 4.
                            cursorRow = ++cursorRow > 4 ? 4 : cursorRow;
                            resetSelection();
                            return;
                        }
                        if (InputManager.isKeyPressed(4113)) {
                            // Key 4113 opens the grid. setSubMode(1) keeps the grid cursor only if
                            // its cell is still below itemCount.
                            setSubMode(1);
                            return;
                        }
                        if (InputManager.isKeyPressed(8192)) {
                            // changeScreen sets cursorRow to 0 first, so resetSelection here
                            // counts category 1 for the tab-bar preview.
                            changeScreen(0);
                            resetSelection();
                            return;
                        }
                        return;

                    // The grid cell index is cursorCol * 3 + quantity, where cursorCol is the row
                    // and quantity the column.
                    case 1:
                        if (InputManager.isKeyPressed(8)) {
                            cursorCol = --cursorCol < 0 ? 0 : cursorCol;
                            return;
                        }
                        if (InputManager.isKeyPressed(4)) {
                            // Down moves only if the cell one row lower exists. With itemCount 7,
                            // row 1 column 0 checks 2*3+0 = 6 < 7 and moves, while row 1 column 1
                            // checks 7 and stays.
                            if ((cursorCol + 1) * 3 + quantity < itemCount) {
                                cursorCol++;
                                return;
                            }
                            return;
                        }
                        if (InputManager.isKeyPressed(2)) {
                            // Key 2 at column 0 goes back to the category list and leaves quantity
                            // at 0.
                            quantity--;
                            if (quantity < 0) {
                                quantity = 0;
                                setSubMode(0);
                                return;
                            }
                            return;
                        }
                        if (InputManager.isKeyPressed(1)) {
                            // Right moves only while a later cell exists, and never past column 2.
                            // With itemCount 5, row 1 column 1 is cell 4, and 4 < 4 fails, so the
                            // cursor stays.
                            if (cursorCol * 3 + quantity < itemCount - 1) {
                                quantity = ++quantity > 2 ? 2 : quantity;
                                return;
                            }
                            return;
                        }
                        // Confirm needs the cell in range and a non-zero stack count in field 2.
                        // Category row 4 opens the use box only if the item's field 4, the
                        // effect-pair count the paint loops use, is non-zero, and the other rows
                        // open the equip box.
                        if (InputManager.isKeyPressed(4112) && cursorCol * 3 + quantity < itemCount && PlayerData.inventory[cursorRow + 1][cursorCol * 3 + quantity][2] != 0) {
                            switch (cursorRow) {
                                case 4:
                                    if (ItemData.table[cursorRow + 1][PlayerData.inventory[cursorRow + 1][cursorCol * 3 + quantity][1]][4] != 0) {
                                        setSubMode(3);
                                        return;
                                    }
                                    return;

                                default:
                                    setSubMode(2);
                                    return;
                            }
                        }
                        if (InputManager.isKeyPressed(8192)) {
                            setSubMode(0);
                            return;
                        }
                        return;

                    case 2:
                        // While a message from this box is up, dismissing it returns to the grid,
                        // and all other keys wait.
                        if (GameFlow.messagePending) {
                            if (InputManager.isKeyPressed(12304)) {
                                GameFlow.messagePending = false;
                                setSubMode(1);
                                return;
                            }
                            return;
                        }
                        if (InputManager.isKeyPressed(8)) {
                            subCursor = --subCursor < 0 ? 0 : subCursor;
                            return;
                        }
                        if (InputManager.isKeyPressed(4)) {
                            subCursor = ++subCursor > 1 ? 1 : subCursor;
                            return;
                        }
                        if (InputManager.isKeyPressed(4112)) {
                            switch (subCursor) {
                                case 0:
                                    // Equipping needs item field 1 at or below PlayerData.level,
                                    // the same field the detail views draw beside the level label.
                                    if (ItemData.table[cursorRow + 1][PlayerData.inventory[cursorRow + 1][cursorCol * 3 + quantity][1]][1] <= PlayerData.level) {
                                        PlayerData.getInstance().equip(cursorRow + 1, PlayerData.inventory[cursorRow + 1][cursorCol * 3 + quantity][1]);
                                        // After equipping, the category is recounted and the grid
                                        // cursor goes back to cell 0. The message then returns to
                                        // subMode 1 once dismissed.
                                        resetSelection();
                                        MessageBox.getInstance().show(5, "装备成功！".toCharArray());
                                        return;
                                    }
                                    MessageBox.getInstance().show(5, "等级不足,无法装备！".toCharArray());
                                    return;

                                case 1:
                                    // Option 1 opens the sell count, and setSubMode starts choice
                                    // at 1.
                                    setSubMode(4);
                                    return;

                                default:
                                    return;
                            }
                        }
                        if (InputManager.isKeyPressed(8192)) {
                            setSubMode(1);
                            return;
                        }
                        return;

                    case 3:
                        if (GameFlow.messagePending && InputManager.isKeyPressed(12304)) {
                            GameFlow.messagePending = false;
                            setSubMode(1);
                            return;
                        }
                        if (InputManager.isKeyPressed(8)) {
                            subCursor = --subCursor < 0 ? 0 : subCursor;
                            return;
                        }
                        if (InputManager.isKeyPressed(4)) {
                            // Three options: 0 uses the item, 1 sets a shortcut and 2 sells.
                            subCursor = ++subCursor > 2 ? 2 : subCursor;
                            return;
                        }
                        if (InputManager.isKeyPressed(4112)) {
                            switch (subCursor) {
                                case 0:
                                    // Using is allowed only while PlayerData.hp is below
                                    // getStatLimit(3). Otherwise a message is shown and nothing is
                                    // used.
                                    if (PlayerData.hp < PlayerData.getInstance().getStatLimit(3)) {
                                        PlayerData.getInstance().useItem(cursorRow + 1, PlayerData.inventory[cursorRow + 1][cursorCol * 3 + quantity][1]);
                                        resetSelection();
                                        MessageBox.getInstance().show(5, "物品使用成功！".toCharArray());
                                        return;
                                    }
                                    MessageBox.getInstance().show(5, "生命值已满！".toCharArray());
                                    return;

                                case 1:
                                    setSubMode(5);
                                    return;

                                case 2:
                                    setSubMode(4);
                                    return;

                                default:
                                    return;
                            }
                        }
                        if (InputManager.isKeyPressed(8192)) {
                            setSubMode(1);
                            return;
                        }
                        return;

                    case 4:
                        if (GameFlow.messagePending) {
                            if (InputManager.isKeyPressed(12304)) {
                                GameFlow.messagePending = false;
                                resetSelection();
                                setSubMode(1);
                                return;
                            }
                            return;
                        }
                        if (InputManager.isKeyPressed(2)) {
                            // choice wraps over 1 to the stack size. With a stack of 3, key 2 from
                            // 1 gives 0 and wraps to 3, and key 1 from 3 gives 4 and wraps to 1.
                            choice = --choice <= 0 ? PlayerData.inventory[cursorRow + 1][cursorCol * 3 + quantity][2] : choice;
                            return;
                        }
                        if (InputManager.isKeyPressed(1)) {
                            choice = ++choice > PlayerData.inventory[cursorRow + 1][cursorCol * 3 + quantity][2] ? 1 : choice;
                            return;
                        }
                        if (InputManager.isKeyPressed(4112)) {
                            // A sale pays field 2 * choice * 5, a quarter of the 20-times buy
                            // price the shop tab charges. Field 2 = 10 and choice 3 pay 150.
                            PlayerData.getInstance().addMoney(ItemData.table[cursorRow + 1][PlayerData.inventory[cursorRow + 1][cursorCol * 3 + quantity][1]][2] * choice * 5);
                            PlayerData.getInstance().removeItem(cursorRow + 1, PlayerData.inventory[cursorRow + 1][cursorCol * 3 + quantity][1], choice);
                            // The sale stays in subMode 4. Dismissing the message recounts the
                            // category and returns to the grid.
                            MessageBox.getInstance().show(5, "出售成功！".toCharArray());
                            return;
                        }
                        if (InputManager.isKeyPressed(8192)) {
                            // Back returns to the box the sale came from, highlighting the sell
                            // option: option 2 in the use box (row 4) or option 1 in the equip
                            // box. pendingRefresh makes the panel repaint beneath it.
                            pendingRefresh = true;
                            switch (cursorRow) {
                                case 4:
                                    setSubMode(3);
                                    subCursor = 2;
                                    return;

                                default:
                                    setSubMode(2);
                                    subCursor = 1;
                                    return;
                            }
                        }
                        return;

                    case 5:
                        if (GameFlow.messagePending) {
                            if (InputManager.isKeyPressed(12304)) {
                                GameFlow.messagePending = false;
                                setSubMode(1);
                                return;
                            }
                            return;
                        }
                        if (InputManager.isKeyPressed(2)) {
                            // Four shortcut slots, clamped to 0..3 without wrap-around.
                            choice = --choice < 0 ? 0 : choice;
                            return;
                        }
                        if (InputManager.isKeyPressed(1)) {
                            choice = ++choice > 3 ? 3 : choice;
                            return;
                        }
                        if (InputManager.isKeyPressed(4112)) {
                            // Stores category cursorRow+1 and the item id in slot choice. Skills
                            // use category 8 in the same call.
                            PlayerData.getInstance().setShortcut(choice, cursorRow + 1, PlayerData.inventory[cursorRow + 1][cursorCol * 3 + quantity][1]);
                            MessageBox.getInstance().show(5, "设置成功！".toCharArray());
                            return;
                        }
                        if (InputManager.isKeyPressed(8192)) {
                            pendingRefresh = true;
                            // Back returns to the use box with option 1, the shortcut entry,
                            // highlighted.
                            setSubMode(3);
                            subCursor = 1;
                        }
                        return;

                    default:
                        return;
                }

            case 3:
                // Skill screen. cursorCol picks button 0 (shortcut) or 1 (upgrade), and
                // changeScreen(3) starts on 1. subMode 1 picks a shortcut slot, 2 is the upgrade
                // prompt and 3 waits for the recharge scene.
                switch (subMode) {
                    case 0:
                        if (GameFlow.messagePending) {
                            if (InputManager.isKeyPressed(12304)) {
                                GameFlow.messagePending = false;
                                return;
                            }
                            return;
                        }
                        if (InputManager.isKeyPressed(8)) {
                            if (cursorRow == 0) {
                                changeScreen(0);
                                return;
                            }
                            cursorRow--;
                            return;
                        }
                        if (InputManager.isKeyPressed(4)) {
                            // Clamped to the last skill, itemCount - 1.
                            cursorRow = ++cursorRow >= itemCount ? itemCount - 1 : cursorRow;
                            return;
                        }
                        if (InputManager.isKeyPressed(2)) {
                            cursorCol = 0;
                            return;
                        }
                        if (InputManager.isKeyPressed(1)) {
                            cursorCol = 1;
                            return;
                        }
                        if (InputManager.isKeyPressed(4112)) {
                            // A skill is usable once skills[row][1] is at or below
                            // PlayerData.level. skills[row][0] == -1 marks a passive skill, which
                            // cannot be put on a shortcut.
                            if (HeroData.skills[cursorRow][1] <= PlayerData.level) {
                                switch (cursorCol) {
                                    case 0:
                                        if (HeroData.skills[cursorRow][0] == -1) {
                                            MessageBox.getInstance().show(5, "被动技无需设置！".toCharArray());
                                            return;
                                        } else {
                                            subMode = 1;
                                            return;
                                        }

                                    case 1:
                                        // Level 5 is the top, matching the five pips that
                                        // paintSkillPanel draws.
                                        if (PlayerData.skillLevels[cursorRow] >= 5) {
                                            MessageBox.getInstance().show(5, "该技能已满级".toCharArray());
                                            return;
                                        }
                                        subMode = 2;
                                        subCursor = 0;
                                        return;

                                    default:
                                        return;
                                }
                            } else {
                                MessageBox.getInstance().show(5, "未习得该技能！".toCharArray());
                                return;
                            }
                        }
                        if (InputManager.isKeyPressed(8192)) {
                            changeScreen(0);
                            return;
                        }
                        return;

                    case 1:
                        if (GameFlow.messagePending) {
                            if (InputManager.isKeyPressed(12304)) {
                                GameFlow.messagePending = false;
                                subMode = 0;
                                return;
                            }
                            return;
                        }
                        if (InputManager.isKeyPressed(2)) {
                            // quantity is the shortcut slot here, clamped to 0..3.
                            quantity = --quantity < 0 ? 0 : quantity;
                            return;
                        }
                        if (InputManager.isKeyPressed(1)) {
                            quantity = ++quantity > 3 ? 3 : quantity;
                            return;
                        }
                        if (InputManager.isKeyPressed(4112)) {
                            // Kind 8 marks the id as a skill index, and drawIcon paints
                            // skills[id][5] for that kind.
                            PlayerData.getInstance().setShortcut(quantity, 8, cursorRow);
                            MessageBox.getInstance().show(5, "设置成功！".toCharArray());
                            return;
                        }
                        if (InputManager.isKeyPressed(8192)) {
                            subMode = 0;
                            return;
                        }
                        return;

                    case 2:
                        if (GameFlow.messagePending) {
                            // The upgrade result is applied only when its message is dismissed.
                            // Choice 1 (not enough money) opens the recharge scene and waits in
                            // subMode 3, and choice 2 raises the skill level and reapplies
                            // passives for a passive skill. The money was already taken at
                            // confirm.
                            if (InputManager.isKeyPressed(12304)) {
                                GameFlow.messagePending = false;
                                subMode = 0;
                                switch (choice) {
                                    case 1:
                                        SceneManager.getInstance().open(SceneManager.rechargeEntry, 2);
                                        subMode = 3;
                                        GameFlow.sceneActive = true;
                                        return;

                                    case 2:
                                        PlayerData.skillLevels[cursorRow]++;
                                        if (HeroData.skills[cursorRow][0] == -1) {
                                            PlayerData.getInstance().applyPassiveSkills();
                                            return;
                                        }
                                        return;

                                    default:
                                        return;
                                }
                            }
                            return;
                        }
                        if (InputManager.isKeyPressed(8)) {
                            subCursor = 0;
                            return;
                        }
                        if (InputManager.isKeyPressed(4)) {
                            subCursor = 1;
                            return;
                        }
                        if (InputManager.isKeyPressed(4112)) {
                            switch (subCursor) {
                                case 0:
                                    // The cost is the current level times skills[row][7]. Level 2
                                    // with field 7 = 100 costs 200, so each level costs more than
                                    // the last.
                                    if (PlayerData.money < PlayerData.skillLevels[cursorRow] * HeroData.skills[cursorRow][7]) {
                                        MessageBox.getInstance().show(5, "金钱不足！".toCharArray());
                                        choice = 1;
                                        return;
                                    }
                                    PlayerData.getInstance().addMoney(-PlayerData.skillLevels[cursorRow] * HeroData.skills[cursorRow][7]);
                                    MessageBox.getInstance().show(5, "技能升级成功！".toCharArray());
                                    choice = 2;
                                    return;

                                case 1:
                                    subMode = 0;
                                    return;

                                default:
                                    return;
                            }
                        }
                        if (InputManager.isKeyPressed(8192)) {
                            subMode = 0;
                            return;
                        }
                        return;

                    case 3:
                        // Returns to the skill list once the scene ends, after clearing
                        // GameFlow.sceneActive and refreshing GameFlow.
                        if (!SceneManager.getInstance().isActive()) {
                            GameFlow.sceneActive = false;
                            GameFlow.refresh();
                            subMode = 0;
                            return;
                        }
                        return;

                    default:
                        return;
                }

            case 4:
                // Quest screen. Keys move the list only while no message is up, and confirm opens
                // the quest text in a MessageBox shown with first argument 2.
                if (!GameFlow.messagePending) {
                    if (InputManager.isKeyPressed(8)) {
                        if (cursorRow <= 0) {
                            changeScreen(0);
                            return;
                        }
                        cursorRow--;
                        return;
                    }
                    if (InputManager.isKeyPressed(4) && itemCount > 0) {
                        // Increment, then clamp to itemCount - 1. The inner test keeps the result
                        // at 0 or above, and itemCount > 0 is checked before it.
                        cursorRow = ++cursorRow > itemCount - 1 ? itemCount - 1 >= 0 ? itemCount - 1 : 0 : cursorRow;
                        return;
                    }
                    if (InputManager.isKeyPressed(4112) && cursorRow < itemCount) {
                        // questIds maps the visible row to the quest id whose text is shown.
                        MessageBox.getInstance().show(2, HeroData.questTexts[questIds[cursorRow]].toCharArray());
                        return;
                    }
                    if (InputManager.isKeyPressed(8192)) {
                        changeScreen(0);
                        return;
                    }
                    return;
                }
                // While the message is up this screen drives it with MessageBox.update, and when
                // it clears GameFlow is refreshed.
                MessageBox.getInstance().update();
                if (GameFlow.messagePending) {
                    return;
                }
                GameFlow.refresh();
                return;

            case 5:
                // Shop tab: every lookup here uses shop list 0 and money at 20 times field 2.
                // handleShopInput is the variant with a chosen list and currency.
                switch (subMode) {
                    case 0:
                        if (InputManager.isKeyPressed(8)) {
                            if (cursorRow == 0) {
                                changeScreen(0);
                                return;
                            }
                            cursorRow--;
                            return;
                        }
                        if (InputManager.isKeyPressed(4)) {
                            // The shop grid is six cells wide, so cell index is
                            // cursorRow*6+cursorCol. Down is allowed only if the cell below holds
                            // an item.
                            if ((cursorRow + 1) * 6 + cursorCol < itemCount) {
                                cursorRow++;
                                return;
                            }
                            return;
                        }
                        if (InputManager.isKeyPressed(2)) {
                            // Key 2 at column 0 jumps to column 5 only when cell row*6+5 is below
                            // itemCount - 1, and otherwise stays at 0. With 14 items, row 1 gives
                            // 11 < 13, so column 5, and row 2 gives 17, so column 0.
                            cursorCol = --cursorCol < 0 ? cursorRow * 6 + 5 < itemCount - 1 ? 5 : 0 : cursorCol;
                            return;
                        }
                        if (InputManager.isKeyPressed(1)) {
                            if (cursorRow * 6 + cursorCol < itemCount - 1) {
                                // Right needs a later item, then wraps from column 5 back to 0 on
                                // the same row.
                                cursorCol = ++cursorCol > 5 ? 0 : cursorCol;
                                return;
                            }
                            return;
                        }
                        if (InputManager.isKeyPressed(4112) && cursorRow * 6 + cursorCol < itemCount) {
                            subMode = 1;
                            quantity = 1;
                            // subCursor starts as the price of one item, field 2 * 20.
                            subCursor = ItemData.table[HeroData.shopItems[0][cursorRow * 6 + cursorCol][0]][HeroData.shopItems[0][cursorRow * 6 + cursorCol][1]][2] * 20;
                            return;
                        }
                        if (InputManager.isKeyPressed(8192)) {
                            changeScreen(0);
                            return;
                        }
                        return;

                    case 1:
                        // On dismissal, choice 1 opens the recharge scene and ends in subMode 2,
                        // the wait state, and choice 2 returns to the grid. The subMode = 0 before
                        // the scene call is replaced by 2.
                        if (GameFlow.messagePending) {
                            if (InputManager.isKeyPressed(12304)) {
                                GameFlow.messagePending = false;
                                switch (choice) {
                                    case 1:
                                        subMode = 0;
                                        SceneManager.getInstance().open(SceneManager.rechargeEntry, 2);
                                        GameFlow.sceneActive = true;
                                        subMode = 2;
                                        return;

                                    case 2:
                                        subMode = 0;
                                        return;

                                    default:
                                        return;
                                }
                            }
                            return;
                        }
                        if (InputManager.isKeyPressed(2)) {
                            // quantity wraps over 1..100 and the total is recomputed. With field 2
                            // = 3, quantity 5 costs 5 * 3 * 20 = 300.
                            quantity = --quantity <= 0 ? 100 : quantity;
                            subCursor = quantity * ItemData.table[HeroData.shopItems[0][cursorRow * 6 + cursorCol][0]][HeroData.shopItems[0][cursorRow * 6 + cursorCol][1]][2] * 20;
                            return;
                        }
                        if (InputManager.isKeyPressed(1)) {
                            quantity = ++quantity > 100 ? 1 : quantity;
                            subCursor = quantity * ItemData.table[HeroData.shopItems[0][cursorRow * 6 + cursorCol][0]][HeroData.shopItems[0][cursorRow * 6 + cursorCol][1]][2] * 20;
                            return;
                        }
                        if (InputManager.isKeyPressed(4112)) {
                            // The purchase compares money with the total in subCursor. The message
                            // then decides the next step through choice.
                            if (PlayerData.money < subCursor) {
                                MessageBox.getInstance().show(5, "金钱不足！".toCharArray());
                                choice = 1;
                                return;
                            }
                            MessageBox.getInstance().show(5, "购买成功！".toCharArray());
                            PlayerData.getInstance().addMoney(-subCursor);
                            PlayerData.getInstance().addItem(HeroData.shopItems[0][cursorRow * 6 + cursorCol][0], HeroData.shopItems[0][cursorRow * 6 + cursorCol][1], quantity);
                            choice = 2;
                            return;
                        }
                        if (InputManager.isKeyPressed(8192)) {
                            subMode = 0;
                            return;
                        }
                        return;

                    case 2:
                        // Back to the grid once the recharge scene ends.
                        if (!SceneManager.getInstance().isActive()) {
                            GameFlow.sceneActive = false;
                            GameFlow.refresh();
                            subMode = 0;
                            return;
                        }
                        return;

                    default:
                        return;
                }

            default:
                return;
        }
    }

    /**
     * Sets itemCount to the index of the last slot with a non-zero count, plus one, for category
     * cursorRow+1. Empty slots before it still count: counts 3, 0, 2, 0 give itemCount 3. An
     * all-empty category gives 0.
     */
    private void resetSelection() {
        itemCount = 0;
        for (int index = PlayerData.inventory[cursorRow + 1].length - 1; index >= 0; index--) {
            if (PlayerData.inventory[cursorRow + 1][index][2] != 0) {
                itemCount = index + 1;
                break;
            }
        }
        // The grid scroll and cursor go back to the first cell.
        scrollOffset = 0;
        cursorCol = 0;
        quantity = 0;
    }

    /**
     * Switches the equipment layer and sets up the cursor that layer reads.
     */
    private void setSubMode(int newSubMode) {
        subMode = newSubMode;
        switch (newSubMode) {
            case 1:
                // Entering the grid keeps the cursor unless its cell is at or past itemCount, for
                // example after the last listed item was sold. In that case the cursor moves to
                // cell 0.
                if (cursorCol * 3 + quantity >= itemCount) {
                    cursorCol = 0;
                    quantity = 0;
                    return;
                }
                return;

            case 2:
            case 3:
                // Both option boxes open on their first option.
                subCursor = 0;
                return;

            case 4:
                // The sell count starts at one item.
                choice = 1;
                return;

            case 5:
                choice = 0;
                // The slot picker starts on slot 0 and repaints the panel beneath it once.
                pendingRefresh = true;
                return;
        }
    }

    /**
     * Lists quests in states 1 to 98 first, then quests in state -1, each group from the highest
     * id down, and skips id 0. States 5, -1, 99 and 1 for ids 1-4 give questIds {4, 1, 2}.
     */
    private void buildQuestList() {
        int index;
        itemCount = 0;
        for (byte id = 1; id < HeroData.questNames.length; id++) {
            // Counting uses the same two conditions as the two fills below, so the array is filled
            // exactly.
            if (HeroData.questStates[id] > 0 && HeroData.questStates[id] < 99 || HeroData.questStates[id] == -1) {
                itemCount++;
            }
        }
        questIds = new short[itemCount];
        index = 0;
        for (byte id = (byte) (HeroData.questNames.length - 1); id > 0; id--) {
            if (HeroData.questStates[id] > 0 && HeroData.questStates[id] < 99) {
                questIds[index] = id;
                index++;
            }
        }
        for (byte id = (byte) (HeroData.questNames.length - 1); id > 0; id--) {
            if (HeroData.questStates[id] == -1) {
                questIds[index] = id;
                index++;
            }
        }
    }

    private void countShopItems() {
        itemCount = HeroData.shopItems[0].length;
    }

    private void countSkills() {
        itemCount = HeroData.skills.length;
    }

    /**
     * Steps VolumeSetting.level within 0..8 and reapplies VolumeSetting.current after each change.
     * Key 1 is checked first, so it wins over key 2.
     */
    public static void handleVolume() {
        if (InputManager.isKeyPressed(1)) {
            if (VolumeSetting.level < 8) {
                VolumeSetting.level++;
                VolumeSetting.apply(VolumeSetting.current);
            }
            return;
        }
        if (InputManager.isKeyPressed(2) && VolumeSetting.level > 0) {
            VolumeSetting.level--;
            VolumeSetting.apply(VolumeSetting.current);
        }
    }

    /**
     * Returns the whole menu to the tab bar with every cursor at 0. needsRedraw is left to the
     * caller, and resetAll sets it.
     */
    private void resetCursor() {
        mode = 0;
        subMode = 0;
        menuIndex = 0;
        cursorRow = 0;
        cursorCol = 0;
        quantity = 0;
        subCursor = 0;
        choice = 0;
    }

    /**
     * Switches the character screen and clears all cursors, but keeps itemCount and subMode. Going
     * back to screen 0 refreshes GameFlow.
     */
    private void changeScreen(int screen) {
        mode = screen;
        cursorRow = 0;
        cursorCol = 0;
        quantity = 0;
        subCursor = 0;
        choice = 0;
        switch (screen) {
            case 0:
                GameFlow.refresh();
                break;

            case 3:
                // The skill screen opens on button 1, the upgrade button.
                cursorCol = 1;
                break;
        }
        needsRedraw = true;
    }

    /**
     * Draws the character screen only when needsRedraw is set. In mode 0 the highlighted tab's
     * panel is drawn as a preview, and the panels test mode themselves, so cursors and detail text
     * appear only after the tab is entered.
     */
    public final void paintByState(Graphics graphics) {
        if (!needsRedraw) {
            return;
        }
        switch (mode) {
            case 0:
                switch (menuIndex + 1) {
                    case 1:
                        paintStatusPanel(graphics);
                        break;

                    case 2:
                        paintEquipPanel(graphics);
                        break;

                    case 3:
                        paintSkillPanel(graphics);
                        break;

                    case 4:
                        paintQuestList(graphics);
                        break;

                    case 5:
                        paintShopGrid(graphics);
                        break;
                }
                break;

            case 1:
                paintStatusPanel(graphics);
                break;

            case 2:
                paintEquipPanel(graphics);
                break;

            case 3:
                paintSkillPanel(graphics);
                break;

            case 4:
                paintQuestList(graphics);
                break;

            case 5:
                paintShopGrid(graphics);
                break;
        }
        needsRedraw = false;
    }

    /**
     * Help page: eight glyph rows 16 px apart starting at helpRows[scroll], and rows past the end
     * are skipped.
     */
    public final void paintHelpList(Graphics graphics, int scroll) {
        barIconHidden = true;
        drawFrame(graphics, 9, 16, 2, 176, 204);
        DrawUtil.drawText(graphics, uiFrames[7][7], 0, 104, 24, 2);
        // The scrollbar total is length - 7, so the last scroll value, length - 8, puts the thumb
        // at the bottom. 20 rows give total 13 and position 12.
        drawScrollbar(graphics, 140, scroll, helpRows.length - 7, 174, 39);
        drawFrame(graphics, 1, 37, 39, 134, 140);
        graphics.setColor(16777215);
        for (byte index = 0; index < 8; index++) {
            if (index + scroll < helpRows.length) {
                DrawUtil.drawText(graphics, helpRows[index + scroll], -1, 45, 46 + (index << 4), 0);
            }
        }
    }

    /**
     * Works like the help page but draws five TextData.lines strings 25 px apart with
     * Graphics.drawString, anchored at the horizontal centre and top (17).
     */
    public final void paintClosingPage(Graphics graphics, int scroll) {
        barIconHidden = true;
        drawFrame(graphics, 9, 16, 2, 176, 204);
        DrawUtil.drawText(graphics, TextData.titles[4], 0, 104, 24, 2);
        // A total of lines.length - 4 puts the thumb at the bottom when scroll reaches
        // lines.length - 5.
        drawScrollbar(graphics, 140, scroll, TextData.lines.length - 4, 174, 39);
        drawFrame(graphics, 1, 37, 39, 134, 140);
        graphics.setColor(16777215);
        for (byte index = 0; index < 5; index++) {
            if (index + scroll < TextData.lines.length) {
                graphics.drawString(TextData.lines[index + scroll], 104, 44 + (index * 25), 17);
            }
        }
    }

    /**
     * Full-screen frame with a filled strip at the top and five tab icons 34 px apart. The given
     * tab is drawn with icon 5, the others with icon 4.
     */
    private void paintTabs(Graphics graphics, int tab) {
        drawFrame(graphics, 9, 16, 2, 176, 204);
        graphics.setColor(9230558);
        graphics.drawRect(17, 3, 173, 0);
        graphics.setColor(1350638);
        graphics.fillRect(17, 4, 174, 18);
        graphics.setColor(3107190);
        graphics.drawRect(17, 22, 173, 0);
        for (byte index = 0; index < 5; index++) {
            drawUiIcon(graphics, index == tab ? 5 : 4, 20 + (index * 34), 7);
            DrawUtil.drawText(graphics, uiFrames[0][index], 0, 25 + (index * 34), 10, 0);
        }
    }

    /**
     * Shop tab body. subMode 0 draws the grid and, only inside the tab (mode 5), the cursor and
     * item details, and subMode 1 draws the purchase box.
     */
    private void paintShopGrid(Graphics graphics) {
        switch (subMode) {
            case 0:
                paintTabs(graphics, 4);
                // A 6 by 4 grid of 24 px cells on a 23 px pitch, so neighbouring borders overlap
                // by one pixel.
                for (byte col = 0; col < 6; col++) {
                    for (byte row = 0; row < 4; row++) {
                        drawFrame(graphics, 2, 34 + (col * 23), 30 + (row * 23), 24, 24);
                    }
                }
                for (byte index = 0; index < itemCount; index++) {
                    // Icons sit 12 px in from each cell corner. index % 6 is the column and index
                    // / 6 the row.
                    drawIcon(graphics, HeroData.shopItems[0][index][0], HeroData.shopItems[0][index][1], 46 + (index % 6) * 23, 42 + (index / 6) * 23);
                }
                drawFrame(graphics, 1, 22, 129, 164, 51);
                if (mode == 5) {
                    graphics.setColor(16252764);
                    graphics.drawRect(33 + (cursorCol * 23), 29 + (cursorRow * 23), 25, 25);
                    // The item under the cursor is entry cursorRow * 6 + cursorCol of the list.
                    selectedItem = HeroData.shopItems[0][cursorRow * 6 + cursorCol][0];
                    selectedType = HeroData.shopItems[0][cursorRow * 6 + cursorCol][1];
                    drawItemName(graphics, selectedItem, selectedType, 27, 136, 0);
                    DrawUtil.drawNumber(graphics, ItemData.table[selectedItem][selectedType][1], 104, 138, 1, 24);
                    DrawUtil.drawText(graphics, uiFrames[1][0], 1, 106, 136, 0);
                    DrawUtil.drawText(graphics, uiFrames[3][8], 0, 124, 136, 0);
                    // The price shown is field 2 * 20, the same as the buy price for one item.
                    DrawUtil.drawNumber(graphics, ItemData.table[selectedItem][selectedType][2] * 20, 150, 142, 1, 6);
                    // Effect e is the pair of fields 5+2e (text id) and 6+2e (value), laid out two
                    // per row. e = 3 lands in the right column (x + 70) of the second row (y +
                    // 15).
                    for (byte effect = 0; effect < ItemData.table[selectedItem][selectedType][4]; effect++) {
                        DrawUtil.drawText(graphics, uiFrames[2][ItemData.table[selectedItem][selectedType][5 + (effect << 1)]], 1, 37 + ((effect & 1) * 70), 151 + ((effect / 2) * 15), 0);
                        DrawUtil.drawSymbol(graphics, 1, 74 + ((effect & 1) * 70), 157 + ((effect / 2) * 15), 2, 10);
                        DrawUtil.drawNumber(graphics, ItemData.table[selectedItem][selectedType][6 + (effect << 1)], 74 + ((effect & 1) * 70), 157 + ((effect / 2) * 15), 2, 6);
                    }
                }
                paintBottomBar(graphics);
                return;

            case 1:
                drawFrame(graphics, 7, 43, 56, 122, 96);
                DrawUtil.drawText(graphics, uiFrames[3][7], 1, 104, 78, 3);
                DrawUtil.drawText(graphics, ItemData.names[HeroData.shopItems[0][cursorRow * 6 + cursorCol][0]][HeroData.shopItems[0][cursorRow * 6 + cursorCol][1]], 0, 104, 100, 3);
                DrawUtil.drawText(graphics, uiFrames[3][3], 1, 66, 106, 0);
                DrawUtil.drawText(graphics, uiFrames[3][4], 1, 66, 127, 0);
                drawUiIcon(graphics, 13, 101, 107);
                drawUiIcon(graphics, 14, 145, 107);
                DrawUtil.drawNumber(graphics, quantity, 128, 112, 1, 3);
                // subCursor holds the total price for quantity here.
                DrawUtil.drawNumber(graphics, subCursor, 138, 133, 1, 3);
                return;
        }
    }

    /**
     * Six-row quest list, scrolled to keep the cursor near the middle.
     */
    private void paintQuestList(Graphics graphics) {
        paintTabs(graphics, 3);
        // scrollOffset is cursorRow - 3 clamped to 0..itemCount - 6. With 10 quests and cursorRow
        // 8, 5 is clamped to 4. With 4 quests the upper clamp is skipped because itemCount - 6 is
        // negative, and rows 0-3 give 0.
        scrollOffset = cursorRow - 3;
        scrollOffset = scrollOffset <= 0 ? 0 : scrollOffset > itemCount - 6 && itemCount - 6 >= 0 ? itemCount - 6 : scrollOffset;
        paintScrollList(graphics, 1, mode == 4, cursorRow, scrollOffset, itemCount, 156, 6, 26, 37);
        for (byte index = 0; index < 6; index++) {
            if (itemCount > 0) {
                if (scrollOffset + index < itemCount) {
                    // Quests in state -1 use one colour and the others another. Rows past the list
                    // show the placeholder uiFrames[3][12].
                    if (HeroData.questStates[questIds[index + scrollOffset]] == -1) {
                        graphics.setColor(6118749);
                    } else {
                        graphics.setColor(16765491);
                    }
                    DrawUtil.drawText(graphics, HeroData.questNames[questIds[index + scrollOffset]], -1, 104, 49 + (index * 22), 2);
                } else {
                    graphics.setColor(16777215);
                    DrawUtil.drawText(graphics, uiFrames[3][12], -1, 104, 49 + (index * 22), 2);
                }
            } else {
                graphics.setColor(16777215);
                DrawUtil.drawText(graphics, uiFrames[3][12], -1, 104, 49 + (index * 22), 2);
            }
        }
    }

    /**
     * Skill tab: three skill rows, each with two buttons and five level pips, plus a description
     * box shown only inside the tab. subModes 1 and 2 draw the slot picker and the upgrade prompt.
     */
    private void paintSkillPanel(Graphics graphics) {
        switch (subMode) {
            case 0:
                paintTabs(graphics, 2);
                // scrollOffset is cursorRow - 1 clamped to 0..itemCount - 3, which keeps the
                // cursor on the middle row where the list allows.
                scrollOffset = cursorRow - 1;
                scrollOffset = scrollOffset <= 0 ? 0 : scrollOffset > itemCount - 3 && itemCount - 3 >= 0 ? itemCount - 3 : scrollOffset;
                paintScrollList(graphics, 0, mode == 2, cursorRow, scrollOffset, itemCount, 168, 3, 20, 33);
                for (byte index = 0; index < 3; index++) {
                    drawIcon(graphics, 8, scrollOffset + index, 33, 45 + (index * 22));
                    for (byte col = 0; col < 2; col++) {
                        if (cursorRow == scrollOffset + index && cursorCol == col && mode == 3) {
                            drawFrame(graphics, 5, 45 + (col * 38), 36 + (index * 22), 36, 16);
                        } else {
                            drawFrame(graphics, 6, 45 + (col * 38), 36 + (index * 22), 36, 16);
                        }
                        // Buttons of skills the player's level has not reached are greyed with
                        // style -1 after setColor, and reached ones use style 1.
                        if (PlayerData.level < HeroData.skills[scrollOffset + index][1]) {
                            graphics.setColor(5723991);
                            DrawUtil.drawText(graphics, uiFrames[3][col], -1, 63 + (col * 38), 44 + (index * 22), 2);
                        } else {
                            DrawUtil.drawText(graphics, uiFrames[3][col], 1, 63 + (col * 38), 44 + (index * 22), 2);
                        }
                    }
                    for (byte level = 0; level < 5; level++) {
                        // Pips below skillLevels are drawn filled (icon 12) and the rest empty
                        // (icon 11).
                        if (PlayerData.skillLevels[scrollOffset + index] > level) {
                            drawUiIcon(graphics, 12, 121 + (level * 11), 41 + (index * 22));
                        } else {
                            drawUiIcon(graphics, 11, 121 + (level * 11), 41 + (index * 22));
                        }
                    }
                }
                drawFrame(graphics, 1, 20, 104, 168, 75);
                // Inside the tab the box shows the skill name, its required level skills[row][1]
                // and its description.
                if (mode == 3) {
                    DrawUtil.drawText(graphics, HeroData.skillNames[cursorRow], 0, 27, 108, 0);
                    DrawUtil.drawText(graphics, uiFrames[3][9], 1, 104, 108, 0);
                    DrawUtil.drawNumber(graphics, HeroData.skills[cursorRow][1], 156, 110, 1, 0);
                    for (int pos = 0; pos < HeroData.skillDescriptions[cursorRow].length; pos++) {
                        DrawUtil.drawGlyph(graphics, HeroData.skillDescriptions[cursorRow][pos], 1, 27 + ((pos % 13) * 12), 124 + ((pos / 13) * 13));
                    }
                    return;
                }
                return;

            case 1:
                // quantity is the slot being chosen, so the picker highlights it.
                paintSlots(graphics, 54, quantity);
                return;

            case 2:
                drawFrame(graphics, 7, 49, 36, 110, 68);
                DrawUtil.drawText(graphics, uiFrames[3][10], 1, 57, 44, 0);
                // Shows the same cost that the upgrade charges, the level times skills[row][7].
                DrawUtil.drawNumber(graphics, PlayerData.skillLevels[cursorRow] * HeroData.skills[cursorRow][7], 117, 46, 1, 0);
                for (byte index = 0; index < 2; index++) {
                    if (index == subCursor) {
                        drawFrame(graphics, 5, 82, 60 + (index * 20), 44, 16);
                    } else {
                        drawFrame(graphics, 6, 82, 60 + (index * 20), 44, 16);
                    }
                    // The labels are uiFrames[3][1] for index 0 and uiFrames[3][11] for index 1.
                    DrawUtil.drawText(graphics, uiFrames[3][1 + (index * 10)], 1, 104, 68 + (index * 20), 2);
                }
                return;
        }
    }

    /**
     * Equipment tab body. The labelled block draws the base panel: a plain break leaves the switch
     * and draws it, and break panel jumps to the dialog overlay at the end.
     */
    private void paintEquipPanel(Graphics graphics) {
        // dialogs only repaint the panel underneath once after they open
        panel: {
            switch (subMode) {
                case 0:
                case 1:
                    break;
                default:
                    if (pendingRefresh) {
                        pendingRefresh = false;
                        break;
                    }
                    break panel;
            }
            // Base panel: the tab bar, the detail box and five category buttons 21 px apart.
            paintTabs(graphics, 1);
            drawFrame(graphics, 1, 17, 132, 174, 50);
            for (byte index = 0; index < 5; index++) {
                if (mode == 2 && cursorRow == index) {
                    drawFrame(graphics, 5, 23, 27 + (index * 21), 37, 16);
                } else {
                    drawFrame(graphics, 6, 23, 27 + (index * 21), 37, 16);
                }
                DrawUtil.drawText(graphics, uiFrames[4][index], 1, 41, 35 + (index * 21), 2);
            }
            // Equipped items for categories 1-4 sit beside the first four buttons, and the fifth
            // button has no icon beside it.
            for (byte index = 1; index < 5; index++) {
                drawIcon(graphics, PlayerData.equipment[index][0], PlayerData.equipment[index][1], 81, 17 + (index * 21));
            }
            for (byte col = 0; col < 3; col++) {
                for (byte row = 0; row < 4; row++) {
                    drawFrame(graphics, 2, 102 + (col * 23), 29 + (row * 23), 24, 24);
                }
            }
            // Scrolls by grid rows: cursorCol - 2 clamped to 0..rows - 4, where rows = (itemCount
            // + 2) / 3 rounds up, then times 3 to give a cell index. With 20 items rows = 7, and
            // cursorCol 6 gives 4, clamped to 3, so cells from 9 onward are shown.
            scrollOffset = cursorCol - 2;
            scrollOffset = scrollOffset <= 0 ? 0 : scrollOffset > (itemCount + 2) / 3 - 4 && (itemCount + 2) / 3 - 4 >= 0 ? (itemCount + 2) / 3 - 4 : scrollOffset;
            scrollOffset *= 3;
            for (int slot = 0; slot < 12; slot++) {
                if (scrollOffset + slot < itemCount) {
                    drawIconWithCount(graphics, cursorRow + 1, PlayerData.inventory[cursorRow + 1][scrollOffset + slot][1], PlayerData.inventory[cursorRow + 1][scrollOffset + slot][2], 114 + ((slot % 3) * 23), 41 + ((slot / 3) * 23));
                }
            }
            // The scrollbar tracks cursorCol over the grid rows only with more than 12 items.
            // Otherwise total 1 draws the bar with no thumb.
            if (itemCount > 12) {
                drawScrollbar(graphics, 93, cursorCol, (itemCount + 2) / 3, 176, 28);
            } else {
                drawScrollbar(graphics, 93, 0, 1, 176, 28);
            }
            if (mode == 2) {
                graphics.setColor(16252764);
                switch (subMode) {
                    case 0:
                        // Outlines the equipped icon for the first four categories.
                        if (cursorRow < 4) {
                            graphics.drawRect(69, 26 + (cursorRow * 21), 23, 23);
                        }
                        break;

                    default:
                        // The grid cursor sits at column quantity and visible row cursorCol -
                        // scrollOffset / 3. cursorCol 6 with scrollOffset 9 is drawn on visible
                        // row 3.
                        graphics.drawRect(101 + (quantity * 23), 28 + ((cursorCol - scrollOffset / 3) * 23), 25, 25);
                        break;
                }
            }
            if (mode == 2) {
                switch (subMode) {
                    case 0:
                        // Details of the equipped item: its name, field 1 beside uiFrames[3][6],
                        // and its effect pairs two per row.
                        if (cursorRow < 4 && PlayerData.equipment[cursorRow + 1][0] != 0) {
                            selectedItem = PlayerData.equipment[cursorRow + 1][1];
                            drawItemName(graphics, cursorRow + 1, selectedItem, 23, 136, 0);
                            DrawUtil.drawText(graphics, uiFrames[3][6], 0, 107, 136, 0);
                            DrawUtil.drawNumber(graphics, ItemData.table[cursorRow + 1][selectedItem][1], 168, 142, 1, 6);
                            for (byte effect = 0; effect < ItemData.table[cursorRow + 1][selectedItem][4]; effect++) {
                                DrawUtil.drawText(graphics, uiFrames[2][ItemData.table[cursorRow + 1][selectedItem][5 + (effect << 1)]], 1, 23 + ((effect & 1) * 84), 151 + ((effect / 2) * 15), 0);
                                DrawUtil.drawSymbol(graphics, 1, 64 + ((effect & 1) * 84), 157 + ((effect / 2) * 15), 2, 10);
                                DrawUtil.drawNumber(graphics, ItemData.table[cursorRow + 1][selectedItem][6 + (effect << 1)], 64 + ((effect & 1) * 84), 157 + ((effect / 2) * 15), 2, 6);
                            }
                        }
                        break;

                    case 1:
                        // Details of the grid item. Category row 4 lists its effects, and the
                        // other rows show the before/after comparison.
                        if (PlayerData.inventory[cursorRow + 1][cursorCol * 3 + quantity][0] != 0) {
                            selectedItem = PlayerData.inventory[cursorRow + 1][cursorCol * 3 + quantity][1];
                            drawItemName(graphics, cursorRow + 1, selectedItem, 23, 136, 0);
                            DrawUtil.drawText(graphics, uiFrames[3][6], 0, 107, 136, 0);
                            DrawUtil.drawNumber(graphics, ItemData.table[cursorRow + 1][selectedItem][1], 168, 142, 1, 6);
                            switch (cursorRow) {
                                case 4:
                                    for (byte effect = 0; effect < ItemData.table[cursorRow + 1][selectedItem][4]; effect++) {
                                        DrawUtil.drawText(graphics, uiFrames[2][ItemData.table[cursorRow + 1][selectedItem][5 + (effect << 1)]], 1, 23 + ((effect & 1) * 84), 151 + ((effect / 2) * 15), 0);
                                        DrawUtil.drawSymbol(graphics, 1, 64 + ((effect & 1) * 84), 157 + ((effect / 2) * 15), 2, 10);
                                        DrawUtil.drawNumber(graphics, ItemData.table[cursorRow + 1][selectedItem][6 + (effect << 1)], 64 + ((effect & 1) * 84), 157 + ((effect / 2) * 15), 2, 6);
                                    }
                                    break;

                                default:
                                    // compare each attribute against the currently equipped item
                                    selectedType = -1;
                                    listCount = 0;
                                    boolean hasEquipped = false;
                                    if (cursorRow < 4 && PlayerData.equipment[cursorRow + 1][0] != 0) {
                                        hasEquipped = true;
                                    }
                                    // Effect ids 1 to 10 are checked in turn. findEffect gives the
                                    // pair index holding that id, or -1.
                                    for (byte effect = 1; effect < 11; effect++) {
                                        if (hasEquipped) {
                                            // selectedType stays -1 when nothing is equipped,
                                            // because it is assigned only here.
                                            selectedType = ItemData.findEffect(cursorRow + 1, PlayerData.equipment[cursorRow + 1][1], effect);
                                        }
                                        selectedSlot = ItemData.findEffect(cursorRow + 1, selectedItem, effect);
                                        if (selectedType != -1 || selectedSlot != -1) {
                                            DrawUtil.drawText(graphics, uiFrames[2][effect], 1, 19 + (listCount & 1) * 85, 151 + (listCount / 2) * 15, 0);
                                            // Both values start from the current attribute. The
                                            // equipped bonus is taken off and the candidate's
                                            // bonus added: attribute 50, equipped +10 and
                                            // candidate +15 give 50 and 55, drawn with the rising
                                            // icon 20.
                                            oldValue = newValue = PlayerData.getAttribute(effect);
                                            if (selectedType != -1) {
                                                newValue -= ItemData.table[cursorRow + 1][PlayerData.equipment[cursorRow + 1][1]][6 + (selectedType << 1)];
                                            }
                                            if (selectedSlot != -1) {
                                                switch (ItemData.table[cursorRow + 1][selectedItem][5 + (selectedSlot << 1)]) {
                                                    // Effect id 7 is capped at getStatLimit(3), the same
                                                    // limit the use check compares hp against.
                                                    case 7:
                                                        newValue += ItemData.table[cursorRow + 1][selectedItem][6 + (selectedSlot << 1)];
                                                        if (newValue > PlayerData.getInstance().getStatLimit(3)) {
                                                            newValue = PlayerData.getInstance().getStatLimit(3);
                                                            break;
                                                        }
                                                        break;

                                                    default:
                                                        newValue += ItemData.table[cursorRow + 1][selectedItem][6 + (selectedSlot << 1)];
                                                        break;
                                                }
                                            }
                                            DrawUtil.drawNumber(graphics, oldValue, 57 + ((listCount & 1) * 85), 157 + ((listCount / 2) * 15), 2, 3);
                                            DrawUtil.drawNumber(graphics, newValue, 93 + ((listCount & 1) * 85), 157 + ((listCount / 2) * 15), 2, 3);
                                            if (oldValue < newValue) {
                                                drawUiIcon(graphics, 20, 68 + (listCount & 1) * 85, 152 + (listCount / 2) * 15);
                                            } else if (oldValue > newValue) {
                                                drawUiIcon(graphics, 18, 68 + (listCount & 1) * 85, 152 + (listCount / 2) * 15);
                                            } else {
                                                drawUiIcon(graphics, 19, 68 + (listCount & 1) * 85, 152 + (listCount / 2) * 15);
                                            }
                                            // Rows go two per line, 85 px apart, and move 15 px
                                            // down for each pair.
                                            listCount++;
                                        }
                                    }
                                    break;
                            }
                        }
                        break;
                }
            }
        }
        // Dialog overlay for the current subMode, drawn on every call whether or not the base
        // panel was drawn.
        switch (subMode) {
            case 2:
                drawFrame(graphics, 7, 74, 79, 60, 50);
                for (byte index = 0; index < 2; index++) {
                    if (subCursor == index) {
                        drawFrame(graphics, 5, 86, 87 + (index * 18), 36, 16);
                    } else {
                        drawFrame(graphics, 6, 86, 87 + (index * 18), 36, 16);
                    }
                    DrawUtil.drawText(graphics, uiFrames[5][index], 1, 104, 95 + (index * 18), 2);
                }
                return;

            case 3:
                drawFrame(graphics, 7, 74, 79, 60, 68);
                for (byte index = 0; index < 3; index++) {
                    if (subCursor == index) {
                        drawFrame(graphics, 5, 84, 87 + (index * 18), 40, 16);
                    } else {
                        drawFrame(graphics, 6, 84, 87 + (index * 18), 40, 16);
                    }
                    DrawUtil.drawText(graphics, uiFrames[6][index], 1, 104, 95 + (index * 18), 2);
                }
                return;

            case 4:
                // The sell box is hidden while its result message is up.
                if (!GameFlow.messagePending) {
                    drawFrame(graphics, 7, 43, 56, 122, 96);
                    DrawUtil.drawText(graphics, uiFrames[3][2], 1, 104, 78, 3);
                    drawItemName(graphics, cursorRow + 1, PlayerData.inventory[cursorRow + 1][cursorCol * 3 + quantity][1], 104, 100, 3);
                    DrawUtil.drawText(graphics, uiFrames[3][3], 1, 66, 106, 0);
                    DrawUtil.drawText(graphics, uiFrames[3][4], 1, 66, 127, 0);
                    // The count arrows appear only when the stack holds more than one.
                    if (PlayerData.inventory[cursorRow + 1][cursorCol * 3 + quantity][2] > 1) {
                        drawUiIcon(graphics, 13, 101, 107);
                        drawUiIcon(graphics, 14, 145, 107);
                    }
                    DrawUtil.drawNumber(graphics, choice, 128, 112, 1, 3);
                    // The proceeds preview uses the same field 2 * 5 * choice that the sale pays.
                    DrawUtil.drawNumber(graphics, ItemData.table[cursorRow + 1][PlayerData.inventory[cursorRow + 1][cursorCol * 3 + quantity][1]][2] * 5 * choice, 128, 133, 1, 3);
                    return;
                }
                return;

            case 5:
                // Shortcut picker drawn lower (y 121) than in the skill tab, with choice as the
                // highlighted slot.
                paintSlots(graphics, 121, choice);
                return;
        }
    }

    /**
     * Four shortcut slots 22 px apart at the given y. Kinds 0 and 8 are drawn without a count, and
     * item kinds with the count from PlayerData.countItems, which draws an empty icon at zero.
     * Icons 21-24 go over the slots, and the selected slot is outlined.
     */
    private void paintSlots(Graphics graphics, int y, int selected) {
        drawFrame(graphics, 7, 49, y, 110, 50);
        DrawUtil.drawText(graphics, uiFrames[3][5], 1, 104, y + 17, 3);
        for (int slot = 0; slot < 4; slot++) {
            switch (PlayerData.shortcuts[slot][0]) {
                case 0:
                case 8:
                    drawIcon(graphics, PlayerData.shortcuts[slot][0], PlayerData.shortcuts[slot][1], 71 + (slot * 22), y + 33);
                    break;

                default:
                    drawIconWithCount(graphics, PlayerData.shortcuts[slot][0], PlayerData.shortcuts[slot][1], PlayerData.countItems(PlayerData.shortcuts[slot][0], PlayerData.shortcuts[slot][1]), 71 + (slot * 22), y + 33);
                    break;
            }
            drawUiIcon(graphics, slot + 21, 71 + (slot * 22), y + 33);
            if (selected == slot) {
                graphics.setColor(16252764);
                graphics.drawRect(59 + (slot * 22), y + 21, 23, 23);
            }
        }
    }

    /**
     * Moves the shared sprite sheet to (x, y) and paints layered frames. Kind 0 paints only frame
     * 0, kind 8 paints frame 0 then skills[id][5], and any other kind paints
     * ItemData.table[kind][id] field 3 then field 0.
     */
    public static void drawIcon(Graphics graphics, int kind, int id, int x, int y) {
        spriteSheet.setPosition(x, y);
        switch (kind) {
            case 0:
                spriteSheet.paintFrame(graphics, 0, 0);
                break;

            case 8:
                spriteSheet.paintFrame(graphics, 0, 0);
                spriteSheet.paintFrame(graphics, HeroData.skills[id][5], 0);
                break;

            default:
                spriteSheet.paintFrame(graphics, ItemData.table[kind][id][3], 0);
                spriteSheet.paintFrame(graphics, ItemData.table[kind][id][0], 0);
                break;
        }
    }

    /**
     * A stack of zero or less is drawn as the empty kind-0 icon. Otherwise the count is drawn 9 px
     * up and left of the icon position.
     */
    public final void drawIconWithCount(Graphics graphics, int kind, int id, int count, int x, int y) {
        if (count > 0) {
            drawIcon(graphics, kind, id, x, y);
            DrawUtil.drawNumber(graphics, count, x - 9, y - 9, 5, 0);
        } else {
            drawIcon(graphics, 0, 0, x, y);
        }
    }

    /**
     * Money icon and PlayerData.money at the bottom of the frame.
     */
    private void paintBottomBar(Graphics graphics) {
        drawUiIcon(graphics, 15, 74, 190);
        DrawUtil.drawNumber(graphics, PlayerData.money, 92, 196, 1, 6);
    }

    /**
     * Status tab: portrait, level, two point bars, the experience bar and eight attributes.
     */
    private void paintStatusPanel(Graphics graphics) {
        barIconHidden = true;
        paintTabs(graphics, 0);
        drawFrame(graphics, 1, 20, 29, 63, 59);
        DrawUtil.drawImage(graphics, heroImage, 0, 22, 31, 0);
        drawFrame(graphics, 1, 89, 29, 99, 59);
        drawFrame(graphics, 1, 20, 105, 168, 75);
        DrawUtil.drawNumber(graphics, PlayerData.level, 162, 42, 1, 10);
        DrawUtil.drawText(graphics, uiFrames[1][0], 0, 165, 36, 0);
        DrawUtil.drawText(graphics, uiFrames[1][1], 1, 98, 53, 0);
        DrawUtil.drawText(graphics, uiFrames[1][2], 1, 98, 70, 0);
        DrawUtil.drawText(graphics, uiFrames[1][3], 0, 35, 91, 0);
        graphics.setColor(595253);
        graphics.fillRect(123, 61, 57, 4);
        graphics.fillRect(123, 77, 57, 4);
        graphics.fillRect(65, 98, 114, 4);
        // getPoints(0, k) and getPoints(1, k) are drawn as the two parts of bar k, and their ratio
        // sets its fill.
        DrawUtil.drawBar(graphics, PlayerData.getInstance().getPoints(0, 0), PlayerData.getInstance().getPoints(1, 0), 152, 60);
        DrawUtil.drawBar(graphics, PlayerData.getInstance().getPoints(0, 1), PlayerData.getInstance().getPoints(1, 1), 152, 76);
        DrawUtil.drawBar(graphics, PlayerData.exp, PlayerData.getInstance().getNextLevelExp(), 122, 97);
        // The fill width scales to the 57 px track: 30 of 120 points gives 57 * 30 / 120 = 14 px.
        // The experience bar uses a 114 px track the same way.
        DrawUtil.drawRegion(graphics, uiImage, 53, 24, (57 * PlayerData.getInstance().getPoints(0, 0)) / PlayerData.getInstance().getPoints(1, 0), 4, 0, 123, 61);
        DrawUtil.drawRegion(graphics, uiImage, 53, 28, (57 * PlayerData.getInstance().getPoints(0, 1)) / PlayerData.getInstance().getPoints(1, 1), 4, 0, 123, 77);
        DrawUtil.drawRegion(graphics, uiImage, 0, 0, (114 * PlayerData.exp) / PlayerData.getInstance().getNextLevelExp(), 4, 0, 65, 98);
        for (byte index = 0; index < 8; index++) {
            // index % 2 picks the column (69 px apart) and index >> 1 the row (17 px apart).
            DrawUtil.drawText(graphics, uiFrames[2][attrOrder[index]], 1, 35 + (index % 2) * 69, 111 + (index >> 1) * 17, 0);
            DrawUtil.drawNumber(graphics, PlayerData.getAttribute(attrOrder[index]), 64 + (index % 2) * 69, 117 + (index >> 1) * 17, 1, 6);
        }
        paintBottomBar(graphics);
    }

    /**
     * Draws a fixed region of uiImage for each id, and ids with no case draw nothing.
     */
    public static void drawUiIcon(Graphics graphics, int iconId, int x, int y) {
        switch (iconId) {
            case 0:
                // Ids 0-3 reuse one 8x8 tile with transform arguments 2, 3, 0 and 1, offset by 8
                // px so that (x, y) is the frame corner they decorate.
                DrawUtil.drawRegion(graphics, uiImage, 94, 52, 8, 8, 2, x, y);
                return;

            case 1:
                DrawUtil.drawRegion(graphics, uiImage, 94, 52, 8, 8, 3, x - 8, y);
                return;

            case 2:
                DrawUtil.drawRegion(graphics, uiImage, 94, 52, 8, 8, 0, x, y - 8);
                return;

            case 3:
                DrawUtil.drawRegion(graphics, uiImage, 94, 52, 8, 8, 1, x - 8, y - 8);
                return;

            case 4:
                DrawUtil.drawRegion(graphics, uiImage, 53, 32, 32, 15, 0, x, y);
                return;

            case 5:
                DrawUtil.drawRegion(graphics, uiImage, 86, 32, 32, 20, 0, x, y);
                return;

            case 6:
                DrawUtil.drawRegion(graphics, uiImage, 59, 4, 59, 20, 0, x, y);
                // Ids 6 and 7 draw a 59 px region twice, the second copy with transform 1 at x +
                // 59, making a 118 px bar.
                DrawUtil.drawRegion(graphics, uiImage, 59, 4, 59, 20, 1, x + 59, y);
                return;

            case 7:
                DrawUtil.drawRegion(graphics, uiImage, 0, 4, 59, 20, 0, x, y);
                DrawUtil.drawRegion(graphics, uiImage, 0, 4, 59, 20, 1, x + 59, y);
                return;

            case 8:
                DrawUtil.drawRegion(graphics, uiImage, 86, 52, 8, 7, 2, x, y);
                return;

            case 9:
                DrawUtil.drawRegion(graphics, uiImage, 86, 52, 8, 7, 0, x, y - 7);
                return;

            case 10:
                DrawUtil.drawRegion(graphics, uiImage, 0, 52, 8, 8, -4, x, y - 4);
                return;

            case 11:
                DrawUtil.drawRegion(graphics, uiImage, 8, 52, 9, 9, 0, x, y);
                return;

            case 12:
                DrawUtil.drawRegion(graphics, uiImage, 17, 52, 9, 9, 0, x, y);
                return;

            case 13:
                DrawUtil.drawRegion(graphics, uiImage, 26, 52, 10, 10, 0, x, y);
                return;

            case 14:
                DrawUtil.drawRegion(graphics, uiImage, 36, 52, 10, 10, 0, x, y);
                return;

            case 15:
                DrawUtil.drawRegion(graphics, uiImage, 53, 47, 13, 12, 0, x, y);
                return;

            case 16:
                DrawUtil.drawRegion(graphics, uiImage, 68, 47, 18, 13, 0, x, y);
                return;

            case 17:
                DrawUtil.drawRegion(graphics, uiImage, 0, 24, 53, 28, 0, x, y);
                return;

            case 18:
                DrawUtil.drawRegion(graphics, uiImage, 46, 60, 10, 10, 0, x, y);
                return;

            case 19:
                DrawUtil.drawRegion(graphics, uiImage, 66, 60, 11, 10, 0, x, y);
                return;

            case 20:
                DrawUtil.drawRegion(graphics, uiImage, 56, 60, 10, 10, 0, x, y);
                return;

            case 21:
                DrawUtil.drawRegion(graphics, uiImage, 78, 60, 10, 10, 0, x, y);
                return;

            case 22:
                DrawUtil.drawRegion(graphics, uiImage, 88, 60, 10, 10, 0, x, y);
                return;

            case 23:
                DrawUtil.drawRegion(graphics, uiImage, 98, 60, 10, 10, 0, x, y);
                return;

            case 24:
                DrawUtil.drawRegion(graphics, uiImage, 108, 60, 10, 10, 0, x, y);
                return;

            case 25:
                DrawUtil.drawRegion(graphics, uiImage, 37, 62, 8, 8, 0, x, y);
                return;
        }
    }

    /**
     * Like resetCursor, but also forces the next paintByState to draw.
     */
    public final void resetAll() {
        resetCursor();
        needsRedraw = true;
    }

    /**
     * Spreads count buttons over 150 px. With 3 buttons they sit at y 35, 85 and 135.
     */
    public final void paintButtonList(Graphics graphics, int count, int selected) {
        drawFrame(graphics, 9, 16, 2, 176, 204);
        for (byte index = 0; index < count; index++) {
            if (index == selected) {
                drawFrame(graphics, 5, 46, 35 + (index * 150) / count, 116, 26);
            } else {
                drawFrame(graphics, 6, 46, 35 + (index * 150) / count, 116, 26);
            }
        }
    }

    /**
     * Eight volume bars 10 px apart. Bar i is 2(i+1) px tall with its top at 90 + 2(7 - i), so all
     * bottoms meet at y 106. Bars below VolumeSetting.level are filled in one colour and the rest
     * in colour 0.
     */
    public final void paintVolume(Graphics graphics) {
        barIconHidden = true;
        drawFrame(graphics, 9, 16, 2, 176, 204);
        DrawUtil.drawText(graphics, uiFrames[7][11], 0, 80, 74, 0);
        for (int index = 0; index < 8; index++) {
            DrawUtil.fillBox(graphics, index < VolumeSetting.level ? 16776960 : 0, 64 + (index * 10) + 4, 90 + ((7 - index) << 1), 9, (index + 1) << 1);
        }
        // The arrows are hidden at the ends of the 0..8 range.
        if (VolumeSetting.level != 0) {
            drawUiIcon(graphics, 13, 52, 93);
        }
        if (VolumeSetting.level != 8) {
            drawUiIcon(graphics, 14, 152, 93);
        }
    }

    /**
     * Draws rows frames 22 px apart with a scrollbar on the right. Style 1 adds an inner highlight
     * frame to each row, and style 0 leaves the inside to the caller.
     */
    private void paintScrollList(Graphics graphics, int style, boolean active, int selected, int offset, int count, int width, int rows, int x, int y) {
        for (byte index = 0; index < rows; index++) {
            drawFrame(graphics, 4, x, y + (index * 22), width - 11, 23);
            switch (style) {
                case 1:
                    if (offset + index == selected && active) {
                        drawFrame(graphics, 5, x + 2, y + 2 + (index * 22), width - 15, 19);
                        break;
                    }
                    drawFrame(graphics, 6, x + 2, y + 2 + (index * 22), width - 15, 19);
                    break;
            }
        }
        // The scrollbar spans the rows (rows * 22 + 1 px) and uses the cursor index over count as
        // its position.
        drawScrollbar(graphics, rows * 22 + 1, selected, count, x + width - 8, y);
    }

    /**
     * Draws caps at both ends, a track between them and a thumb at y + 7 + position * (height -
     * 14) / (total - 1). Height 140, total 13 and position 6 give y + 70. The thumb is skipped
     * when total is 1 or less, which also avoids a division by zero.
     */
    private void drawScrollbar(Graphics graphics, int height, int position, int total, int x, int y) {
        drawUiIcon(graphics, 8, x, y);
        drawUiIcon(graphics, 9, x, y + height);
        graphics.setColor(3107190);
        graphics.drawRect(x + 2, y + 7, 3, height - 15);
        graphics.setColor(595253);
        graphics.fillRect(x + 3, y + 7, 2, height - 14);
        if (total > 1) {
            drawUiIcon(graphics, 10, x, y + 7 + position * (height - 14) / (total - 1));
        }
    }

    /**
     * Frame styles: 0 is an outline with two corner tiles, 1-4 are layered borders filled inside,
     * 5-6 are buttons, 7 is a style 4 box with an inner border and four corner tiles, 8 is a
     * striped bar, and 9 is a full window. Other values draw nothing.
     */
    public final void drawFrame(Graphics graphics, int style, int x, int y, int width, int height) {
        switch (style) {
            case 0:
                graphics.setColor(palette[style][0]);
                graphics.drawRect(x, y, width - 1, height - 1);
                drawUiIcon(graphics, 0, x, y);
                drawUiIcon(graphics, 1, x + width, y);
                return;

            case 1:
            case 2:
                graphics.setColor(palette[style][0]);
                graphics.drawRect(x, y, width - 1, height - 1);
                graphics.setColor(palette[style][1]);
                // Each of these two rectangles is inset by two on one axis only, so the corner
                // pixels are left out. The next pair does the same at four.
                graphics.drawRect(x + 2, y, width - 5, height - 1);
                graphics.drawRect(x, y + 2, width - 1, height - 5);
                graphics.setColor(palette[style][2]);
                graphics.drawRect(x + 4, y, width - 9, height - 1);
                graphics.drawRect(x, y + 4, width - 1, height - 9);
                graphics.setColor(palette[style][3]);
                graphics.drawRect(x + 1, y + 1, width - 3, height - 3);
                graphics.setColor(palette[style][4]);
                graphics.fillRect(x + 2, y + 2, width - 4, height - 4);
                return;

            case 3:
            case 4:
                graphics.setColor(palette[style][0]);
                graphics.drawRect(x, y, width - 1, height - 1);
                graphics.setColor(palette[style][1]);
                graphics.drawRect(x + 2, y, width - 5, height - 1);
                graphics.drawRect(x, y + 2, width - 1, height - 5);
                graphics.setColor(palette[style][2]);
                graphics.drawRect(x + 4, y, width - 9, height - 1);
                graphics.drawRect(x, y + 4, width - 1, height - 9);
                graphics.setColor(palette[style][3]);
                graphics.fillRect(x + 1, y + 1, width - 2, height - 2);
                return;

            case 5:
            case 6:
                graphics.setColor(palette[style][0]);
                graphics.drawRect(x, y, width - 1, 2);
                graphics.setColor(palette[style][1]);
                graphics.drawLine(x + 1, y + 1, x + width - 2, y + 1);
                graphics.setColor(palette[style][2]);
                graphics.drawLine(x, y + 3, x + width - 1, y + 3);
                graphics.drawRect(x, y + 4, width - 1, height - 5);
                graphics.setColor(palette[style][3]);
                graphics.fillRect(x + 1, y + 5, width - 2, height - 6);
                return;

            case 7:
                drawFrame(graphics, 4, x, y, width, height);
                graphics.setColor(palette[style][0]);
                graphics.drawRect(x + 1, y + 1, width - 3, height - 3);
                drawUiIcon(graphics, 0, x + 2, y + 2);
                drawUiIcon(graphics, 1, x + width - 2, y + 2);
                drawUiIcon(graphics, 2, x + 2, y + height - 2);
                drawUiIcon(graphics, 3, x + width - 2, y + height - 2);
                return;

            case 8:
                graphics.setColor(palette[style][0]);
                graphics.drawLine(x, y, x + width - 1, y);
                graphics.setColor(palette[style][1]);
                graphics.drawLine(x, y + 1, x + width - 1, y + 1);
                graphics.setColor(palette[style][2]);
                graphics.fillRect(x, y + 2, width, 2);
                graphics.setColor(palette[style][3]);
                graphics.fillRect(x, y + 4, width, 3);
                graphics.setColor(palette[style][4]);
                graphics.fillRect(x, y + 7, width, height - 7);
                // Style 8 ends with palette[8][5] as the current colour for whatever draws next.
                graphics.setColor(palette[style][5]);
                return;

            case 9:
                // full-screen window with the bottom bar
                drawFrame(graphics, 7, x, y, width, height);
                // The bottom bar is always drawn at (16, 186), whatever x and y are given.
                drawFrame(graphics, 8, 16, 186, 176, 20);
                // barIconHidden is a one-shot flag. A painter sets it before drawing style 9 to
                // hide icon 16 for that frame, and drawing style 9 clears it again.
                if (!barIconHidden) {
                    drawUiIcon(graphics, 16, 21, 191);
                } else {
                    barIconHidden = false;
                }
                drawUiIcon(graphics, 17, 139, 178);
                return;
        }
    }

    /**
     * Sets the item's colour from ItemData.getColor and draws its name with style -1, the style
     * this class pairs with an explicit setColor.
     */
    public static void drawItemName(Graphics graphics, int kind, int id, int x, int y, int anchor) {
        graphics.setColor(ItemData.getColor(kind, id));
        DrawUtil.drawText(graphics, ItemData.names[kind][id], -1, x, y, anchor);
    }

    public final void drawItemEntry(Graphics graphics, int kind, int id, int x, int y, int count, int extra) {
        drawItemName(graphics, kind, id, x, y, 0);
        // the count goes one glyph after the name, 12 pixels per glyph
        int countX = x + (ItemData.names[kind][id].length + 1) * 12;
        DrawUtil.drawSymbol(graphics, 3, countX, y + 6, 1, 10);
        DrawUtil.drawNumber(graphics, count, countX, y + 6, 1, 6);
    }

    /**
     * Loading screen: clears 208x208 and draws the title, the current tip wrapped to the screen
     * width, and the percentage at the bottom right.
     */
    public static void drawLoading(Graphics graphics, int progress) {
        DrawUtil.fillBox(graphics, 0, 0, 0, 208, 208);
        DrawUtil.drawString(graphics, "杀破狼", 104, 5, 17, 16439945);
        graphics.setColor(16777215);
        byte perLine = (byte) (198 / ScreenMetrics.charWidth);
        for (byte index = 0; index < GameFlow.tips[GameFlow.tipIndex].length; index++) {
            graphics.drawChar(GameFlow.tips[GameFlow.tipIndex][index], 5 + ScreenMetrics.charWidth * (index % perLine), 10 + ScreenMetrics.lineHeight + ScreenMetrics.lineHeight * (index / perLine), 20);
        }
        // progress counts tenths, so 7 shows 70%.
        DrawUtil.drawString(graphics, new StringBuffer().append("加载中     ").append(progress * 10).append("%").toString(), 203, 205 - ScreenMetrics.lineHeight, 24, 3689850);
    }

    /**
     * Starts a story page. Stage >= 0 loads glyph lines from /s/tt<stage>.hy in the same
     * count-prefixed short format as the help file and budgets four frames per glyph: lines of 10,
     * 8 and 6 glyphs give 96. A negative stage sets a 60-frame limit and leaves storyLines as it
     * is.
     */
    public final void loadStage(byte stage, byte backgroundId) {
        storyPlaying = true;
        if (stage >= 0) {
            DataInputStream stream = new DataInputStream(getClass().getResourceAsStream(new StringBuffer().append("/s/tt").append(stage).append(".hy").toString()));
            try {
                storyLines = new short[stream.readShort()][];
                for (short row = 0; row < storyLines.length; row++) {
                    storyLines[row] = new short[stream.readShort()];
                    for (short col = 0; col < storyLines[row].length; col++) {
                        storyLines[row][col] = stream.readShort();
                    }
                }
                stream.close();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            frameLimit = 0;
            for (int index = 0; index < storyLines.length; index++) {
                frameLimit += storyLines[index].length << 2;
            }
            lineIndex = 0;
            glyphIndex = 0;
        } else {
            frameLimit = 60;
        }
        frameCounter = 0;
        // A negative backgroundId keeps the current backgroundImage.
        if (backgroundId >= 0) {
            backgroundImage = ImageLoader.load(new StringBuffer().append("/u/tt").append(backgroundId).toString());
        }
    }

    /**
     * Clears the screen, then draws the background centred at the top, the typed lines, and the
     * prompt once the frame counter passes frameLimit.
     */
    public final void paintStage(Graphics graphics) {
        graphics.setColor(0);
        graphics.fillRect(0, 0, 208, 208);
        if (backgroundImage != null) {
            DrawUtil.drawImage(graphics, backgroundImage, 0, 104, 0, 17);
        }
        if (storyLines != null) {
            // Lines are shown in pages of four. itemCount and scrollOffset are reused here as the
            // row within the page and the first line of the page. For example, lineIndex 6 gives
            // row 2 on the page that starts at line 4.
            itemCount = lineIndex % 4;
            scrollOffset = (lineIndex / 4) << 2;
            graphics.setColor(16777215);
            // Rows above the current one are drawn in full, and the current row is drawn only up
            // to glyphIndex. This gives the typewriter effect.
            for (int row = 0; row <= itemCount; row++) {
                if (row == itemCount) {
                    for (int col = 0; col <= glyphIndex; col++) {
                        // Each line is centred on x 104 with 14 px per glyph, so a 6-glyph line
                        // starts at 104 - 42 = 62. Rows are 20 px apart from y 68.
                        DrawUtil.drawGlyph(graphics, storyLines[scrollOffset + row][col], -1, 104 - (storyLines[scrollOffset + row].length * 7) + (col * 14), 68 + (row * 20));
                    }
                } else {
                    for (int col = 0; col < storyLines[scrollOffset + row].length; col++) {
                        DrawUtil.drawGlyph(graphics, storyLines[scrollOffset + row][col], -1, 104 - (storyLines[scrollOffset + row].length * 7) + (col * 14), 68 + (row * 20));
                    }
                }
            }
        }
        if (frameCounter > frameLimit) {
            graphics.setColor(16777215);
            DrawUtil.drawText(graphics, uiFrames[8][4], -1, 1, 195, 0);
        }
    }

    public final void updateAnimation() {
        // When the text has run out, a page of text ends by itself, but a page without text
        // (storyLines null) waits for the confirm key.
        if (frameCounter > frameLimit) {
            if (storyLines != null) {
                stopAnimation();
                return;
            } else if (InputManager.isKeyPressed(4112)) {
                stopAnimation();
                return;
            }
        } else {
            // Holding key 16 adds four steps and one glyph per call. Otherwise a glyph appears
            // each time frameCounter is a multiple of 4, so with animStep 1 the normal pace uses
            // the four frames per glyph that loadStage budgets.
            if (InputManager.isKeyDown(16) && storyLines != null) {
                frameCounter += animStep << 2;
                glyphIndex++;
            } else {
                frameCounter += animStep;
                if (frameCounter % 4 == 0) {
                    glyphIndex++;
                }
            }
            // At the end of a line, the next line starts from glyph 0.
            if (storyLines != null && glyphIndex >= storyLines[lineIndex].length) {
                glyphIndex = 0;
                lineIndex++;
                // pause after each page of four lines and at the end
                if (lineIndex % 4 == 0 || lineIndex >= storyLines.length) {
                    if (lineIndex >= storyLines.length) {
                        stopAnimation();
                    }
                    try {
                        // Blocks the calling thread for one second before returning.
                        Thread.sleep(1000L);
                        return;
                    } catch (Exception e) {
                        return;
                    }
                }
            }
        }
    }

    /**
     * Ends the page and drops its image and text, so the next loadStage starts without them.
     */
    private void stopAnimation() {
        storyPlaying = false;
        backgroundImage = null;
        storyLines = null;
    }

    /**
     * resetCursor sets every cursor to 0, and GameFlow.shopOpen stays true until key 8192 is
     * pressed on the grid.
     */
    public final void openShop(int currency, int shopIndex) {
        this.currency = currency;
        this.shopIndex = shopIndex;
        // The item count comes from this shop's list, so later indexes into
        // shopItems[shopIndex] stay within it.
        itemCount = HeroData.shopItems[shopIndex].length;
        resetCursor();
        GameFlow.shopOpen = true;
        subMode = 0;
    }

    /**
     * Input for the shop opened by openShop. It follows the same steps as the shop tab of
     * updateScreen, but uses shopItems[shopIndex] and scales the price by currency.
     */
    public final void handleShopInput() {
        switch (subMode) {
            case 0:
                if (InputManager.isKeyPressed(8)) {
                    // Unlike the shop tab, the top row clamps at 0 instead of leaving the shop.
                    cursorRow = --cursorRow < 0 ? 0 : cursorRow;
                    return;
                }
                if (InputManager.isKeyPressed(4)) {
                    if ((cursorRow + 1) * 6 + cursorCol < itemCount) {
                        cursorRow++;
                        return;
                    }
                    return;
                }
                if (InputManager.isKeyPressed(2)) {
                    cursorCol = --cursorCol < 0 ? cursorRow * 6 + 5 < itemCount - 1 ? 5 : 0 : cursorCol;
                    return;
                }
                if (InputManager.isKeyPressed(1)) {
                    if (cursorRow * 6 + cursorCol < itemCount - 1) {
                        cursorCol = ++cursorCol > 5 ? 0 : cursorCol;
                        return;
                    }
                    return;
                }
                if (InputManager.isKeyPressed(4112) && cursorRow * 6 + cursorCol < itemCount) {
                    subMode = 1;
                    quantity = 1;
                    // With currency 0 the price is money at 20 times field 2. With currency 1 it is
                    // paid in item kind 5, id 0, at 1 times field 2.
                    subCursor = ItemData.table[HeroData.shopItems[shopIndex][cursorRow * 6 + cursorCol][0]][HeroData.shopItems[shopIndex][cursorRow * 6 + cursorCol][1]][2] * (currency == 0 ? 20 : 1);
                    return;
                }
                if (InputManager.isKeyPressed(8192)) {
                    GameFlow.shopOpen = false;
                    return;
                }
                return;

            case 1:
                if (GameFlow.messagePending) {
                    if (InputManager.isKeyPressed(12304)) {
                        GameFlow.messagePending = false;
                        switch (choice) {
                            case 1:
                                subMode = 0;
                                SceneManager.getInstance().open(SceneManager.rechargeEntry, 2);
                                GameFlow.sceneActive = true;
                                subMode = 2;
                                return;

                            case 2:
                                subMode = 0;
                                return;

                            default:
                                return;
                        }
                    }
                    return;
                }
                if (InputManager.isKeyPressed(2)) {
                    quantity = --quantity <= 0 ? 100 : quantity;
                    subCursor = quantity * ItemData.table[HeroData.shopItems[shopIndex][cursorRow * 6 + cursorCol][0]][HeroData.shopItems[shopIndex][cursorRow * 6 + cursorCol][1]][2] * (currency == 0 ? 20 : 1);
                    return;
                }
                if (InputManager.isKeyPressed(1)) {
                    quantity = ++quantity > 100 ? 1 : quantity;
                    subCursor = quantity * ItemData.table[HeroData.shopItems[shopIndex][cursorRow * 6 + cursorCol][0]][HeroData.shopItems[shopIndex][cursorRow * 6 + cursorCol][1]][2] * (currency == 0 ? 20 : 1);
                    return;
                }
                if (InputManager.isKeyPressed(4112)) {
                    switch (currency) {
                        case 0:
                            // Money purchase against the total in subCursor. On success the code
                            // falls out of the switch and sets choice 2, and on a shortage choice
                            // 1 sends the dismiss step to the recharge scene.
                            if (PlayerData.money < subCursor) {
                                MessageBox.getInstance().show(5, "金钱不足！".toCharArray());
                                choice = 1;
                                return;
                            } else {
                                MessageBox.getInstance().show(5, "购买成功！".toCharArray());
                                PlayerData.getInstance().addMoney(-subCursor);
                                PlayerData.getInstance().addItem(HeroData.shopItems[shopIndex][cursorRow * 6 + cursorCol][0], HeroData.shopItems[shopIndex][cursorRow * 6 + cursorCol][1], quantity);
                                break;
                            }
                        case 1:
                            // With currency 1 the price is taken from the stack of kind 5, id 0,
                            // instead of money.
                            if (PlayerData.getInstance().hasItems(5, 0, subCursor)) {
                                MessageBox.getInstance().show(5, "购买成功！".toCharArray());
                                PlayerData.getInstance().removeItem(5, 0, subCursor);
                                PlayerData.getInstance().addItem(HeroData.shopItems[shopIndex][cursorRow * 6 + cursorCol][0], HeroData.shopItems[shopIndex][cursorRow * 6 + cursorCol][1], quantity);
                                break;
                            } else {
                                MessageBox.getInstance().show(5, "翡翠不足！".toCharArray());
                                break;
                            }

                        default:
                            return;
                    }
                    // choice becomes 2 after the currency 1 branch whether or not the purchase went
                    // through, so dismissing the message returns to the grid.
                    choice = 2;
                    return;
                }
                if (InputManager.isKeyPressed(8192)) {
                    subMode = 0;
                    return;
                }
                return;

            case 2:
                if (!SceneManager.getInstance().isActive()) {
                    GameFlow.sceneActive = false;
                    GameFlow.refresh();
                    subMode = 0;
                    return;
                }
                return;

            default:
                return;
        }
    }

    /**
     * Draws the shop opened by openShop, in a frame 208 px tall rather than the 204 used by the
     * tab screens.
     */
    public final void paintShop(Graphics graphics) {
        switch (subMode) {
            case 0:
                drawFrame(graphics, 9, 16, 2, 176, 208);
                for (byte col = 0; col < 6; col++) {
                    for (byte row = 0; row < 4; row++) {
                        drawFrame(graphics, 2, 34 + (col * 23), 30 + (row * 23), 24, 24);
                    }
                }
                for (byte index = 0; index < itemCount; index++) {
                    drawIcon(graphics, HeroData.shopItems[shopIndex][index][0], HeroData.shopItems[shopIndex][index][1], 46 + (index % 6) * 23, 42 + (index / 6) * 23);
                }
                drawFrame(graphics, 1, 22, 129, 164, 51);
                graphics.setColor(16252764);
                graphics.drawRect(33 + (cursorCol * 23), 29 + (cursorRow * 23), 25, 25);
                // The cursor cell is read without a bound check, so the shop list must not be
                // empty.
                selectedItem = HeroData.shopItems[shopIndex][cursorRow * 6 + cursorCol][0];
                selectedType = HeroData.shopItems[shopIndex][cursorRow * 6 + cursorCol][1];
                drawItemName(graphics, selectedItem, selectedType, 27, 136, 0);
                DrawUtil.drawNumber(graphics, ItemData.table[selectedItem][selectedType][1], 104, 138, 1, 24);
                DrawUtil.drawText(graphics, uiFrames[1][0], 1, 106, 136, 0);
                // Currency 0 labels the price with uiFrames[3][8], and currency 1 with icon 25.
                switch (currency) {
                    case 0:
                        DrawUtil.drawText(graphics, uiFrames[3][8], 0, 124, 136, 0);
                        break;

                    case 1:
                        drawUiIcon(graphics, 25, 137, 138);
                        break;
                }
                DrawUtil.drawNumber(graphics, ItemData.table[selectedItem][selectedType][2] * (currency == 0 ? 20 : 1), 150, 142, 1, 6);
                for (byte effect = 0; effect < ItemData.table[selectedItem][selectedType][4]; effect++) {
                    DrawUtil.drawText(graphics, uiFrames[2][ItemData.table[selectedItem][selectedType][5 + (effect << 1)]], 1, 37 + ((effect & 1) * 70), 151 + ((effect / 2) * 15), 0);
                    DrawUtil.drawSymbol(graphics, 1, 74 + ((effect & 1) * 70), 157 + ((effect / 2) * 15), 2, 10);
                    DrawUtil.drawNumber(graphics, ItemData.table[selectedItem][selectedType][6 + (effect << 1)], 74 + ((effect & 1) * 70), 157 + ((effect / 2) * 15), 2, 6);
                }
                switch (currency) {
                    case 0:
                        paintBottomBar(graphics);
                        return;

                    // Currency 1 shows the held count of kind 5, id 0, with the same icon, in
                    // place of money.
                    case 1:
                        drawUiIcon(graphics, 25, 74, 192);
                        DrawUtil.drawNumber(graphics, PlayerData.countItems(5, 0), 92, 196, 1, 6);
                        return;

                    default:
                        return;
                }

            case 1:
                drawFrame(graphics, 7, 43, 56, 122, 96);
                DrawUtil.drawText(graphics, uiFrames[3][7], 1, 104, 78, 3);
                DrawUtil.drawText(graphics, ItemData.names[HeroData.shopItems[shopIndex][cursorRow * 6 + cursorCol][0]][HeroData.shopItems[shopIndex][cursorRow * 6 + cursorCol][1]], 0, 104, 100, 3);
                DrawUtil.drawText(graphics, uiFrames[3][3], 1, 66, 106, 0);
                DrawUtil.drawText(graphics, uiFrames[3][4], 1, 66, 127, 0);
                // Icon 25 marks the total as paid from the kind 5 stack.
                switch (currency) {
                    case 1:
                        drawUiIcon(graphics, 25, 100, 127);
                        break;
                }
                drawUiIcon(graphics, 13, 101, 107);
                drawUiIcon(graphics, 14, 145, 107);
                DrawUtil.drawNumber(graphics, quantity, 128, 112, 1, 3);
                // subCursor is the total for quantity, scaled by currency as set in
                // handleShopInput.
                DrawUtil.drawNumber(graphics, subCursor, 139, 133, 1, 3);
                return;

            default:
                return;
        }
    }
}

/*
 * Shows the closing page as its own full-screen canvas: paint clears the screen and lets GameMenu
 * draw the page at the current scroll, and each key either moves the scroll by one line and
 * repaints or quits the program.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

public final class TextData extends Canvas {
    private static TextData instance;
    /** Glyph headings: 0..3 the title menu's entries, 4 the closing page's. */
    public static final short[][] titles = {{141, 142, 84, 85}, {48, 49}, {18, 19}, {50, 37}, {143, 144, 145, 146}};
    public static final String[] lines = {
        "感谢您的游玩",
        "江湖路远",
        "后会有期",
        "策划  程序  美术",
        "音乐  测试",
        "按任意软键退出游戏"
    };
    private int scroll;

    private TextData() {
        setFullScreenMode(true);
    }

    public static TextData getInstance() {
        if (instance == null) {
            instance = new TextData();
        }
        return instance;
    }

    protected final void paint(Graphics graphics) {
        DrawUtil.fillBox(graphics, 0, 0, 0, getWidth(), getHeight());
        GameMenu.getInstance().paintClosingPage(graphics, scroll);
    }

    protected final void keyPressed(int keyCode) {
        switch (InputManager.keyBit(this, keyCode)) {
            case 8:
                scroll = --scroll < 0 ? 0 : scroll;
                break;

            case 4:
                // The last position shows the last five lines.
                scroll = ++scroll > lines.length - 5 ? lines.length - 5 : scroll;
                break;

            case 16:
            case 4096:
            case 8192:
                // Returns at once, skipping the repaint that every other key, mapped or not, gets.
                GameMIDlet.quit();
                return;
        }
        repaint();
    }
}

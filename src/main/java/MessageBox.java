/*
 * Shows one text at a time in a framed box centred on the screen, split into fixed-width lines
 * and, for style 2, into pages. show sets GameFlow.messagePending, paint draws the current page,
 * and update clears the flag after the last page.
 */
import javax.microedition.lcdui.Graphics;

public final class MessageBox {
    private static MessageBox instance;
    private char[] text;
    private int style;
    private int page;
    private int perLine;
    private int rows;

    private MessageBox() {
    }

    public static MessageBox getInstance() {
        if (instance == null) {
            instance = new MessageBox();
        }
        return instance;
    }

    /** Style 2 is a long text shown in pages; any other style is a box just big enough for its text. */
    public final void show(int newStyle, char[] newText) {
        style = newStyle;
        text = newText;
        page = 0;
        perLine = 160 / ScreenMetrics.charWidth;
        // With 10-pixel characters perLine is 16, so a 40-character text makes 3 rows.
        rows = style == 2 ? 134 / ScreenMetrics.lineHeight : (text.length + perLine - 1) / perLine;
        GameFlow.messagePending = true;
    }

    public final void update() {
        // 12304 is 4096 | 8192 | 16. With 128 characters a page and 200 in all, the first press
        // shows page 1 and the second closes the box.
        if (InputManager.isKeyPressed(12304) && ++page * rows * perLine >= text.length) {
            GameFlow.messagePending = false;
        }
    }

    public final void paint(Graphics graphics) {
        int height = rows * ScreenMetrics.lineHeight + 16;
        int top = 104 - height / 2;
        GameMenu.getInstance().drawFrame(graphics, 7, 16, top, 176, height);
        graphics.setColor(16777215);
        int first = page * rows * perLine;
        for (int index = first; index < text.length && index < first + rows * perLine; index++) {
            // A character's column is its index % perLine, counted from x 24 inside the frame.
            graphics.drawChar(text[index], 24 + ScreenMetrics.charWidth * (index % perLine), top + 8 + ScreenMetrics.lineHeight * ((index - first) / perLine), 20);
        }
    }
}

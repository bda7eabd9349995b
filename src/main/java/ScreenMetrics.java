/*
 * Holds the default font's width of the glyph 中 and its line height.
 */
import javax.microedition.lcdui.Font;

public final class ScreenMetrics {
    public static final int charWidth = Font.getDefaultFont().charWidth('中');
    public static final int lineHeight = Font.getDefaultFont().getHeight();

    private ScreenMetrics() {
    }
}

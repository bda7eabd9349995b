/*
 * Draws the game's glyph text, device-font strings, image regions and filled boxes onto an MIDP
 * Graphics. Glyphs come from one font image recoloured on demand, and each tinted copy is built
 * once per colour and kept for reuse. A negative glyph style takes the colour already set on the
 * Graphics, so the colour left by drawString or fillBox carries into later glyph calls.
 */
import java.util.Hashtable;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class DrawUtil {
    /**
     * Style index to RGB colour; drawNumber and drawSymbol index it directly, so their style must
     * be 0..5.
     */
    private static final int[] colours = {16777215, 16765491, 16252764, 65280, 16711680, 16777215};
    // The font image holds 12x12 glyph cells, sixteen to a row.
    private static final Image font = ImageLoader.load("/u/font");
    /**
     * Maps an Integer colour to a tinted copy of the whole font image; entries are only ever
     * added.
     */
    private static final Hashtable tintedFonts = new Hashtable();

    private DrawUtil() {
    }

    /**
     * Glyphs sit 12 pixels apart from x. Anchor 2 centres the row on x and raises it by half a
     * glyph, anchor 3 only centres on x, and any other value draws from the top-left. Example:
     * five glyphs at anchor 2 and x 104 start at 104 - 30 = 74.
     */
    public static void drawText(Graphics graphics, short[] glyphs, int style, int x, int y, int anchor) {
        switch (anchor) {
            case 2:
                x -= glyphs.length * 6;
                y -= 6;
                break;

            case 3:
                x -= glyphs.length * 6;
                break;
        }
        for (int index = 0; index < glyphs.length; index++) {
            drawGlyph(graphics, glyphs[index], style, x + (index * 12), y);
        }
    }

    public static void drawGlyph(Graphics graphics, short glyph, int style, int x, int y) {
        int colour = style < 0 ? graphics.getColor() : colours[style];
        Integer key = new Integer(colour);
        Image tinted = (Image) tintedFonts.get(key);
        if (tinted == null) {
            int[] pixels = new int[font.getWidth() * font.getHeight()];
            font.getRGB(pixels, 0, font.getWidth(), 0, 0, font.getWidth(), font.getHeight());
            for (int index = 0; index < pixels.length; index++) {
                // Keeps each pixel's alpha and replaces its RGB, so the glyph shapes keep their
                // soft edges in the new colour.
                pixels[index] = (pixels[index] & 0xFF000000) | colour;
            }
            tinted = Image.createRGBImage(pixels, font.getWidth(), font.getHeight(), true);
            tintedFonts.put(key, tinted);
        }
        // The glyph number picks a cell: glyph 35 is column 3, row 2, so it is read from x 36, y
        // 24. Anchor 20 is TOP | LEFT.
        graphics.drawRegion(tinted, (glyph % 16) * 12, (glyph / 16) * 12, 12, 12, Sprite.TRANS_NONE, x, y, 20);
    }

    public static void drawNumber(Graphics graphics, int value, int x, int y, int style, int anchor) {
        drawString(graphics, String.valueOf(value), x, y, anchor, colours[style]);
    }

    public static void drawSymbol(Graphics graphics, int symbol, int x, int y, int style, int anchor) {
        drawString(graphics, symbol == 1 ? "+" : "x", x, y, anchor, colours[style]);
    }

    public static void drawBar(Graphics graphics, int current, int max, int x, int y) {
        // Writes text such as 30/100, centred on x with its bottom at y.
        drawString(graphics, new StringBuffer().append(current).append('/').append(max).toString(), x, y, Graphics.HCENTER | Graphics.BOTTOM, 16777215);
    }

    public static void drawImage(Graphics graphics, Image image, int transform, int x, int y, int anchor) {
        // Anchor 0 is taken as 20, TOP | LEFT.
        graphics.drawRegion(image, 0, 0, image.getWidth(), image.getHeight(), toSpriteTransform(transform), x, y, anchor == 0 ? 20 : anchor);
    }

    public static void drawRegion(Graphics graphics, Image image, int sourceX, int sourceY, int width, int height, int transform, int x, int y) {
        // An empty bar has no width, and nothing is drawn for it.
        if (width > 0 && height > 0) {
            graphics.drawRegion(image, sourceX, sourceY, width, height, toSpriteTransform(transform), x, y, 20);
        }
    }

    /**
     * Transform codes 1..3 map to sprite transforms; any other code draws untransformed.
     */
    private static int toSpriteTransform(int transform) {
        switch (transform) {
            case 1:
                return Sprite.TRANS_MIRROR;

            case 2:
                return Sprite.TRANS_MIRROR_ROT180;

            case 3:
                return Sprite.TRANS_ROT180;

            default:
                return Sprite.TRANS_NONE;
        }
    }

    public static void drawString(Graphics graphics, String text, int x, int y, int anchor, int colour) {
        // Text has no vertical centre anchor, so it is turned into a top anchor half a line up.
        if ((anchor & Graphics.VCENTER) != 0) {
            y -= Font.getDefaultFont().getHeight() / 2;
            anchor = (anchor & ~Graphics.VCENTER) | Graphics.TOP;
        }
        // The colour stays set on graphics after the call.
        graphics.setColor(colour);
        graphics.drawString(text, x, y, anchor);
    }

    public static void fillBox(Graphics graphics, int colour, int x, int y, int width, int height) {
        graphics.setColor(colour);
        graphics.fillRect(x, y, width, height);
    }
}

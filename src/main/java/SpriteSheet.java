/*
 * Cuts 20-pixel square frames from a sheet loaded under /u/ and paints them centred on the
 * position last set.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SpriteSheet {
    private static final int CELL = 20;
    private final Image image;
    private int x;
    private int y;

    private SpriteSheet(Image image) {
        this.image = image;
    }

    public static SpriteSheet load(String name) {
        return new SpriteSheet(ImageLoader.load("/u/" + name));
    }

    public final void setPosition(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void paintFrame(Graphics graphics, int frame, int transform) {
        int columns = image.getWidth() / CELL;
        // Frames run left to right, then down: with a 100-pixel-wide sheet, frame 7 is column 2,
        // row 1, read from (40, 20).
        DrawUtil.drawRegion(graphics, image, (frame % columns) * CELL, (frame / columns) * CELL, CELL, CELL, transform, x - CELL / 2, y - CELL / 2);
    }
}

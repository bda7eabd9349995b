/*
 * Loads the image at the path plus .png, returning null when that fails.
 */
import javax.microedition.lcdui.Image;

public final class ImageLoader {
    private ImageLoader() {
    }

    public static Image load(String path) {
        try {
            return Image.createImage(path + ".png");
        } catch (Exception e) {
            return null;
        }
    }
}

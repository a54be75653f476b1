import java.util.Hashtable;
import javax.microedition.lcdui.Image;

/**
 * Image resource loader and registry of images by name.
 */
public final class ImageCache {

    private static Hashtable images = new Hashtable();

    private String file;

    public ImageCache(String file) {
        this.file = file;
    }

    /**
     * @return the image read from the jar, or null when it can't be read
     */
    public final Image load() {
        try {
            // The path is taken from the root of the jar.
            return Image.createImage("/" + file);
        } catch (Exception e) {
            TetrisMania.log("Missing image " + file);
            // A null return is left to callers, as the Board does with "danger".
            return null;
        }
    }

    public static final void put(String name, Image img) {
        images.put(name, img);
    }

    /**
     * Names never put give null.
     */
    public static final Image get(String name) {
        return (Image)images.get(name);
    }
}

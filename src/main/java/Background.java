/*
 * Tiles one image over a width-by-height area from the top-left; the constructor loads tile.png
 * into a static field all instances share.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The game's backdrop, tiled from one image.
 */
public final class Background {

    public static Image tileImage;

    private int width;

    private int height;

    public Background(int width, int height) {
        this.width = width;
        this.height = height;
        tileImage = new ImageCache("tile.png").load();
    }

    public final void draw(Graphics g, int level, boolean full) {
        // The last row and column of tiles may overrun the area's edges.
        for (int y = 0; y < height; y += tileImage.getHeight()) {
            for (int x = 0; x < width; x += tileImage.getWidth()) {
                g.drawImage(tileImage, x, y, Graphics.TOP | Graphics.LEFT);
            }
        }
    }
}

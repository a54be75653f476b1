import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The bar at the bottom of the screen with the top screen's soft-key labels. Its position gives the bar's top as an offset
 * from the bottom of the screen (x) and the labels' baseline above the bottom (y).
 */
public final class SoftKeyBar extends Widget {

    private String fontName;

    private Image image;

    private int anchor;

    public final void setFont(String name) {
        fontName = name;
    }

    public final void setImage(Image img) {
        image = img;
    }

    /** @param anchor BitmapFont anchor of the labels at a quarter and three quarters of the width */
    public final void setAnchor(int anchor) {
        this.anchor = anchor;
    }

    public final boolean handleEvent(int eventType, int key, Object data) {
        switch (eventType) {
        case 8194:
            // shown: the framework paints this bar
            MidletBridge.softKeyBar = this;
            break;
        case 8196:
            Graphics g = (Graphics)data;
            // The labels are read from the top screen at every paint, so they follow screen
            // changes.
            BaseScreen screen = MidletBridge.top();
            BitmapFont font = BitmapFont.get(fontName);
            int w = MidletBridge.getScreenWidth();
            // getPosY is the baseline's distance above the bottom: with a height of 320 and posY
            // 10, y is 310.
            int y = MidletBridge.getScreenHeight() - getPosY();
            if (image != null) {
                // getPosX is added to the height, so a negative x puts the image's top that many
                // pixels above the bottom.
                g.drawImage(image, 0, MidletBridge.getScreenHeight() + getPosX(), Graphics.TOP | Graphics.LEFT);
            }
            font.drawString(g, w >> 2, y, screen.leftLabel, anchor);
            font.drawString(g, w * 3 >> 2, y, screen.rightLabel, anchor);
            break;
        }
        return false;
    }
}

import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * A screen of the stack: a full-screen widget holding named widgets, a backdrop
 * buffer and the labels of its soft keys.
 */
public abstract class BaseScreen extends Widget implements Runnable {

    /** the widgets, by z-order */
    Vector widgets = new Vector();

    private Image buffer;

    String leftLabel;

    String rightLabel;

    public void run() {
    }

    /**
     * Attach a widget, in the place of one already added under that name, and show it.
     */
    public final void addWidget(Widget widget, String name) {
        // Drop any widget already listed under this name, so that the new one takes its place.
        synchronized (widgets) {
            for (int i = 0; i < widgets.size(); i++) {
                if (name.equals(((Widget)widgets.elementAt(i)).getName())) {
                    widgets.removeElementAt(i);
                }
            }
        }
        widget.attach(this, name, widgets.size());
        // The widget gets 8192 before it is in the list, so key and paint passes can't reach it
        // yet.
        widget.handleEvent(8192, 0, null);
        synchronized (widgets) {
            int i = 0;
            // Insert after every widget of lower or equal z-order, so equal z-orders keep the
            // order they were added in. Paints run in list order, so later widgets draw on top.
            // Keys go to the lowest widget first.
            while (i < widgets.size() && ((Widget)widgets.elementAt(i)).getZOrder() <= widget.getZOrder()) {
                i++;
            }
            widgets.insertElementAt(widget, i);
        }
        widget.show();
    }

    public final void createBuffer() {
        // The buffer is screen-sized; calling this again discards what was drawn on the old one.
        buffer = Image.createImage(MidletBridge.getScreenWidth(), MidletBridge.getScreenHeight());
    }

    public final Image getBuffer() {
        return buffer;
    }

    public final void setBuffer(Image image) {
        buffer = image;
    }

    /** Make sure there is a buffer, and fill it black. */
    public final void clearBackground() {
        if (buffer == null) {
            createBuffer();
        }
        Graphics g = buffer.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, buffer.getWidth(), buffer.getHeight());
    }

    /** Draw the menu backdrop, the logo and a title into a new buffer. */
    public final Graphics drawBackdrop(String text) {
        // This always makes a new buffer, so any earlier drawing on this screen's backdrop is
        // lost.
        createBuffer();
        Graphics g = buffer.getGraphics();
        g.drawImage(ImageCache.get("menubg"), 0, 0, Graphics.TOP | Graphics.LEFT);
        // The logo is centred and starts 10 px above the top edge.
        g.drawImage(ImageCache.get("logo"), buffer.getWidth() >> 1, -10, Graphics.TOP | Graphics.HCENTER);
        setTitle(text);
        return g;
    }

    public final void setLeftLabel(String label) {
        leftLabel = label;
        refresh();
    }

    public final void setRightLabel(String label) {
        rightLabel = label;
        refresh();
    }

    /** Draw a title at the bottom of the logo on the buffer. */
    public final void setTitle(String text) {
        // This draws onto the current buffer without clearing it, so a buffer must exist and a
        // second title overdraws the first.
        BitmapFont.get("menufont").drawString(buffer.getGraphics(), buffer.getWidth() >> 1,
                ImageCache.get("logo").getHeight() - 10, text, 1);
        refresh();
    }

    public final boolean isActive() {
        return MidletBridge.isScreenActive(getName());
    }

    public void refresh() {
        MidletBridge.repaint();
    }

    /**
     * The slot is ignored: the whole screen repaints.
     */
    public final void repaintSlot(int slot) {
        MidletBridge.repaint();
    }
}

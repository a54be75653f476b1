import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Widget abstract base class.
 * A widget is an autonomous GUI component that handles
 * it's own rendering, and may represent some logical or functional
 * component.
 *
 */
public abstract class Widget implements ListListener {

    /** The screen parent this widget belongs to */
    private BaseScreen parent;
    /**
     * Index the parent uses to repaint only this widget.
     */
    private int parentSlot;

    /** Widget predefined name */
    private String name;

    /** Widget is currently shown */
    private boolean shown;

    /** Widget position */
    private int posX;
    private int posY;

    /** Widget size */
    private int width;
    private int height;

    /** Type of fill object: image or color */
    private int paintType;

    /** Either an Image or a primitive Integer color (Ox00RRGGBB) */
    private Object paintValue;

    /** Set the order for drawing the components */
    private int zOrder;

    /**
     * Request a repaint of this widget's slot from the parent screen.
     */
    public final void requestRepaint() {
        if (parent != null) {
            // A widget with no parent ignores repaint requests.
            parent.repaintSlot(parentSlot);
        }
    }

    /**
     * Repaint this widget.
     */
    public void refresh() {
        requestRepaint();
    }

    /**
     * Show this widget and request a repaint.
     */
    public final void show() {
        if (!shown) {
            shown = true;
            // The flag changes before the event, so handlers see the new state. Repeated calls do
            // nothing.
            handleEvent(8194, 0, null);
            requestRepaint();
        }
    }

    /**
     * Hide this widget and refresh the parent screen.
     */
    public final void hide() {
        if (shown) {
            shown = false;

            // Needs an attached parent. Unlike show, this refreshes the whole parent so that the
            // area the widget covered is redrawn.
            handleEvent(8195, 0, null);

            // repaint the parent screen
            parent.refresh();
        }
    }

    /**
     * Test if this component is currently shown.
     * @return true if visible, false otherwise
     */
    public final boolean isShown() {
        return shown;
    }

    /**
     * Set parent base screen for layout triggering.
     *
     * @param parent screen that encompasses the component
     */
    public final void attach(BaseScreen parent, String name, int parentSlot) {
        this.parent = parent;
        this.parentSlot = parentSlot;
        this.name = name;
    }

    /**
     * Handle an event sent to this widget.
     */
    public abstract boolean handleEvent(int eventType, int key, Object data);

    /**
     * Paint this widget into a Graphics context by translating
     * to the widget position and sending it a paint event.
     *
     * @param g the graphics area to paint into
     */
    public final void paint(Graphics g) {
        // Translating lets the widget paint at its own origin. The reverse translate restores the
        // parent's coordinates.
        g.translate(posX, posY);
        handleEvent(8196, 0, g);
        g.translate(-posX, -posY);
    }

    public final void paintContent(Graphics g) {
        // Draws in parent coordinates, unlike paint. Any other paint type draws nothing.
        switch (paintType) {
        case 3:
            // image backdrop
            g.drawImage((Image)paintValue, posX, posY, Graphics.TOP|Graphics.LEFT);
            break;
        case 2:
            // solid color backdrop
            g.setColor(((Integer)paintValue).intValue());
            g.fillRect(posX, posY, width, height);
            break;
        }
    }

    public final void applyClip(Graphics g) {
        g.setClip(posX, posY, width, height);
    }

    /**
     * Encode the current clip rectangle of a graphics context.
     *
     * @param g graphics object to read the clip from
     * @return encoded, long integer with saved clip info
     */
    protected final static long saveClip(Graphics g) {
        // Packs the clip's x, y, width and height into 16 bits each: 10, 20, 240, 320 gives
        // 0x000A001400F00140. Anything beyond 16 bits loses its high bits.
        long l0 = (long)g.getClipX()<<48 & 0xffff000000000000L;
        long l1 = (long)g.getClipY()<<32 & 0x0000ffff00000000L;
        long l2 = (long)g.getClipWidth()<<16 & 0x00000000ffff0000L;
        long l3 = (long)g.getClipHeight() & 0x000000000000ffffL;
        return l0|l1|l2|l3;
    }

    /**
     * Restore clipping from parameter int.
     *
     * @param g graphics object to restore clip to
     * @param bitmaskedClip encoded long cointaining clip info
     */
    protected final static void restoreClip(Graphics g, long bitmaskedClip) {
        // The arithmetic shifts sign-extend each field, so a negative x or y that fits in 16 bits
        // comes back unchanged.
        g.setClip(
            (int)(bitmaskedClip>>48),
            (int)((bitmaskedClip<<16)>>48),
            (int)((bitmaskedClip<<32)>>48),
            (int)((bitmaskedClip<<48)>>48));
    }

    /**
     * Get the X position of this component. This is the
     * left-most boundary when painted in the parent
     * coordinate system.
     *
     * @return x position
     */
    public final int getPosX() {
        return posX;
    }

    /**
     * Get the Y position of this component. This is the
     * upper-most boundary when painted in the parent
     * coordinate system.
     *
     * @return y position
     */
    public final int getPosY() {
        return posY;
    }

    /**
     * Set the position of this component.
     *
     * @param x new x position
     * @param y new y position
     */
    public final void setPosition(int x, int y) {
        posX = x;
        posY = y;
        // Only a shown widget refreshes, and it then needs an attached parent.
        if (shown) {
            parent.refresh();
        }
    }

    /**
     * Set the position of this component relative to an anchor.
     * The high nibble of the anchor selects left, center or right,
     * the low nibble top, center or bottom.
     *
     * @param x anchor x position
     * @param y anchor y position
     * @param anchor anchor flags
     */
    public final void setAnchoredPosition(int x, int y, int anchor) {
        // High nibble 0 is left, 1 center and 2 right; other values leave posX unchanged. The
        // current size is used, so set the size first. Anchor 0x11 with size 40 by 20 at (100, 50)
        // gives (80, 40).
        switch(anchor >>>4) {
        case 0:
            posX = x;
            break;
        case 1:
            posX = x-(width/2);
            break;
        case 2:
            posX = x-width;
            break;
        }

        switch(anchor&0xf) {
        case 0:
            posY = y; break;
        case 1:
            posY = y-(height/2); break;
        case 2:
            posY = y-height; break;
        }

        if (shown) {
            parent.refresh();
        }
    }

    /**
     * Get the width of this component.
     *
     * @return the width.
     */
    public final int getWidth() {
        return width;
    }

    /**
     * Get the height of this component.
     *
     * @return the height.
     */
    public final int getHeight() {
        return height;
    }

    /**
     * Set the size of this component.
     *
     * @param width new width to use
     * @param height new height to use
     */
    public final void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        if (shown) {
            parent.refresh();
        }
    }

    /**
     * Get the fill type, as either color or image.
     *
     * @return 2 for a color, 3 for an image.
     */
    public final int getPaintType() {
        return paintType;
    }

    /**
     * Set the fill type, as either color or image.
     * @param type 2 for a color, 3 for an image.
     * @param value if type is color, this is an Integer object wrapping
     *        the RGB int value, otherwise this is an Image object.
     */
    public final void setPaint(int type, Object value) {
        paintType = type;
        // An image fill given no image gets a blank one of the current size, so setSize must come
        // first.
        if (paintType == 3 && value == null) {
            value = Image.createImage(width, height);
        }
        paintValue = value;
        requestRepaint();
    }

    /**
     * Get the z-order of this component.
     *
     * @return the zOrder.
     */
    public final int getZOrder() {
        return zOrder;
    }

    /**
     * Set the z-order of this component.
     *
     * @param order the new zOrder.
     */
    public final void setZOrder(int order) {
        zOrder = order;
    }

    /**
     * The symbol token name for this widget.
     *
     * @return name, or null if one is not set yet.
     */
    public final String getName() {
        return name;
    }

    /**
     * @param event custom event to forward
     * @param key custom event parameter
     */
    public final void dispatchEvent(int event, int key, Object data) {
        // Needs an attached parent. The parent's return value is dropped.
        parent.handleEvent(event, key, data);
    }

    public final int getSlot() {
        return parentSlot;
    }

    public final void setSlot(int parentSlot) {
        this.parentSlot = parentSlot;
    }
}

import javax.microedition.lcdui.Graphics;

/**
 * Text wrapped to the label's width, showing the lines that fit and
 * scrolling with UP/2 and DOWN/8. A listener screen is told the lines visible
 * (8225), the scroll limit (8224) and the first line shown (8226).
 */
public final class TextLabel extends Widget {

    private String fontName;

    private int anchor;

    char[][] lines = new char[0][];

    private int first;

    private String listenerName;

    /**
     * @param anchor 0 for left aligned lines, 1 for centred ones
     */
    public TextLabel(String fontName, int anchor, int style) {
        this.fontName = fontName;
        this.anchor = anchor;
    }

    public final void setListenerName(String name) {
        listenerName = name;
    }

    public final void setText(String text) {
        // Wrapping uses the width at this call, and scrolling starts again at the first line.
        lines = BitmapFont.get(fontName).wrap(text, getWidth());
        first = 0;
        tell(8225, visible());
        tell(8224, limit());
        tell(8226, first);
        requestRepaint();
    }

    private int visible() {
        // Counts whole lines only: a height of 50 with a line height of 12 gives 4.
        return getHeight() / BitmapFont.get(fontName).getLineHeight();
    }

    private int limit() {
        // The furthest first line that still fills the view: 10 lines with 4 visible gives 6. It
        // is 0, never negative, when the text fits.
        return Math.max(0, lines.length - visible());
    }

    private void tell(int eventType, int value) {
        if (listenerName != null) {
            MidletBridge.getHandler(listenerName).handleEvent(eventType, value, null);
        }
    }

    public final boolean handleEvent(int eventType, int key, Object data) {
        switch (eventType) {
        case 2048:
            // Two key codes each way. Any other key, or text that fits, is left unhandled and
            // returns false.
            int step = (key == 2 || key == 256) ? -1 : (key == 4 || key == 16384) ? 1 : 0;
            if (step == 0 || limit() == 0) {
                return false;
            }
            first = Math.max(0, Math.min(limit(), first + step));
            tell(8226, first);
            requestRepaint();
            return true;
        case 8196:
            BitmapFont font = BitmapFont.get(fontName);
            font.drawLines((Graphics)data, anchor == 1 ? getWidth() >> 1 : 0, font.getLineHeight(),
                    lines, anchor, first, visible());
            break;
        }
        return false;
    }
}

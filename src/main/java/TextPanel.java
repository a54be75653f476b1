import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * The framed panel behind a text: the backdrop's part under it, a frame that
 * opens in four steps (0x40002001), scroll arrows while its label can scroll
 * (8224, 8226), a "<< name >>" option line and a header strip at the bottom.
 */
public final class TextPanel extends Widget {

    private Image backdrop;

    private boolean options;

    private int opened;

    private int cursor;

    private int limit;

    String text = "";

    private String leftOption;

    private String rightOption;

    private int headerHeight;

    /**
     * @param animated true to open in four steps, false to show it open
     * @param options true to show the option line
     */
    public TextPanel(int x, int y, int height, boolean animated, boolean options, Image backdrop) {
        setPosition(x, y);
        setSize(MidletBridge.getScreenWidth() - 2 * x, height);
        this.options = options;
        this.backdrop = backdrop;
        // Four steps means fully open.
        opened = animated ? 0 : 4;
    }

    /** @param line the first line of the label shown */
    public final void setCursor(int line) {
        cursor = line;
    }

    /** @param name the option shown between the option marks */
    public final void setText(String name) {
        text = name;
        requestRepaint();
    }

    public final void setOptions(String left, String right) {
        leftOption = left;
        rightOption = right;
    }

    public final void setHeaderHeight(int height) {
        headerHeight = height;
    }

    public final boolean handleEvent(int eventType, int key, Object data) {
        switch (eventType) {
        case 0x40002001:
            // Steps beyond the fourth change nothing.
            opened = Math.min(4, opened + 1);
            break;
        case 8224:
            limit = key;
            break;
        case 8226:
            cursor = key;
            break;
        case 8196:
            paintPanel((Graphics)data);
            break;
        }
        return false;
    }

    private void paintPanel(Graphics g) {
        int w = getWidth();
        // The open height grows in quarters and stays centred: a height of 120 at step 2 gives h =
        // 60 and y = 30.
        int h = getHeight() * opened / 4;
        int y = (getHeight() - h) / 2;
        // Nothing is drawn before the first step.
        if (h == 0) {
            return;
        }
        if (backdrop != null) {
            // Copies the backdrop under the panel's screen position into the open part, covering
            // what was drawn there before.
            g.drawRegion(backdrop, getPosX(), getPosY() + y, w, h, 0, 0, y, Graphics.TOP | Graphics.LEFT);
        }
        g.setColor(0xffb040);
        g.drawRect(0, y, w - 1, h - 1);
        g.drawRect(1, y + 1, w - 3, h - 3);
        // The header line, arrows and option line appear only once the panel is fully open.
        if (opened < 4) {
            return;
        }
        if (headerHeight > 0) {
            // The header line sits 10 px above the header strip at the bottom of the open area.
            g.drawLine(2, h - headerHeight - 10, w - 3, h - headerHeight - 10);
        }
        if (cursor > 0) {
            // Up arrow while lines lie above the first one shown.
            g.fillTriangle(w - 14, 12, w - 9, 6, w - 4, 12);
        }
        if (cursor < limit) {
            // Down arrow while the label can still scroll further, up to the limit it reported.
            g.fillTriangle(w - 14, h - 12, w - 9, h - 6, w - 4, h - 12);
        }
        if (options) {
            BitmapFont font = BitmapFont.get("defaultfont");
            font.drawString(g, w >> 1, h - 6, leftOption + " " + text + " " + rightOption, 1);
        }
    }
}

import java.util.Hashtable;
import java.util.Vector;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Font drawn from a sheet of one row of fixed-width glyphs for ' ' to '~';
 * other characters draw as a blank. Text is drawn on a baseline at y.
 */
public final class BitmapFont {

    private static Hashtable fonts = new Hashtable();

    private Image glyphs;

    private int charWidth;

    private int charHeight;

    public BitmapFont(ImageCache sheet) {
        glyphs = sheet.load();
        // The sheet holds 95 glyphs side by side; for example, a sheet 570 px wide gives 6 px per
        // glyph.
        charWidth = glyphs.getWidth() / 95;
        charHeight = glyphs.getHeight();
    }

    public static final void register(String name, BitmapFont font) {
        fonts.put(name, font);
    }

    public static final BitmapFont get(String name) {
        return (BitmapFont)fonts.get(name);
    }

    public final int getLineHeight() {
        // One pixel of space lies between lines.
        return charHeight + 1;
    }

    /**
     * Break a text into lines at '\n', and at spaces to fit a width.
     * @return the lines
     */
    public final char[][] wrap(String text, int width) {
        // A line holds at least one character, so even a width narrower than a glyph still
        // advances. For example, width 50 with 6 px glyphs gives 8.
        int max = Math.max(1, width / charWidth);
        char[] c = text.toCharArray();
        Vector lines = new Vector();
        int start = 0;
        // The test is <= so that an empty text gives one empty line and a text ending in '\n' ends
        // with an empty line.
        while (start <= c.length) {
            int end = start;
            int space = -1;
            while (end < c.length && c[end] != '\n' && end - start < max) {
                if (c[end] == ' ') {
                    space = end;
                }
                end++;
            }
            // Skip the '\n' or space that ended the line; at the end of the text this also ends
            // the loop.
            int next = end + 1;
            if (end < c.length && c[end] != '\n' && c[end] != ' ') {
                // the line is full inside a word: break at its last space, or cut the word
                if (space > start) {
                    end = space;
                    next = space + 1;
                } else {
                    // The cut word goes on from this character on the next line.
                    next = end;
                }
            }
            char[] line = new char[end - start];
            System.arraycopy(c, start, line, 0, line.length);
            lines.addElement(line);
            start = next;
        }
        char[][] all = new char[lines.size()][];
        lines.copyInto(all);
        return all;
    }

    /**
     * @param anchor 0 for left, 1 for centred on x
     */
    public final void drawString(Graphics g, int x, int y, String text, int anchor) {
        if (text != null) {
            drawChars(g, x, y, text.toCharArray(), anchor);
        }
    }

    public final void drawLines(Graphics g, int x, int y, char[][] lines, int anchor, int first, int count) {
        for (int i = first; i < first + count && i < lines.length; i++) {
            drawChars(g, x, y + (i - first) * getLineHeight(), lines[i], anchor);
        }
    }

    private void drawChars(Graphics g, int x, int y, char[] text, int anchor) {
        if (anchor == 1) {
            // Centring uses the character count; for example, 10 glyphs of 6 px start 30 px left
            // of x.
            x -= text.length * charWidth / 2;
        }
        // the glyphs' baseline lies at four fifths of their height
        y -= charHeight * 4 / 5;
        for (int i = 0; i < text.length; i++) {
            int glyph = text[i] - ' ';
            // Glyph 0 is the space and draws nothing. Characters outside the sheet also leave a
            // gap one glyph wide.
            if (glyph > 0 && glyph < 95) {
                g.drawRegion(glyphs, glyph * charWidth, 0, charWidth, charHeight, Sprite.TRANS_NONE,
                        x + i * charWidth, y, Graphics.TOP | Graphics.LEFT);
            }
        }
    }
}

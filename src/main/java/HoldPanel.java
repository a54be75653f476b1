import javax.microedition.lcdui.Graphics;

/**
 * The held piece, in the left column above the score.
 */
public final class HoldPanel extends Widget {

    public Piece piece;

    public HoldPanel() {
        // The height gives two rows of half-size cells, rounded to even; for example, cell 13
        // gives 12 + 2 = 14.
        layout(this, false, 4, 2 * (Board.cell / 2) + 2);
    }

    /** Place a panel in a column beside the well: a title line, then some height more. */
    static void layout(Widget panel, boolean right, int y, int height) {
        int sw = MidletBridge.getScreenWidth();
        // This is the width of each column beside the well. For example, a 240 px screen with cell
        // 13 gives (240 - 130) / 2 - 2 = 53. Board.cell and "defaultfont" must be set before this
        // runs.
        int side = (sw - Board.COLUMNS * Board.cell) / 2 - Board.marginX;
        panel.setSize(side - 4, BitmapFont.get("defaultfont").getLineHeight() + height + 8);
        panel.setPosition(right ? sw - side + 2 : 2, y);
        panel.setPaint(2, new Integer(0x101830));
    }

    /** Draw a panel's title. @return the y below it */
    static int drawTitle(Graphics g, Widget panel, int titleId) {
        BitmapFont font = BitmapFont.get("defaultfont");
        font.drawString(g, panel.getWidth() >> 1, font.getLineHeight(), MidletBridge.getText(titleId), 1);
        // The piece starts 4 px below the title line.
        return font.getLineHeight() + 4;
    }

    /** Draw a piece in small cells, centred in a panel. */
    static void drawPiece(Graphics g, Widget panel, Piece piece, int y) {
        int mini = Board.cell / 2;
        if (piece != null) {
            // A piece is four mini cells wide, so it starts two cells left of the centre.
            piece.draw(g, (panel.getWidth() >> 1) - 2 * mini, y, mini, false);
        }
    }

    public final boolean handleEvent(int eventType, int key, Object data) {
        if (eventType == 8196) {
            drawPiece((Graphics)data, this, piece, drawTitle((Graphics)data, this, 32));
        }
        return false;
    }
}

import java.util.Vector;
import javax.microedition.lcdui.Graphics;

/**
 * The next four pieces, in the right column; it holds the run's stats
 * that the panels show.
 */
public final class NextPanel extends Widget {

    public Vector queue = new Vector(4);

    ScoreData stats;

    public NextPanel() {
        // Four piece rows of two half cells plus a 4 px gap each, less the last gap: with cell 10
        // the height is 4 * 14 - 4 = 52.
        HoldPanel.layout(this, true, 4, 4 * (2 * (Board.cell / 2) + 4) - 4);
    }

    public final void setStats(ScoreData stats) {
        this.stats = stats;
    }

    public final boolean handleEvent(int eventType, int key, Object data) {
        if (eventType == 8196) {
            int y = HoldPanel.drawTitle((Graphics)data, this, 34);
            for (int i = 0; i < queue.size(); i++) {
                // Each queued piece is one row step below the one before, starting under the
                // title.
                HoldPanel.drawPiece((Graphics)data, this, (Piece)queue.elementAt(i), y + i * (2 * (Board.cell / 2) + 4));
            }
        }
        return false;
    }
}

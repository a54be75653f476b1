/*
 * Paints a table of stored runs onto the screen's backdrop when the screen opens (4096) or on
 * event 4098, then sets both soft-key labels. The left key (2050) closes the screen and the right
 * key (2051) pushes "message" with argument 1. drawTable walks the two modes, giving each a
 * centred title, a header row and one row per difficulty, then adds two totals lines. drawRow
 * places every cell at a fixed fraction of the buffer width.
 */
import javax.microedition.lcdui.Graphics;

/**
 * "records": the best run of each difficulty and mode, the best score and
 * the best lines; RESET asks before the records are cleared.
 */
public final class RecordsScreen extends BaseScreen {

    public final boolean handleEvent(int eventType, int key, Object data) {
        switch (eventType) {
        case 4096:
        case 4098:
            drawTable(drawBackdrop(MidletBridge.getText(5)));
            setLeftLabel(MidletBridge.getText(3));
            setRightLabel(MidletBridge.getText(16));
            break;
        case 2050:
            MidletBridge.closeScreen();
            break;
        case 2051:
            MidletBridge.pushScreen("message", new Integer(1));
            break;
        }
        return true;
    }

    private void drawTable(Graphics g) {
        int step = BitmapFont.get("defaultfont").getLineHeight() + 2;
        int y = ImageCache.get("logo").getHeight() + 20;
        // Each mode block moves y down by step plus 4 after the title, one step per difficulty
        // row, and step plus 8 before the next block.
        for (int mode = 0; mode < 2; mode++) {
            BitmapFont.get("menuselectfont").drawString(g, getBuffer().getWidth() >> 1, y, TetrisMania.modeNames[mode], 1);
            y += step + 4;
            drawRow(g, y, "", MidletBridge.getText(18), MidletBridge.getText(19), MidletBridge.getText(21));
            for (int difficulty = 0; difficulty < 3; difficulty++) {
                // highScores is indexed by difficulty first, then by mode.
                ScoreData run = TetrisMania.highScores[difficulty][mode];
                y += step;
                drawRow(g, y, TetrisMania.difficultyNames[difficulty], String.valueOf(run.score),
                        String.valueOf(run.lines), String.valueOf(run.level));
            }
            y += step + 8;
        }
        String best = MidletBridge.getText(28) + " ";
        drawRow(g, y, best + MidletBridge.getText(18) + ": " + TetrisMania.bestScore, "", "", "");
        drawRow(g, y + step, best + MidletBridge.getText(19) + ": " + TetrisMania.bestLines, "", "", "");
    }

    /** A row of the table: a name, then score, lines and level in their columns. */
    private void drawRow(Graphics g, int y, String name, String score, String lines, String level) {
        BitmapFont font = BitmapFont.get("defaultfont");
        int w = getBuffer().getWidth();
        // Columns start at 1/25, 2/5, 13/20 and 17/20 of the width, so a 240-pixel buffer puts
        // them at x = 9, 96, 156 and 204.
        font.drawString(g, w / 25, y, name, 0);
        font.drawString(g, w * 2 / 5, y, score, 0);
        font.drawString(g, w * 13 / 20, y, lines, 0);
        font.drawString(g, w * 17 / 20, y, level, 0);
    }
}

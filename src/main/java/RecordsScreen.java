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
        BitmapFont font = BitmapFont.get("defaultfont");
        int w = getBuffer().getWidth();
        int step = font.getLineHeight() + 2;
        int y = ImageCache.get("logo").getHeight() + 20;
        int[] columns = {w / 25, w * 2 / 5, w * 13 / 20, w * 17 / 20};
        for (int mode = 0; mode < 2; mode++) {
            BitmapFont.get("menuselectfont").drawString(g, w >> 1, y, TetrisMania.modeNames[mode], 1);
            y += step + 4;
            String[] titles = {"", MidletBridge.getText(18), MidletBridge.getText(19), MidletBridge.getText(21)};
            for (int i = 0; i < 4; i++) {
                font.drawString(g, columns[i], y, titles[i], 0);
            }
            for (int difficulty = 0; difficulty < 3; difficulty++) {
                ScoreData run = TetrisMania.highScores[difficulty][mode];
                String[] cells = {TetrisMania.difficultyNames[difficulty], String.valueOf(run.score),
                        String.valueOf(run.lines), String.valueOf(run.level)};
                y += step;
                for (int i = 0; i < 4; i++) {
                    font.drawString(g, columns[i], y, cells[i], 0);
                }
            }
            y += step + 8;
        }
        String best = MidletBridge.getText(28) + " ";
        font.drawString(g, columns[0], y, best + MidletBridge.getText(18) + ": " + TetrisMania.bestScore, 0);
        font.drawString(g, columns[0], y + step, best + MidletBridge.getText(19) + ": " + TetrisMania.bestLines, 0);
    }
}

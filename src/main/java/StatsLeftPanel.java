import javax.microedition.lcdui.Graphics;

/**
 * Score and level, in the left column below the held piece.
 */
public final class StatsLeftPanel extends Widget {

    public StatsLeftPanel() {
        Widget above = GameScreen.instance.holdPanel;
        // Placed 4 px below the hold panel, which must already be placed. The height fits three
        // lines plus 4 px.
        HoldPanel.layout(this, false, above.getPosY() + above.getHeight() + 4, 3 * BitmapFont.get("defaultfont").getLineHeight() + 4);
    }

    /** Draw a title and its value below it. @return the y below them */
    static int drawStat(Graphics g, int y, int titleId, String value) {
        BitmapFont font = BitmapFont.get("defaultfont");
        // The title's baseline is one line below y and the value one line lower. The next stat
        // starts 4 px below the value's baseline.
        font.drawString(g, 2, y + font.getLineHeight(), MidletBridge.getText(titleId), 0);
        font.drawString(g, 2, y + 2 * font.getLineHeight(), value, 0);
        return y + 2 * font.getLineHeight() + 4;
    }

    public final boolean handleEvent(int eventType, int key, Object data) {
        if (eventType == 8196) {
            ScoreData stats = GameScreen.instance.nextPanel.stats;
            int y = drawStat((Graphics)data, 4, 18, String.valueOf(stats.score));
            drawStat((Graphics)data, y, 21, String.valueOf(stats.level));
        }
        return false;
    }
}

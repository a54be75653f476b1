/*
 * Sits in the right column 4 pixels below NextPanel, sized for five text lines plus 8. On each
 * paint (8196) it stacks three title/value pairs: lines and time from NextPanel's stats, and best
 * lines from the engine.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Lines, play time and the best lines, in the right column below the next pieces.
 */
public final class StatsRightPanel extends Widget {

    public StatsRightPanel() {
        Widget above = GameScreen.instance.nextPanel;
        HoldPanel.layout(this, true, above.getPosY() + above.getHeight() + 4, 5 * BitmapFont.get("defaultfont").getLineHeight() + 8);
    }

    public final boolean handleEvent(int eventType, int key, Object data) {
        if (eventType == 8196) {
            Graphics g = (Graphics)data;
            GameEngine engine = GameScreen.instance.engine;
            ScoreData stats = GameScreen.instance.nextPanel.stats;
            int seconds = stats.time / 1000;
            int y = StatsLeftPanel.drawStat(g, 4, 19, String.valueOf(stats.lines));
            // Time in ms becomes m:ss, so 65000 ms gives 65 s and is shown as 1:05.
            y = StatsLeftPanel.drawStat(g, y, 27, seconds / 60 + (seconds % 60 < 10 ? ":0" : ":") + seconds % 60);
            StatsLeftPanel.drawStat(g, y, 28, String.valueOf(engine == null ? 0 : engine.bestLines));
        }
        return false;
    }
}

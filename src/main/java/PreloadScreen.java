import javax.microedition.lcdui.Graphics;

/**
 * "tetrispreload": the menu backdrop and a bar that fills with the steps
 * (0x40001001) of the game being built. On the way to a continued game it
 * restores the saved one before play starts.
 */
public final class PreloadScreen extends BaseScreen {

    /** the steps that GameScreen.startGame reports add up to this */
    private static final int STEPS = 83;

    static boolean continueGame;

    private int progress;

    public final boolean handleEvent(int eventType, int key, Object data) {
        int w = MidletBridge.getScreenWidth() - 40;
        int y = MidletBridge.getScreenHeight() - 50;
        switch (eventType) {
        case 4096:
            progress = 0;
            Graphics frame = drawBackdrop("");
            frame.setColor(0xffffff);
            frame.drawRect(19, y - 1, w + 1, 9);
            break;
        case 0x40001001:
            progress += key;
            Graphics g = getBuffer().getGraphics();
            g.setColor(0xffb040);
            // The bar grows with the steps added so far and stops at w: with w = 200 and progress
            // 40 it is 200 * 40 / 83 = 96.
            g.fillRect(20, y, Math.min(w, w * progress / STEPS), 8);
            refresh();
            break;
        case 4100:
            if (continueGame) {
                // Cleared first, so only one preload after the flag is set restores the saved
                // game.
                continueGame = false;
                TetrisMania.restoreGame(GameScreen.instance);
                GameScreen.tutorialActive = false;
            }
            break;
        }
        return true;
    }
}

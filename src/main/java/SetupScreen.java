/**
 * "setup": MODE, DIFFICULTY and TUTORIAL, changed with LEFT and RIGHT, then START.
 */
public final class SetupScreen extends BaseScreen {

    private GameFlags.ItemList list;

    private MenuItem mode;

    private MenuItem difficulty;

    private MenuItem tutorial;

    /**
     * The four items get ids 0 to 3, and those ids arrive as key. Event 8215 with key 3 starts the
     * game, and any other key falls through to the LEFT/RIGHT handling.
     */
    public final boolean handleEvent(int eventType, int key, Object data) {
        switch (eventType) {
        case 4096:
            drawBackdrop(MidletBridge.getText(2));
            list = new GameFlags.ItemList(ImageCache.get("logo").getHeight() + 30);
            mode = new MenuItem(MidletBridge.getText(12), 0);
            difficulty = new MenuItem(MidletBridge.getText(13), 1);
            tutorial = new MenuItem(MidletBridge.getText(56), 2);
            list.add(mode);
            list.add(difficulty);
            list.add(tutorial);
            list.add(new MenuItem(MidletBridge.getText(14), 3));
            showValues();
            addWidget(list, "list");
            setLeftLabel(MidletBridge.getText(3));
            break;
        case 8215:
            if (key == 3) {
                start();
                break;
            }
            // selecting an option changes it as RIGHT does
        case 8213:
        case 8214:
            // While demo mode is on, the mode option cannot be changed.
            if (key == 0 && !TetrisMania.demoMode) {
                TetrisMania.hardMode = !TetrisMania.hardMode;
            } else if (key == 1) {
                // Adding 2 modulo 3 steps back and adding 1 steps forward, so from 0 LEFT (8213)
                // gives 2 and RIGHT gives 1. This keeps startLevel within 0 to 2.
                TetrisMania.startLevel = (TetrisMania.startLevel + (eventType == 8213 ? 2 : 1)) % 3;
            } else if (key == 2) {
                TetrisMania.tutorialEnabled = !TetrisMania.tutorialEnabled;
            }
            // The texts are refreshed and the list repainted even when key matched no option.
            showValues();
            list.requestRepaint();
            break;
        case 2050:
            MidletBridge.closeScreen();
            break;
        }
        return true;
    }

    private void showValues() {
        // startLevel indexes difficultyNames directly, so it must stay within 0 to 2.
        mode.text = TetrisMania.modeNames[TetrisMania.hardMode ? 1 : 0];
        difficulty.text = TetrisMania.difficultyNames[TetrisMania.startLevel];
        tutorial.text = MidletBridge.getText(TetrisMania.tutorialEnabled ? 31 : 30);
    }

    /** Keep the settings; ask first when a new game would replace the saved one. */
    private void start() {
        // The records and settings are saved before the check, so they persist whichever screen
        // follows.
        TetrisMania.saveRecords(true, false, false);
        // A non-null score for the saved game means one exists, and message 2 then asks before it
        // is replaced.
        if (TetrisMania.loadSavedGameScore() != null) {
            MidletBridge.pushScreen("message", new Integer(2));
        } else {
            MidletBridge.loadScreen("tetrispreload", "tetris");
        }
    }
}

/**
 * "pausemenu": the pause menu over the game; the left soft key resumes.
 */
public final class PauseMenuScreen extends BaseScreen {

    public final boolean handleEvent(int eventType, int key, Object data) {
        switch (eventType) {
        case 4096:
            addWidget(new MainMenu(), "menu");
            setLeftLabel(MidletBridge.getText(42));
            break;
        case 2050:
            MidletBridge.closeScreen();
            break;
        }
        // Always true, so every event counts as handled by this screen.
        return true;
    }
}

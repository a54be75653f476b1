/**
 * Options read from the application descriptor, and the phone's browser.
 */
public final class Prefs {

    /** descriptor property "Alt-Help-Text: true": the other wording of the quit question */
    public static boolean altHelpText;

    public static final void init() {
        // Only the exact text "true" sets it. A missing property or any other value leaves it
        // false.
        altHelpText = "true".equals(MidletBridge.midlet.getAppProperty("Alt-Help-Text"));
    }

    /** Ask the phone to open an address. */
    public static final void openUri(String uri) {
        try {
            MidletBridge.midlet.platformRequest(uri);
        } catch (Exception e) {
            // A failure is only logged, and the caller is not told.
            TetrisMania.log("Can't open " + uri);
        }
    }
}

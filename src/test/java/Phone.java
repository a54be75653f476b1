import static org.junit.Assert.assertTrue;

import java.util.function.BooleanSupplier;
import org.microemu.app.Headless;

/**
 * Runs the real MIDlet in MicroEmulator without a window, and presses its keys.
 */
final class Phone {

    /** Start the MIDlet with a descriptor's properties; keys cut the splash and the credits short. */
    static void start(String descriptor) {
        // The system class loader lets the tests read and set the same statics the MIDlet uses.
        Headless.main(new String[] {"--usesystemclassloader", "--resizableDevice", "240", "320",
            "--propertiesjad", descriptor, "MidletBridge"});
        waitFor(() -> {
            // While the intro runs, '5' skips it; the loop repeats until the menu has widgets.
            if (MidletBridge.canvas != null && MidletBridge.intro != 0) {
                press('5');
            }
            return MidletBridge.isScreenActive("menu") && !screen("menu").widgets.isEmpty();
        });
    }

    static void press(int keyCode) {
        // A press is a down event followed by an up event, so no key is left held.
        MidletBridge.keyEvent(2048, keyCode);
        MidletBridge.keyEvent(2049, keyCode);
    }

    static void action(int gameAction) {
        // Game actions go through the canvas's own key mapping.
        press(MidletBridge.canvas.getKeyCode(gameAction));
    }

    static void waitFor(BooleanSupplier condition) {
        // Polls every 20 ms and fails the test after 15 seconds.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                // Rethrown unchecked because callers pass lambdas and declare no exceptions.
                throw new RuntimeException(e);
            }
        }
    }

    static BaseScreen screen(String name) {
        return (BaseScreen)MidletBridge.getHandler(name);
    }

    static Widget widget(String screen, Class type) {
        Object[] widgets = screen(screen).widgets.toArray();
        for (int i = 0; i < widgets.length; i++) {
            if (type.isInstance(widgets[i])) {
                return (Widget)widgets[i];
            }
        }
        // null when the screen has no widget of that type.
        return null;
    }

    /** Select the item of a menu list by its code, with DOWN presses from the top and FIRE. */
    static void choose(String screen, int code) {
        GameFlags.ItemList list = (GameFlags.ItemList)widget(screen, GameFlags.ItemList.class);
        int index = 0;
        // Selection is reset to the top so the number of DOWN presses equals the index.
        list.selectIndex(0);
        // A code not in the list runs past the end and elementAt throws.
        while (((MenuItem)list.entries.elementAt(index)).code != code) {
            index++;
        }
        for (int i = 0; i < index; i++) {
            action(javax.microedition.lcdui.Canvas.DOWN);
        }
        action(javax.microedition.lcdui.Canvas.FIRE);
    }

    /** The text of a screen's labels, their lines joined by spaces. */
    static String text(String screen) {
        Object[] widgets = screen(screen).widgets.toArray();
        StringBuffer text = new StringBuffer();
        for (int i = 0; i < widgets.length; i++) {
            // Widgets other than labels add nothing; every line, the last included, is followed by
            // a space.
            char[][] lines = widgets[i] instanceof TextLabel ? ((TextLabel)widgets[i]).lines : new char[0][];
            for (int j = 0; j < lines.length; j++) {
                text.append(lines[j]).append(' ');
            }
        }
        return text.toString();
    }
}

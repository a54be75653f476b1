/*
 * Runs the demo build and checks its limits: the menu has no records entry (code 2), and setup's
 * RIGHT leaves hard mode off. Choosing exit then shows two text pages before a purchase request
 * appears among MicroEmulator's messages.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

public class DemoTest {

    /**
     * Gathers the text of each message MicroEmulator reports, so the last wait can look for the
     * purchase address.
     */
    private String request = "";

    @Test
    public void demoHasNoRecordsNorFastModeAndLeadsToThePurchase() {
        Phone.start("tetrismania-demo.jad");
        Message.addListener(new MessageListener() {
            public void showMessage(int level, String title, String text, Throwable throwable) {
                request += text;
            }
        });
        GameFlags.ItemList list = (GameFlags.ItemList)Phone.widget("menu", GameFlags.ItemList.class);
        for (int i = 0; i < list.entries.size(); i++) {
            assertTrue(((MenuItem)list.entries.elementAt(i)).code != 2);
        }
        Phone.choose("menu", 1);
        Phone.action(Canvas.RIGHT);
        assertFalse(TetrisMania.hardMode);
        Phone.press(-6);
        // Code 7 is exit; in the demo, -7 leads to text 77, -6 then to text 76, and a second -7 to
        // the purchase.
        Phone.choose("menu", 7);
        Phone.press(-7);
        assertTrue(Phone.text("textdisplay").indexOf(MidletBridge.getText(77).substring(0, 20)) >= 0);
        Phone.press(-6);
        assertTrue(Phone.text("textdisplay").indexOf(MidletBridge.getText(76).substring(0, 20)) >= 0);
        Phone.press(-7);
        Phone.waitFor(() -> request.indexOf("http://localhost:8080/buy") >= 0);
    }
}

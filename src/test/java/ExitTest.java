/*
 * Checks that choosing exit (code 7) and answering -7 ends the MIDlet, so it is no longer
 * MicroEmulator's current one.
 */
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;

import org.junit.Test;

public class ExitTest {

    @Test
    public void exitAndYesEndTheMidlet() {
        Phone.start("tetrismania.jad");
        Phone.choose("menu", 7);
        assertSame(MidletBridge.midlet, org.microemu.MIDletBridge.getCurrentMIDlet());
        Phone.press(-7);
        assertNotSame(MidletBridge.midlet, org.microemu.MIDletBridge.getCurrentMIDlet());
    }
}

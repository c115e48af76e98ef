/*
 * Taps the exit icon, checks the dialog is flagged and painted over the play zone, then cancels
 * and checks that the repaint thread lives on. It then reopens the dialog and confirms, which ends
 * the thread and the MIDlet.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest extends MidletTest {

    @Test
    public void exitIconAsksFirstThenCancelOrExit() throws InterruptedException {
        tap(320, 30);
        assertTrue(canvas.showExitDialog);
        assertEquals(colourOf(canvas.textBackgroundImage), pixel(paint(), 180, 400));
        tap(40, 540);
        assertFalse(canvas.showExitDialog);
        assertTrue(canvas.thread.isAlive());

        tap(320, 30);
        tap(300, 540);
        // Waits up to five seconds for the thread to see `running`.
        canvas.thread.join(5000);
        assertFalse(canvas.thread.isAlive());
        assertNotSame(SoundBoxCanvas.midlet, MIDletBridge.getCurrentMIDlet());
    }
}

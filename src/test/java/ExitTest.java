/*
 * Ends the MIDlet with the right soft key, labelled Exit on the main menu, and checks that the
 * loops stop with it.
 */
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import org.junit.Test;
import org.microemu.MIDletBridge;

public class ExitTest {
    @Test
    public void exitSoftKeyEndsTheMidlet() throws Exception {
        Phone.start();
        TaskThread.screen.keyPressed(-7);
        // The wait ends once MicroEmulator's bridge no longer holds a context for the MIDlet.
        Phone.waitFor(() -> MIDletBridge.getMIDletContext(TaskThread.midlet) == null);
        // the loops have stopped: a new message is never handled
        int id = TaskThread.enqueueMessage(0, null);
        Thread.sleep(300);
        assertNull(MIDletBridge.getMIDletContext(TaskThread.midlet));
        assertFalse(TaskThread.isProcessed(id));
    }
}

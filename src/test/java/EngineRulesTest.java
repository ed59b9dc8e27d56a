/*
 * Drives TaskThread, SoundPlayer and the widgets' callbacks directly on the one MIDlet that
 * Phone.start brings up, and reads sound calls from the lines that Phone.output captures. Each
 * test that changes the current widget ends by waiting for a new main menu Layout, so the next
 * test finds it up.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import javax.microedition.lcdui.Canvas;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The rules the jobs rest on: the message queue, the record store, SoundPlayer, and the callbacks
 * of the loading bar and the splash.
 */
public class EngineRulesTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @Test
    public void messagesAreHandledInOrderOnceThePauseEnds() throws Exception {
        Widget menu = TaskThread.currentWidget;
        // Command 2 holds the message loop until command 3 below, so messages sent now must wait.
        TaskThread.handleCommand(2);
        int help = TaskThread.enqueueMessage(4, null);
        int back = TaskThread.enqueueMessage(2, null);
        assertTrue(back > help);
        // 300 ms is long enough for a running loop to have handled help.
        Thread.sleep(300);
        assertFalse(TaskThread.isProcessed(help));
        TaskThread.handleCommand(3);
        Phone.waitFor(() -> TaskThread.isProcessed(back));
        assertTrue(TaskThread.isProcessed(help));
        // help came first, the main menu last
        Phone.waitForNew(Layout.class, menu);
    }

    @Test
    public void recordsAreWrittenReadAndDeleted() throws Exception {
        TaskThread.writeRecord(new byte[] {4, 2}, "test");
        assertArrayEquals(new byte[] {4, 2}, TaskThread.readRecord("test"));
        TaskThread.deleteRecord("test");
        // A second delete of the now missing record must not throw.
        TaskThread.deleteRecord("test");
        try {
            TaskThread.readRecord("test");
            fail("a missing store has no record");
        } catch (Exception expected) {
        }
    }

    @Test
    public void soundPlayerFindsTheFirstSoundOfAnIdAndStaysSilentWhenDisabled() throws Exception {
        SoundPlayer.addSound(new byte[5], 90);
        SoundPlayer.addSound(new byte[7], 90);
        // Two sounds share id 90, and the first one added, 5 bytes long, is the one played; a loop
        // count of -1 is printed as 0.
        assertTrue(Phone.output(() -> SoundPlayer.playSound(90, -1)).contains("play: 5 bytes, loops 0"));
        // A count of 300 is printed as 255.
        assertTrue(Phone.output(() -> SoundPlayer.playSound(90, 300)).contains("loops 255"));
        // an unknown id stops the clip and plays nothing
        assertEquals("AudioClip stop: 5 bytes", Phone.output(() -> SoundPlayer.playSound(91, 1)).trim());
        // Starts the clip again so that disabling has a playing sound to stop.
        SoundPlayer.playSound(90, 1);
        assertTrue(Phone.output(() -> SoundPlayer.setEnabled(false)).contains("stop"));
        assertEquals("", Phone.output(() -> SoundPlayer.playSound(90, 1)));
        // Sound is switched back on because the enabled flag is static and the other tests expect
        // music.
        SoundPlayer.setEnabled(true);
    }

    @Test
    public void theLoadingBarSendsItsEventOncePastItsThreshold() throws Exception {
        Widget menu = TaskThread.currentWidget;
        ProgressBar bar = ProgressBar.createWithIcon(-1);
        bar.eventId = 4;
        bar.setThreshold(150);
        // 100 ms is short of the 150 ms threshold, so event 4, help, must not be sent and the main
        // menu stays current.
        bar.update(100);
        Phone.settle();
        assertEquals(menu, TaskThread.currentWidget);
        // At 200 ms the threshold is passed and help's ScrollMenu replaces the menu; fire then
        // closes it to a new main menu.
        bar.update(100);
        Phone.waitForNew(ScrollMenu.class, menu);
        Phone.press(Canvas.FIRE);
        Phone.waitForNew(Layout.class, menu);
    }

    @Test
    public void theSplashSendsItsCallbackOnAKeyAndIsThenCleared() throws Exception {
        TransitionScreen splash = TransitionScreen.create(0);
        splash.callbackId = 2;
        // Without notifyOnTick a key does nothing and the callback stays set.
        splash.onTick(5);
        Phone.settle();
        assertEquals(2, splash.callbackId);
        splash.notifyOnTick = true;
        splash.onTick(5);
        Phone.waitFor(() -> splash.callbackId == -1);
    }
}

/*
 * Runs the app's threads and its pause and resume state machine. Each TaskThread starts its own
 * thread, and index picks its role. The startup thread builds the message queue, canvas and
 * controller, launches the render loop and message loop, then creates the engine. The render loop
 * updates the current widget and swaps in the pending one. The message loop drains a FIFO of
 * [eventId, serial, data] entries and records the last dispatched serial, so isProcessed can tell
 * a poster when its message was handled. Saved data lives in record 1 of a named RecordStore.
 */
import java.util.Vector;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.rms.RecordStore;

public final class TaskThread implements Runnable
{
    public static MIDlet midlet;
    public static GameCanvas screen;
    public static GameScreen engine;
    public static Widget currentWidget = null;
    private static Widget pendingWidget = null;
    /**
     * One slot per thread index: 1 stopped, 2 running, 3 asked to stop; the loops run only while
     * their slot is 2.
     */
    private static int[] threadStates = new int[5];
    private final int index;
    private static Vector messageQueue;
    private static int messageCounter = 0;
    /**
     * Serials rise by one per message and the queue is FIFO, so any serial up to this value has
     * been dispatched.
     */
    private static int lastProcessedId = 0;
    /**
     * Lifecycle state: 1 before startup, 2 running, 3 paused, 4 resume pending, 5 resuming, 6
     * pause requested during a pending or running resume, 7 shutting down.
     */
    private static int state = 1;
    /**
     * Commands 11 and 12 are ignored unless mode is 1.
     */
    public static int mode = 1;

    private TaskThread(int idx)
    {
        index = idx;
        // Constructing an instance is the only way a role thread is launched.
        new Thread(this).start();
    }

    /**
     * 1 starts up, 2 or 12 pause, 3 or 11 resume. A pause while running calls the engine at once.
     * A pause during a pending or running resume becomes state 6, which the resume thread applies.
     * A resume from paused starts a resume thread that waits 700 ms first.
     */
    public static final void handleCommand(int cmd)
    {
        if ((cmd == 11 || cmd == 12) && mode != 1)
            return;
        switch (cmd) {
        case 1:
            new TaskThread(2);
            break;
        case 2:
        case 12:
            if (state == 2) {
                engine.onLifecycle(2);
                state = 3;
                break;
            }
            if (state == 4 || state == 5)
                state = 6;
            break;
        case 3:
        case 11:
            if (state == 3) {
                state = 4;
                new TaskThread(3);
                break;
            }
            if (state == 6)
                state = 4;
            break;
        }
    }

    /**
     * Needs startup to have created messageQueue; returns the serial to pass to isProcessed.
     */
    public static final int enqueueMessage(int eventId, Object data)
    {
        messageCounter++;
        Object msg[] = new Object[3];
        msg[0] = new Integer(eventId);
        msg[1] = new Integer(messageCounter);
        msg[2] = data;
        messageQueue.addElement(msg);
        return messageCounter;
    }

    public static final boolean isProcessed(int msgId)
    {
        if (msgId <= lastProcessedId)
            return true;
        return false;
    }

    public static final void setPendingWidget(Widget w)
    {
        pendingWidget = w;
    }

    public static final Widget getCurrentWidget()
    {
        return currentWidget;
    }

    public static final void shutdown()
    {
        state = 7;
        new TaskThread(4);
    }

    // Thread roles by index: 0 render loop, 1 message loop, 2 startup, 3 resume, 4 shutdown
    public final void run()
    {
        int sleepMs = 0;
        try {
            // A thread whose slot was already set to 3 by shutdown exits without ever marking
            // itself running.
            synchronized (threadStates) {
                if (threadStates[index] == 3)
                    return;
                threadStates[index] = 2;
            }
            if (index == 2) {
                messageQueue = new Vector(5);
                screen = new GameCanvas();
                Display.getDisplay(midlet).setCurrent(screen);
                Widget.screenWidth = screen.getWidth();
                Widget.screenHeight = screen.getHeight();
                GameController.initialize();
                // Marks every slot stopped before the loop threads start, so each loop then marks
                // itself running.
                for (int i = 0; i < 5; i++)
                    threadStates[i] = 1;

                new TaskThread(0);
                new TaskThread(1);
                engine = GameController.createBackground();
                state = 2;
                engine.onLifecycle(1);
            } else if (index == 3) {
                Thread.sleep(700L);
                // If a pause cancelled this resume during the 700 ms wait, the state returns to
                // paused without calling onLifecycle(3).
                if (state == 4) {
                    state = 5;
                    try {
                        engine.onLifecycle(3);
                    }
                    catch (Throwable _ex) { }
                    // a pause that came in during the callback takes effect now
                    if (state == 6) {
                        engine.onLifecycle(2);
                        state = 3;
                    } else
                        state = 2;
                } else {
                    state = 3;
                }
            } else if (index == 4) {
                try {
                    int n;
                    synchronized (threadStates) {
                        // Asks every running loop to stop before notifying the engine.
                        for (n = 0; n < 5; n++)
                            if (threadStates[n] == 2)
                                threadStates[n] = 3;
                    }
                    try {
                        engine.onLifecycle(4);
                    }
                    catch (Throwable _ex) { }
                    boolean alive;
                    long startTime;
                    // wait up to 1.5 s for the other threads to stop
                    for (alive = true, threadStates[4] = 1, startTime = System.currentTimeMillis(); alive && System.currentTimeMillis() - startTime < 1500L;) {
                        alive = false;
                        for (n = 0; n < 5; n++)
                            alive = alive || threadStates[n] != 1;

                        try {
                            Thread.sleep(100L);
                        }
                        catch (InterruptedException _ex) { }
                    }

                }
                catch (Throwable _ex) { }
                midlet.notifyDestroyed();
            } else if (index == 0) {
                long time = System.currentTimeMillis();
                while (threadStates[index] == 2) {
                    // Both loops idle in 100 ms sleeps while paused.
                    while (state == 3)
                        try {
                            Thread.sleep(100L);
                        }
                        catch (InterruptedException _ex) { }
                    if (currentWidget != null) {
                        screen.refresh();
                        long elapsed;
                        // Caps the step at 500 ms so a long stall does not jump the widget ahead:
                        // a 2000 ms gap still calls update(500).
                        if ((elapsed = System.currentTimeMillis() - time) > 500L)
                            elapsed = 500L;
                        time = System.currentTimeMillis();
                        currentWidget.update((int)elapsed);
                    } else {
                        time = System.currentTimeMillis();
                    }
                    // Widgets are swapped only here on the render thread. The new widget's two
                    // lines and anchor are copied to the canvas, and reset is called so it
                    // repaints fully.
                    if (currentWidget != pendingWidget) {
                        currentWidget = pendingWidget;
                        for (int i = 0; i < 2; i++)
                            screen.setLine(currentWidget != null ? currentWidget.lines[i] : null, i);

                        if (currentWidget != null) {
                            screen.anchor = currentWidget.anchor;
                            currentWidget.reset();
                        }
                    }
                    Thread.yield();
                }
            } else
            if (index == 1)
                while (threadStates[index] == 2) {
                    while (state == 3)
                        try {
                            Thread.sleep(100L);
                        }
                        catch (InterruptedException _ex) { }
                    if (!messageQueue.isEmpty()) {
                        Object msg[] = (Object[])messageQueue.firstElement();
                        messageQueue.removeElementAt(0);
                        try {
                            // Handler exceptions are swallowed so the loop keeps running; the
                            // serial is still recorded as processed.
                            GameController.dispatch(((Integer)msg[0]).intValue(), msg[2]);
                        }
                        catch (Throwable _ex) { }
                        lastProcessedId = ((Integer)msg[1]).intValue();
                    }
                    Thread.yield();
                }
        }
        catch (Throwable uncaught) {
            // restart a crashed loop thread
            if (threadStates[index] == 2 && (index == 0 || index == 1)) {
                try {
                    Thread.sleep(200L);
                }
                catch (InterruptedException _ex) { }
                new TaskThread(index);
                return;
            }
        }
        // Marks the slot stopped, which the shutdown thread waits for.
        synchronized (threadStates) {
            threadStates[index] = 1;
        }
    }

    public static final byte[] readRecord(String name)
        throws Exception
    {
        RecordStore rs = null;
        try {
            // Only record 1 is used; a missing or empty store raises an exception, and the store
            // is closed in every case.
            if ((rs = RecordStore.openRecordStore(name, false)) == null ||
                    rs.getNumRecords() < 1)
                throw new NullPointerException();
            return rs.getRecord(1);
        }
        catch (Exception e) {
            throw e;
        } finally {
            try {
                if (rs != null)
                    rs.closeRecordStore();
            }
            catch (Exception _ex) { }
        }
    }

    public static final void writeRecord(byte data[], String name)
        throws Exception
    {
        RecordStore rs = null;
        try {
            rs = RecordStore.openRecordStore(name, true);
            // A new store gets an empty placeholder so that record 1 exists before it is
            // overwritten.
            if (rs.getNumRecords() < 1)
                rs.addRecord(null, 0, 0);
            rs.setRecord(1, data, 0, data.length);
        }
        catch (Exception e) {
            throw e;
        } finally {
            try {
                if (rs != null)
                    rs.closeRecordStore();
            }
            catch (Exception _ex) { }
        }
    }

    public static final void deleteRecord(String name)
    {
        try {
            // Failures, including a store that does not exist, are ignored.
            RecordStore.deleteRecordStore(name);
        }
        catch (Exception _ex) { }
    }
}

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.microemu.app.Headless;

/**
 * Test helper: starts the game once per test JVM on MicroEmulator's headless phone, as the phone
 * starts it, presses its keys and waits for what follows.
 */
final class Phone {
    interface Action {
        void run() throws Exception;
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    private Phone() {}

    /**
     * Starts the MIDlet, waits for the splash, skips it with a key and waits for the main menu.
     */
    static synchronized void start() throws Exception {
        // Starts once per JVM; test classes in one JVM share the running MIDlet.
        if (TaskThread.midlet != null)
            return;
        // An in-memory record store and a 240x320 screen, the size paint() and Battle's field
        // assume.
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "--resizableDevice", "240", "320", "RMIDlet"});
        skipSplash();
    }

    static void skipSplash() throws Exception {
        waitFor(() -> TaskThread.currentWidget instanceof TransitionScreen);
        press(Canvas.FIRE);
        waitFor(() -> TaskThread.currentWidget instanceof Layout);
    }

    /** Presses a game action key (Canvas.UP, DOWN, LEFT, RIGHT, FIRE). */
    static void press(int gameAction) throws Exception {
        key(TaskThread.screen.getKeyCode(gameAction));
    }

    /** Presses a raw key code, -6 and -7 being the left and right soft keys, and settles. */
    static void key(int keyCode) throws Exception {
        TaskThread.screen.keyPressed(keyCode);
        settle();
    }

    /** Waits until the message loop has handled every message sent so far; 0 does nothing. */
    static void settle() throws Exception {
        // Messages are handled in order, so once this marker is processed every earlier one has
        // been.
        int marker = TaskThread.enqueueMessage(0, null);
        waitFor(() -> TaskThread.isProcessed(marker));
    }

    /** Waits for a widget of the given class other than the one given to become current. */
    static Widget waitForNew(Class type, Widget old) throws Exception {
        // Excluding the old widget keeps a still-current widget of the same class from ending the
        // wait.
        waitFor(() -> type.isInstance(TaskThread.currentWidget) && TaskThread.currentWidget != old);
        return TaskThread.currentWidget;
    }

    /** Waits until the condition holds; a condition that throws does not hold yet. */
    static void waitFor(Condition condition) throws Exception {
        // Eight seconds before a wait fails.
        long end = System.currentTimeMillis() + 8000;
        while (true) {
            try {
                if (condition.holds())
                    return;
            } catch (Exception notYet) {
            }
            if (System.currentTimeMillis() > end)
                throw new AssertionError("timed out waiting");
            Thread.sleep(20);
        }
    }

    /** What the action prints to standard output, where the AudioClip stand-in reports. */
    static String output(Action action) throws Exception {
        PrintStream out = System.out;
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Autoflush, so each println reaches the buffer.
        System.setOut(new PrintStream(bytes, true));
        try {
            action.run();
        } finally {
            // Restored even when the action throws.
            System.setOut(out);
        }
        return bytes.toString();
    }

    /** The widget's pixels as a 240x320 frame, in 0xRRGGBB. */
    static int[] paint(Widget widget) {
        Image image = Image.createImage(240, 320);
        widget.paint(image.getGraphics());
        int[] pixels = new int[240 * 320];
        image.getRGB(pixels, 0, 240, 0, 0, 240, 320);
        for (int i = 0; i < pixels.length; i++)
            pixels[i] &= 0xffffff;
        return pixels;
    }
}

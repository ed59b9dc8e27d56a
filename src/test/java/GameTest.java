/*
 * Plays the game through Phone's key presses on the single running MIDlet, and reads results from
 * TaskThread's current widget, the settings record and the printed sound lines. The After method
 * checks that the main menu is current and moves its highlight back to item 0, and choose and
 * openOptions rely on that menu being up. Screens are rebuilt as new widgets, so each wait
 * compares against the previous instance.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.PrintStream;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.Canvas;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The game's jobs, played with the keys of the running MIDlet. Each test starts on the main menu
 * with its first item selected and leaves it so.
 */
public class GameTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    @After
    public void backOnTheMainMenu() throws Exception {
        // The cast and the Exit label fail the test if an earlier test left another screen up.
        Layout menu = (Layout) TaskThread.currentWidget;
        assertEquals("Exit", menu.lines[1]);
        while (menu.selected > 0)
            Phone.press(Canvas.UP);
    }

    private static Layout mainMenu() {
        return (Layout) TaskThread.currentWidget;
    }

    /** The line the AudioClip stand-in prints when the menu music, sound 21, starts. */
    private static String music() {
        // Only the prefix is built, so the line matches whatever loop count follows it.
        return "AudioClip play: " + ((byte[]) SpriteBank.getCachedObject(21)).length + " bytes";
    }

    /** Moves the main menu's highlight to the item and selects it with fire. */
    private static void choose(int item) throws Exception {
        Layout menu = mainMenu();
        // after a failed test the main menu may not be up: fail rather than press keys for ever
        assertEquals(SpriteBank.getString(4), menu.lines[1]); // string 4 is "Exit"
        // Steps one item at a time towards the target; press waits for the message loop, so
        // selected is up to date before each check.
        while (menu.selected != item)
            Phone.press(menu.selected < item ? Canvas.DOWN : Canvas.UP);
        Phone.press(Canvas.FIRE);
    }

    private static Layout openOptions() throws Exception {
        Layout menu = mainMenu();
        choose(1);
        // The options menu is a new Layout, so the wait is for one other than the main menu.
        return (Layout) Phone.waitForNew(Layout.class, menu);
    }

    @Test
    public void startsOnTheMainMenuOverItsBackground() {
        Layout menu = mainMenu();
        // Left label Select with item 0 highlighted; the pixel index below is row 250 times the
        // 240-pixel width plus column 120.
        assertEquals(0, menu.selected);
        assertEquals("Select", menu.lines[0]);
        // the background sprite of slot 0 shows below the items
        assertEquals(0x3c6e9c, Phone.paint(menu)[250 * 240 + 120]);
    }

    @Test
    public void arrowsMoveTheHighlightAndSoftKeysOpenAndCloseOptions() throws Exception {
        Layout menu = mainMenu();
        Phone.press(Canvas.DOWN);
        Phone.press(Canvas.DOWN);
        Phone.press(Canvas.UP);
        assertEquals(1, menu.selected);
        // The left soft key opens the options, whose right label is Back.
        Phone.key(-6);
        Layout options = (Layout) Phone.waitForNew(Layout.class, menu);
        assertEquals("Back", options.lines[1]);
        Phone.key(-7);
        // Back builds a new main menu that keeps item 1 highlighted; the After method moves it up
        // again.
        assertEquals(1, ((Layout) Phone.waitForNew(Layout.class, options)).selected);
    }

    @Test
    public void soundItemTogglesAndSavesTheSound() throws Exception {
        Layout options = openOptions();
        int[] keys = {Canvas.FIRE, Canvas.RIGHT, Canvas.LEFT, Canvas.LEFT};
        // Sound starts on and each key toggles it: off, on, off, on. Odd steps are on, and the
        // test ends with sound on for later tests.
        for (int i = 0; i < keys.length; i++) {
            int key = keys[i];
            String printed = Phone.output(() -> Phone.press(key));
            boolean on = i % 2 == 1;
            assertEquals(on, SoundPlayer.isEnabled());
            // switched on, the menu music plays again
            assertEquals(on, printed.contains(music()));
            // The sound item shows frame 0 when on and 1 when off; byte 0 of the settings record
            // holds the saved state.
            assertEquals(on ? 0 : 1, options.getFrame(0));
            assertEquals(on ? 1 : 0, TaskThread.readRecord("settings")[0]);
        }
        Phone.key(-7);
        Phone.waitForNew(Layout.class, options);
    }

    @Test
    public void languageItemSwitchesLabelsAndARestartKeepsIt() throws Exception {
        Layout options = openOptions();
        // Down reaches item 1, the language; fire steps to the next language and rebuilds the
        // options in it.
        Phone.press(Canvas.DOWN);
        Phone.press(Canvas.FIRE);
        options = (Layout) Phone.waitForNew(Layout.class, options);
        assertEquals("Zurück", options.lines[1]);
        assertEquals(1, TaskThread.readRecord("settings")[1]);

        // a new start reads the language from the settings record
        GameScreen.language = 0;
        SpriteBank.setLanguageIndex(0);
        SpriteBank.loadObject(0);
        TaskThread.engine.onLifecycle(1);
        assertEquals("Hauptmenü", SpriteBank.getString(0));
        // Phase 1 puts up the splash again, so it is skipped to get the main menu back.
        Phone.skipSplash();

        // five more languages lead back to English
        options = openOptions();
        // Starting from language 1, five steps return to index 0, and the record follows.
        for (int i = 0; i < 5; i++) {
            Phone.press(Canvas.FIRE);
            options = (Layout) Phone.waitForNew(Layout.class, options);
        }
        assertEquals("Back", options.lines[1]);
        assertEquals(0, TaskThread.readRecord("settings")[1]);
        Phone.key(-7);
        Phone.waitForNew(Layout.class, options);
    }

    @Test
    public void helpScrollsAndClosesToTheMenu() throws Exception {
        choose(2);
        // null accepts any ScrollMenu, since the main menu is a Layout.
        ScrollMenu help = (ScrollMenu) Phone.waitForNew(ScrollMenu.class, null);
        assertEquals("How to play", help.lines[0]);
        int[] top = Phone.paint(help);
        Phone.press(Canvas.DOWN);
        // Down scrolls the text and changes the frame; up restores it pixel for pixel.
        assertFalse(java.util.Arrays.equals(top, Phone.paint(help)));
        Phone.press(Canvas.UP);
        assertArrayEquals(top, Phone.paint(help));
        Phone.press(Canvas.FIRE);
        // Closing help returns to a main menu with the help item, 2, still highlighted.
        assertEquals(2, ((Layout) Phone.waitForNew(Layout.class, null)).selected);
    }

    @Test
    public void battleFightsARoundAndShowsTheResult() throws Exception {
        choose(0);
        Phone.waitForNew(ScrollMenu.class, null);
        // The first item opens the pre-round ScrollMenu and raises the flag.
        assertTrue(Battle.isMenuShown);
        // Fire starts the round: the flag drops, the engine becomes the current widget, and sound
        // 22 plays with loops 1.
        String printed = Phone.output(() -> {
            Phone.press(Canvas.FIRE);
            Phone.waitFor(() -> TaskThread.currentWidget == TaskThread.engine);
        });
        assertFalse(Battle.isMenuShown);
        assertTrue(printed.contains("AudioClip play: " + ((byte[]) SpriteBank.getCachedObject(22)).length + " bytes, loops 1"));
        ScrollMenu[] result = new ScrollMenu[1];
        // Once the burst is gone the engine sends event 9 and the result screen comes up; the
        // settle lets the menu music's play line be captured as well.
        printed = Phone.output(() -> {
            result[0] = (ScrollMenu) Phone.waitForNew(ScrollMenu.class, null);
            Phone.settle();
        });
        assertTrue(result[0].lines[0].equals("Victory") || result[0].lines[0].equals("Defeat"));
        assertTrue(printed.contains(music()));
        Phone.press(Canvas.FIRE);
        Phone.waitForNew(Layout.class, null);
    }

    @Test
    public void rightSoftKeyRetreatsFromABattle() throws Exception {
        choose(0);
        Phone.waitForNew(ScrollMenu.class, null);
        // The right soft key on the pre-round menu retreats to the main menu and clears the flag.
        Phone.key(-7);
        Phone.waitForNew(Layout.class, null);
        assertFalse(Battle.isMenuShown);
    }

    @Test
    public void pauseHoldsTheLoopsAndResumeRestartsTheMusic() throws Exception {
        RMIDlet midlet = (RMIDlet) TaskThread.midlet;
        // pauseApp holds the loops, so a message sent now stays unhandled.
        midlet.pauseApp();
        int id = TaskThread.enqueueMessage(0, null);
        Thread.sleep(300);
        assertFalse(TaskThread.isProcessed(id));
        // the loops go on at once, the engine resumes 700 ms later
        String printed = Phone.output(() -> {
            midlet.startApp();
            Phone.waitFor(() -> TaskThread.isProcessed(id));
            // 1500 ms covers the 700 ms before the engine resumes and starts the menu music.
            Thread.sleep(1500);
        });
        assertTrue(printed.contains(music()));
        assertTrue(Phone.output(midlet::pauseApp).contains("AudioClip stop"));

        // a pause that comes while the engine resumes holds the loops once that resume is done
        CountDownLatch resuming = new CountDownLatch(1), paused = new CountDownLatch(1), stopped = new CountDownLatch(1);
        PrintStream out = System.out;
        System.setOut(new PrintStream(out) {
            public void println(String line) {
                if (line.startsWith("AudioClip stop"))
                    stopped.countDown();
                if (line.startsWith("AudioClip play")) {
                    resuming.countDown();
                    try {
                        paused.await();
                    } catch (InterruptedException e) {
                    }
                }
                super.println(line);
            }
        });
        try {
            midlet.startApp();
            assertTrue(resuming.await(8, TimeUnit.SECONDS));
            midlet.pauseApp();
            paused.countDown();
            // the resume thread stops the music it has just started
            assertTrue(stopped.await(8, TimeUnit.SECONDS));
        } finally {
            // Counting down a second time does no harm, and it keeps a failed wait from leaving
            // the resume thread blocked.
            paused.countDown();
            System.setOut(out);
        }
        Thread.sleep(100);
        int held = TaskThread.enqueueMessage(0, null);
        Thread.sleep(500);
        assertFalse(TaskThread.isProcessed(held));
        // Starting again leaves the loops running for the tests that follow.
        midlet.startApp();
        Phone.waitFor(() -> TaskThread.isProcessed(held));
    }
}

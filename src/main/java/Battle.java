import java.util.Random;

/**
 * The battle's shared state: the pre-round menu flag, where the 240x320 field sits on the screen,
 * and the game's random numbers.
 */
public final class Battle {
    /** True while a battle's pre-round ScrollMenu is up. */
    public static boolean isMenuShown = false;
    /**
     * Subtraction binds before the shift, so this is half the spare width: a 320 px wide screen
     * gives 40.
     */
    public static int offsetX = Widget.screenWidth - 240 >> 1;
    /**
     * A screen shorter than 320 px gives a negative offset, which the arithmetic shift keeps.
     */
    public static int offsetY = Widget.screenHeight - 320 >> 1;
    private static Random random = new Random();

    // utility class: prevent instantiation
    private Battle() {}

    /**
     * Returns a random int of either sign.
     */
    public static final int nextRandom() {
        return random.nextInt();
    }

    public static final void closeMenu() {
        isMenuShown = false;
    }

    /**
     * Fighting sends event 8, the round; retreating sends event 2, back to the main menu.
     */
    public static final void startRound(boolean fight) {
        GameController.sendEvent(fight ? 8 : 2, null);
    }
}

public final class GameController {
    /** The sum of the opponents' levels in the current battle. */
    private static int strength;

    // utility class: prevent instantiation
    private GameController() {}

    /**
     * Order matters: Layout's saved arrays must exist before any menu is loaded or selected.
     */
    public static final void initialize() {
        SpriteBank.init();
        Layout.allocateSaved();
    }

    public static final GameScreen createBackground() {
        return new GameScreen();
    }

    /**
     * Forwards to TaskThread's message queue.
     */
    public static final void sendEvent(int opcode, Object payload) {
        TaskThread.enqueueMessage(opcode, payload);
    }

    /**
     * Handles one queued message on the message thread. Id 1 never arrives here: Layout opens
     * menus itself.
     */
    public static final void dispatch(int id, Object data) {
        switch (id) {
        case 2:
            // The splash resends its callback every frame until it is cleared.
            if (data instanceof TransitionScreen)
                ((TransitionScreen) data).callbackId = -1;
            TaskThread.setPendingWidget(Layout.loadFromResource(0));
            break;
        case 3:
            byte[] levels = new byte[4];
            strength = 0;
            for (int i = 0; i < levels.length; i++)
                strength += levels[i] = (byte) Math.abs(Battle.nextRandom() % 4);
            Battle.isMenuShown = true;
            ScrollMenu menu = createBox(12, SpriteBank.formatString(13, new String[] {String.valueOf(strength)}),
                    SpriteBank.getSpriteValue(860, 3) + SpriteBank.getSpriteValue(851, 3), null);
            menu.setMarkers(levels, (byte) 0);
            TaskThread.setPendingWidget(menu);
            break;
        case 4:
            TaskThread.setPendingWidget(createBox(10, SpriteBank.getString(11), 0, Layout.loadFromResource(0)));
            break;
        case 5:
            // Frame 0 of the sound item is "Sound: On".
            Layout options = (Layout) data;
            SoundPlayer.setEnabled(options.getFrame(options.selected) == 0);
            // Switched on, the menu music starts again; switched off, playSound does nothing.
            SoundPlayer.playSound(21, -1);
            saveSettings();
            break;
        case 6:
            GameScreen.language = (GameScreen.language + 1) % 6;
            SpriteBank.setLanguageIndex(GameScreen.language);
            SpriteBank.loadObject(0);
            saveSettings();
            TaskThread.setPendingWidget(Layout.loadFromResource(1));
            break;
        case 7:
            TaskThread.shutdown();
            break;
        case 8:
            TaskThread.setPendingWidget(TaskThread.engine);
            SoundPlayer.playSound(22, 1);
            break;
        case 9:
            boolean won = Math.abs(Battle.nextRandom()) % 12 >= strength;
            TaskThread.setPendingWidget(createBox(won ? 14 : 15,
                    SpriteBank.formatString(16, new String[] {String.valueOf(strength)}), 0, Layout.loadFromResource(0)));
            SoundPlayer.playSound(21, -1);
            break;
        }
    }

    /**
     * A box of one centred text block, at most 120 px high so that a longer text scrolls.
     */
    private static ScrollMenu createBox(int titleId, String text, int extraHeight, Widget next) {
        TextBlock block = new TextBlock(text, 200, 2);
        return new ScrollMenu(new TextBlock[] {block}, Math.min(block.height + extraHeight, 120), next,
                SpriteBank.getString(titleId));
    }

    private static void saveSettings() {
        try {
            TaskThread.writeRecord(new byte[] {(byte) (SoundPlayer.isEnabled() ? 1 : 0), (byte) GameScreen.language},
                    "settings");
        } catch (Exception _ex) { }
    }
}

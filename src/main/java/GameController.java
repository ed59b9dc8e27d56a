public final class GameController {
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
     * Forwards to the engine's message queue.
     */
    public static final void sendEvent(int opcode, Object payload) {
        TaskThread.engine.enqueueMessage(opcode, payload);
    }
}

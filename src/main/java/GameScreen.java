import javax.microedition.lcdui.Graphics;

/**
 * The engine that TaskThread starts and pauses; it is also the menus' background and, as a widget,
 * the battle field. Lifecycle phases follow TaskThread: 1 start, 2 pause, 3 resume, 4 shutdown.
 */
public final class GameScreen extends Widget
{
    /** The language index, saved in byte 1 of the settings record. */
    static int language = 0;
    /** The burst of particles flying at the opponent during a round. */
    private Animator particles = new Animator(64, 0, 8, 0, 0, 4, false);
    /**
     * Starts true so that updates before the first reset send no event 9.
     */
    private boolean roundOver = true;

    public final void onLifecycle(int phase)
    {
        switch (phase) {
        case 1:
            TaskThread.setPendingWidget(ProgressBar.createWithIconAndColor(-1, 72734));
            // The settings record holds sound on (byte 0) and the language (byte 1); a missing
            // record means sound on and language 0.
            byte[] settings = {1, 0};
            try {
                settings = TaskThread.readRecord("settings");
            }
            catch (Exception _ex) { }
            // A read that throws keeps the defaults above.
            language = settings[1];
            SoundPlayer.setEnabled(settings[0] != 0);
            SpriteBank.setLanguageIndex(language);
            // Frame table 1 is the start-up load: strings, sheets 1 to 3 and objects 21 and 22.
            Object[] loaded = SpriteBank.loadImages(1);
            // The slots run strings, sheets 1 to 3, object 21, object 22, so 4 and 5 are the two
            // sounds.
            SoundPlayer.addSound((byte[])loaded[4], 21);
            SoundPlayer.addSound((byte[])loaded[5], 22);
            Layout.leftIcon = 0; // up arrow
            Layout.rightIcon = 1; // down arrow
            Layout.setBackground(this);
            // The splash sends event 2 after 3000 ms, or at once on a key press.
            TransitionScreen splash = TransitionScreen.create(1984073);
            splash.callbackId = 2;
            splash.notifyOnTick = true;
            splash.setThreshold(3000);
            TaskThread.setPendingWidget(splash);
            SoundPlayer.playSound(21, -1);
            break;
        case 2:
        // Pause and shutdown stop the music; resume starts sound 21 again.
        case 4:
            SoundPlayer.stopSound();
            break;
        case 3:
            SoundPlayer.playSound(21, -1);
            break;
        }
    }

    /**
     * Draws the background of a menu slot, frame slot of frame table 2, centred.
     */
    public final void paintFrame(Graphics g, int slot)
    {
        // Centred on the screen, not on the battle field's offset.
        SpriteBank.drawSprite(screenWidth >> 1, screenHeight >> 1, slot, 2, g);
    }

    /**
     * Slot 1, the options: item 0 shows the sound state and item 1 the language's name.
     */
    public final void fillMenuItems(Layout menu, int slot)
    {
        if (slot != 1)
            return;
        // Frame 0 shows sound on, frame 1 off.
        menu.setFrame(0, SoundPlayer.isEnabled() ? 0 : 1);
        menu.setItemLabel(1, SpriteBank.formatString(9, new String[] {SpriteBank.loadNames()[language]}));
    }

    /**
     * Starts a round with a burst at the opponent.
     */
    public final void reset()
    {
        roundOver = false;
        particles.spawn(48, 180, 100, 80, 40, 180, 358, 1500, 500);
    }

    /**
     * Moves the particles; once none is left the round is over and event 9 is sent, once.
     */
    public final void update(int dt)
    {
        particles.update(dt);
        // count holds the last live index, so -1 means none is left; roundOver keeps event 9 from
        // being sent again each frame.
        if (particles.count < 0 && !roundOver) {
            roundOver = true;
            TaskThread.enqueueMessage(9, this);
        }
    }

    public final void paint(Graphics g)
    {
        int x = Battle.offsetX;
        int y = Battle.offsetY;
        g.setClip(0, 0, screenWidth, screenHeight);
        g.setColor(72734);
        // Only the field is filled; the screen around it keeps what was there.
        g.fillRect(x, y, 240, 320);
        SpriteBank.drawSpriteClipped(x + 60, y + 240, 2, g); // player
        SpriteBank.drawSpriteClipped(x + 180, y + 100, 3, g); // opponent
        g.setColor(16743680);
        // <= because count is an index, not a size.
        for (int i = 0; i <= particles.count; i++)
            g.fillRect(x + (particles.xPos[i] >> 14), y + (particles.yPos[i] >> 14), 2, 2);
    }
}

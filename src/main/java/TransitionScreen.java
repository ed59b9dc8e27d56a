import javax.microedition.lcdui.Graphics;

/**
 * Slides a sprite back and forth over a filled background until it settles in
 * the middle of the screen.
 */
public final class TransitionScreen extends Widget {

	/** The stops on direction changes. */
	private static final int[] stops = {
			Widget.screenWidth / 3 + 10,
			(Widget.screenWidth / 3 << 1) - 10,
			(Widget.screenWidth >> 1) - 10,
			Widget.screenWidth >> 1
	};

	/** The current stop in the stops. */
	private static byte stage = 0;

	/** The position of the sprite. */
	private static int slideX = Widget.screenWidth + (Widget.screenWidth >> 1);

	/**
	 * The slide state is static, so a newly created screen continues the slide instead of
	 * restarting it.
	 */
	private static int slideY = Widget.screenHeight >> 1;

	/** If the sprite is moving to the left or to the right. */
	private static byte direction = 0; // 0 = left, 1 = right

	/** Screen width used for the slide speed. */
	private static final int slideWidth = Widget.screenWidth;

	/** Time in ms the viewer has been here. */
	private int ticks = 0;

	/** What to execute when a threshold have been passed. */
	public int callbackId = -1;
	public boolean notifyOnTick = false;

	private int threshold = -1;

	// background color
	private static int fillColor;

	/** Disallow construction of instances. */
	private TransitionScreen() {
	}

	/**
	 * Constructs the transition screen with a color to fill the background
	 * with.
	 * 
	 * @param color
	 *            Color to fill with.
	 * 
	 * @return The transition viewer.
	 */
	public final static TransitionScreen create(int color) {
		TransitionScreen screen = new TransitionScreen();
		// The color is static, so it applies to every instance.
		fillColor = color;

		return screen;
	}

	/**
	 * Makes the transition screen send its callback (if callbackId is set)
	 * once more than the given time has passed. A value of -1 disables this.
	 * 
	 * @param ms
	 *            Milliseconds after which the callback is sent.
	 */
	public final void setThreshold(int ms) {
		this.ticks = 0;
		threshold = ms;
	}

	/** Resets the elapsed time. */
	public final void reset() {
		ticks = 0;
	}

	/**
	 * Sends the callback on a key press when requested.
	 */
	public final void onTick(int command) {
		if (this.callbackId != -1 && notifyOnTick)
			TaskThread.enqueueMessage(this.callbackId, this);
	}

	/**
	 * Update sliding. Sends the callback when the threshold is set and passed.
	 * 
	 * @param dt
	 *            Elapsed period of time.
	 */
	public final void update(int dt) {
		int increaseAmount;

		// update ticks
		this.ticks += dt;

		// relay threshold passed when needed
		if (this.callbackId != -1 && threshold != -1 && this.ticks > threshold) {
			TaskThread.enqueueMessage(this.callbackId, this);
		}

		// move one screen width per 120 ms, at least one pixel
		if ((increaseAmount = dt * slideWidth / 120) < 1)
			increaseAmount = 1;

		if (stage > stops.length - 1) {
			// do nothing
		}

		else
		// shift the sprite
		{
			if (direction == 0)
				slideX -= increaseAmount; // left
			else
				slideX += increaseAmount; // right

			// check for direction change
			if (direction == 0) {
				if (slideX <= stops[stage]) // change from left to right?
				{
					direction = 1;
					stage++;
				}
			} else if (slideX >= stops[stage]) // change from right to left?
			{
				direction = 0;
				stage++;
			}

			// settle in the middle once all stops are passed
			if (stage == stops.length) {
				slideX = Widget.screenWidth >> 1;
			}
		}

		try {
			// Every update sleeps 20 ms, which holds back the calling thread.
			Thread.sleep(20);
		} catch (InterruptedException e) {
		}
	}

	/**
	 * Paints the background and the sliding sprite.
	 * 
	 * @param g
	 *            The graphics object to draw colors and graphics on.
	 */
	public final void paint(Graphics g) {
		g.setColor(fillColor);
		g.fillRect(0, 0, Widget.screenWidth, Widget.screenHeight);

		if (stage == stops.length)
			SpriteBank.drawSpriteClipped(slideX, slideY, 227, g);

		else
			SpriteBank.drawSpriteClipped(slideX, slideY, 226, g);
	}
}

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A scrollable menu made of text blocks.
 */
public final class ScrollMenu extends Widget {

	/** The icons to use with the scroll-bar. */
	private final int leftIcon = Layout.leftIcon, // -1 if no left should be
													// drawn
			rightIcon = Layout.rightIcon; // same as above

	/** The set of text blocks currently being used. */
	private TextBlock[] items;

	/**
	 * Screen to which actions are relayed when certain keys are pressed; if
	 * null, no action is taken.
	 */
	private Widget nextScreen = null;

	/** Flag indicating if the parent of this screen has been painted or not. */
	private boolean parentPainted = false;

	// public variables
	public int viewHeight, viewWidth;

	/**
	 * listTop and listHeight describe the scrolled area inside the view, below the top arrow when
	 * there is one.
	 */
	private int listTop, listHeight;

	/** The current scrollvalue (y-offset). */
	private int scrollOffset = 0;

	/** The highest possible scroll. */
	private int maxScroll;

	/** The total height of the TextBlocks allocated on the screen. */
	public int contentHeight = 0;

	/** If the current state of the list adds a title, or not. */
	private boolean hasTitle = false;

	/** If the list should draw the border, or not. */
	public boolean showBorder = true;

	/**
	 * If the keys should be forwarded to the next screen or not.
	 */
	public boolean forwardKeys = false;

	/** If the parent screen should be painted, or not. */
	public boolean paintParent = false;

	/**
	 * There is one level per marker column. Levels of 0 or less are not drawn; levels 1 to 3 pick
	 * one of three icon variants.
	 */
	private byte[] markers;

	/** The marker row drawn above the first item, -1 for none. */
	private byte markerKind = -1;

	/** Offsets and sprites of each marker icon, as x, y, sprite triples. */
	private static short[][] iconPositions = {
			{ -7, 0, 851 }, { -7, 0, 851, -4, 1, 859 },
			{ -7, 0, 851, -4, 3, 859, -4, 1, 859 },

			{ -7, 0, 853 }, { -7, 0, 853, -4, 1, 859 },
			{ -7, 0, 853, -4, 3, 859, -4, 1, 859 },

			{ -7, 0, 854 }, { -7, 0, 854, -4, 1, 859 },
			{ -7, 0, 854, -4, 3, 859, -4, 1, 859 },

			{ -7, 0, 855 }, { -7, 0, 855, -5, 1, 859 },
			{ -7, 0, 855, -5, 3, 859, -5, 1, 859 },

			{ -6, 0, 852 } };

	/**
	 * Creates a menu.
	 * 
	 * @param menuItems
	 *            The set of text blocks to display.
	 * @param height
	 *            The max height of the menu.
	 * @param next
	 *            The next screen (screen after this).
	 * @param title
	 *            The title of the menu. Set to <code>null</code> if no label.
	 */
	public ScrollMenu(TextBlock[] menuItems, int height, Widget next,
			String title) {

		// assign values
		this.nextScreen = next;
		this.items = menuItems;

		this.viewHeight = this.listHeight = height;

		// layout the menu with the current set of textblocks
		layoutItems();

		// if a title exists
		if (title != null) {
			setLine(title, 0);
			this.hasTitle = true;
		}
	}

	/**
	 * Layout the items in the list.
	 */
	public final void layoutItems() {

		int i;
		int maxWidth = 0;
		int sumHeight;

		// get max width
		for (i = 0; i < this.items.length; i++)
			if (maxWidth < this.items[i].width)
				maxWidth = this.items[i].width;

		sumHeight = 0;

		// get max sum height
		for (i = 0; i < this.items.length; i++)
			sumHeight += this.items[i].height + 2; // skip 2 for line spacing
													// per block

		sumHeight -= 2; // no spacing after the last block

		// make room for the marker rows
		if (markerKind >= 0)
			sumHeight += SpriteBank.getSpriteValue(851, 3)
					+ SpriteBank.getSpriteValue(860, 3);

		this.contentHeight = sumHeight;

		// leave room for a line of text above and below the menu
		int borderHeight = Font.getFont(Font.FACE_MONOSPACE,
				Font.STYLE_PLAIN, Font.SIZE_MEDIUM).getHeight() + 4;

		// fit menu vertically
		if (this.viewHeight + 4 > 320 - borderHeight * 2)
			this.viewHeight = 320 - borderHeight * 2 - 4;

		this.viewWidth = maxWidth;

		// calculate scroll limit
		this.listTop = 0;
		this.listHeight = this.viewHeight;

		int topH = this.leftIcon != -1 ? SpriteBank.getSpriteValue(
				this.leftIcon, 3) + 2 : 0;
		int bottomH = this.rightIcon != -1 ? SpriteBank.getSpriteValue(
				this.rightIcon, 3) + 2 : 0;

		// make room for arrows if required for scrolling
		if (sumHeight > this.listHeight) {
			this.listTop += topH;
			this.listHeight -= topH + bottomH;
			this.maxScroll = sumHeight - this.listHeight;
		}

		else
			this.maxScroll = 0;
	}

	/**
	 * Scroll the menu down by a fixed step.
	 */
	public final void scrollDown() {
		// Scrolling moves 20 pixels per step and is clamped at maxScroll.
		if (this.scrollOffset + 20 > this.maxScroll) {
			this.scrollOffset = this.maxScroll;
			return;
		}

		this.scrollOffset += 20;
	}

	/**
	 * Scroll the menu up by a fixed step.
	 */
	public final void scrollUp() {
		// Scrolling up is clamped at 0.
		if (this.scrollOffset - 20 < 0) {
			this.scrollOffset = 0;
			return;
		}

		this.scrollOffset -= 20;
	}

	/**
	 * Handle key activities: scrolls, closes the menu or forwards the key to
	 * the next screen.
	 */
	public final void onTick(int command) {

		// check the evaluated key
		switch (command) {
		case 1:
			scrollUp();

			break;

		case 2:
			scrollDown();

			break;

		case 5:
		case 7:
		case 15:

			if (Battle.isMenuShown)
				Battle.startRound(true);

			// forwarded keys don't close the menu
			if (this.forwardKeys
					|| command == 6 && !this.hasTitle)

				break;

			Battle.closeMenu();

			// if a next screen exists
			if (this.nextScreen != null) {
				scrollOffset = 0;
				TaskThread.setPendingWidget(this.nextScreen);
			}

			break;

		case 6:

			if (Battle.isMenuShown)
				Battle.startRound(false);

			Battle.closeMenu();

			if (this.nextScreen != null) {
				this.scrollOffset = 0;
				TaskThread.setPendingWidget(this.nextScreen);
			}

			break;

		}

		// Forwarding calls nextScreen directly, so forwardKeys requires a next screen.
		if (this.forwardKeys) {
			this.nextScreen.onTick(command);

			// force another menu update
			this.nextScreen.update(0);
			this.nextScreen.update(0);
		}
	}

	/**
	 * Marks the parent screen as needing a repaint.
	 */
	public final void reset() {
		if (this.nextScreen != null)
			this.parentPainted = false;
	}

	/**
	 * Draw a list using a clipped environment.
	 * 
	 * @param g
	 *            The graphics object to write on.
	 * @param x
	 *            X-position.
	 * @param y
	 *            Y-position.
	 */
	public final void drawList(Graphics g, int x, int y) {

		g.setClip(x, y, this.viewWidth, this.viewHeight);

		// check if scroll required
		if (this.maxScroll > 0) {
			// draw top arrow
			if (this.leftIcon != -1 && this.scrollOffset > 0)
				SpriteBank.drawSpriteClipped(x + (this.viewWidth >> 1)
						+ SpriteBank.getSpriteValue(this.leftIcon, 4)
						- (SpriteBank.getSpriteValue(this.leftIcon, 2) >> 1),
						y + SpriteBank.getSpriteValue(this.leftIcon, 5),
						this.leftIcon, g);

			// draw bottom arrow
			if (this.rightIcon != -1 && this.scrollOffset < this.maxScroll)
				SpriteBank.drawSpriteClipped(x + (this.viewWidth >> 1)
						+ SpriteBank.getSpriteValue(this.rightIcon, 4)
						- (SpriteBank.getSpriteValue(this.rightIcon, 2) >> 1),
						y + this.viewHeight
								- SpriteBank
										.getSpriteValue(this.rightIcon, 5)
								- SpriteBank.getSpriteValue(this.rightIcon,
										3), this.rightIcon, g);
		}

		// clip the scrollbox
		g.setClip(x, y + this.listTop, this.viewWidth, this.listHeight);

		int itemX;
		int bufferY = y + this.listTop;
		int markerCount;
		int col;

		// loop the number of list items
		for (int idx = 0; idx < this.items.length; idx++) {

			// check if markers should be drawn
			if (this.markers != null && this.markerKind >= 0 && idx == 0) {
				// draw marker above the first list entry, painted above bufferY
				SpriteBank.drawSpriteClipped(x + (this.viewWidth >> 1),
						bufferY - this.scrollOffset, 860 + this.markerKind, g);

				// The marker row above the first item pushes that item down by the marker's
				// height.
				bufferY += SpriteBank.getSpriteValue(860, 3);
			}

			if ((this.items[idx].alignFlags & 2) != 0)
				// center the item
				itemX = x + (this.viewWidth - this.items[idx].width >> 1);

			else
				itemX = x;

			// paint the item
			this.items[idx].paint(g, itemX, bufferY
					- this.scrollOffset);

			// update the buffer, skip a bit forward
			bufferY += this.items[idx].height + 2;

			// place markers below the first TextBlock
			if (this.markers != null && idx == 0) {

				// count the markers to draw
				for (markerCount = col = 0; col < this.markers.length; col++)
					if (this.markers[col] > 0)
						markerCount++;

				// With no active markers, the loop moves on to the next item.
				if (markerCount == 0)
					continue;

				// distance between marker icons
				int spacing = 3 + SpriteBank.getSpriteValue(853, 2);

				// center the row of markers
				int markerX = x
						+ (this.viewWidth - spacing * (markerCount - 1) + 1 >> 1);

				for (col = 0; col < this.markers.length; col++) {
					if (this.markers[col] < 1)
						continue;

					// draw item
					drawIcon(markerX, bufferY - this.scrollOffset, col * 3
							+ this.markers[col] - 1, g);

					// shift the x to the right
					markerX += spacing;
				}

				// the next item goes below the marker row
				bufferY += SpriteBank.getSpriteValue(851, 3);
			}
		}
	}

	/**
	 * Paints the generic menu.
	 * 
	 * @param g
	 *            The object to paint the menu on.
	 */
	public final void paint(Graphics g) {

		if (this.paintParent)
			this.nextScreen.paint(g);

		// The parent is painted only once until reset(), so the menu draws over it without
		// clearing each frame. paintParent repaints it every frame.
		if (this.nextScreen != null && !this.parentPainted) {
			this.nextScreen.paint(g);
			this.parentPainted = true;
		}

		int width = this.viewWidth + 4;
		int height = this.viewHeight + 8;

		// The box is centered in a 240x320 area shifted by the battle offsets, with a 2 pixel
		// margin around the list.
		int boxX = Battle.offsetX + (240 - this.viewWidth >> 1) - 2;

		int boxY = Battle.offsetY + (320 - this.viewHeight >> 1) - 2;

		g.setClip(boxX, boxY, width, height);

		if (this.showBorder) {
			// draw a black box
			g.setColor(0x000000);
			g.fillRect(boxX, boxY, width, height);

			// draw a gray border
			g.setColor(0x898988);
			g.drawRect(boxX, boxY, width - 1, height - 1);
		}

		// draw the list now
		g.setColor(0xffffff);

		drawList(g, boxX + 2, boxY + 2);
	}

	/**
	 * Sets the markers drawn around the first list item.
	 * 
	 * @param levels
	 *            The marker levels to draw, if <code>null</code>, no markers
	 *            will be drawn.
	 * @param selection
	 *            The marker row drawn above the first item.
	 */
	public final void setMarkers(byte[] levels, byte selection) {

		this.markers = levels;
		this.markerKind = selection;

		// Makes room for the marker row, then recomputes maxScroll from contentHeight.
		this.listHeight += SpriteBank.getSpriteValue(851, 3);

		// update the scroll
		if (this.contentHeight > this.listHeight)
			this.maxScroll = this.contentHeight - this.listHeight;
		else
			this.maxScroll = 0;
	}

	/**
	 * Draws a predefined marker icon.
	 * 
	 * @param id
	 *            Id of the icon to use.
	 */
	public static final void drawIcon(int sx, int sy, int id,
			Graphics g) {

		int i = 0;

		// Each triple is an x offset, a y offset and a sprite id.
		while (i < iconPositions[id].length) {
			SpriteBank.drawSpriteClipped(sx + iconPositions[id][i], sy
					+ iconPositions[id][i + 1], iconPositions[id][i + 2], g);

			i += 3;
		}
	}
}

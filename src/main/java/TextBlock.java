import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * A TextBlock is a set of lines wrapped to a given width, optionally with an
 * icon beside the first lines. Lines break at line breaks, spaces and dashes;
 * words too wide for a line are broken hard.
 */
public final class TextBlock {
	/**
	 * The kinds of breaks which the TextBlock recognizes, ordered in priority:
	 * line breaks, spaces and dashes.
	 */
	private static final char[] breakChars = { '\n', ' ', '-' };

	/** The wrapped lines. */
	public final String[] lines;

	/** The font used for writing this TextBlock. */
	private Font font;

	/** Position of the icon relative to the TextBlock. */
	public int iconX;
	public int iconY;

	/** The sprites of the icon; only the first one is drawn. */
	public int[] icon;

	/**
	 * If the icon should be drawn.
	 */
	public boolean showIcon = true;

	/** The alignment flags: 1 selects the bold font, 2 centers the text. */
	public final int alignFlags;

	/** X-offset of the lines drawn beside the icon. */
	private final int textOffsetX;

	/** Height of the icon; lines above it are drawn beside the icon. */
	private final int iconHeight;

	/** Y-coordinate to start drawing the text from. */
	private int firstLineY = 0;

	/** The width of the TextBlock in pixels. */
	public final int width;

	/** The height of the TextBlock in pixels. */
	public final int height;

	/**
	 * Creates a TextBlock without icon.
	 * 
	 * @param text
	 *            The text to display.
	 * @param width
	 *            The specified maximum width.
	 * @param alignFlags
	 *            The alignment flags.
	 */
	public TextBlock(String text, int width, int alignFlags) {
		this(text, width, alignFlags, null);
	}

	/**
	 * Creates a TextBlock with a single sprite as icon.
	 * 
	 * @param text
	 *            The text to display.
	 * @param width
	 *            The specified maximum width.
	 * @param alignFlags
	 *            The alignment flags.
	 * @param spriteIndex
	 *            Sprite to use.
	 */
	public TextBlock(String text, int width, int alignFlags, int spriteIndex) {
		this(text, width, alignFlags, new int[] { spriteIndex });
	}

	/**
	 * Creates a TextBlock with the given sprites as icon.
	 * 
	 * @param text
	 *            The text to display.
	 * @param width
	 *            The specified maximum width.
	 * @param alignFlags
	 *            The alignment flags.
	 * @param sprites
	 *            The icon sprites, or <code>null</code> for no icon.
	 */
	public TextBlock(String text, int width, int alignFlags, int[] sprites) {

		int iconWidth;
		// Counts the lines added so far, which decides whether the next line lies beside the icon.
		int linesAdded = 0;
		int index = 0;

		Vector parts = new Vector(2);

		// assign values
		this.icon = sprites;
		this.alignFlags = alignFlags;

		if ((this.alignFlags & 1) == 1)
			this.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_BOLD,
					Font.SIZE_MEDIUM);

		else
			this.font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN,
					Font.SIZE_SMALL);

		// check if icon is included
		if (sprites != null) {
			this.iconHeight = SpriteBank.getSpriteValue(sprites[0], 3);
			iconWidth = SpriteBank.getSpriteValue(sprites[0], 2);

		} else {
			this.iconHeight = 0;
			iconWidth = 0;
		}

		// no room beside the icon, start the text below it
		if (width <= iconWidth)
			this.firstLineY = this.iconHeight;

		// create string array
		while (index < text.length()) {
			int limit;

			// lines beside the icon have less width
			if (this.firstLineY + linesAdded * this.font.getHeight() < this.iconHeight)
				limit = width - iconWidth - 5;

			else
				limit = width;

			int end = index;
			int lineWidth = 0;

			// scanning for line breaks
			while (lineWidth < limit) {
				int b = 0;

				while (b < breakChars.length) {
					// test pos of upcoming break
					int breakPos = text.indexOf(breakChars[b], end);

					// a line break right here ends the line
					if (b == 0 && end == breakPos) {
						lineWidth = 1;
						b = breakChars.length;
						break;
					}

					// A space or dash at or right after the current position is searched again
					// from the next character, so that no line ends on an empty word.
					if (b != 0 && breakPos <= end + 1)
						breakPos = text.indexOf(breakChars[b], end + 1);

					// if no break is found..
					if (breakPos == -1)
						breakPos = text.length();

					else if (b != 1 && b != 0)
						breakPos++; // keep the dash on this line

					// If this kind of break gives nothing or does not fit, the next,
					// lower-priority kind is tried.
					if (end == breakPos
							|| lineWidth
									+ this.font.stringWidth(text.substring(
											end, breakPos)) > limit) {
						b++;
						continue;
					}

					lineWidth += this.font.stringWidth(text.substring(
							end, breakPos));
					end = breakPos;

					if (b == 0)
						b = breakChars.length;

					break;
				}

				// a line break was reached or nothing more fits
				if (b == breakChars.length)
					break;
			}

			// hard wrap
			if (lineWidth == 0) {
				StringBuffer hardWrap = new StringBuffer();
				int ctr = index;
				int charCount = 0;

				while (ctr < text.length()) {
					if (this.font.stringWidth(hardWrap.toString()) < limit) {
						hardWrap.append(text.charAt(ctr));

						ctr++;
						charCount++;
					} else {
						// drop the character that made the line too wide
						if (charCount > 0) {
							charCount--;
							hardWrap.deleteCharAt(charCount);
						}

						break;
					}
				}

				// add hardwrapped substring
				index += charCount;

				parts.addElement(hardWrap.toString());
			} else {
				parts.addElement(text.substring(index, end));

				index = end;
			}

			// A line break and one space at the start of the next line are dropped.
			if (index >= 0 && index < text.length()) {
				// skip line break
				if (text.charAt(index) == '\n')
					index++;
				// skip space
				if (index < text.length() && text.charAt(index) == ' ')
					index++;
			}

			linesAdded++;
		}

		int lineCount = parts.size();
		this.lines = new String[lineCount];

		// insert substrings
		for (int r = 0; r < lineCount; r++)
			this.lines[r] = parts.elementAt(r).toString();

		// center icon and text
		if (this.icon != null) {
			if ((this.alignFlags & 2) != 0) {
				int widest = 0;

				int i = this.firstLineY;
				int j = 0;

				// widest line beside the icon
				while (j < lineCount && i < this.iconHeight) {
					int lineW;

					if ((lineW = this.font.stringWidth(this.lines[j])) > widest)
						widest = lineW;

					i += this.font.getHeight();
					j++;
				}

				// The icon is centered together with the widest line beside it. With width 100, an
				// icon 20 wide and a widest line of 40, iconX is (100-65)>>1 = 17.
				if (widest == 0)
					this.iconX = width - iconWidth >> 1;

				else
					this.iconX = width - (widest + iconWidth + 5) >> 1;

			} else
				this.iconX = 0;

			// snap textOffsetX to right of icon
			this.textOffsetX = this.iconX + iconWidth + 5;

			// drawSpriteClipped subtracts the sprite's center offsets, so adding them here puts
			// the sprite's top-left corner at the layout position.
			this.iconX += SpriteBank.getSpriteValue(this.icon[0], 4);
			this.iconY = SpriteBank.getSpriteValue(this.icon[0], 5);

		} else
			this.textOffsetX = this.iconX = this.iconY = 0;

		// assign size
		this.width = width;
		// The height is never less than the icon height.
		this.height = Math.max(lineCount * this.font.getHeight()
				+ this.firstLineY, this.iconHeight);
	}

	/**
	 * Draws the TextBlock.
	 * 
	 * @param graphics
	 *            The drawing interface to write to.
	 * @param x
	 *            X-position of the TextBlock.
	 * @param y
	 *            Y-position of the TextBlock.
	 */
	public final void paint(Graphics graphics, int x, int y) {

		boolean besideIcon;

		graphics.setFont(this.font);

		// draw each line
		for (int c = 0, lineY = this.firstLineY, len = this.lines.length; c < len; lineY += this.font
				.getHeight(), c++) {
			// Lines beside the icon are always drawn after it, never centered.
			besideIcon = lineY < this.iconHeight;

			if ((this.alignFlags & 2) == 2 && !besideIcon)

				// draw in the horizontal center
				graphics.drawString(this.lines[c],
						x + (this.width >> 1), y + lineY, Graphics.HCENTER
								| Graphics.TOP);

			else
				// draw line with text offset as received
				graphics.drawString(this.lines[c], x
						+ (besideIcon ? this.textOffsetX : 0), y + lineY,
						Graphics.TOP | Graphics.LEFT);
		}

		// check if an icon is needed
		if (this.icon != null && showIcon)
			SpriteBank.drawSpriteClipped(x + this.iconX, y + this.iconY,
					this.icon[0], graphics);
	}
}

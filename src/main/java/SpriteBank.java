import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Takes care of storing, loading and freeing resources. Also provides access to
 * texts.
 */
public final class SpriteBank {

	/** Cache containing headers of resource files. */
	private static Object[] resourceCache;

	/** Cache containing loaded resources. */
	private static Object[] objectCache;

	/** Table used to find sprites. */
	public static short[][] sprites;

	/** Table used to find selections of sprites. */
	private static short[][] frames;

	/**
	 * Single-entry selection used for loading or releasing one resource by
	 * its id.
	 */
	private static short[][] dummyFrames;

	/** Index of currently language loaded. */
	private static int languageIndex = 0;

	/**
	 * Used for allowing multiple strings to be loaded into one block/array. A
	 * value of -1 will load all strings in the resource file.
	 */
	private static int blockStart = -1;

	/**
	 * Use for loading multiple strings into one block. A value of -1 will load
	 * all strings in the resource file.
	 */
	private static int blockEnd = -1;

	/** Construct no instances. */
	private SpriteBank() {
	}

	/** Allocates the caches. */
	public final static void init() {
		// The 46 cache slots line up with the 46 entries read from the header. The sprite table
		// has room for sprite ids 0 to 898.
		objectCache = new Object[46];
		sprites = new short[899][];
	}

	/**
	 * Gets cached header from resource files. If not already loaded, the header
	 * gets loaded and cached.
	 * 
	 * @return The offsets, file names and lengths of all resources.
	 */
	private synchronized static Object[] loadHeader() {
		// The header is read only once and then served from the cache. Callers reach this through
		// synchronized methods.
		if (resourceCache != null)
			return resourceCache;

		Object header[] = new Object[3];

		String[] fileNames = new String[46];
		int offsets[] = new int[46];
		int lengths[] = new int[46];

		DataInputStream dis;

		try {
			dis = new DataInputStream(
					TaskThread.midlet.getClass().getResourceAsStream("/h"));

			// Each header record is the resource's byte offset, the name of the file it is in and
			// its byte length, read in that order.
			for (int e = 0; e < 46; e++) {
				offsets[e] = dis.readInt();
				fileNames[e] = dis.readUTF();
				lengths[e] = dis.readInt();
			}

			dis.close();
		}

		catch (IOException e) {
		}

		header[0] = offsets;
		header[1] = fileNames;
		header[2] = lengths;

		resourceCache = header;
		return header;
	}

	/**
	 * Gets requested selection of resource ids. The frame tables are loaded on
	 * first use.
	 * 
	 * @param i
	 *            The number of the selection to get; 0 is the single-entry
	 *            selection.
	 * 
	 * @return The selection.
	 */
	public synchronized static final short[] getFrameIndices(int i) {
		// The first call allocates both the one-entry selection and the 18 frame tables read from
		// "/g".
		if (dummyFrames == null) {
			dummyFrames = new short[1][];
			dummyFrames[0] = new short[1];

			frames = new short[18][];

			try {
				InputStream is;

				if ((is = TaskThread.midlet.getClass().getResourceAsStream(
						"/g")) != null) {

					DataInputStream dis = new DataInputStream(is);

					// Each selection in "/g" is a count followed by that many short ids.
					for (int p = 0; p < 18; p++) {
						short[] a = new short[dis.readShort()];

						for (int r = 0; r < a.length; r++)
							a[r] = dis.readShort();

						frames[p] = a;
					}

					dis.close();
				}

			} catch (IOException e) {
			}
		}

		return i == 0 ? dummyFrames[0] : frames[i];
	}

	/**
	 * Sets index of the language to use when loading texts.
	 * 
	 * @param lang
	 *            Index to language to use.
	 */
	public final static void setLanguageIndex(int lang) {
		languageIndex = lang;
	}

	/** Skips n amount of bytes in dis. */
	private final static void skipFully(DataInputStream dis, int n)
			throws IOException {

		int r = 0;

		// skipBytes may skip fewer bytes than asked for, so the loop repeats until n bytes are
		// skipped.
		while (r < n)
			r += dis.skipBytes(n - r); // subtract bytes already read.
	}

	/** Reads n amount of bytes from dis, returns a byte-array with all data. */
	private final static byte[] readFully(DataInputStream dis, byte[] b, int n)
			throws IOException {

		int r = 0;

		// read may return fewer bytes than asked for, so the loop repeats until n bytes are in b.
		while (r < n)
			r += dis.read(b, r, n - r);

		return b;
	}

	/**
	 * Loads specified object into memory and caches it.
	 * 
	 * @param id
	 *            Id of a spritesheet or other object to load.
	 * 
	 * @return The object.
	 */
	public synchronized static final Object loadObject(int id) {
		// The id is written into the shared one-entry selection so that a single id goes through
		// the same path as a selection. The lock keeps another caller from overwriting it before
		// the load ends.
		SpriteBank.getFrameIndices(0)[0] = (short) id;
		return loadImages(0)[0];
	}

	/**
	 * Loads specified selection of images into memory and caches them. Always
	 * returns an array with proper length, but the image objects
	 * contained in the array might be null.
	 * 
	 * @param i
	 *            Index of selection to load.
	 * 
	 * @return Array of objects.
	 */
	public synchronized static final Object[] loadImages(int i) {

		Object[] header = loadHeader();

		String[] fileNames = (String[]) header[1];
		int[] offsets = (int[]) header[0];
		int[] lengths = (int[]) header[2];

		short[] ids = getFrameIndices(i);
		Object[] imgs = new Object[ids.length];

		String[] linkedNames = new String[ids.length];

		String currentFile;
		int bytesread;
		DataInputStream dis;

		try {
			currentFile = "";
			bytesread = 0;
			dis = null;

			for (int u = 0; u < ids.length; u++) {
				// An id outside the range is skipped and its slot in the returned array stays
				// null.
				if (ids[u] < 0 || ids[u] > 46)
					continue;

				// Id 0, the strings, is never served from the cache. This lets a language change
				// or a string block take effect on the next load.
				if (objectCache[ids[u]] != null && ids[u] != 0) {
					imgs[u] = objectCache[ids[u]];

				}

				else {
					// Consecutive ids in the same file reuse the open stream, and bytesread tracks
					// the position in it. Only the gap up to the next offset is skipped, so ids
					// within one file must come in ascending offset order. For example, after an
					// entry at offset 100 of length 40, bytesread is 140, and a next entry at
					// offset 200 skips 60 bytes.
					if (!fileNames[ids[u]].equals(currentFile)) {

						if (dis != null)
							dis.close();

						dis = new DataInputStream(TaskThread.midlet.getClass()
								.getResourceAsStream("/" + fileNames[ids[u]]));

						bytesread = 0;
					}

					skipFully(dis, offsets[ids[u]] - bytesread);
					bytesread += offsets[ids[u]] - bytesread;

					linkedNames[u] = readEntry(dis, ids[u], lengths[ids[u]]);

					// A null name means readEntry stored the object in the cache itself.
					if (linkedNames[u] == null)
						imgs[u] = objectCache[ids[u]];

					bytesread += lengths[ids[u]];

					currentFile = fileNames[ids[u]];
				}

			}

			if (dis != null)
				dis.close();

			// Linked images are created only after the resource stream is closed, each from its
			// own file.
			for (int u = 0; u < linkedNames.length; u++) {
				if (linkedNames[u] != null) {

					imgs[u] = Image.createImage("/" + linkedNames[u]);
					objectCache[ids[u]] = imgs[u];

				}

			}

		} catch (IOException e) {
		}

		return imgs;
	}

	/**
	 * Reads cache entry (texts, sprites or objects).
	 * 
	 * @param dis
	 *            Stream to read from
	 * 
	 * @param which
	 *            ID for entry to read
	 * 
	 * @param length
	 *            Length of entry to read
	 * 
	 * @return Name of resource or null if not a resource
	 */
	private final static String readEntry(DataInputStream dis, int which, int length)
			throws IOException {

		// Id 0 starts with 6 records, each a language name and an int. The int for the selected
		// language is the number of bytes to skip to reach that language's strings.
		if (which < 1) // strings
		{
			String[] lang = new String[6];
			int[] skips = new int[6];

			for (int y = 0; y < 6; y++) {
				lang[y] = dis.readUTF();
				skips[y] = dis.readInt();
			}

			skipFully(dis, skips[languageIndex]);

			if (objectCache[0] == null)
				objectCache[0] = new String[194];

			String[] strings = (String[]) objectCache[0];

			// Each language has 194 strings. Strings outside blockStart..blockEnd are read only to
			// advance the stream, so earlier entries of the shared array are kept. Reading stops
			// just after blockEnd.
			for (int z = 0; z < 194; z++) {
				if (blockStart != -1 && (z < blockStart || z > blockEnd))
					dis.readUTF();
				else
					strings[z] = dis.readUTF();

				if (blockEnd != -1 && z > blockEnd)
					break;
			}

			// The block window applies to a single load; afterwards all strings are read again.
			blockStart = -1;
			blockEnd = -1;

			return null;

		}

		else if (which < 21) // spritesheets
		{
			// Ids 1 to 20 are sprite sheets. Each starts with the first and last sprite ids, then
			// 6 shorts (12 bytes) for each sprite from first to last-1, then an 8-byte file name.
			// With first 10 and last 13, r is 3*12+4 = 40, and 48 after the name.
			int r = 0;
			int first = dis.readShort();
			int last = dis.readShort();
			r += (last - first) * 12 + 4;

			for (int o = first; o < last; o++) {
				short[] data = new short[7];

				for (int e = 0; e < 6; e++)
					data[e] = dis.readShort();

				// last entry holds the sheet the sprite belongs to
				data[6] = (short) which;
				sprites[o] = data;
			}

			byte[] buff = new byte[8];
			String filename = "";

			for (int y = 0; y < 8; y++) {
				buff[y] = dis.readByte();

				if (buff[y] != 0)
					filename += (char) buff[y];
			}

			r += 8;

			// A non-empty name means the image is a separate file. The rest of the entry is
			// skipped so that bytesread in loadImages stays correct.
			if (!filename.equals(""))
				// linked spritesheet
			{
				skipFully(dis, length - r);
				return filename;
			}

			// The remaining length-r bytes of the entry are the encoded image itself.
			buff = new byte[length - r];
			buff = readFully(dis, buff, buff.length);
			objectCache[which] = Image.createImage(buff, 0, buff.length);

			return null;
		}

		else
		// objects
		{
			// Ids from 21 up are kept as raw bytes.
			byte[] buff = new byte[length];
			buff = readFully(dis, buff, buff.length);
			objectCache[which] = buff;

			return null;
		}
	}

	/**
	 * Removes the resource with the given id from cache memory.
	 * 
	 * @param i
	 *            Resource id to remove.
	 */
	public synchronized static final void releaseGroup(int i) {
		SpriteBank.getFrameIndices(0)[0] = (short) i;
		releaseSprites(0);
	}

	/**
	 * Removes requested selection from cache memory.
	 * 
	 * @param i
	 *            Selection id to remove.
	 */
	public synchronized static final void releaseSprites(int i) {

		short[] ids = getFrameIndices(i);

		for (int u = 0; u < ids.length; u++) {

			// Releasing a sheet also clears every sprite row that points to it, since those rows
			// would otherwise refer to an image that is no longer cached.
			if (ids[u] < 21 && ids[u] > 0) {
				for (int o = 0; o < sprites.length; o++) {
					short[] sprite;

					if ((sprite = sprites[o]) == null)
						continue;

					if (sprite[6] == ids[u])
						sprites[o] = null;
				}

				objectCache[ids[u]] = null;
			}

			else
				objectCache[ids[u]] = null;
		}

		System.gc();
	}

	/**
	 * Gets an object from memory.
	 */
	public final static Object getCachedObject(int i) {
		return objectCache[i];
	}

	/**
	 * Gets a string from memory.
	 */
	public final static String getString(int i) {
		return ((String[]) SpriteBank.getCachedObject(0))[i];
	}

	/**
	 * Gets a string in which each '%' followed by a digit n is replaced by
	 * the n-th argument.
	 */
	public final static String formatString(int i, String[] arg) {

		String text = SpriteBank.getString(i);
		String res = "";

		int pos1, pos2 = 0;

		while (true) {
			pos1 = pos2;

			if ((pos2 = text.indexOf('%', pos1)) == -1)
				return res + text.substring(pos1, text.length());

			res += text.substring(pos1, pos2);
			// The digit after '%' is 1-based: '1' (code 49) selects arg[0]. With "Hit %1 for %2"
			// and {"A","5"}, the result is "Hit A for 5".
			res += arg[text.charAt(pos2 + 1) - 49];

			pos2 += 2;
		}
	}

	/**
	 * Reads the names of the 6 languages stored at the start of the first
	 * resource.
	 * 
	 * @return The language names
	 */
	public synchronized static final String[] loadNames() {

		Object[] header = SpriteBank.loadHeader();
		String[] names = new String[6];

		// The language names are the records at the start of resource 0, at its header offset.
		String fileName = ((String[]) header[1])[0];

		int offset = ((int[]) header[0])[0];

		try {
			DataInputStream dis = new DataInputStream(TaskThread.midlet
					.getClass().getResourceAsStream("/" + fileName));
			SpriteBank.skipFully(dis, offset);

			for (int p = 0; p < 6; p++) {
				names[p] = dis.readUTF();
				dis.readInt();
			}

			dis.close();
		}

		catch (IOException e) {
		}

		return names;
	}

	/**
	 * Gets a row from the <code>frames</code> table.
	 * 
	 * @param frameid
	 *            Id for row to get.
	 */
	public static final short[] getFrameTable(int frameid) {
		return frames[frameid];
	}

	/**
	 * Gets a value from the <code>sprite</code> table.
	 * 
	 * @param sprite
	 *            Id of entry to get.
	 * 
	 * @param dataentry
	 *            Id of specific data to get and return.
	 */
	public static final int getSpriteValue(int sprite, int dataentry) {
		return sprites[sprite][dataentry];
	}

	/**
	 * Draws specified sprite from selection.
	 * 
	 * @param frame
	 *            Coordinate of frame in current selection.
	 * 
	 * @param selection
	 *            Selection index.
	 * 
	 * @param g
	 *            Graphics object.
	 */
	public final static void drawSprite(int x, int y, int frame, int selection,
			Graphics g) {

		drawSpriteClipped(x, y, getFrameTable(selection)[frame], g);
	}

	/**
	 * Draws a sprite and clips it to the current clip rectangle.
	 * 
	 * @param index
	 *            Index of sprite to draw.
	 * 
	 * @param g
	 *            Graphics object.
	 */
	public final static void drawSpriteClipped(int screenx, int screeny,
			int index, Graphics g) {

		short[] sprite = sprites[index];

		// sprite entry: draw x, draw y, width, height, center x, center y,
		// sheet
		screenx -= sprite[4];
		screeny -= sprite[5];

		// drawx and drawy keep the unclipped origin, so the sheet is placed at its full offset
		// while the clip trims what is drawn.
		int drawx = screenx;
		int drawy = screeny;

		int viewport[] = new int[4];

		viewport[0] = g.getClipX();
		viewport[1] = g.getClipY();
		viewport[2] = g.getClipWidth();
		viewport[3] = g.getClipHeight();

		int drawwidth = sprite[2];
		int drawheight = sprite[3];

		// This intersects the sprite with the caller's clip. With clip x 0, screenx -5 and width
		// 20, the sprite is drawn 15 pixels wide starting at x 0.
		if (screenx < viewport[0]) {
			drawwidth += screenx - viewport[0]; // -= viewport[0] - screenx
			screenx = viewport[0];
		}

		if (screeny < viewport[1]) {
			drawheight += screeny - viewport[1];
			screeny = viewport[1];
		}

		if (screenx + drawwidth > viewport[0] + viewport[2])
			drawwidth = viewport[0] + viewport[2] - screenx;

		if (screeny + drawheight > viewport[1] + viewport[3])
			drawheight = viewport[1] + viewport[3] - screeny;

		// A sprite lying entirely outside the clip is skipped, and the caller's clip is left
		// unchanged.
		if (drawwidth <= 0 || drawheight <= 0)
			return;

		g.setClip(screenx, screeny, drawwidth, drawheight);

		g.drawImage((Image) objectCache[sprite[6]], drawx
				- sprite[0], drawy - sprite[1],
				Graphics.TOP | Graphics.LEFT);

		// The caller's clip is restored after drawing.
		g.setClip(viewport[0], viewport[1], viewport[2], viewport[3]);
	}
}

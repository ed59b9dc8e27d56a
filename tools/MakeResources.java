import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

/**
 * Writes the game's resource files into the folder given as the only argument:
 * java tools/MakeResources.java target/classes
 * The formats are the ones SpriteBank and Layout read. The art is a blank placeholder, one flat
 * colour per sheet image.
 */
public final class MakeResources {
	/** Names of the six languages, in the order of the language index. */
	private static final String[] LANGUAGES = { "English", "Deutsch", "Français", "Español", "Italiano", "Português" };

	/**
	 * Strings 0 to 16 of each language: title, Battle, Options, Help, Exit, Select, Back, the two
	 * sound labels, the language label, help title and text, battle title, round text, Victory,
	 * Defeat and result text.
	 */
	private static final String[][] STRINGS = {
			{ "Main menu", "Battle", "Options", "Help", "Exit", "Select", "Back", "Sound: On", "Sound: Off",
					"Language: %1", "How to play",
					"Up and down choose a menu item; fire or the left soft key selects it. In the options, left and right"
							+ " switch the sound on and off, and fire on the language item shows the menus in the next"
							+ " language. A battle shows the level of each of the four opponents as markers. Fire or the"
							+ " left soft key starts the round, the right soft key retreats to the main menu. The higher"
							+ " their total level, the harder they are to beat. Good luck!",
					"Four opponents", "Their total level is %1. Fight or retreat?", "Victory", "Defeat",
					"You met a total level of %1." },
			{ "Hauptmenü", "Kampf", "Optionen", "Hilfe", "Beenden", "Wählen", "Zurück", "Ton: An", "Ton: Aus",
					"Sprache: %1", "Spielanleitung",
					"Hoch und runter wählen einen Menüpunkt; Feuer oder die linke Softtaste wählt ihn aus. In den"
							+ " Optionen schalten links und rechts den Ton ein und aus, und Feuer auf dem Sprachpunkt zeigt"
							+ " die Menüs in der nächsten Sprache. Ein Kampf zeigt die Stufe jedes der vier Gegner als"
							+ " Marken. Feuer oder die linke Softtaste beginnt die Runde, die rechte Softtaste zieht sich"
							+ " ins Hauptmenü zurück. Je höher ihre Gesamtstufe, desto schwerer sind sie zu schlagen. Viel"
							+ " Glück!",
					"Vier Gegner", "Ihre Gesamtstufe ist %1. Kämpfen oder zurückziehen?", "Sieg", "Niederlage",
					"Die Gegner hatten zusammen Stufe %1." },
			{ "Menu principal", "Combat", "Options", "Aide", "Quitter", "Choisir", "Retour", "Son : Oui", "Son : Non",
					"Langue : %1", "Comment jouer",
					"Haut et bas choisissent une entrée du menu ; feu ou la touche gauche la sélectionne. Dans les"
							+ " options, gauche et droite allument et coupent le son, et feu sur l'entrée de la langue"
							+ " affiche les menus dans la langue suivante. Un combat montre le niveau de chacun des quatre"
							+ " adversaires par des marques. Feu ou la touche gauche lance la manche, la touche droite"
							+ " revient au menu principal. Plus leur niveau total est haut, plus ils sont durs à battre."
							+ " Bonne chance !",
					"Quatre adversaires", "Leur niveau total est %1. Combattre ou fuir ?", "Victoire", "Défaite",
					"Les adversaires avaient un niveau total de %1." },
			{ "Menú principal", "Combate", "Opciones", "Ayuda", "Salir", "Elegir", "Atrás", "Sonido: Sí",
					"Sonido: No", "Idioma: %1", "Cómo jugar",
					"Arriba y abajo eligen una opción del menú; fuego o la tecla izquierda la selecciona. En las"
							+ " opciones, izquierda y derecha encienden y apagan el sonido, y fuego sobre el idioma muestra"
							+ " los menús en el idioma siguiente. Un combate muestra el nivel de cada uno de los cuatro"
							+ " rivales con marcas. Fuego o la tecla izquierda empieza la ronda, la tecla derecha vuelve"
							+ " al menú principal. Cuanto más alto su nivel total, más difícil es vencerlos. ¡Suerte!",
					"Cuatro rivales", "Su nivel total es %1. ¿Luchar o retirarse?", "Victoria", "Derrota",
					"Los rivales sumaban un nivel de %1." },
			{ "Menu principale", "Battaglia", "Opzioni", "Aiuto", "Esci", "Scegli", "Indietro", "Suono: Sì",
					"Suono: No", "Lingua: %1", "Come si gioca",
					"Su e giù scelgono una voce del menu; fuoco o il tasto sinistro la seleziona. Nelle opzioni,"
							+ " sinistra e destra accendono e spengono il suono, e fuoco sulla voce della lingua mostra i"
							+ " menu nella lingua successiva. Una battaglia mostra il livello di ciascuno dei quattro"
							+ " avversari con dei segni. Fuoco o il tasto sinistro inizia il round, il tasto destro torna"
							+ " al menu principale. Più alto è il loro livello totale, più è difficile batterli. Buona"
							+ " fortuna!",
					"Quattro avversari", "Il loro livello totale è %1. Combattere o ritirarsi?", "Vittoria",
					"Sconfitta", "Gli avversari avevano un livello totale di %1." },
			{ "Menu principal", "Batalha", "Opções", "Ajuda", "Sair", "Escolher", "Voltar", "Som: Sim", "Som: Não",
					"Idioma: %1", "Como jogar",
					"Cima e baixo escolhem um item do menu; fogo ou a tecla esquerda o seleciona. Nas opções,"
							+ " esquerda e direita ligam e desligam o som, e fogo no item do idioma mostra os menus no"
							+ " idioma seguinte. Uma batalha mostra o nível de cada um dos quatro adversários com marcas."
							+ " Fogo ou a tecla esquerda começa a rodada, a tecla direita volta ao menu principal. Quanto"
							+ " maior o nível total deles, mais difícil é vencê-los. Boa sorte!",
					"Quatro adversários", "O nível total deles é %1. Lutar ou recuar?", "Vitória", "Derrota",
					"Os adversários somavam o nível %1." } };

	private static File dir;

	public static void main(String[] args) throws IOException {
		// The output folder is the first argument; mkdirs also creates missing parents and leaves
		// an existing folder as it is.
		dir = new File(args[0]);
		dir.mkdirs();

		byte[] strings = strings();
		write("t", strings);

		// File r holds sheets 1 to 3 and objects 21 and 22, in ascending offsets. Each sprite row is
		// draw x, draw y, width, height, center x, center y.
		byte[][] entries = {
				sheet(0, new int[][] { { 0, 0, 16, 8, 0, 0 }, { 0, 0, 16, 8, 0, 0 }, { 0, 0, 32, 32, 16, 16 },
						{ 0, 0, 32, 32, 16, 16 }, { 0, 0, 220, 240, 110, 120 }, { 0, 0, 200, 200, 100, 100 } },
						0x3c6e9c),
				sheet(226, new int[][] { { 0, 0, 100, 40, 50, 20 }, { 0, 0, 140, 60, 70, 30 } }, 0xe0a030),
				sheet(851, new int[][] { { 0, 0, 12, 12, 0, 0 }, { 0, 0, 10, 10, 0, 0 }, { 0, 0, 10, 10, 0, 0 },
						{ 0, 0, 10, 10, 0, 0 }, { 0, 0, 10, 10, 0, 0 }, { 0, 0, 8, 8, 0, 0 }, { 0, 0, 8, 8, 0, 0 },
						{ 0, 0, 8, 8, 0, 0 }, { 0, 0, 4, 4, 0, 0 }, { 0, 0, 60, 12, 30, 0 } }, 0xc03030),
				midi(new int[] { 60, 64, 67, 72 }), midi(new int[] { 48 }) };
		// These must be ascending and in the order of entries. The loop below walks both with one
		// cursor, so an out-of-order id would never match, and it and every later entry would be
		// left out.
		int[] ids = { 1, 2, 3, 21, 22 };

		// h: 46 records of offset, file name and length; unused ids point at r with length 0.
		ByteArrayOutputStream r = new ByteArrayOutputStream();
		ByteArrayOutputStream h = new ByteArrayOutputStream();
		DataOutputStream hd = new DataOutputStream(h);
		// Ids 0 to 45 get one record each. An entry's offset is r's size just before it is
		// appended, so offsets run 0, then the first entry's length, then the first two lengths
		// added, and so on.
		for (int id = 0, next = 0; id < 46; id++) {
			if (id == 0) {
				// Id 0 is the whole strings file t, from its start.
				record(hd, 0, "t", strings.length);
			} else if (next < ids.length && ids[next] == id) {
				record(hd, r.size(), "r", entries[next].length);
				r.write(entries[next++]);
			} else {
				record(hd, 0, "r", 0);
			}
		}
		write("r", r.toByteArray());
		write("h", h.toByteArray());

		// g: 18 frame tables; 1 is the start-up load, 2 a background per menu slot.
		ByteArrayOutputStream g = new ByteArrayOutputStream();
		DataOutputStream gd = new DataOutputStream(g);
		for (int t = 0; t < 18; t++) {
			// Every other table is written with count 0.
			short[] table = t == 1 ? new short[] { 0, 1, 2, 3, 21, 22 } : t == 2 ? new short[] { 4, 5 } : new short[0];
			// Each table is its length as a short, then that many shorts.
			gd.writeShort(table.length);
			for (int i = 0; i < table.length; i++)
				gd.writeShort(table[i]);
		}
		write("g", g.toByteArray());

		write("m", menus());
	}

	/** t: 6 language records (name, bytes to skip), then 194 strings per language. */
	private static byte[] strings() throws IOException {
		byte[][] blocks = new byte[6][];
		for (int lang = 0; lang < 6; lang++) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			DataOutputStream d = new DataOutputStream(out);
			// Padding with empty strings gives every language exactly 194 strings, though the
			// blocks still differ in byte length.
			for (int i = 0; i < 194; i++)
				d.writeUTF(i < STRINGS[lang].length ? STRINGS[lang][i] : "");
			blocks[lang] = out.toByteArray();
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(out);
		// skip is the sum of the earlier blocks' lengths, counted from the end of the six records.
		// English gets 0, German the length of the English block, and so on.
		for (int lang = 0, skip = 0; lang < 6; skip += blocks[lang++].length) {
			// writeUTF writes modified UTF-8 after a two-byte length, so "Français" takes 11
			// bytes; a string over 65535 encoded bytes throws.
			d.writeUTF(LANGUAGES[lang]);
			d.writeInt(skip);
		}
		for (int lang = 0; lang < 6; lang++)
			d.write(blocks[lang]);
		return out.toByteArray();
	}

	/** A sheet: first and last+1 sprite ids, the sprite rows, an empty file name and the PNG image. */
	private static byte[] sheet(int first, int[][] rows, int color) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(out);
		d.writeShort(first);
		// For the sheet at 851 with ten rows this writes 851 and 861.
		d.writeShort(first + rows.length);
		// Starting at 1 keeps the image at least 1 by 1 even with no rows. The image spans the
		// largest x + width and y + height, which is 220 by 240 for the sheet starting at 0.
		int width = 1, height = 1;
		for (int i = 0; i < rows.length; i++) {
			for (int j = 0; j < 6; j++)
				d.writeShort(rows[i][j]);
			width = Math.max(width, rows[i][0] + rows[i][2]);
			height = Math.max(height, rows[i][1] + rows[i][3]);
		}
		// There are exactly eight zero bytes, so the PNG starts 4 + 12 × rows + 8 bytes in: 36 for
		// the two-row sheet at 226.
		d.write(new byte[8]);
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int y = 0; y < height; y++)
			for (int x = 0; x < width; x++)
				image.setRGB(x, y, color);
		ImageIO.write(image, "png", d);
		return out.toByteArray();
	}

	/** A one-track MIDI file that plays the given notes, a quarter each. */
	private static byte[] midi(int[] notes) throws IOException {
		ByteArrayOutputStream track = new ByteArrayOutputStream();
		for (int i = 0; i < notes.length; i++)
			track.write(new byte[] { 0, (byte) 0x90, (byte) notes[i], 100, 0x60, (byte) 0x80, (byte) notes[i], 64 });
		// This end-of-track meta event closes every MIDI track.
		track.write(new byte[] { 0, (byte) 0xff, 0x2f, 0 });
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(out);
		d.writeBytes("MThd");
		// The header is length 6, format 0, one track and 96 ticks per quarter note.
		d.writeInt(6);
		d.writeShort(0);
		d.writeShort(1);
		d.writeShort(96);
		d.writeBytes("MTrk");
		// The chunk length comes before its data, which is why the track is built apart first.
		d.writeInt(track.size());
		track.writeTo(d);
		return out.toByteArray();
	}

	/**
	 * m: a header int, then per slot the title and icon ids, a skipped int, the soft keys (side 1 or
	 * 2, label, action, param) and the items (type, label count for type 2, labels as text id, icon
	 * and TextBlock flags, action, and a param for all types but 2). Flags 3 are bold and centred.
	 */
	private static byte[] menus() throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DataOutputStream d = new DataOutputStream(out);
		// This is the slot count; slot 2 loads as null.
		d.writeInt(2);

		// slot 0, the main menu
		title(d, 0);
		// The soft key count is an int, while the item count below is a short.
		d.writeInt(2);
		softkey(d, 1, 5, 0, 0); // Select: the item's action
		softkey(d, 2, 4, 7, 0); // Exit
		d.writeShort(4);
		item(d, 1, 3, 0); // Battle
		item(d, 2, 1, 1); // Options: opens slot 1
		item(d, 3, 4, 0); // Help
		item(d, 4, 7, 0); // Exit

		// slot 1, the options
		title(d, 2);
		d.writeInt(2);
		softkey(d, 1, 5, 0, 0); // Select
		softkey(d, 2, 6, 1, 0); // Back: opens slot 0
		d.writeShort(2);
		// A type 2 item has a short label count, then the labels.
		d.writeByte(2); // the sound item cycles through its two labels
		d.writeShort(2);
		label(d, 7);
		label(d, 8);
		// This is the sound item's action. Type 2 has no param, so the language item follows
		// directly.
		d.writeShort(5);
		item(d, 9, 6, 0); // Language
		return out.toByteArray();
	}

	private static void title(DataOutputStream d, int textId) throws IOException {
		d.writeShort(textId);
		// Titles, like labels, carry icon id -1.
		d.writeShort(-1);
		d.writeInt(0);
	}

	private static void softkey(DataOutputStream d, int side, int textId, int action, int param) throws IOException {
		d.writeByte(side);
		d.writeShort(textId);
		d.writeShort(action);
		d.writeShort(param);
	}

	private static void item(DataOutputStream d, int textId, int action, int param) throws IOException {
		d.writeByte(1);
		label(d, textId);
		d.writeShort(action);
		d.writeShort(param);
	}

	private static void label(DataOutputStream d, int textId) throws IOException {
		d.writeShort(textId);
		d.writeShort(-1);
		d.writeInt(3);
	}

	private static void record(DataOutputStream d, int offset, String file, int length) throws IOException {
		d.writeInt(offset);
		d.writeUTF(file);
		d.writeInt(length);
	}

	private static void write(String name, byte[] data) throws IOException {
		// An existing file of the same name is overwritten.
		FileOutputStream out = new FileOutputStream(new File(dir, name));
		out.write(data);
		out.close();
	}
}

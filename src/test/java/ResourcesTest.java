/*
 * Checks the generated resource files by reading them through SpriteBank and Layout: strings per
 * language, a block that reloads only part of them, a sprite sheet's load and release, the MIDI
 * sounds and the two menus. SpriteBank keeps static state, and the tests share it.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.Test;

/** The generated resources, read through SpriteBank and Layout as the game reads them. */
public class ResourcesTest {
    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
    }

    private static void loadStrings(int language) {
        SpriteBank.setLanguageIndex(language);
        SpriteBank.loadObject(0);
    }

    @Test
    public void stringsLoadInEachLanguageAndABlockKeepsTheRest() throws Exception {
        // Language names come from the records at the head of file t; index 2 is the third name.
        assertEquals("Français", SpriteBank.loadNames()[2]);
        loadStrings(5);
        assertEquals("Voltar", SpriteBank.getString(6));
        loadStrings(0);
        assertEquals("Back", SpriteBank.getString(6));
        assertEquals("Language: English", SpriteBank.formatString(9, new String[] {"English"}));

        // a block reads strings 5 and 6 alone, once
        for (String name : new String[] {"blockStart", "blockEnd"}) {
            Field field = SpriteBank.class.getDeclaredField(name);
            field.setAccessible(true);
            // With the block set to 5..6, loading German replaces only strings 5 and 6, so string
            // 6 reads "Zurück" while string 0 stays English.
            field.setInt(null, name.equals("blockStart") ? 5 : 6);
        }
        loadStrings(1);
        assertEquals("Zurück", SpriteBank.getString(6));
        assertEquals("Main menu", SpriteBank.getString(0));
        loadStrings(0);
        assertEquals("Back", SpriteBank.getString(6));
    }

    @Test
    public void aSheetSetsItsSpriteRowsAndReleasingItClearsThem() {
        // Sheet 3 starts at sprite 851 with ten rows, so rows 851 to 860 carry 3 in column 6 and
        // 861 is past its end.
        for (int id = 851; id <= 860; id++)
            assertEquals(3, SpriteBank.sprites[id][6]);
        assertNull(SpriteBank.sprites[861]);
        SpriteBank.releaseGroup(3);
        assertNull(SpriteBank.sprites[851]);
        assertNull(SpriteBank.getCachedObject(3));
        Object sheet = SpriteBank.loadObject(3);
        assertNotNull(SpriteBank.sprites[860]);
        assertNotNull(sheet);
        assertSame(SpriteBank.getCachedObject(3), sheet);
    }

    @Test
    public void soundsAreMidiFiles() {
        for (int id = 21; id <= 22; id++)
            assertEquals("MThd", new String((byte[]) SpriteBank.getCachedObject(id), 0, 4));
    }

    @Test
    public void bothMenusLoadAndASlotPastTheEndIsNull() {
        Layout main = Layout.loadFromResource(0);
        assertEquals("Select", main.lines[0]);
        assertEquals("Exit", main.lines[1]);
        // The main menu has four items, so index 3 is the last selectable one and 4 is past the
        // end.
        assertTrue(main.isSelectable(3));
        assertTrue(!main.isSelectable(4));
        Layout options = Layout.loadFromResource(1);
        assertEquals("Back", options.lines[1]);
        assertTrue(options.isSelectable(1));
        assertTrue(!options.isSelectable(2));
        // Frame 0 of the sound item is label 0, "On", when sound is enabled and label 1 otherwise.
        assertEquals(SoundPlayer.isEnabled() ? 0 : 1, options.getFrame(0));
        // File m declares two slots, so slot 2 loads as null.
        assertNull(Layout.loadFromResource(2));
    }
}

/*
 * Builds Layout, ScrollMenu and TextBlock directly and checks their rules apart from the game's
 * menus, with Phone.start run first as in the other test classes. label makes a block 200 pixels
 * wide.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import javax.microedition.lcdui.Font;

import org.junit.BeforeClass;
import org.junit.Test;

/** The rules that menus rest on: Layout's selection, removal and scrolling, TextBlock's wrapping. */
public class MenuRulesTest {
    /**
     * The small proportional font that the wrap widths below are measured with; the expected lines
     * assume that TextBlock measures with it too.
     */
    private static Font font;

    @BeforeClass
    public static void start() throws Exception {
        Phone.start();
        font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    }

    private static TextBlock label(String text) {
        return new TextBlock(text, 200, 0);
    }

    @Test
    public void selectionSkipsItemsThatCannotBeSelected() {
        Layout menu = new Layout("Menu", -1);
        menu.addSingleItem(label("note"));
        // A note cannot be selected, so nothing is selected until the first action item arrives at
        // index 1.
        assertEquals(-1, menu.selected);
        menu.addActionItem(label("first"), 3);
        assertEquals(1, menu.selected);
        // Selecting a note is ignored, and -1 clears the selection.
        menu.select(0);
        assertEquals(1, menu.selected);
        menu.select(-1);
        assertEquals(-1, menu.selected);
    }

    @Test
    public void removingTheSelectionPrefersThePreviousItemThenTheNext() {
        Layout menu = new Layout("Menu", -1);
        menu.addSingleItem(label("note"));
        for (int i = 0; i < 3; i++)
            menu.addActionItem(label("item"), 3);
        // no selectable item before 1: the next one, 2, moves down to 1
        menu.select(1);
        // The items are note, 1, 2, 3; once 1 is removed the old 2 sits at index 1 and is
        // selected.
        menu.removeItem(1);
        assertEquals(1, menu.selected);
        menu.select(2);
        // With 2 removed, the previous item at 1 is kept.
        menu.removeItem(2);
        assertEquals(1, menu.selected);
        // removing an item above the selection shifts it
        menu.removeItem(0);
        assertEquals(0, menu.selected);

        // the next selectable item is found past a note, and the last one leaves none selected
        menu = new Layout("Menu", -1);
        menu.addSingleItem(label("note"));
        menu.addActionItem(label("first"), 3);
        menu.addSingleItem(label("note"));
        menu.addActionItem(label("second"), 3);
        // The items are note, first, note, second; removing first moves the selection past the
        // second note to second, now at 2.
        menu.removeItem(1);
        assertEquals(2, menu.selected);
        menu.removeItem(2);
        assertEquals(-1, menu.selected);
    }

    @Test
    public void scrollingPagesThroughATallItemBeforeSelectingTheNext() {
        Layout menu = new Layout("Menu", -1);
        StringBuffer text = new StringBuffer("line");
        for (int i = 0; i < 40; i++)
            text.append("\nline");
        menu.addActionItem(label(text.toString()), 3);
        menu.addActionItem(label("next"), 3);
        // selecting shows the tall item's bottom, so the next item is near
        menu.onTick(2);
        assertEquals(1, menu.selected);
        // going back shows its top, so the view moves 20 px a press before the next is selected
        menu.onTick(1);
        assertEquals(0, menu.selected);
        int presses = 0;
        // The cap of 100 presses ends the loop if the view never reaches the next item.
        while (menu.selected == 0 && presses < 100) {
            menu.onTick(2);
            presses++;
        }
        assertEquals(1, menu.selected);
        assertTrue(presses > 10);
    }

    @Test
    public void aMenuWithMarkersStillScrollsItsText() {
        // Ten one-letter lines give more text than the menu shows at once, so down must scroll it
        // even with markers set.
        ScrollMenu menu = new ScrollMenu(new TextBlock[] {label("a\nb\nc\nd\ne\nf\ng\nh\ni\nj")}, 60, null, null);
        menu.setMarkers(new byte[] {1, 2, 3, 0}, (byte) 0);
        int[] top = Phone.paint(menu);
        menu.onTick(2);
        assertFalse(Arrays.equals(top, Phone.paint(menu)));
    }

    @Test
    public void markerRowsKeepClearOfTheItems() {
        ScrollMenu menu = new ScrollMenu(new TextBlock[] {label("first"), label("second")}, 200, null, null);
        // selection -1: no marker above the first item, the level icons below it
        menu.setMarkers(new byte[] {1, 0, 0, 0}, (byte) -1);
        int[] pixels = Phone.paint(menu);
        // The view is centred in the 240x320 frame; the shift applies after the subtraction.
        int left = 240 - menu.viewWidth >> 1, top = 320 - menu.viewHeight >> 1;
        int firstText = -1, firstMarker = -1;
        // Each row of the view is classed by colour. No row may hold both text and a marker, and
        // the first marker row must lie below the first text row.
        for (int y = top; y < top + menu.viewHeight; y++) {
            boolean text = false, marker = false;
            for (int x = left; x < left + menu.viewWidth; x++) {
                int pixel = pixels[y * 240 + x];
                marker |= pixel == 0xc03030; // the marker sheet's colour
                text |= pixel != 0 && pixel != 0xc03030;
            }
            assertFalse("row " + y + " holds text and a marker", text && marker);
            if (text && firstText == -1)
                firstText = y;
            if (marker && firstMarker == -1)
                firstMarker = y;
        }
        assertTrue(firstText != -1 && firstMarker > firstText);
    }

    @Test
    public void textWrapsAtSpacesLineBreaksAndDashes() {
        // The width fits "alpha beta gamm" but not the whole string, so the break falls at the
        // last space.
        assertArrayEquals(new String[] {"alpha beta", "gamma"},
                new TextBlock("alpha beta gamma", font.stringWidth("alpha beta gamm"), 0).lines);
        assertArrayEquals(new String[] {"one", "two"}, label("one\ntwo").lines);
        // The width stops short of the full word, so the break falls after the dash, which stays
        // on the first line.
        assertArrayEquals(new String[] {"well-", "known"}, new TextBlock("well-known", font.stringWidth("well-kn"), 0).lines);
        // Height is the line count times the font height, with no spacing between lines.
        assertEquals(2 * font.getHeight(), label("one\ntwo").height);
    }

    @Test
    public void aWordWiderThanTheBlockIsBrokenHard() {
        int width = font.stringWidth("abcd");
        // No space falls within four letters' width, so the word is cut wherever the width runs
        // out.
        TextBlock block = new TextBlock("abcdefghijkl", width, 0);
        StringBuffer joined = new StringBuffer();
        for (int i = 0; i < block.lines.length; i++) {
            assertTrue(font.stringWidth(block.lines[i]) <= width);
            joined.append(block.lines[i]);
        }
        assertTrue(block.lines.length > 1);
        // Joined back, the lines give the original text, with no letter lost and no hyphen added.
        assertEquals("abcdefghijkl", joined.toString());
    }
}

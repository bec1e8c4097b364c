/*
 * Drives the emulated phone through the main menu by button presses and checks each screen by the
 * pixels of its last frame, the screen state and MIDlet fields read by reflection. Every test
 * starts on the menu, item 0, and stops the MIDlet afterwards, even when the test has already
 * exited it. selected and textRows turn a frame into a menu index or a span of text rows;
 * lockAPiece and blocks watch the board array to tell when a piece has locked.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.Player;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Jobs 2 to 6, 12's screen and 14: the main menu and the screens it opens. */
public class MenuTest {

    /**
     * Both colours are matched exactly as 0xRRGGBB, so a change to either palette colour breaks
     * every pixel check below.
     */
    static final int SELECTED = 0xFFD000, TEXT = 0xC8C8C8;

    @Before
    public void toTheMenu() throws Exception {
        Phone.start();
        // start waits for the splash, state 7; this SELECT leaves it for the menu, state 0.
        Phone.press("SELECT");
    }

    @After
    public void close() throws Exception {
        Phone.stop();
    }

    /** The menu item drawn in the selected font. */
    static int selected() {
        // Items sit 18 pixels apart from row 65, and each is sampled 6 pixels below its top across
        // the full width: item 2 is row 65 + 36 + 6 = 107. The first item with any SELECTED pixel
        // wins; -1 means none.
        for (int i = 0; i < 7; i++) {
            if (Phone.count(SELECTED, 65 + i * 18 + 6, 0, 176) > 0) {
                return i;
            }
        }
        return -1;
    }

    /** The rows of the screen that hold text of the body font. */
    static int[] textRows() {
        int[] rows = new int[2];
        // rows[0] keeps the first row holding TEXT and rows[1] the last; with no text rows[0]
        // stays -1 and rows[1] 0.
        rows[0] = -1;
        for (int y = 0; y < 208; y++) {
            if (Phone.count(TEXT, y, 0, 176) > 0) {
                rows[0] = rows[0] < 0 ? y : rows[0];
                rows[1] = y;
            }
        }
        return rows;
    }

    @Test
    public void downAndUpMoveTheSelectionAndWrapAtBothEnds() throws Exception {
        assertEquals(0, selected());
        Phone.press("UP");
        // Index 6 is the last of the seven items.
        assertEquals("UP on the first wraps to Exit", 6, selected());
        Phone.press("DOWN");
        assertEquals("DOWN on the last wraps to the first", 0, selected());
        Phone.press("DOWN");
        assertEquals(1, selected());
        Phone.press("SELECT");
        assertEquals("FIRE opens the selected item", 101, Phone.screen());
    }

    @Test
    public void instructionsTurnTwoPagesAndFireGoesBack() throws Exception {
        Phone.press("DOWN");
        Phone.press("SELECT");
        assertEquals(101, Phone.screen());
        // Row 75 holds the first text line, row 184 in columns 80 to 95 the down arrow and row 176
        // the up arrow.
        assertTrue("page one: text and the down arrow", Phone.count(TEXT, 75, 0, 176) > 0 && Phone.count(TEXT, 184, 80, 96) > 0);
        Phone.press("DOWN");
        assertTrue("page two: the up arrow", Phone.count(TEXT, 176, 80, 96) > 0 && Phone.count(TEXT, 184, 80, 96) == 0);
        Phone.press("DOWN");
        assertTrue("no third page", Phone.count(TEXT, 176, 80, 96) > 0);
        Phone.press("UP");
        assertTrue(Phone.count(TEXT, 184, 80, 96) > 0);
        Phone.press("DOWN");
        // Back on the menu the selection still rests on the instructions, so the next SELECT
        // reopens them, again on page one.
        Phone.press("SELECT");
        assertEquals(0, Phone.screen());
        Phone.press("SELECT");
        assertTrue("instructions open again on page one", Phone.count(TEXT, 184, 80, 96) > 0);
    }

    @Test
    public void aboutShowsItsTextAndFireGoesBack() throws Exception {
        // Two UPs from item 0 wrap to Exit and then reach item 5, which opens screen 105.
        Phone.press("UP");
        Phone.press("UP");
        Phone.press("SELECT");
        assertEquals(105, Phone.screen());
        assertEquals("the text below the heading", 75, textRows()[0]);
        Phone.press("SELECT");
        assertEquals(0, Phone.screen());
    }

    @Test
    public void soundItemFlipsSoundAndBothLabelsAndTheTunesFollowIt() throws Exception {
        Object canvas = Phone.canvas();
        // Two DOWNs reach item 2; sound starts on, so this SELECT turns it off and both menus'
        // labels then offer to turn it on.
        Phone.press("DOWN");
        Phone.press("DOWN");
        Phone.press("SELECT");
        assertFalse((Boolean) Phone.get("SkyScraper_N60", "soundOn"));
        assertEquals("sound ON", ((String[]) Phone.get(canvas, "mainMenuItems"))[2]);
        assertEquals("sound ON", ((String[]) Phone.get(canvas, "pauseMenuItems"))[2]);
        Phone.press("UP");
        Phone.press("UP");
        Phone.play();
        Object board = Phone.board();
        lockAPiece(board);
        assertNull("no tune while sound is off", Phone.get(board, "music"));

        // SOFT1 opens the pause menu, whose item 2 is the same sound switch.
        Phone.press("SOFT1");
        Phone.press("DOWN");
        Phone.press("DOWN");
        Phone.press("SELECT");
        assertTrue((Boolean) Phone.get("SkyScraper_N60", "soundOn"));
        assertEquals("sound OFF", ((String[]) Phone.get(canvas, "mainMenuItems"))[2]);
        assertEquals("sound OFF", ((String[]) Phone.get(canvas, "pauseMenuItems"))[2]);
        Phone.press("UP");
        Phone.press("SELECT");
        assertEquals(11, Phone.screen());
        lockAPiece(board);
        Player tune = (Player) Phone.get(board, "music");
        assertNotNull("a piece that locks plays its tune", tune);
        assertEquals(Player.STARTED, tune.getState());
    }

    /** Holds DOWN until the falling piece has locked onto the board. */
    static void lockAPiece(final Object board) throws Exception {
        // Any change in the count of set cells ends the wait, so a lock that clears rows still
        // counts; the wait gives up after 5 seconds.
        final int blocks = blocks(board);
        Phone.hold("DOWN");
        Phone.until(5000, () -> blocks(board) != blocks);
        Phone.release("DOWN");
    }

    static int blocks(Object board) throws Exception {
        int n = 0;
        for (boolean[] line : (boolean[][]) Phone.get(board, "board")) {
            for (boolean b : line) {
                n += b ? 1 : 0;
            }
        }
        return n;
    }

    @Test
    public void startGameScrollsTheStoryInsideItsWindowAndFireStartsPlay() throws Exception {
        Phone.press("SELECT");
        assertEquals(3, Phone.screen());
        Thread.sleep(1000);
        int[] before = textRows();
        Thread.sleep(500);
        int[] after = textRows();
        assertTrue("the story shows", before[0] >= 0 && after[0] >= 0);
        // Both samples must keep all text within rows 80 to 182, the story's window, and the later
        // one must sit higher.
        assertTrue("only inside 80 to 183", before[0] >= 80 && before[1] < 183 && after[0] >= 80 && after[1] < 183);
        assertTrue("and scrolls up", after[1] < before[1] || after[0] < before[0]);
        Phone.press("SELECT");
        assertEquals(11, Phone.screen());
    }

    @Test
    public void topScoreDrawsTheFiveNamesAndScores() throws Exception {
        Phone.set("SkyScraper_N60", "topNames", new String[] {"Ann", "Bo", "Cy", "Di", "Ed"});
        Phone.press("DOWN");
        Phone.press("DOWN");
        Phone.press("DOWN");
        Phone.press("SELECT");
        assertEquals(103, Phone.screen());
        for (int i = 0; i < 5; i++) {
            // Table rows are 15 pixels apart from 105 and sampled 4 pixels down, names in columns
            // 39 to 87, scores in 89 to 137: row 2 is y = 105 + 30 + 4 = 139.
            int y = 105 + i * 15 + 4;
            assertTrue("name " + i, Phone.count(TEXT, y, 39, 88) > 0);
            assertTrue("score " + i, Phone.count(TEXT, y, 89, 138) > 0);
        }
        assertEquals("Ann is three letters", 3 * 6, Phone.count(TEXT, 109, 39, 88));
        Phone.press("SELECT");
        assertEquals(0, Phone.screen());
    }

    @Test
    public void exitDestroysTheMidlet() throws Exception {
        // UP wraps from item 0 to Exit; a destroyed MIDlet has no emulator context left.
        Phone.press("UP");
        Phone.press("SELECT");
        assertTrue("the MIDlet is gone", Phone.until(3000, () -> org.microemu.MIDletBridge.getMIDletContext(Phone.midlet) == null));
    }
}

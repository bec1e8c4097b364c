/*
 * Plays the game in the emulator and checks the falling piece, row clears, the demolition ball,
 * both pause controls and the end of a game. Each test starts play from the splash and keeps the
 * board object, whose fields it reads and writes by reflection; hold pins a piece in place so that
 * a test can lay out cells and know where the piece lands. The screen states read are 11 for play,
 * 12 the pause menu, 3 the intro, 9 the submit prompt, 20 the game's end and 0 the menu. Pixel
 * checks read fixed points of the 176x208 frame.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** Jobs 7 to 9: play, the pause menu and box, and the game's end. */
public class PlayTest {

    /**
     * LIT is a preview cell's colour, MARKED the red of full rows before they go, PAUSE_BOX the
     * black of the pause box, and BOX the colour that must not stay where a piece has passed.
     */
    static final int LIT = 16306211, MARKED = 0xFF2020, PAUSE_BOX = 0x000000, BOX = 0x8B5A2B;

    Object board;

    @Before
    public void toPlay() throws Exception {
        Phone.start();
        Phone.play();
        assertEquals(11, Phone.screen());
        board = Phone.board();
    }

    @After
    public void close() throws Exception {
        Phone.stop();
    }

    /**
     * Fields are read through Number because some are int and dropInterval is long.
     */
    int get(String field) throws Exception {
        return ((Number) Phone.get(board, field)).intValue();
    }

    /** Stops the piece falling by itself and makes it the piece type, at column 3, row 0. */
    void hold(int type) throws Exception {
        // A million-unit interval keeps the piece from falling by itself during the test.
        // currentShape holds the type in its low bits and the rotation from bit 4 up, as the >> 4
        // checks read it, so a bare type means rotation 0.
        Phone.set(board, "dropInterval", 1000000L);
        Phone.set(board, "pieceRow", 0);
        Phone.set(board, "pieceCol", 3);
        Phone.set(board, "currentShape", type);
    }

    boolean[][] cells() throws Exception {
        return (boolean[][]) Phone.get(board, "board");
    }

    @Test
    public void pieceFallsMovesRotatesDropsFasterLocksAndTheNextShows() throws Exception {
        int row = get("pieceRow");
        Thread.sleep(2100);
        int fell = get("pieceRow") - row;
        // At level 1 a row falls about every second, so 2.1 seconds allow one to three rows for
        // timing slack.
        assertTrue("one row a second at level 1: " + fell, fell >= 1 && fell <= 3);
        // Type 2, the T, has four rotations, so one FIRE gives rotation 1.
        Phone.set(board, "currentShape", 2);
        int col = get("pieceCol");
        Phone.press("LEFT");
        assertEquals(col - 1, get("pieceCol"));
        Phone.press("RIGHT");
        assertEquals(col, get("pieceCol"));
        Phone.press("SELECT");
        assertEquals("FIRE rotates", 1, get("currentShape") >> 4);

        int next = get("nextShape");
        boolean[][] preview = BlockShapes.getShape((byte) next, (byte) 0);
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                // The preview draws the next piece at rotation 0 with 3-pixel cells from 161, 3:
                // cell 1,2 is pixel 167, 6.
                assertEquals("preview " + i + "," + j, preview[i][j], Phone.pixel(161 + 3 * j, 3 + 3 * i) == LIT);
            }
        }
        // The piece must start high enough for the timed drop to cover several rows.
        assertTrue("still high up", get("pieceRow") < 6);
        long start = System.currentTimeMillis();
        Phone.hold("DOWN");
        // The falling piece is at rotation 1, so currentShape cannot equal a bare type until the
        // next piece takes over at rotation 0.
        Phone.until(3000, () -> get("currentShape") == next);
        assertTrue("DOWN held brings it down in well under the second a row", System.currentTimeMillis() - start < 1500);
        Phone.release("DOWN");
        assertEquals("the next piece comes", next, get("currentShape"));
        assertEquals(0, get("pieceRow"));
        boolean landed = false;
        // Row 11 is the floor of the 12-row, 9-column board.
        for (boolean b : cells()[11]) {
            landed |= b;
        }
        assertTrue("the piece locked on the floor", landed);
        boolean[][] drawn = BlockShapes.getShape((byte) next, (byte) 0);
        int nextCol = get("pieceCol");
        for (int r = 0; r < 4; r++) {
            for (int c = 0; c < 9; c++) {
                boolean piece = c >= nextCol && c < nextCol + 4 && drawn[r][c - nextCol];
                // Board cell r,c is sampled at 27 + 15c, 6 + 15r, so cell 0,0 is pixel 27, 6; in
                // the top four rows only the new piece's own cells may show BOX.
                assertTrue("no trail where it fell, cell " + r + "," + c, piece || Phone.pixel(27 + 15 * c, 6 + 15 * r) != BOX);
            }
        }
    }

    @Test
    public void pieceStopsAtTheWallsAndAtBlocks() throws Exception {
        // The square, type 1, fills matrix columns 1 and 2, so its pieceCol runs from -1 to 6; six
        // LEFTs and ten RIGHTs run into both limits.
        hold(1);
        for (int i = 0; i < 6; i++) {
            Phone.press("LEFT");
        }
        assertEquals("the square's left column on column 0", -1, get("pieceCol"));
        for (int i = 0; i < 10; i++) {
            Phone.press("RIGHT");
        }
        assertEquals("its right column on column 8", 6, get("pieceCol"));
        Phone.set(board, "pieceCol", 3);
        // Moved right from 3, the square's right cells at pieceCol + 2 would enter the full column
        // 6, so the move is refused.
        for (int r = 0; r < 12; r++) {
            cells()[r][6] = true;
        }
        Phone.press("RIGHT");
        assertEquals("a block beside it stops it", 3, get("pieceCol"));
        Phone.press("LEFT");
        assertEquals(2, get("pieceCol"));
    }

    @Test
    public void pieceRotatesOnlyWhereTheTurnedShapeFits() throws Exception {
        // The bar lies in matrix row 1 and stands in matrix column 1; from pieceCol 3 standing
        // needs column 4, rows 0 to 3, so a block at 3,4 stops the turn.
        hold(0);
        Phone.press("SELECT");
        assertEquals("the bar stands up", 1, get("currentShape") >> 4);
        Phone.press("SELECT");
        assertEquals("and lies down again", 0, get("currentShape") >> 4);
        cells()[3][4] = true;
        Phone.press("SELECT");
        assertEquals("a block where it would stand keeps it lying", 0, get("currentShape") >> 4);
        // At pieceCol 6 the lying bar would stand in column 7, which is free, so this turn goes
        // through.
        Phone.set(board, "pieceCol", 6);
        cells()[3][4] = false;
        Phone.press("SELECT");
        assertEquals("so does the wall", 1, get("currentShape") >> 4);
    }

    @Test
    public void fullRowsAreMarkedLoweredAndSlidAwayAndAt20FloorsTheLevelRises() throws Exception {
        // With score 19 the square at pieceCol 3 fills columns 4 and 5 of rows 9 and 10,
        // completing both; row 11 lacks column 8 and stays. Two floors take the score to 21, past
        // 20, and the level to 2.
        hold(1);
        Phone.set("SkyScraper_N60", "score", 19);
        boolean[][] cells = cells();
        for (int c = 0; c < 9; c++) {
            cells[11][c] = c != 8;
            cells[10][c] = c != 4 && c != 5;
            cells[9][c] = c != 4 && c != 5;
        }
        cells[8][0] = true;
        int camera = (Integer) Phone.get(Phone.renderer(), "cameraY");
        Phone.hold("DOWN");
        boolean marked = false;
        long end = System.currentTimeMillis() + 5000;
        while ((Integer) Phone.get("SkyScraper_N60", "score") == 19 && System.currentTimeMillis() < end) {
            // Rows 120 and 150 are sampled every 5 ms until the score changes, to catch the marked
            // rows before they slide away.
            marked |= Phone.count(MARKED, 120, 20, 155) > 0 || Phone.count(MARKED, 150, 20, 155) > 0;
            Thread.sleep(5);
        }
        Phone.release("DOWN");
        assertTrue("the full rows are drawn marked", marked);
        assertEquals("one floor a row", 21, Phone.get("SkyScraper_N60", "score"));
        cells = cells();
        boolean[] kept = {true, true, true, true, true, true, true, true, false};
        assertArrayEquals("the unfinished floor stays at the bottom", kept, cells[11]);
        // With two rows removed, cell 8,0 comes down to 10,0.
        assertTrue("the rows above come down two", cells[10][0]);
        for (int c = 1; c < 9; c++) {
            assertFalse(cells[10][c]);
        }
        // Two rows raise cameraY by 30, 15 a row.
        assertEquals("the camera climbs a floor a row", camera + 30, Phone.get(Phone.renderer(), "cameraY"));
        assertEquals(2, Phone.get("SkyScraper_N60", "level"));
        assertEquals("pieces fall faster", 800L, Phone.get(board, "dropInterval"));
    }

    @Test
    public void aboveScore25TheDemolitionBallKnocksOutItsColumn() throws Exception {
        hold(1);
        // A nextInt that always returns 0 pins the ball's random choice; the test expects it to
        // hit column 0.
        Phone.set(board, "random", new java.util.Random() {
            public int nextInt() {
                return 0;
            }
        });
        for (int r = 6; r < 12; r++) {
            cells()[r][0] = true;
            cells()[r][1] = true;
        }
        Phone.set("SkyScraper_N60", "score", 25);
        // 300 ms lets the board's thread see each score before ballActive is read.
        Thread.sleep(300);
        assertFalse("no ball at 25", (Boolean) Phone.get(board, "ballActive"));
        Phone.set("SkyScraper_N60", "score", 26);
        Thread.sleep(300);
        assertTrue((Boolean) Phone.get(board, "ballActive"));
        Phone.set("SkyScraper_N60", "score", 25);
        Phone.until(8000, () -> !(Boolean) Phone.get(board, "ballActive"));
        for (int r = 6; r < 12; r++) {
            assertFalse("knocked out", cells()[r][0]);
            assertTrue("the next column stands", cells()[r][1]);
        }
    }

    @Test
    public void pauseMenuStopsTheGameAndContinueGoesBack() throws Exception {
        Phone.press("SOFT1");
        assertEquals(12, Phone.screen());
        // Pixel 2,2 shows the pause menu's background, 0x102040.
        assertEquals("the menu's background", 0x102040, Phone.pixel(2, 2));
        int row = get("pieceRow");
        Thread.sleep(1500);
        assertEquals("nothing falls while paused", row, get("pieceRow"));
        Phone.press("DOWN");
        // DOWN to item 1 and SELECT continue play.
        Phone.press("SELECT");
        assertEquals(11, Phone.screen());
        assertFalse((Boolean) Phone.get("SkyScraper_N60", "paused"));
        Thread.sleep(1500);
        assertTrue("it falls again", get("pieceRow") > row);
    }

    @Test
    public void rightSoftKeyShowsAndHidesThePauseBox() throws Exception {
        Phone.press("SOFT2");
        // Pixel 6,85 lies inside the pause box, and row 92 between columns 60 and 115 carries its
        // white text.
        assertEquals(PAUSE_BOX, Phone.pixel(6, 85));
        assertTrue("- PAUSE - is written in it", Phone.count(0xFFFFFF, 92, 60, 116) > 0);
        int row = get("pieceRow");
        // LEFT while the box shows must not restart the fall; only SOFT2 does.
        Phone.press("LEFT");
        Thread.sleep(1500);
        assertEquals(row, get("pieceRow"));
        Phone.press("SOFT2");
        Thread.sleep(1500);
        assertTrue(get("pieceRow") > row);
        assertTrue("the box is gone", Phone.pixel(6, 85) != PAUSE_BOX);
    }

    @Test
    public void newGameFromThePauseMenuStartsASecondGameLikeTheFirst() throws Exception {
        hold(1);
        for (int r = 7; r < 12; r++) {
            for (int c = 0; c < 9; c++) {
                // Rows 8 to 11 hold only columns 4 and 5 and row 7 all but those, so the square
                // lands with its lower half in row 7, fills it and starts a clear, making phase
                // non-zero.
                cells()[r][c] = r > 7 ? c == 4 || c == 5 : c != 4 && c != 5;
            }
        }
        Phone.hold("DOWN");
        Phone.until(5000, () -> (Integer) Phone.get(Phone.renderer(), "phase") != 0);
        // SOFT1 comes before DOWN is released, so the pause catches the clear still running.
        Phone.press("SOFT1");
        Phone.release("DOWN");
        assertTrue("paused during the clear", (Integer) Phone.get(Phone.renderer(), "phase") != 0);
        // Three DOWNs from item 0 reach New Game.
        for (int i = 0; i < 3; i++) {
            Phone.press("DOWN");
        }
        Phone.press("SELECT");
        assertEquals("to the intro", 3, Phone.screen());
        Phone.press("SELECT");
        assertEquals(11, Phone.screen());
        for (boolean[] line : cells()) {
            assertArrayEquals("an empty board", new boolean[9], line);
        }
        // The new game must start with phase 0 even though the old one was paused mid-clear.
        assertEquals("left during a row clear, the new game draws its pieces", 0, Phone.get(Phone.renderer(), "phase"));
        assertEquals(0, Phone.get("SkyScraper_N60", "score"));
        int row = get("pieceRow");
        Thread.sleep(2100);
        assertTrue("and the piece falls", get("pieceRow") > row);
    }

    @Test
    public void saveGameAndExitEndsTheGameAtTheSubmitPrompt() throws Exception {
        Phone.press("SOFT1");
        // Item 0 of the pause menu ends the game at the submit prompt with gameOver set.
        Phone.press("SELECT");
        assertEquals(9, Phone.screen());
        assertTrue((Boolean) Phone.get("SkyScraper_N60", "gameOver"));
    }

    @Test
    public void exitGameDestroysTheMidlet() throws Exception {
        Phone.press("SOFT1");
        // UP from item 0 wraps to the pause menu's last item, Exit Game.
        Phone.press("UP");
        Phone.press("SELECT");
        assertTrue(Phone.until(3000, () -> org.microemu.MIDletBridge.getMIDletContext(Phone.midlet) == null));
    }

    @Test
    public void pieceLockedInTheTopRowEndsTheGameAndFireGoesToTheSubmitPrompt() throws Exception {
        // playToTheEnd drops pieces, at most 60, until the screen leaves play.
        Phone.playToTheEnd();
        assertEquals(20, Phone.screen());
        // Three seconds let the game-over picture and the falling score settle before pixels are
        // read.
        Thread.sleep(3000);
        assertEquals("the game-over picture", 0x601010, Phone.pixel(2, 100));
        assertEquals("the score has dropped into place", 0xFFFFFF, Phone.pixel(88, 175));
        Phone.press("SELECT");
        assertEquals(9, Phone.screen());
        Phone.press("SOFT2");
        // At the submit prompt SOFT2 then SOFT1 lead back to the menu, state 0.
        Phone.press("SOFT1");
        assertEquals(0, Phone.screen());
        Phone.play();
        assertEquals(11, Phone.screen());
        int row = get("pieceRow");
        Thread.sleep(2100);
        assertTrue("a second game plays", get("pieceRow") > row);
    }
}

/*
 * Draws a falling-block game on a 176 by 208 screen, plus its menu and game-over screens. The game
 * screen is shifted by cameraY through Graphics.translate, which scrolls scenery placed in world
 * coordinates, while the board, the piece and the score bar subtract the translate so they stay
 * fixed on screen. Play state lives in FallingBlockGame, which runs on its own thread from
 * startGame. Each frame render reads the board's fields and steps phase from 0 to 1 to 2 and back
 * to 0 around a row clear, calling wakeUp at the end. Each screen loads its images on its first
 * paint and drops them when it is left, tracked by one loaded flag per set.
 */
import java.io.IOException;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class GameView {

    /**
     * Menu images are public for other screen code, loaded by loadMenuImages and nulled by
     * releaseMenuImages; the game-over screen also replaces background.
     */
    public Image background, menuText, selectedMenuImage, joystick, unselectedMenuImage, unselectedMenuText;
    public boolean active = true;
    public Image chainImage;
    private Image craneImage, scoreText, nextText, gridImage, pillarImage, boardImage, boxImage, ballImage, roadImage,
            box2Image, nextImage, scoreImage;
    private Image[] nosImages, decorations, bImages, backT, boxes, cars;
    /**
     * Each flag says whether its image set is loaded; the matching paint method loads the set
     * whenever the flag is false.
     */
    private boolean menuLoaded, gameLoaded, gameOverLoaded;
    /**
     * cameraY is the vertical translate for the game screen and only grows during slides. animStep
     * is shared by the slide (negative, counting up to 0) and the game-over drop (34 counting down
     * to 0).
     */
    private int cameraY, animStep, ticker;
    private boolean[][] pieceShape;
    /**
     * Read every frame while its own thread updates it; drawBoard and drawClearing also write
     * clearPending and clearedRows on it.
     */
    private FallingBlockGame board;
    private Thread gameThread;
    TextRenderer textRenderer = new TextRenderer(176, 208);

    // sky bands: y, height, top colour, bottom colour
    private int[][] b3Locs = {{0, 168, 5570817, 5570817},
    {168, 132, 5570817, 7347970},
    {300, 120, 7347970, 6684722},
    {420, 124, 6684722, 6228308},
    {544, 128, 6228308, 611138},
    {672, 120, 611138, 2315863},
    {792, 128, 2315863, 3355495},
    {920, 136, 3355495, 3342437},
    {1056, 123, 3342437, 13414},
    {1179, 124, 13414, 1982599},
    {1303, 124, 1982599, 26009},
    {1427, 120, 26009, 2524597},
    {1547, 129, 2524597, 5607626},
    {1676, 268, 5607626, 8764645},
    {1943, 444, 8764645, 10407403},
    {2387, 292, 10407403, 11785461}};
    /**
     * Each row is {x, y, width, height} in world coordinates, filled in the single colour set
     * before its loop in drawScenery.
     */
    private int[][] b4Locs = {{19, 2058, 5, 56},
    {59, 2129, 4, 126},
    {53, 2254, 13, 227}};
    private int[][] b5Locs = {{119, 1981, 7, 81},
    {113, 2062, 16, 84},
    {108, 2146, 23, 142},
    {157, 2146, 9, 74},
    {157, 2220, 19, 68},
    {108, 2288, 68, 216},
    {99, 2504, 77, 176}};
    private int[][] b6Locs = {{141, 2188, 15, 167},
    {118, 2355, 39, 105},
    {157, 2409, 19, 51},
    {111, 2460, 65, 448}};
    private int[][] b7Locs = {{60, 2399, 34, 281},
    {0, 2680, 116, 516}};
    /**
     * Each row is the {x, y} top-left of one copy of decorations[0]; u2Locs, u12Locs, u22Locs and
     * u32Locs do the same for decorations[1] to decorations[4].
     */
    private int[][] b8Locs = {{-42, 2113}, {-42, 2159}, {-42, 2205}, {-42, 2251}, {-42, 2297}, {-42, 2343},
    {-42, 2389}, {-42, 2435}, {0, 2481}, {0, 2527}, {0, 2573}, {0, 2619},
    {0, 2665}, {0, 2711}, {0, 2757}, {0, 2803}};
    private int[][] u2Locs = {{152, 2426}, {152, 2474}, {127, 2522}, {127, 2570}, {127, 2618}, {127, 2666},
    {127, 2714}, {127, 2762}, {127, 2810}, {127, 2858}, {127, 2906}};
    private int[][] u12Locs = {{31, 2779}, {31, 2801}, {31, 2823}, {31, 2845}, {31, 2867}, {31, 2889},
    {31, 2911}, {31, 2933}, {31, 2955}, {31, 2977}, {31, 2999}, {31, 3021},
    {31, 3043}, {31, 3065}, {31, 3087}, {31, 3109}, {31, 3131}, {31, 3153},
    {31, 3175}, {31, 3197}, {31, 3219}, {31, 3241}, {31, 3263}, {31, 3285},
    {31, 3307}, {31, 3329}, {31, 3351}, {31, 3373}, {31, 3395}, {31, 3417},
    {31, 3439}, {31, 3461}};
    private int[][] u22Locs = {{143, 2836}, {104, 2908}, {104, 2980}, {104, 3052}, {104, 3124}, {81, 3196},
    {81, 3268}, {81, 3340}, {81, 3412}};
    private int[][] u32Locs = {{0, 3454}, {0, 3377}, {-10, 3270}, {-10, 3163}, {-10, 3056}, {-10, 2949},
    {-10, 2842}, {-36, 2735}, {-36, 2628}, {-36, 2521}};
    /**
     * Row i is drawn with bImages[i], so this table and that array both have 14 entries.
     */
    private int[][] u3Locs = {{45, 2096}, {95, 2148}, {54, 2088}, {127, 2052}, {84, 1787},
    {8, 1751}, {43, 1583}, {51, 1228}, {51, 617}, {130, 580},
    {35, 450}, {109, 270}, {27, 124}, {73, 24}};
    /**
     * Row i uses backT[i], dLocs row i uses boxes[i] and carLocs row i uses cars[i]; each table
     * length must match its image array.
     */
    private int[][] f3Locs = {{105, 2387}, {47, 2296}, {87, 1322}, {100, 1080}, {65, 998},
    {37, 867}, {0, 710}};
    private int[][] dLocs = {{0, 2004}, {-30, 1918}, {-50, 814}};
    private int[][] carLocs = {{-80, 3458}, {193, 3445}, {293, 3450}};
    /**
     * 0 draws normal play, 1 moves cleared rows down, and any other value runs the slide.
     */
    private int phase = 0;

    public GameView(SkyScraper_N60 midlet) {
        board = new FallingBlockGame();
    }

    public final void handleKeyPress(int key) {
        if (key == -6) { // left soft key
            SkyScraper_N60.paused = true;
            SkyCanvas.screenState = 12;
            // gameLoaded is now false, so the next render reloads the whole game set first.
            releaseGameImages();
            return;
        } else if (key == -7) { // right soft key
            SkyScraper_N60.paused = !SkyScraper_N60.paused;
            return;
        }
        // Only values equal to the Canvas game-action constants reach the board; any other key is
        // ignored.
        switch (key) {
            case Canvas.UP:
            case Canvas.DOWN:
            case Canvas.FIRE:
            case Canvas.LEFT:
            case Canvas.RIGHT:
                board.onKey(key);
                break;
            default:
                break;
        }
    }

    public final void handleKeyRelease(int key) {
        // Every release goes to the board unfiltered, including soft keys.
        board.releaseKey(key);
    }

    /**
     * Each item is drawn only if it overlaps the visible world band. With translate -3276 that
     * band is y 3276 to 3483, so an item needs y < 3484 and y + height > 3276.
     */
    private void drawScenery(Graphics g) {

        for (int i = 0; i < b3Locs.length; i++) {
            if ((b3Locs[i][0] < (208 - g.getTranslateY()))
                    && ((b3Locs[i][0] + b3Locs[i][1]) > -g.getTranslateY())) {
                GradientPainter.drawSky(g, 0, b3Locs[i][0], 176, b3Locs[i][1], b3Locs[i][2], b3Locs[i][3], 0);
            }
        }

        // cameraY starts at -3276, so the stars appear once slides have raised it by more than
        // 1849 px.
        if(cameraY > -1427)
            drawStars(g);

        g.setColor(8105398);
        for (int i = 0; i < b4Locs.length; i++) {
            if ((b4Locs[i][1] < (208 - g.getTranslateY()))
                    && ((b4Locs[i][1] + b4Locs[i][3]) > -g.getTranslateY())) {
                g.fillRect(b4Locs[i][0], b4Locs[i][1], b4Locs[i][2], b4Locs[i][3]);
            }
        }
        g.setColor(8040123);
        for (int i = 0; i < b5Locs.length; i++) {
            if ((b5Locs[i][1] < (208 - g.getTranslateY()))
                    && ((b5Locs[i][1] + b5Locs[i][3]) > -g.getTranslateY())) {
                g.fillRect(b5Locs[i][0], b5Locs[i][1], b5Locs[i][2], b5Locs[i][3]);
            }
        }
        g.setColor(4425109);
        for (int i = 0; i < b6Locs.length; i++) {
            if ((b6Locs[i][1] < (208 - g.getTranslateY()))
                    && ((b6Locs[i][1] + b6Locs[i][3]) > -g.getTranslateY())) {
                g.fillRect(b6Locs[i][0], b6Locs[i][1], b6Locs[i][2], b6Locs[i][3]);
            }
        }
        g.setColor(6462634);
        for (int i = 0; i < b7Locs.length; i++) {
            if ((b7Locs[i][1] < (208 - g.getTranslateY()))
                    && ((b7Locs[i][1] + b7Locs[i][3]) > -g.getTranslateY())) {
                g.fillRect(b7Locs[i][0], b7Locs[i][1], b7Locs[i][2], b7Locs[i][3]);
            }
        }

        // These image loops need loadGameImages to have filled decorations; render calls it before
        // any drawing.
        for (int i = 0; i < b8Locs.length; i++) {
            if ((b8Locs[i][1] < (208 - g.getTranslateY()))
                    && ((b8Locs[i][1] + decorations[0].getHeight()) > -g.getTranslateY())) {
                g.drawImage(decorations[0], b8Locs[i][0], b8Locs[i][1], Graphics.TOP | Graphics.LEFT);
            }
        }

        for (int i = 0; i < u2Locs.length; i++) {
            if ((u2Locs[i][1] < (208 - g.getTranslateY()))
                    && ((u2Locs[i][1] + decorations[1].getHeight()) > -g.getTranslateY())) {
                g.drawImage(decorations[1], u2Locs[i][0], u2Locs[i][1], Graphics.TOP | Graphics.LEFT);
            }
        }

        for (int i = 0; i < u12Locs.length; i++) {
            if ((u12Locs[i][1] < (208 - g.getTranslateY()))
                    && ((u12Locs[i][1] + decorations[2].getHeight()) > -g.getTranslateY())) {
                g.drawImage(decorations[2], u12Locs[i][0], u12Locs[i][1], Graphics.TOP | Graphics.LEFT);
            }
        }

        for (int i = 0; i < u22Locs.length; i++) {
            if ((u22Locs[i][1] < (208 - g.getTranslateY()))
                    && ((u22Locs[i][1] + decorations[3].getHeight()) > -g.getTranslateY())) {
                g.drawImage(decorations[3], u22Locs[i][0], u22Locs[i][1], Graphics.TOP | Graphics.LEFT);
            }
        }

        for (int i = 0; i < u32Locs.length; i++) {
            if ((u32Locs[i][1] < (208 - g.getTranslateY()))
                    && ((u32Locs[i][1] + decorations[4].getHeight()) > -g.getTranslateY())) {
                g.drawImage(decorations[4], u32Locs[i][0], u32Locs[i][1], Graphics.TOP | Graphics.LEFT);
            }
        }

        for (int i = 0; i < u3Locs.length; i++) {
            if ((u3Locs[i][1] < (208 - g.getTranslateY()))
                    && ((u3Locs[i][1] + bImages[i].getHeight()) > -g.getTranslateY())) {
                g.drawImage(bImages[i], u3Locs[i][0], u3Locs[i][1], Graphics.TOP | Graphics.LEFT);
            }
        }

        // layers that bob up and down with the ticker
        for (int i = 0; i < f3Locs.length; i++) {
            if ((f3Locs[i][1] + (ticker & 1) - (i & 1) < (208 - g.getTranslateY()))
                    && ((f3Locs[i][1] + ((ticker >> 4) & 1) + (i & 1) + backT[i].getHeight()) > -g.getTranslateY())) {
                // Shifts by 1 px whenever bit 4 of the ticker flips, which happens every 16 ticks.
                // Odd-indexed layers sit 1 px lower.
                g.drawImage(backT[i], f3Locs[i][0], f3Locs[i][1] + ((ticker >> 4) & 1) + (i & 1), Graphics.TOP | Graphics.LEFT);
            }
        }

        // sprites moving sideways with the ticker
        for (int i = 0; i < dLocs.length; i++) {
            if ((dLocs[i][1] < (208 - g.getTranslateY()))
                    && ((dLocs[i][1] + boxes[i].getHeight()) > -g.getTranslateY())) {
                if (i == 0) {
                    // Box 0 drifts right from x -30 to 170 as the ticker falls. The others start 200 px
                    // further right and drift left.
                    g.drawImage(boxes[i], dLocs[i][0] + (ticker << 1), dLocs[i][1], Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(boxes[i], dLocs[i][0] + (200 - (ticker << 1)), dLocs[i][1], Graphics.TOP | Graphics.LEFT);
                }
            }
        }

        // two fixed rows of boxes at the bottom of the screen
        for (int k = 0; k < 2; k++) {
            for (int j = 0; j < 9; j++) {
                g.drawImage(boxImage, 20 + 15 * j, 179 + 15 * k - g.getTranslateY(), Graphics.TOP | Graphics.LEFT);
            }
        }

        // 67 pairs of pillars 50 px apart, from world y 3405 up to 105. The right one is
        // right-anchored at 163 so the pair mirrors across the board.
        for (int i = 0; i < 67; i++) {
            if ((3405 - i * 50 < (208 - g.getTranslateY()))
                    && ((3405 - i * 50 + pillarImage.getHeight()) > -g.getTranslateY())) {
                g.drawImage(pillarImage, 13, 3405 - i * 50, Graphics.TOP | Graphics.LEFT);
                g.drawImage(pillarImage, 163, 3405 - i * 50, Graphics.TOP | Graphics.RIGHT);
            }
        }
        // The ticker counts down from 100 to 0 and wraps, one step per scenery frame, so every
        // ticker-driven movement repeats every 101 frames. The paused render returns before
        // drawScenery, so the ticker also stops while paused.
        if (ticker > 0) {
            ticker--;
        } else {
            ticker = 100;
        }
    }

    private void drawBoard(Graphics g) {
        // Row i, column j sits at screen x 20 + 15j and y -1 + 15i, for 12 rows by 9 columns.
        // Subtracting the translate keeps the board still on screen while the camera moves.
        for (int i = 11; i >= 0; i--) {
            for (int j = 0; j < 9; j++) {
                if (board.board[i][j] == true) {
                    g.drawImage(boxImage, 20 + 15 * j, -1 + 15 * i - g.getTranslateY(), Graphics.TOP | Graphics.LEFT);
                }
            }
        }

        // currentShape holds two 4-bit fields, the low nibble first. Both are passed to getShape
        // unchanged.
        pieceShape = BlockShapes.getShape((byte) (board.currentShape & 0x0F), (byte) ((board.currentShape >> 4) & 0x0F));

        // The 4 by 4 shape is laid over the grid with its top-left cell at pieceRow, pieceCol, so
        // a true cell at shape row i, column j covers board cell pieceRow + i, pieceCol + j.
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                if (pieceShape[i][j] == true) {
                    g.drawImage(boxImage, 20 + 15 * board.pieceCol + 15 * j, -1 + 15 * board.pieceRow + 15 * i - g.getTranslateY(), Graphics.TOP | Graphics.LEFT);
                }
            }
        }

        // draw the ball hanging on its chain
        if (board.ballActive) {
            // Centred on the drop column, with the ball's bottom edge at ballOffset.
            g.drawImage(ballImage, board.ballColumn * 15 + 19 + 7, board.ballOffset - g.getTranslateY(), Graphics.BOTTOM | Graphics.HCENTER);
            // One link is drawn per full link height in ballOffset, rounded down. For example,
            // ballOffset 100 with 12 px links draws 8 links.
            for (int c = 0; c < board.ballOffset / chainImage.getHeight(); c++) {
                g.drawImage(chainImage, board.ballColumn * 15 + 19 + 7, c * chainImage.getHeight() - g.getTranslateY(), Graphics.BOTTOM | Graphics.HCENTER);
            }
        }

        // switch to the clearing phase
        if (board.clearPending) {
            phase = 1;
            board.clearPending = false;
        }
    }

    /**
     * Draw order sets layering: scenery first, then the board for the current phase, then ground
     * props, then the score bar and preview on top. Cars are drawn after the board and can cover
     * it.
     */
    public final void render(Graphics g) {
        if (!gameLoaded) {
            loadGameImages();
        }

        // While paused is set, only the pause box is drawn. It goes on before the translate,
        // and the camera, scenery and ticker do not advance.
        if (SkyScraper_N60.paused) {
            g.setColor(0, 0, 0);
            g.fillRect(5, 84, 166, 20);
            g.setColor(255, 255, 255);
            g.drawString("- PAUSE -", 88, 86, Graphics.TOP | Graphics.HCENTER);
            return;
        }

        // Everything after this line is placed in world coordinates. Screen y equals world y plus
        // cameraY.
        g.translate(0, cameraY);

        drawScenery(g);

        if (phase == 0) {
            drawBoard(g);
        } else if (phase == 1) {
            drawClearing(g);
        } else {
            drawSlide(g);
        }

        // road img
        if(g.getTranslateY() < -3254)
        g.drawImage(roadImage, 0, 3455, Graphics.TOP | Graphics.LEFT);

        // grid image
        if ((3400 < (208 - g.getTranslateY()))
                && ((3400 + gridImage.getHeight()) > -g.getTranslateY())) {
            g.drawImage(gridImage, 88, 3400, Graphics.TOP | Graphics.HCENTER);
        }
        // crane img
        if ((3334 < (208 - g.getTranslateY()))
                && ((3334 + craneImage.getHeight()) > -g.getTranslateY())) {
            g.drawImage(craneImage, 39, 3334, Graphics.TOP | Graphics.LEFT);
        }

        // cars
        for (int i = carLocs.length - 1; i >= 0; i--) {
            if ((carLocs[i][1] < (208 - g.getTranslateY()))
                    && ((carLocs[i][1] + cars[i].getHeight()) > -g.getTranslateY())) {
                if (i == 0) {
                    // As the ticker falls, car 0 moves right 4 px a frame, from x -80 to 320. The other
                    // cars move left, e.g. car 1 from 193 to -207.
                    g.drawImage(cars[i], carLocs[i][0] + (400 - (ticker << 2)), carLocs[i][1], Graphics.TOP | Graphics.LEFT);
                } else {
                    g.drawImage(cars[i], carLocs[i][0] + ((ticker << 2) - 400), carLocs[i][1], Graphics.TOP | Graphics.LEFT);
                }
            }
        }

        // board image
        if ((3433 < (208 - g.getTranslateY()))
                && ((3433 + boardImage.getHeight()) > -g.getTranslateY())) {
            g.drawImage(boardImage, 0, 3433, Graphics.TOP | Graphics.LEFT);
        }

        // Each score-bar item subtracts the translate to stay at the top of the screen.
        g.drawImage(scoreText, 0, 2 - g.getTranslateY(), Graphics.TOP | Graphics.LEFT);
        g.drawImage(nextText, 120, 2 - g.getTranslateY(), Graphics.TOP | Graphics.LEFT);
        g.drawImage(nextImage, 176, 0 - g.getTranslateY(), Graphics.TOP | Graphics.RIGHT);
        g.drawImage(scoreImage, 40, 0 - g.getTranslateY(), Graphics.TOP | Graphics.LEFT);

        // preview of the next shape
        boolean[][] nextShape = BlockShapes.getShape((byte) (board.getNextShape() & 0x0F), (byte) ((board.getNextShape() >> 4) & 0x0F));
        g.setColor(16306211);
        for (int i = 0; i < 4; i++) {
            for (int j = 0; j < 4; j++) {
                if (nextShape[i][j] == true) {
                    g.setColor(16306211);
                } else {
                    g.setColor(7631988);
                }
                g.fillRect(161 + 3 * j, 3 + 3 * i - g.getTranslateY(), 2, 2);
            }
        }

        // Uses the game's digit images from nosImages, right-aligned at x 75.
        SkyCanvas.drawRightAlignedNumber(g, nosImages, 75, 3 - g.getTranslateY(), 1, SkyScraper_N60.score);

        // Once gameOver is set, the game images are dropped after this frame and the screen
        // moves to state 20.
        if (SkyScraper_N60.gameOver) {
            releaseGameImages();
            SkyCanvas.screenState = 20;
        }
    }

    // lower the rows above the cleared lines, then start the slide
    private void drawClearing(Graphics g) {
        // Each frame moves every cleared row that is not yet in its slot by one step. Entry k has
        // to reach row board.length - k - 1, so with two cleared rows they must end at 11 and 10.
        for (int k = 0; k < board.clearedCount; k++) {
            if (board.clearedRows[k] == board.board.length - k - 1) {
                if (k == board.clearedCount - 1) {
                    phase = 2;
                    // Each cleared row adds three slide frames, for example -6 for two rows.
                    animStep = (-3 * board.clearedCount);
                    break;
                }
            } else {
                // The recorded index moves down only when swapRows reports success, so it keeps
                // following the cleared row.
                if (board.swapRows(board.clearedRows[k])) {
                    board.clearedRows[k]++;
                }
            }
        }

        // box2Image marks the rows listed in clearedRows. blockImage is reset to boxImage after each
        // row.
        Image blockImage = boxImage;

        // draw block
        for (int i = 11; i >= 0; i--) {
            for (int k = 0; k < board.clearedCount; k++) {
                if (i == board.clearedRows[k]) {
                    blockImage = box2Image;
                }
            }

            for (int j = 0; j < 9; j++) {
                if (board.board[i][j] == true) {
                    g.drawImage(blockImage, 20 + 15 * j, -1 + 15 * i - g.getTranslateY(), Graphics.TOP | Graphics.LEFT);
                }
            }
            blockImage = boxImage;
        }
    }

    // slide the board down while the camera follows
    private void drawSlide(Graphics g) {
        // Same cell layout as drawBoard, but every block is lowered by 5 * (animStep + 3 *
        // clearedCount) px. That offset grows by 5 per frame from 0 to 15 px per cleared row,
        // which is one cell height per row.
        Image blockImage = boxImage;
        for (int i = 11; i >= 0; i--) {
            for (int k = 0; k < board.clearedCount; k++) {
                if (i == board.clearedRows[k]) {
                    blockImage = box2Image;
                }
            }

            for (int j = 0; j < 9; j++) {
                if (board.board[i][j] == true) {
                    g.drawImage(blockImage, 20 + 15 * j, -1 + 15 * i - g.getTranslateY() + 5 * (animStep + 3 * board.clearedCount), Graphics.TOP | Graphics.LEFT);
                }
            }
            blockImage = boxImage;
        }

        // The two base rows slide with the board so they stay attached under row 11.
        for (int k = 0; k < 2; k++) {
            for (int j = 0; j < 9; j++) {
                g.drawImage(boxImage, 20 + 15 * j, -1 + 15 * (12 + k) - g.getTranslateY() + 5 * (animStep + 3 * board.clearedCount), Graphics.TOP | Graphics.LEFT);
            }
        }

        // With two cleared rows, six frames add 30 px to cameraY, so the scenery moves down the
        // same two cells as the board. On the frame where animStep reaches 0 the board is woken
        // and normal play resumes.
        if (animStep < 0) {
            cameraY += 5;
            animStep++;
        } else {
            phase = 0;
            board.wakeUp();
        }
    }

    /**
     * Items are centred at x 88, 18 px apart from y 65. They use the menu images, so
     * drawMenuBackground must run first in the frame to load them.
     */
    public final void drawMenu(Graphics g, String[] items, int selected) {
        for (int i = 0; i < items.length; i++) {
            if (i == selected) {
                TextRenderer.drawText(g, items[i], 88, 65 + i * 18, selectedMenuImage);
            } else {
                TextRenderer.drawText(g, items[i], 88, 65 + i * 18, unselectedMenuImage);
            }
        }
    }

    private void loadGameImages() {
        decorations = new Image[5];
        bImages = new Image[14];
        backT = new Image[7];
        boxes = new Image[3];
        cars = new Image[3];
        nosImages = new Image[10];
        // All of these loads share one try block, so the first failing image leaves every later
        // one in the block null. gameLoaded is still set afterwards.
        try {
            for (int i = 0; i < decorations.length; i++) {
                decorations[i] = Image.createImage("/graphics/" + (i + 1) + ".png");
            }
            craneImage = Image.createImage("/graphics/crane.png");
            gridImage = Image.createImage("/graphics/grid.png");
            pillarImage = Image.createImage("/graphics/bar.png");
            boardImage = Image.createImage("/graphics/board.png");
            nextText = Image.createImage("/graphics/next_text.png");
            scoreText = Image.createImage("/graphics/score_text.png");
            chainImage = Image.createImage("/graphics/chain.png");
            ballImage = Image.createImage("/graphics/ball.png");
            box2Image = Image.createImage("/graphics/box2.png");
            boxImage = Image.createImage("/graphics/box.png");
            roadImage = Image.createImage("/graphics/road.png");
            scoreImage = Image.createImage("/graphics/scorebg.png");
            nextImage = Image.createImage("/graphics/nextbg.png");
            for (int i = 0; i < backT.length; i++) {
                backT[i] = Image.createImage("/graphics/ba" + i + ".png");
            }
            for (int i = 0; i < boxes.length; i++) {
                boxes[i] = Image.createImage("/graphics/p" + i + ".png");
            }
            for (int i = 0; i < cars.length; i++) {
                cars[i] = Image.createImage("/graphics/car" + i + ".png");
            }
            for (int i = 0; i < nosImages.length; i++) {
                nosImages[i] = Image.createImage("/nos/" + i + ".png");
            }
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }

        // a missing piece reuses the previous one
        for (int i = 0; i < bImages.length; i++) {
            try {
                bImages[i] = Image.createImage("/graphics/b" + i + ".png");
            } catch (IOException ioe) {
                bImages[i] = bImages[i - 1];
            }
        }
        gameLoaded = true;
    }

    /**
     * Nulls the game set so it can be freed, and clears gameLoaded so the next render loads it
     * again.
     */
    private void releaseGameImages() {
        nextImage = null;
        scoreText = null;
        nextText = null;
        boardImage = null;
        pillarImage = null;
        gridImage = null;
        craneImage = null;
        scoreImage = null;
        roadImage = null;
        boxImage = null;
        box2Image = null;
        nosImages = null;
        cars = null;
        boxes = null;
        backT = null;
        bImages = null;
        decorations = null;
        gameLoaded = false;
    }

    /**
     * All six loads share one try; menuLoaded is set even when one fails.
     */
    private void loadMenuImages() {
        try {
            background = Image.createImage("/graphics/menubg.png");
            selectedMenuImage = Image.createImage("/text/sMenu.png");
            menuText = Image.createImage("/text/stext.png");
            unselectedMenuImage = Image.createImage("/text/nsMenu.png");
            unselectedMenuText = Image.createImage("/text/nstext.png");
            joystick = Image.createImage("/graphics/joystick.png");
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        menuLoaded = true;
    }

    /**
     * The next drawMenuBackground reloads these because menuLoaded is now false.
     */
    public final void releaseMenuImages() {
        joystick = null;
        unselectedMenuText = null;
        unselectedMenuImage = null;
        menuText = null;
        selectedMenuImage = null;
        background = null;
        menuLoaded = false;
    }

    public final void paintMenu(Graphics g) {
        drawMenuBackground(g);
    }

    /**
     * Loads the menu set on demand, so it also serves as the loader for drawMenu.
     */
    public final void drawMenuBackground(Graphics g) {
        if (!menuLoaded) {
            loadMenuImages();
        }
        g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
    }

    public final void endGame() {
        // Only tells the board to end; the running board thread is waited for in startGame.
        board.endGame();
    }

    public final void startGame() {
        if (gameThread != null) {
            while (gameThread.isAlive());
            gameThread = null;
        }
        // The board is reset before its thread starts, so the thread does not find the previous
        // game's end still set and return at once.
        board.reset();
        gameThread = new Thread(board);
        gameThread.start();
        // -3276 shows world y 3276 to 3483. That band holds the crane at 3334, the grid at 3400,
        // the board image at 3433 and the road at 3455.
        cameraY = -1638 << 1;
        // A game left during a row clear starts the next one in normal play.
        phase = 0;
    }

    private void loadGameOverImages() {
        // Replaces nosImages, the chain and background with the game-over versions, so the digits
        // differ from those used in play.
        nosImages = new Image[10];
        try {
            for (int i = 0; i < nosImages.length; i++) {
                nosImages[i] = Image.createImage("/go/" + i + ".png");
            }
            background = Image.createImage("/go/bg.png");
            chainImage = Image.createImage("/go/chain.png");
            // Set only when every load succeeds; otherwise animStep keeps its last value and the
            // drop starts from there.
            animStep = 34;
        } catch (IOException ioe) {
            ioe.printStackTrace();
        }
        gameOverLoaded = true;
    }

    public final void releaseGameOverImages() {
        // Resetting animStep to 0 lets the next game-over load start a fresh 34-frame drop.
        chainImage = null;
        background = null;
        nosImages = null;
        animStep = 0;
        gameOverLoaded = false;
    }

    public final void paintGameOver(Graphics g) {
        if (!gameOverLoaded) {
            loadGameOverImages();
        }
        g.drawImage(background, 0, 0, Graphics.TOP | Graphics.LEFT);
        // At animStep 34 the chain top is at y -204 and the score at -38. Each frame both move
        // down 6 px until, at 0, the chain is at 0 and the score at 166.
        g.drawImage(chainImage, 88, 0 - (6 * animStep), Graphics.TOP | Graphics.HCENTER);
        SkyCanvas.drawCenteredNumber(g, nosImages, 166 - (6 * animStep), 1, SkyScraper_N60.score);
        if (animStep > 0) {
            --animStep;
        }
    }

    private static void drawStars(Graphics g) {
        // Every star subtracts the translate, so the pattern stays at fixed screen points while
        // the sky scrolls behind it.
        g.setColor(0xFFFFFF);
        g.fillRect(105, 25 - g.getTranslateY(), 1, 1);
        g.fillRect(25, 15 - g.getTranslateY(), 1, 1);
        g.fillRect(55, 75 - g.getTranslateY(), 2, 2);
        g.fillRect(46, 48 - g.getTranslateY(), 1, 1);
        g.fillRect(89, 90 - g.getTranslateY(), 1, 1);
        g.fillRect(115, 125 - g.getTranslateY(), 1, 1);
        g.fillRect(135, 175 - g.getTranslateY(), 2, 2);

        g.fillRect(65, 89 - g.getTranslateY(), 1, 1);
        g.fillRect(72, 201 - g.getTranslateY(), 1, 1);
        g.fillRect(125, 21 - g.getTranslateY(), 2, 2);
        g.fillRect(175, 147 - g.getTranslateY(), 2, 2);
        g.fillRect(146, 168 - g.getTranslateY(), 1, 1);
        g.fillRect(132, 135 - g.getTranslateY(), 1, 1);
        g.fillRect(114, 148 - g.getTranslateY(), 2, 2);
        g.fillRect(93, 173 - g.getTranslateY(), 1, 1);
        g.fillRect(27, 157 - g.getTranslateY(), 2, 2);
        g.fillRect(19, 98 - g.getTranslateY(), 2, 2);
    }
}

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;

/**
 * The FallingBlockGame class runs the falling block game in a separate thread.
 */
public final class FallingBlockGame implements Runnable {
    // ----------------------------------------------------------------------------

    /**
     * Current shape and next shape (shape type in the low four bits, rotation
     * in the next four bits).
     */
    int currentShape,
    nextShape;
    // ---------------------------------------------------------------------------

    /**
     * Column and vertical offset of the falling object animation.
     */
    int ballColumn,
    ballOffset;
    // ---------------------------------------------------------------------------

    /**
     * true while full rows are being cleared.
     */
    public boolean clearPending = false;
    // ---------------------------------------------------------------------------

    public boolean ballActive, // true while the falling object animation runs
    ballRising; // true once the falling object moves back up
    // ---------------------------------------------------------------------------

    Random random = new Random();
    // ---------------------------------------------------------------------------

    /**
     * Time in milliseconds between two drop steps.
     */
    public long dropInterval;
    // ---------------------------------------------------------------------------

    private int pendingKey;
    boolean[][] board;
    public Player music;
    int[] clearedRows;
    int pieceCol,
    pieceRow,
    clearedCount;
    // - the current piece column and row.
    // - the number of rows being cleared.
    // ---------------------------------------------------------------------------

    /**
     * Constructor for the FallingBlockGame object
     */
    public FallingBlockGame() {
        clearPending = false;

    }


    // ----------------------------------------------------------------------------
    // ---------------------------------------------------------------------------

    /**
     * The main method for the falling block game thread.  It runs until the
     * game is over, handling input, the falling object animation and the
     * stepping down of the current shape.
     */
    public final void run() {
        while (!SkyScraper_N60.gameOver) {
            try {
                processInput();
                Thread.sleep(50);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            if (SkyScraper_N60.score > 25 && !ballActive &&
                 ((random.nextInt() & 0x3FF) == 0)) {
                // start the falling object animation
                ballActive = true;
                ballRising = false;
            }

            if (!SkyScraper_N60.paused) {
                if (ballActive) {
                    if (!ballRising) {
                        if (ballOffset == 0) {
                            ballColumn = ((random.nextInt() & 0x7FFFFFF) % 9);
                            ballOffset += 5;
                        } else if (ballOffset < 178) {
                            ballOffset += 5;
                            try {
                                if (board[ballOffset / 15][ballColumn]) {
                                    board[ballOffset / 15][ballColumn] = false;
                                }
                            } catch (Exception e) {

                            }
                        } else {
                            ballRising = true;
                        }
                    } else {
                        if (ballOffset > 0) {
                            ballOffset -= 5;
                        } else {
                            // end of the falling object animation
                            ballActive = false;
                        }
                    }
                }    // animating

                else {
                    // Otherwise, stepping
                    //
                    // Has enough time elapsed for this shape to drop?
                    if (System.currentTimeMillis() - lastDropTime > dropInterval ||
                         dropRequested) {
                        stepDown();
                        dropRequested = false;
                    }
                }
            }

            // Wait while full rows are being cleared.
            if (clearPending && !ballActive) {
                // Grab the lock.
                synchronized (this) {
                    try {
                        // Wait until notified.
                        wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        }

    }

    // ---------------------------------------------------------------------------


    // ---------------------------------------------------------------------------

    /**
     * This method is invoked periodically to step the current block down.  If
     * the current block cannot be stepped down, then
     * we have hit the board and need to perform a shape transition.
     */
    private void stepDown() {
        lastDropTime = System.currentTimeMillis();
        if (canMoveDown()) {
            advanceRow();
        } else {
            // Place the shape on the board.
            lockPiece();

            justLanded = true;
        }
    }

    // ---------------------------------------------------------------------------

    // true right after a shape has been placed on the board
    boolean justLanded = false;
    public long lastDropTime;
    private boolean dropRequested;


    // ---------------------------------------------------------------------------

    /**
     * This method returns a boolean indicating whether the current shape can be
     * safely moved down one row.
     *
     * @return true if it can
     */
    private synchronized boolean canMoveDown() {
        int Col,
        Row;
        // matrix[row][column] (NOT matrix[x][y]!!!)

        // Transform current shape to a matrix.
        boolean[][] shape =
                BlockShapes.getShape((byte) (currentShape & 15),
                (byte) ((currentShape >> 4) & 15));

        // scan through shape rows from bottom to top
        for (Row = 3; Row >= 0; Row--) {
            // scan through shape columns from left to right
            for (Col = 0; Col <= 3; Col++) {
                // Compare the current shape and the board.
                try {
                    // check if shape block collides with already existing block
                    if (shape[Row][Col] & board[pieceRow + Row + 1][pieceCol + Col]) {
                        // a collision occurs, return to caller
                        return false;
                    }
                }
                // must be board array out of index exception
                catch (ArrayIndexOutOfBoundsException ex) {
                    // not on board -- if shape block not empty,
                    // then collision occurs, so return to caller
                    if (shape[Row][Col]) {
                        return false;
                    }
                }
            }
        }

        // if no collision was found, then we can move down
        return true;
    }

    // ---------------------------------------------------------------------------

    /**
     * Increment shape's row position.
     */
    private synchronized void advanceRow() {
        pieceRow++;
    }

    // ---------------------------------------------------------------------------

    /**
     * Place current shape on the board.
     */
    private synchronized void lockPiece() {
        int Col,
        Row;
	if (SkyScraper_N60.soundOn) {
	    if (music == null)
		music = loadPlayer("/sound/keep.mid");
	    if (music != null && music.getState() == Player.PREFETCHED) {
		try {
		    music.start();
		} catch (MediaException e) {
		    e.printStackTrace();
		}
	    }
	}
        if (pieceRow == 0) {
            SkyScraper_N60.gameOver = true;
        }
        if (SkyScraper_N60.gameOver) {
            return;
        }
        // Board is dimension 12 x 9, index 0..11 x 0..8, like matrix[row][column]

        // Transform current shape to a board matrix.
        boolean[][] shape =
                BlockShapes.getShape((byte) (currentShape & 15),
                (byte) ((currentShape >> 4) & 15));

        // scan through shape rows from top to bottom
        for (Row = pieceRow; Row <= pieceRow + 3; Row++) {
            // scan through shape columns from left to right
            for (Col = pieceCol; Col <= pieceCol + 3; Col++) {
                // convert corresponding shape block to a board block
                try {
                    // set board block if shape block not empty,
                    // disregard out of bounds shape blocks
                    // board[row][col]
                    board[Row][Col] |= shape[Row - pieceRow][Col - pieceCol];
                }
                // must be board array out of index exception
                catch (ArrayIndexOutOfBoundsException ex) {

                }
            }
        }
        clearFullRows();
        currentShape = nextShape;

        // calc random shape
        nextShape = randomShape();

        lastDropTime = System.currentTimeMillis();
    }

    // ----------------------------------------------------------------------------

    /**
     * This method is used to check for full rows after a shape transition.  If
     * any full rows are detected, they need to be cleared.  This method sets
     * the cleared rows field and the clear pending flag, then waits until it
     * is notified before removing the rows.
     */
    private synchronized void clearFullRows() {
        int[] full = new int[4];
        clearPending = false;

        try {
            // scan current shape rows from top to bottom for fullness
            for (int Row = pieceRow; Row < pieceRow + 4 && Row < 12; Row++) {
                // check if current row is full
                boolean bRowFull = true;
                for (int iCol = 0; iCol < 9 && bRowFull; iCol++) {
                    bRowFull &= board[Row][iCol];
                }

                // if row is full, add to cleared rows
                // and set clear pending flag
                if (bRowFull) {
                    full[clearedCount] = Row;
                    clearedCount++;
                    clearPending = true;
                }
            }
        } catch (ArrayIndexOutOfBoundsException e) {

        }

        // If there are full rows, clear them
        if (clearPending) {
            // reverse order of row array
            for (int i = 0; i < clearedCount; i++) {
                clearedRows[i] = full[clearedCount - 1 - i];
            }
            //remove music;
            if (music != null) {
                music.close();
                music = null;
            }
		if (SkyScraper_N60.soundOn)
		    music = loadPlayer("/sound/correct.mid");
		if (music != null && music.getState() == Player.PREFETCHED) {
		    try {
			music.start();
		    } catch (MediaException e) {
			e.printStackTrace();
		    }
		}
            // pause
            synchronized (this) {
                try {
                    wait();
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

            clearPending = false;
		    if (SkyScraper_N60.soundOn) {
			if (music!=null)
			    try {
				music.stop();
			    } catch (MediaException e) {
				e.printStackTrace();
			    }
			if (music != null){
			    music.close();
			    music = null;
			}
			if (SkyScraper_N60.soundOn)
			    music = loadPlayer("/sound/keep.mid");
		    }
                // remove clear rows by copying other rows into them
            for (int i = board.length - clearedCount - 1; i >= 0; i--) {
                board[i + clearedCount] = board[i];  // copy rows down the clear area
            }

            // reset rest of board to zero
            for (int i = 0; i < clearedCount; i++) {
                board[i] = new boolean[board[i].length];
            }

            SkyScraper_N60.score = SkyScraper_N60.score + clearedCount;

            clearedCount = 0;
            clearedRows = new int[4];
        }                     // end of if board full rows exist
	    // check if difficulty increase required
	    if (SkyScraper_N60.level < 10 && SkyScraper_N60.level != 1 + (SkyScraper_N60.score / 20)){
		SkyScraper_N60.level = 1 + (SkyScraper_N60.score / 20);
		dropInterval = 1000L * SkyCanvas.power(8, SkyScraper_N60.level- 1) / SkyCanvas.power(10, SkyScraper_N60.level - 1);
	    }
    }

    public final int getNextShape() {
        return nextShape;

    }

    // ---------------------------------------------------------------------------
    // Key handling methods
    // ---------------------------------------------------------------------------

    /**
     * Performs a move: 0 requests a drop step, 1 moves right, 2 moves left.
     *
     * @param code The move to perform
     */
    private synchronized void handleKey(int code) {
        if (!SkyScraper_N60.paused) {
            switch (code) {
            case 0:

                dropRequested = true;
                break;
            case 1:
                // try to move right

                if (canMoveSideways(1)) {
                    pieceCol++;
                }
                break;
            case 2:
                // try to move left
                if (canMoveSideways(-1)) {
                    pieceCol--;
                }
                break;
            }
        }
    }

    // ---------------------------------------------------------------------------

    /**
     * Rotate the shape.
     */
    private synchronized void rotate() {
        if (canRotate()) {
            // Add 1 modulo number of rotations to dynamic rotations
            int rot =
                    (((currentShape >> 4) & 15) + 1) %
                    BlockShapes.getRotationCount((byte) (currentShape & 15));

            currentShape = ((currentShape & 15) | (rot << 4));
        }
    }

    // ---------------------------------------------------------------------------

    /**
     * This method returns a boolean indicating whether the current shape can be
     * rotated.
     *
     * @return true if it can
     */
    private synchronized boolean canRotate() {
        int Row,
        Col;
        // The board is a 2D matrix 12 rows x 9 columns, cell (0,0) in upper left,
        // and matrix[row][column] corresponds to cell(row,column) (NOT cell(x,y)).

        // Transform rotated shape to a matrix.
        boolean[][] shape =
                BlockShapes.getRotatedShape((byte) (currentShape & 15),
                (byte) ((currentShape >> 4) & 15));

        // scan through shape rows from bottom to top
        for (Row = 3; Row >= 0; Row--) {
            // scan through shape columns from left to right
            for (Col = 0; Col <= 3; Col++) {
                // Compare the current shape and the board.
                try {
                    // check if shape block collides with a board block
                    if (shape[Row][Col] & board[pieceRow + Row][pieceCol + Col]) {
                        // a collision occurs, return to caller
                        return false;
                    }
                }
                // must be board index out of bounds exception
                catch (ArrayIndexOutOfBoundsException ex) {
                    // if shape block not empty, then collision occurred.
                    // This case occurs when the rotation puts part of the
                    // shape off the board.
                    if (shape[Row][Col]) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    // ---------------------------------------------------------------------------

    /**
     * Wakes up the waiting game thread.
     */
    public final void wakeUp() {
        synchronized (this) {
            notify();
        }
    }

    // ---------------------------------------------------------------------------

    private synchronized boolean canMoveSideways(int unit) {

        int Col,
        Row;
        // The board is a 2D matrix 12 rows x 9 columns, cell (0,0) in upper left,
        // and matrix[row][column] corresponds to cell(row,column) (NOT cell(x,y)).

        // Transform current shape to a board matrix.
        boolean[][] shape =
                BlockShapes.getShape((byte) (currentShape & 15),
                (byte) ((currentShape >> 4) & 15));

        // scan through shape rows from top to bottom
        for (Row = 0; Row <= 3; Row++) {
            // scan through shape columns from left to right
            for (Col = 0; Col <= 3; Col++) {
                // Compare the current shape and the board.
                try {
                    // check if shape block collides with a board block
                    if (shape[Row][Col] & board[pieceRow + Row][pieceCol + Col + unit]) {
                        // a collision occurs, return to caller
                        return false;
                    }
                }
                // must be board index out of bounds exception
                catch (ArrayIndexOutOfBoundsException ex) {
                    // not on board -- if shape block not empty,
                    // then collision occurs
                    if (shape[Row][Col]) {
                        return false;
                    }
                }
            }
        }

        return true;
    }

    private Player loadPlayer(String soundText) {
        Player p = null;
        InputStream is = getClass().getResourceAsStream(soundText);
        try {
            if ( (soundText.substring(soundText.length() - 4,
                                      soundText.length())).equals(".mid"))
                p = Manager.createPlayer(is, "audio/midi");
            else if ( (soundText.substring(soundText.length() - 4,
                                           soundText.length())).equals(
                            ".wav"))
                p = Manager.createPlayer(is, "audio/x-wav");
            p.realize();
            p.prefetch();

            is.close();
        } catch (IOException ex) {
            ex.printStackTrace();
        } catch (MediaException ex) {
            ex.printStackTrace();
        }
        return p;
    }

    private int randomShape() {
        pieceCol = 3;
        pieceRow = 0;
        // randomly set next shape
        return ( (random.nextInt() & 0x7FFFFFFF) % 9);
    }

    public final void releaseKey(int c)
    {
        if (pendingKey == c) pendingKey = 0;
    }

    public final void endGame() {
        SkyScraper_N60.gameOver = true;

        SkyScraper_N60.paused=false;
        wakeUp();
    }

    public final void onKey(int action)
    {
        pendingKey = action;
        if (!clearPending)
        // only react while no rows are being cleared
            {
                switch (action)
                {
                case Canvas.LEFT:
                    handleKey(2);
                    return;
                case Canvas.RIGHT:
                    handleKey(1);
                    return;

                case Canvas.FIRE:
                    rotate();
                    return;
                }
            }
    }

    public final void reset() {
        lastDropTime = System.currentTimeMillis();

        board = new boolean[12][9];
        // Set current and next shape to random shapes
        currentShape =     randomShape();
        nextShape =     randomShape();
        clearedRows = new int[4];
        clearedCount = 0;
        ballActive = false;
        SkyScraper_N60.level = 1;

        SkyScraper_N60.score = 0;
        SkyScraper_N60.bestScore = 0;
        dropInterval = 1000;
        SkyScraper_N60.gameOver = false;
	if (SkyScraper_N60.soundOn) {
	    if (music!= null){
		if (music.getState()==Player.STARTED)
		    try {
			music.stop();
		    } catch (MediaException e) {
			e.printStackTrace();
		    }
		music.close();
		music = null;
	    }
	    	    music = loadPlayer("/sound/keep.mid");
	}
    }



    private void processInput() {
        {// key held and no shape has just landed
            if (pendingKey!=0 && !justLanded)
            {
                if (!clearPending)
                    switch (pendingKey)
                    {
                    case Canvas.DOWN:
                        handleKey(0);
                    }
            }
            else
            {
                pendingKey = 0;
                justLanded = false;
            }

        }
    }

    public final boolean swapRows(int r)
    {
        if (r<board.length-1)
        {

            boolean[] row=board[r];
            board[r] = board[r+1];
            board[r+1] = row;
            return true;
        }
        else
            return false;
    }
}

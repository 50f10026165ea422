/*
 * Plays the game through the Phone harness and also drives GameController and Playfield directly,
 * reading private fields by reflection. Each test gets a fresh GameScreen and its controller,
 * installed on the canvas started once for the class. One test pauses the canvas while it edits
 * the board on the test thread, so the game loop does not act on it meanwhile, and resumes it at
 * the end.
 */
package com.valroto.bunny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Block;
import unnamed.GameCanvas;
import unnamed.Phone;
import unnamed.Piece;
import unnamed.Playfield;

/**
 * Bunny game: play, pause, game over and best scores, without submission; with the
 * controller's level and mode rules.
 */
public class BunnyPlayTest {

    private GameScreen screen;
    private GameController controller;

    @BeforeClass
    public static void startGame() {
        Phone.start("com.valroto.bunny.GameMidlet");
        assertTrue(Phone.waitFor(() -> GameMidlet.getCanvas() != null));
    }

    @Before
    public void newScreen() {
        screen = new GameScreen();
        controller = (GameController) Phone.field(screen, "controller");
        GameCanvas.setScreen(screen);
    }

    private void waitForState(int state) {
        assertTrue("state " + state + ", is " + screen.state, Phone.waitFor(() -> screen.state == state));
    }

    /** Picks a mode and level 1 from the menu. */
    private void play(int mode) {
        // From state 3, FIRE opens mode select, each DOWN moves one mode, then FIRE picks it and
        // FIRE again picks the first level, ending in play state 14.
        screen.setState((byte) 3);
        Phone.press(Phone.FIRE);
        for (int i = 0; i < mode; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        waitForState(14);
    }

    private Piece current() {
        return (Piece) Phone.field(controller, "currentBlock");
    }

    @Test
    public void piecesFallMoveRotateAndHeldKeysRepeat() {
        play(0);
        Piece piece = current();
        int row = piece.row;
        // The row grows without any input, showing the piece falls by itself.
        assertTrue(Phone.waitFor(() -> piece.row > row));
        int col = piece.col;
        Phone.press(Phone.RIGHT);
        assertEquals(col + 1, piece.col);
        Phone.press(Phone.LEFT);
        assertEquals(col, piece.col);
        int width = piece.getWidth(), height = piece.getHeight();
        // UP is expected to rotate the piece; a clockwise turn swaps its width and height.
        Phone.press(Phone.UP);
        assertEquals(height, piece.getWidth());
        assertEquals(width, piece.getHeight());

        int at = piece.row;
        // Holding DOWN reaches handleInput every frame, so the piece should drop four rows or lock
        // and be replaced.
        assertTrue(Phone.hold(Phone.DOWN, () -> piece.row >= at + 4 || current() != piece));
    }

    @Test
    public void fullRowsClearScoreAndRaiseTheLevel() {
        GameCanvas canvas = GameMidlet.getCanvas();
        controller.setLevel(0);
        controller.start();
        // With the canvas paused its loop no longer ticks the screen while the board is edited
        // here.
        canvas.setPaused(true);
        Playfield board = controller.board;
        for (int col = 0; col < 9; col++) {
            // Fills columns 0 to 8 of the bottom row, row 17, leaving column 9 for the one-cell
            // piece.
            board.grid[17][col] = new Block((byte) 0);
        }
        Piece last = new Piece(new int[][] {{1}}, (byte) 0);
        last.row = 17;
        last.col = 9;
        Phone.setField(board, "score", 9950);
        // Locking the piece at row 17, column 9 completes that row, and lockPiece is expected to
        // report one full row.
        assertEquals(1, board.lockPiece(last));
        while (board.hasClearRows()) {
            board.stepClear();
        }
        // Clearing steps run until none remain; from 9950, one cleared line is expected to give
        // 10050 and level 1.
        assertEquals(10050, board.getScore());
        assertEquals(1, controller.getLevel());
        assertEquals(1, board.getTotalLines());
        assertFalse(board.isRowsCleared());
        canvas.setPaused(false);
    }

    @Test
    public void modeOneShiftsRowsLeftAfterEachClear() {
        controller.setMode(1);
        controller.start();
        Playfield board = controller.board;
        Block block = new Block((byte) 0);
        board.grid[17][0] = block;
        // Sets rowsCleared directly; the following getLevel call is expected to apply mode 1's
        // shift, moving the block from column 0 to column 9.
        Phone.setField(board, "rowsCleared", true);
        controller.getLevel();
        assertEquals(block, board.grid[17][9]);
        assertNull(board.grid[17][0]);
    }

    @Test
    public void modeTwoPushesUpAGappedRowOnItsTimer() {
        controller.setMode(2);
        controller.start();
        controller.tick();
        // An old timestamp of 1 is expected to make the next tick push up a row holding five
        // blocks.
        Phone.setField(controller, "lastRowAddedTime", 1L);
        controller.tick();
        assertEquals(5, bottomRowBlocks());

        Phone.setField(controller, "lastRowAddedTime", 1L);
        // start after the same setup is expected to reset the timer, so the tick right after adds
        // nothing.
        controller.start();
        controller.tick();
        assertEquals(0, bottomRowBlocks());
    }

    private int bottomRowBlocks() {
        int blocks = 0;
        for (int col = 0; col < 10; col++) {
            if (controller.board.grid[17][col] != null) {
                blocks++;
            }
        }
        return blocks;
    }

    @Test
    public void pauseMenuResumesOpensHelpAndSoundAndReturnsToMenu() {
        play(0);
        Phone.press(Phone.RIGHT_SOFT);
        // Right soft toggles the screen's private paused flag on and then off.
        assertTrue((Boolean) Phone.field(screen, "paused"));
        Phone.press(Phone.RIGHT_SOFT);
        assertFalse((Boolean) Phone.field(screen, "paused"));

        Phone.press(Phone.RIGHT_SOFT);
        // Four DOWN presses then FIRE open help, state 4, and right soft returns to play.
        for (int i = 0; i < 4; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        waitForState(4);
        Phone.press(Phone.RIGHT_SOFT);
        waitForState(14);
        // UP moves back one item to the sound question, state 7; the game is still paused on
        // return.
        Phone.press(Phone.UP);
        Phone.press(Phone.FIRE);
        waitForState(7);
        Phone.press(Phone.RIGHT_SOFT);
        waitForState(14);
        assertTrue((Boolean) Phone.field(screen, "paused"));

        Phone.press(Phone.DOWN);
        // Two DOWN presses reach the return-to-menu item; right soft cancels its confirmation and
        // left soft confirms it once raised again.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertTrue(screen.isReturnConfirm());
        Phone.press(Phone.RIGHT_SOFT);
        assertFalse(screen.isReturnConfirm());
        Phone.press(Phone.FIRE);
        Phone.press(Phone.LEFT_SOFT);
        waitForState(3);

        play(0);
        Phone.press(Phone.RIGHT_SOFT);
        // FIRE on the first pause item resumes play.
        Phone.press(Phone.FIRE);
        assertFalse((Boolean) Phone.field(screen, "paused"));
    }

    @Test
    public void gameOverRecordsBestScoreShownInLevelSelectAndKept() {
        play(2);
        Phone.setField(controller.board, "score", 2500);
        // Holding DOWN keeps dropping pieces until the screen reaches state 21, which is expected
        // to record 2500 as mode 2's best.
        assertTrue(Phone.hold(Phone.DOWN, () -> screen.state == 21));
        assertEquals(2500, Scores.getInstance().getBest(2));
        Phone.press(Phone.LEFT_SOFT);
        waitForState(16);

        Scores scores = Scores.getInstance();
        // Clearing the singleton forces a new Scores instance, which is expected to still report
        // 2500; a lower score recorded later does not replace it.
        Phone.setField(Scores.class, "instance", null);
        assertNotSame(scores, Scores.getInstance());
        assertEquals(2500, Scores.getInstance().getBest(2));
        Scores.getInstance().record(2, 1000);
        assertEquals(2500, Scores.getInstance().getBest(2));
    }
}

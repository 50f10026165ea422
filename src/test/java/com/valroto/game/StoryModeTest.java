/*
 * Drives story play on a fresh MainScreen per test, with the MIDlet started once per class. The
 * helper play goes from state 16 through 36 and 13 to 14 and hands back the screen's GameBoard.
 * The tests cover locked choices that open a box instead of moving on, pieces moving and locking,
 * and a stage completing at a block count. They also cover the pause menu, a failed stage started
 * again, and ProgressStore reloading its data once its singleton is dropped.
 */
package com.valroto.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Block;
import unnamed.GameCanvas;
import unnamed.Phone;
import unnamed.Piece;

/**
 * Story mode: gate map and stage picker, play, pause, result screen.
 */
public class StoryModeTest {

    private MainScreen screen;

    @BeforeClass
    public static void startGame() {
        Phone.start("com.valroto.game.GameMidlet");
        assertTrue(Phone.waitFor(() -> GameMidlet.getCanvas() != null));
    }

    @Before
    public void newScreen() {
        screen = new MainScreen();
        GameCanvas.setScreen(screen);
    }

    private void waitForState(int state) {
        assertTrue("state " + state + ", is " + screen.state, Phone.waitFor(() -> screen.state == state));
    }

    /** Gate 0, stage 0, from the gate map to play. */
    private GameBoard play() {
        screen.setState((byte) 16);
        Phone.press(Phone.FIRE);
        waitForState(36);
        Phone.press(Phone.FIRE);
        waitForState(13);
        waitForState(14);
        // Keys sent before the busy flag clears would be dropped by the screen.
        assertTrue(Phone.waitFor(() -> !screen.isBusy()));
        return (GameBoard) Phone.field(screen, "board");
    }

    @Test
    public void lockedGateAndStageShowBoxesOpenOnesLoadAndPlay() {
        screen.setState((byte) 16);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        // A locked gate opens a box instead of a stage list: busy turns true and the centre pixel
        // takes the box colour. FIRE closes it, and the state stays 16.
        assertTrue(screen.isBusy());
        assertEquals(0xfaf5e1, Phone.pixel(120, 160));
        Phone.press(Phone.FIRE);
        assertFalse(screen.isBusy());
        assertEquals(16, screen.state);

        Phone.press(Phone.LEFT);
        Phone.press(Phone.FIRE);
        waitForState(36);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        assertTrue(screen.isBusy());
        Phone.press(Phone.FIRE);
        assertEquals(36, screen.state);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.FIRE);
        waitForState(13);
        waitForState(14);
    }

    @Test
    public void piecesFallMoveAndLockAndTargetScoreCompletesStage() {
        GameBoard board = play();
        Piece piece = (Piece) Phone.field(board, "activePiece");
        int row = piece.row;
        // The piece must fall at least one row with no key pressed, so the frame loop is moving
        // it.
        assertTrue(Phone.waitFor(() -> piece.row > row));
        int col = piece.col;
        Phone.press(Phone.LEFT);
        assertEquals(col - 1, piece.col);
        Phone.press(Phone.RIGHT);
        assertEquals(col, piece.col);
        // DOWN is pressed until the board holds a different active piece, which means the old one
        // has locked.
        while (Phone.field(board, "activePiece") == piece) {
            Phone.press(Phone.DOWN);
        }
        assertTrue(piece.row >= 0);

        GameCanvas canvas = GameMidlet.getCanvas();
        // Pausing keeps the frame loop from changing the board while blocks are added by hand, and
        // the sleep gives it time to stop.
        canvas.setPaused(true);
        Phone.sleep(200);
        int target = ((Integer) Phone.field(board, "target")).intValue();
        // Twenty-five blocks of the target kind leave the stage running. The twenty-sixth moves
        // the screen to state 21 and sets entry [0][1] of the stage status to 1.
        for (int i = 0; i < 25; i++) {
            board.addSprite(new Block((byte) target), 4);
        }
        assertEquals(14, screen.state);
        board.addSprite(new Block((byte) target), 4);
        assertEquals(21, screen.state);
        assertEquals(1, screen.progress.getStageStatus()[0][1]);
        canvas.setPaused(false);
        Phone.press(Phone.LEFT_SOFT);
        waitForState(36);
    }

    @Test
    public void pauseMenuResumesRestartsOpensHelpAndReturnsToMenu() {
        play();
        Phone.press(Phone.RIGHT_SOFT);
        assertTrue((Boolean) Phone.field(screen, "paused"));
        Phone.press(Phone.FIRE);
        assertFalse((Boolean) Phone.field(screen, "paused"));

        Phone.press(Phone.RIGHT_SOFT);
        // The second pause entry asks for confirmation. LEFT_SOFT confirms, and the stage reloads
        // through 13 and 14, no longer paused.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertTrue(screen.isBusy());
        Phone.press(Phone.LEFT_SOFT);
        waitForState(13);
        waitForState(14);
        assertFalse((Boolean) Phone.field(screen, "paused"));
        assertTrue(Phone.waitFor(() -> !screen.isBusy()));

        Phone.press(Phone.RIGHT_SOFT);
        for (int i = 0; i < 3; i++) {
            Phone.press(Phone.DOWN);
        }
        Phone.press(Phone.FIRE);
        waitForState(4);
        Phone.press(Phone.RIGHT_SOFT);
        waitForState(14);
        assertTrue((Boolean) Phone.field(screen, "paused"));

        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertTrue(screen.isBusy());
        Phone.press(Phone.LEFT_SOFT);
        waitForState(3);
    }

    @Test
    public void stackAtTheTopFailsStageAndResultStartsItAgain() {
        GameBoard board = play();
        assertTrue(Phone.hold(Phone.DOWN, () -> screen.state == 21));
        assertEquals(0, ((Integer) Phone.field(screen, "result")).intValue());
        Object grid = board.grid;
        Phone.press(Phone.LEFT_SOFT);
        waitForState(13);
        waitForState(14);
        // Restarting builds a new grid object instead of emptying the old one.
        assertNotSame(grid, board.grid);

        // Setting the result and state by hand reaches the result screen without playing, and
        // RIGHT_SOFT there returns to state 3.
        screen.setResult(0);
        screen.setState((byte) 21);
        Phone.press(Phone.RIGHT_SOFT);
        waitForState(3);
    }

    @Test
    public void progressAndScoresAreReadBackFromTheStore() {
        ProgressStore store = ProgressStore.getInstance();
        store.completeStage(0, 0);
        store.completeStage(0, 1);
        store.completeStage(0, 2);
        store.recordScore(800);
        int[][] status = {store.getStageStatus()[0].clone(), store.getStageStatus()[1].clone()};
        int[] scores = store.getScores().clone();
        // Completing stages 0 to 2 of gate 0 gives that gate's stage 0 status 2 and gate 1's stage
        // 0 status 1.
        assertEquals(2, status[0][0]);
        assertEquals(1, status[1][0]);

        // Clearing the static instance makes getInstance build a new store, which must read back
        // what the first one wrote to the emulator's in-memory record store.
        Phone.setField(ProgressStore.class, "instance", null);
        ProgressStore again = ProgressStore.getInstance();
        assertNotSame(store, again);
        assertArrayEquals(status[0], again.getStageStatus()[0]);
        assertArrayEquals(status[1], again.getStageStatus()[1]);
        assertArrayEquals(scores, again.getScores());
    }
}

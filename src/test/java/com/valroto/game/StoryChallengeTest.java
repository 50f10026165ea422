/*
 * Checks challenge play and the store behind it, all on one MIDlet started once for the class. One
 * test walks from state 22 to the second mode and into play with board mode 1, plants a score by
 * reflection, holds DOWN until state 21 and reads the top stored score. Another fills
 * ProgressStore's score array through recordScore. The last calls GameBoard's private
 * computeInterval by reflection at chosen scores.
 */
package com.valroto.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Method;

import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.GameCanvas;
import unnamed.Phone;

/**
 * Challenge mode: score table, endless play, the score recorded at game over; with the
 * score table's ordering and the tier rule it rests on.
 */
public class StoryChallengeTest {

    @BeforeClass
    public static void startGame() {
        Phone.start("com.valroto.game.GameMidlet");
        assertTrue(Phone.waitFor(() -> GameMidlet.getCanvas() != null));
    }

    @Test
    public void endlessPlayRecordsScoreInTable() {
        MainScreen screen = new MainScreen();
        GameCanvas.setScreen(screen);
        screen.setState((byte) 22);
        assertTrue(Phone.waitFor(() -> !screen.isBusy()));
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.FIRE);
        assertTrue(Phone.waitFor(() -> screen.state == 15));
        Phone.frames(2);
        assertEquals(0xffffff, Phone.pixel(40, 85));
        Phone.press(Phone.LEFT_SOFT);
        assertTrue(Phone.waitFor(() -> screen.state == 14));
        GameBoard board = (GameBoard) Phone.field(screen, "board");
        assertEquals(1, board.getMode());

        // Writing the grid's score directly lets the test check an exact recorded number without
        // clearing any lines.
        Phone.setField(board.grid, "score", 4321);
        // Holding DOWN drops pieces until the game reaches state 21; Phone.hold gives false if
        // that takes over thirty seconds.
        assertTrue(Phone.hold(Phone.DOWN, () -> screen.state == 21));
        assertEquals(3, ((Integer) Phone.field(screen, "result")).intValue());
        assertEquals(4321, screen.progress.getScores()[0]);
        Phone.frames(2);
        assertEquals(0xffffff, Phone.pixel(130, 220));
    }

    @Test
    public void recordScoreKeepsScoresInDescendingOrder() {
        ProgressStore store = ProgressStore.getInstance();
        // A zeroed eight-slot array wipes any scores that earlier tests left in the shared store
        // instance.
        Phone.setField(store, "scores", new int[8]);
        store.recordScore(500);
        store.recordScore(900);
        store.recordScore(700);
        // The second 700 is kept beside the first rather than merged, and each new score lands
        // above every lower one.
        store.recordScore(700);
        assertArrayEquals(new int[] {900, 700, 700, 500, 0, 0, 0, 0}, store.getScores());
    }

    @Test
    public void tierRisesWithScoreAndNeverFalls() throws Exception {
        GameBoard board = new GameBoard(new MainScreen());
        board.setMode(1);
        board.command(30);
        board.command(50);
        Method interval = GameBoard.class.getDeclaredMethod("computeInterval");
        interval.setAccessible(true);
        assertEquals(5L, interval.invoke(board));

        Phone.setField(board.grid, "score", 35000);
        Phone.setField(board.grid, "clearDone", true);
        // At 35000 the interval falls from 5 to 4, and the call also clears the grid's clearDone
        // flag.
        assertEquals(4L, interval.invoke(board));
        assertEquals(false, board.grid.isClearDone());

        Phone.setField(board.grid, "score", 100000);
        Phone.setField(board.grid, "clearDone", true);
        assertEquals(0L, interval.invoke(board));

        Phone.setField(board.grid, "score", 0);
        Phone.setField(board.grid, "clearDone", true);
        // Dropping the score back to 0 still yields 0, so the tier once reached is kept rather
        // than worked out again from the score.
        assertEquals(0L, interval.invoke(board));
    }
}

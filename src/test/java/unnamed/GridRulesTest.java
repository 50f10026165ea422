/*
 * Tests the grid classes directly rather than through keys, though a MIDlet still starts once. bar
 * builds full ten-wide rows at a chosen row, and dot builds a single cell. storyGrid builds a
 * GameBoard that feeds a game-side board in mode 1. The tests cover scoring after phased clears,
 * blocking by walls, floor and cells, row rotation and rising rows, wall shifts on rotation, and
 * the Playfield's clears and random rows.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.Test;

import com.valroto.game.MainScreen;

/**
 * The rules both games rest on: the story grid (GameBoard), the bunny grid (Playfield) and the
 * falling Piece.
 */
public class GridRulesTest {

    @BeforeClass
    public static void startDevice() {
        Phone.start("com.valroto.game.GameMidlet");
        assertTrue(Phone.waitFor(() -> com.valroto.game.GameMidlet.getCanvas() != null));
    }

    private static Piece bar(int rows, int row) {
        int[][] shape = new int[rows][10];
        for (int i = 0; i < rows; i++) {
            java.util.Arrays.fill(shape[i], 1);
        }
        Piece piece = new Piece(shape, (byte) 1);
        piece.row = row;
        return piece;
    }

    private static Piece dot(int row, int col) {
        Piece piece = new Piece(new int[][] {{1}}, (byte) 2);
        piece.row = row;
        piece.col = col;
        return piece;
    }

    private static GameBoard storyGrid() {
        com.valroto.game.GameBoard sink = new com.valroto.game.GameBoard(new MainScreen());
        sink.setMode(1);
        return new GameBoard(sink, 14, 46);
    }

    @Test
    public void storyGridScoresClearedRowsAfterThePhases() {
        int[] points = {100, 300, 600, 1000};
        for (int rows = 1; rows <= 4; rows++) {
            GameBoard grid = storyGrid();
            // A bar of n rows at row 18 - n fills rows 18 - n through 17, the floor row; for n = 2
            // that is rows 16 and 17.
            assertEquals(1, grid.lockPiece(bar(rows, 18 - rows)));
            assertTrue(grid.hasFullRows());
            int steps = 0;
            while (grid.hasFullRows()) {
                grid.updateClear();
                steps++;
            }
            // Each clear takes 1 + 6 + n + 1 updateClear calls, so 4 rows need 12 calls and score
            // 1000.
            assertEquals(1 + 6 + rows + 1, steps);
            assertEquals(points[rows - 1], grid.getScore());
            assertTrue(grid.isClearDone());
            assertEquals(1, grid.lockPiece(bar(1, 17)));
        }
    }

    @Test
    public void storyGridStopsPiecesAtWallsFloorAndBlocks() {
        GameBoard grid = storyGrid();
        Piece piece = dot(16, 0);
        // A dot at column 0 cannot step left. At row 16 it falls once to row 17 and then rests on
        // the floor.
        assertFalse(grid.stepLeft(piece, true));
        assertTrue(grid.stepDown(piece));
        assertFalse(grid.stepDown(piece));
        assertEquals(1, grid.lockPiece(piece));
        assertNull(grid.getClearedRows());

        Piece next = dot(16, 1);
        assertTrue(grid.stepLeft(next, true));
        assertFalse(grid.stepDown(next));
        // Locking onto a taken cell gives 0, above the top gives -1, and a free cell gives 1.
        assertEquals(0, grid.lockPiece(dot(17, 0)));
        assertEquals(-1, grid.lockPiece(dot(-1, 5)));
        Piece right = dot(0, 9);
        assertFalse(grid.stepRight(right, true));
    }

    @Test
    public void storyGridRotatesRowsAndRisesWithGappedRows() {
        GameBoard grid = storyGrid();
        grid.lockPiece(dot(17, 0));
        // Afterwards column 0 is free and column 9 is taken, so the bottom row moved one step left
        // and wrapped around.
        grid.rotateRowLeft();
        assertEquals(1, grid.lockPiece(dot(17, 0)));
        assertEquals(0, grid.lockPiece(dot(17, 9)));

        // scrollUp lifts the stack one row, which moves the cell at column 9 to row 16, and adds a
        // new bottom row with five of its ten cells filled.
        assertTrue(grid.scrollUp());
        assertEquals(0, grid.lockPiece(dot(16, 9)));
        int filled = 0;
        for (int col = 0; col < 10; col++) {
            if (grid.lockPiece(dot(17, col)) == 0) {
                filled++;
            }
        }
        assertEquals(5, filled);
        grid.lockPiece(bar(1, 0));
        assertFalse(grid.scrollUp());
    }

    @Test
    public void rotationShiftsOffTheWallAndIsRevertedWhenBlocked() {
        Piece line = new Piece(new int[][] {{1}, {1}, {1}, {1}}, (byte) 0);
        line.row = 5;
        line.col = 9;
        // getRotationDelta turns the four-tall line flat and returns -3, because from column 9 a
        // width of 4 needs a shift to column 6 to end at column 10.
        assertEquals(-3, line.getRotationDelta());
        assertEquals(4, line.getWidth());
        line.revertRotation();
        assertEquals(1, line.getWidth());

        line.row = 16;
        line.col = 0;
        Piece flat = new Piece(new int[][] {{1, 1, 1, 1}}, (byte) 0);
        flat.row = 17;
        // The flat bar on row 17 gives 100 and keeps width 4, so no turn took place.
        assertEquals(100, flat.getRotationDelta());
        assertEquals(4, flat.getWidth());

        Playfield field = new Playfield(15, 25);
        field.lockPiece(dot(14, 8));
        Piece stick = new Piece(new int[][] {{1}, {1}, {1}}, (byte) 0);
        stick.row = 14;
        stick.col = 9;
        // The turned stick would hit the cell at row 14, column 8, so tryRotate fails and restores
        // both width and column. At row 10 the turn succeeds and shifts the stick to column 7,
        // where 7 + 3 = 10.
        assertFalse(field.tryRotate(stick));
        assertEquals(1, stick.getWidth());
        assertEquals(9, stick.col);
        stick.row = 10;
        assertTrue(field.tryRotate(stick));
        assertEquals(3, stick.getWidth());
        assertEquals(7, stick.col);
    }

    @Test
    public void playfieldClearsInPhasesAndScores() {
        Playfield field = new Playfield(15, 25);
        assertEquals(1, field.lockPiece(bar(2, 16)));
        // The first stepClear only begins the clear and the score stays 0. After every phase, two
        // lines give 300.
        field.stepClear();
        assertEquals(0, field.getScore());
        while (field.hasClearRows()) {
            field.stepClear();
        }
        assertEquals(300, field.getScore());
        assertEquals(2, field.getTotalLines());
        assertTrue(field.isRowsCleared());
        assertEquals(-1, field.lockPiece(dot(-1, 0)));
        assertEquals(1, field.lockPiece(dot(17, 0)));
        assertEquals(0, field.lockPiece(dot(17, 0)));
    }

    @Test
    public void playfieldPushesGappedRowsUntilTheTopIsTaken() {
        Playfield field = new Playfield(15, 25);
        assertTrue(field.addRandomRow());
        assertTrue(field.addRandomRow());
        for (int col = 0; col < 10; col++) {
            // In each column exactly one of rows 16 and 17 is filled, so each rising row leaves
            // gaps.
            assertTrue((field.grid[16][col] == null) != (field.grid[17][col] == null));
        }
        field.lockPiece(dot(0, 3));
        assertFalse(field.addRandomRow());
    }
}

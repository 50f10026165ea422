/*
 * Keeps an 18-row by 10-column grid of Block cells for a falling-block game and moves, locks and
 * clears pieces on it. stepLeft, stepRight, stepDown and applyShift move a Piece, and fits tests
 * the candidate position against occupied cells. lockPiece writes the piece into the grid and
 * records its full rows in clearedRows. updateClear is then called once per frame as a three-phase
 * state machine: it counts and scores the rows, blanks them from both edges inward while handing
 * each removed block to effectSink, and drops the rows above. When it finishes it adds the score
 * and raises clearDone. scrollUp pushes a patterned row in from the bottom and moves clearedRows
 * with the blocks.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class GameBoard {

    /**
     * Indexed cells[row][col], with row 0 at the top and null for an empty cell. The sizes 18 and
     * 10 are also written as literals in the methods below, so a new shape needs those changed
     * too.
     */
    private Block[][] cells;
    /**
     * Public and read on every draw call, so changing originX or originY moves the whole board on
     * screen.
     */
    public int originX = 0;
    public int originY = 0;
    private int score = 0;
    private int clearScore = 0;
    /**
     * Set by lockPiece. It has one slot per row of the locked piece's height, and each slot holds
     * the board row if that row is full, else -1. null means there is nothing to clear, which
     * hasFullRows, updateClear and scrollUp all test.
     */
    private int[] clearedRows;
    /**
     * In phase 1 this is the column step taken from each edge (0 to 5). In phase 2 it is the next
     * clearedRows slot to drop.
     */
    private int clearIndex = -1;
    /**
     * Phase 0 counts and scores, 1 blanks cells, and 2 drops the rows above. Phase 2 returns it to
     * 0.
     */
    private int clearPhase = 0;
    /**
     * Running total of cleared rows across all clears; nothing here resets it.
     */
    private int linesCleared = 0;
    private boolean clearDone = false;
    private com.valroto.game.GameBoard effectSink = null;
    /**
     * Number of full rows in the clear under way; every addSprite call receives it.
     */
    private int clearCount = 0;
    private int flashFrame = 0;
    /**
     * Flipped by each successful scrollUp so consecutive generated rows put their holes in
     * opposite columns.
     */
    private int parity = 0;

    /**
     * The board is drawn from (14, 46). Cell size in draw comes from Block.cellWidth and Block.cellHeight.
     */
    public GameBoard(com.valroto.game.GameBoard sink, int cellWidth, int cellHeight) {
        // updateClear calls effectSink.addSprite without a null check, so a non-null sink is
        // needed before any row is cleared.
        this.effectSink = sink;

        // 设置棋盘的左上角坐标
        originX = 14;
        originY = 46;

        // 创建棋盘格子(cell)数组
        this.cells = new Block[18][10];

        // 清除变量
        this.clearScore = 0;
        this.clearedRows = null;
        this.clearIndex = -1;
        this.linesCleared = 0;


        this.score = 0;
    }

    // 棋盘的基本操作

    // 按棋块的偏移量平移；若放不下，则调用 rotate() 并移回原位
    public boolean applyShift(Piece piece) {
        // The shift by getMove() has no overlap checks. 100 means neither shift nor rotate, and 0
        // means rotate only if the piece already overlaps. An overlapping shifted piece is rotated
        // and stepped back by the steps it made. The method always returns false.
        int n2 = piece.getRotationDelta(); // 获取偏移量，>0 向右，<0 向左
        // Counts only the steps that succeeded, so the undo below steps back exactly that far. For
        // example, a delta of -3 with the piece at column 1 moves once to column 0 and then stops,
        // giving moved = 1.
        int moved = 0;
        if (n2 < 0) {
            for (int i = 0; i < -n2; ++i) {
                if (stepLeft(piece, false)) {
                    ++moved;
                }
            }
        } else if (n2 != 100) {
            if (n2 > 0) {
                for (int i = 0; i < n2; ++i) {
                    if (stepRight(piece, false)) {
                        ++moved;
                    }
                }
            }
        }
        // This branch runs when the rotated piece overlaps.
        if (!fits(piece)) {
            if (n2 < 0) {
                // The rotation is reverted first, then the piece steps back by moved rather than
                // by the requested delta, so a shift cut short at the wall returns exactly to its
                // starting column.
                piece.revertRotation();
                for (int i = 0; i < moved; ++i) {
                    stepRight(piece, false);
                }
            } else if (n2 != 100) {
                if (n2 > 0) {
                    piece.revertRotation();
                    for (int i = 0; i < moved; ++i) {
                        stepLeft(piece, false);
                    }
                } else {
                    // A zero delta shifted nothing, so only the rotation is undone.
                    piece.revertRotation();
                }
            }
        }

        return false;
    }

    // 一些杂类的操作

    public boolean stepLeft(Piece piece, boolean checkFit) {

        // With checkFit true an overlapping move is undone. With false only column 0 stops it. Returns
        // whether the piece moved.
        if (piece.col == 0) {
            return false;
        }

        --piece.col;

        if (checkFit && (!fits(piece))) {
            ++piece.col;
            return false;
        }

        return true;
    }


    public boolean stepRight(Piece piece, boolean checkFit) {

        // The right edge stops the move. A width-3 piece at column 7 gives 7 + 3 = 10, so it stays
        // put.
        if ((piece.col + piece.getWidth()) == 10) {
            return false;
        }

        ++piece.col;

        if (checkFit && (!fits(piece))) {
            --piece.col;

            return false;
        }

        return true;
    }


    // 如果下降时没有碰撞，则返回 true
    public boolean stepDown(Piece piece) {
        // The bottom edge stops the drop. A height-2 piece at row 16 gives 16 + 2 = 18, so it
        // returns false unmoved. Unlike the sideways steps, the fit is always checked here.
        if ((piece.row + piece.getHeight()) >= 18) {
            return false;
        }

        ++piece.row;

        if (!fits(piece)) {
            --piece.row;

            return false;
        }

        return true;
    }


    // 判断棋块在当前位置是否与棋盘上已有的格子冲突，无冲突时返回 true
    private boolean fits(Piece piece) {
        // Only the part of the piece's bounding box inside the board is scanned: negative row or
        // column starts are clamped to 0, and the loops stop at row 18 and column 10. A piece at
        // row -1 with height 3 is tested on board rows 0 and 1 only.
        boolean overlap = false;
        int startRow = piece.row < 0 ? 0 : piece.row;

        for (int k = startRow; k < (piece.row + piece.getHeight()) && k < 18; ++k) {
            int col = piece.col < 0 ? 0 : piece.col;
            for (int l = col; l < (piece.col + piece.getWidth()) && l < 10; ++l) {
                // cellAt takes piece-local coordinates. Overlap needs both a board cell and a
                // piece cell, so the empty corners of the bounding box may lie over filled cells.
                if (cells[k][l] != null && piece.cellAt((k - piece.row), (l - piece.col)) != null) {
                    overlap = true;
                    break;
                }
            }
        }

        return !overlap;
    }


    // 将棋块锁定到棋盘，完成赋值，并且判断当前落入的棋块是否产生了满格
    public int lockPiece(Piece piece) {

        // 先检测棋块能否放在当前位置
        if (fits(piece)) {
            // A fitting piece that still reaches above row 0 is not written at all and yields -1.
            if (piece.row < 0) {
                return -1;
            }

            // 将棋块的格子写入棋盘
            for (int i = piece.row < 0 ? 0 : piece.row; i < (piece.row + piece.getHeight()); ++i) {
                for (int j = piece.col; j < (piece.col + piece.getWidth()); ++j) {
                    if (piece.cellAt(i - piece.row, j - piece.col) != null) {
                        // Only non-null piece cells are written, so board blocks under the piece's
                        // empty corners survive.
                        cells[i][j] = piece.cellAt(i - piece.row, j - piece.col);
                    }
                }
            }

            // 以下是检测棋块落下后，是否包含了有填满的行，
            // 只需要检测棋块所占的行
            boolean anyFull = false;
            // Slots follow the piece's own rows. A height-3 piece at row 15 with only row 16 full
            // gives {-1, 16, -1}, and the slots stay in ascending board order.
            int[] lines = new int[piece.getHeight()]; // 记录哪些行被填满了

            // 初始化为-1，表示该位置不存在被填满的行
            for (int i = 0; i < lines.length; ++i) {
                lines[i] = -1;
            }

            int startRow = piece.row < 0 ? 0 : piece.row;

            for (int k = startRow; k < (piece.row + piece.getHeight()); k++) {
                boolean hasEmpty = false;
                for (int l = 0; l < 10 && !hasEmpty; ++l) {
                    if (cells[k][l] == null) {
                        hasEmpty = true;
                    }
                }

                if (!hasEmpty) { // 满足条件，一行被填满了
                    lines[k - piece.row] = k;
                    anyFull = true;
                }
            }

            // 整理清除行的信息（是否被填满）
            if (!anyFull) {
                lines = null; // 不存在被填满的行
            }

            // Replaces whatever clearedRows held before. null here makes hasFullRows false.
            clearedRows = lines;

            return 1;
        } else {
            // An overlapping piece returns -1 if it reaches above row 0, else 0. Neither case
            // writes anything.
            if (piece.row < 0) {
                return -1;
            }
        }

        return 0;
    }

    // 判断是否存在被填满的行
    public boolean hasFullRows() {
        return clearedRows != null;
    }


    /*********************消除动画**********************/
    // 被填满的行从两端向中间逐格清除，然后上方的行依次下移
    public void updateClear() {

        // 如果没有行被填满，则不需要进行行的消除，也就无需动画
        if (clearedRows == null) {
            return;
        }


        // 状态机


        switch (clearPhase) {
            // 统计需要清除的行数
            case 0:

                // 首先判断行被填满没有
                int k = 0;
                // Counts the slots holding a board row. lockPiece stores null rather than an all
                // -1 array, but a count of 0 is still handled below by dropping the record.
                for (int l = 0; l < clearedRows.length; l++) {
                    if (clearedRows[l] != -1) {
                        ++k;
                    }
                }
                // 累计消除的行数
                linesCleared += k;

                if (k != 0) {
                    clearCount = k;
                    // 设置分数
                    clearScore = 0;


                    // 开始计算分数
                    for (int l = k; l != 0; --l) {
                        // Each full row l from k down to 1 adds 100 × l, so the total is 100 ×
                        // k(k+1)/2. Two rows give 200 + 100 = 300, and four rows give 1000.
                        clearScore += 100 + ((l - 1) * 100);
                    }

                    // 进入下一阶段
                    clearPhase++;
                    clearIndex = 0;
                } else {
                    clearedRows = null;
                }

                break;


            // 从两端向中间逐格清除
            case 1:

                for (int i = 0; i < clearedRows.length; i++) {
                    if (clearedRows[i] != -1) { // 需要进行对消动画的行，将左右两个格子同时显示爆炸，然后清白
                        // Each call handles one column pair in every full row: clearIndex and its
                        // mirror 9 - clearIndex. Both blocks go to the sink before the cells are
                        // nulled.
                        effectSink.addSprite(cells[clearedRows[i]][clearIndex], clearCount);
                        effectSink.addSprite(cells[clearedRows[i]][(cells[0].length - clearIndex - 1)], clearCount);

                        // block置空
                        cells[clearedRows[i]][clearIndex] = null;
                        cells[clearedRows[i]][(cells[0].length - clearIndex - 1)] = null;
                    }
                }

                // Post-increment compares the old value, so six calls cover indices 0 to 5. Pairs
                // (0,9) to (4,5) cover all ten columns, and index 5 revisits the pair (5,4).
                if (clearIndex++ == 5) {
                    // 转向下一阶段
                    clearPhase++;
                    clearIndex = 0;
                }
                break;

            // 对所有被填满的行执行消行
            case 2:
                // Skips -1 slots so clearIndex lands on the next full row, or past the end.
                for (int i = clearIndex; i < clearedRows.length && clearedRows[i] == -1; i++) {
                    clearIndex++;
                }

                if (clearIndex < clearedRows.length && clearedRows[clearIndex] != -1) {
                    // Rows above the full row move down one and row 0 is emptied. Slots run top to
                    // bottom, so a later full row lower on the board keeps its index. With rows 15
                    // and 17 full, dropping 15 moves only rows 0 to 14, and row 17 is still found
                    // at 17.
                    for (int i = clearedRows[clearIndex]; i > 0; --i) {
                        for (int j = 0; j < cells[0].length; ++j) {
                            cells[i][j] = cells[i - 1][j];
                        }
                    }
                    for (int j = 0; j < cells[0].length; ++j) {
                        cells[0][j] = null;
                    }
                    ++clearIndex;
                } else { // 清除完成
                    // Reached once no full row remains. The score is credited only here, after
                    // every row has dropped, one row per call.
                    clearedRows = null;
                    score += clearScore;
                    clearPhase = 0;
                    clearDone = true;
                }
                break;

            default:
                break;
        }


    }

    public boolean isClearDone() {
        return clearDone;
    }

    public void resetClearDone(boolean flag) {
        // Clears the flag raised when updateClear finishes; the argument has no effect.
        clearDone = false;
    }

    // 获取分数
    public int getScore() {
        return score;
    }

    // Graphics g, 当前的绘图容器，x和y是GameBoard的左上角坐标
    public void draw(Graphics graphics) {
        // Cell (row, col) is drawn at (originX + col × cellWidth, originY + row × cellHeight), so
        // row 3, column 2 sits at (14 + 2w, 46 + 3h).
        int x = originX, y = originY;

        // 先绘制GameBoard中已存在的各个棋块
        for (int i = 0; i < 18; ++i) {
            for (int j = 0; j < 10; ++j) {
                if (cells[i][j] != null) {
                    cells[i][j].draw(graphics, x + j * Block.cellWidth, y + i * Block.cellHeight);
                }
            }
        }

        if (clearedRows != null) {

            // flashFrame 在0，1，2交替闪烁
            flashFrame = ++flashFrame % 3;
        } else {
            flashFrame = 0;
        }
    }

    public int[] getClearedRows() {
        // Returns the field itself, so a caller's changes reach updateClear directly.
        return clearedRows;
    }

    // 每一行循环左移一格
    public void rotateRowLeft() {
        // Each row rotates cyclically: column 0's block wraps to column 9. clearedRows is not
        // touched because row numbers do not change.
        Block temp = null;
        for (int i = 0; i < 18; ++i) {
            temp = cells[i][0];
            for (int j = 1; j < 10; ++j) {
                cells[i][j - 1] = cells[i][j];
            }
            cells[i][10 - 1] = temp;
        }
    }


    // 向上滚动一格，最下面一行为随机形成
    public boolean scrollUp() {

        // 最上面一行必须是空的
        for (int i = 0; i < 10; ++i) {
            // A block in row 0 would be pushed off the board, so the scroll is refused and nothing
            // changes.
            if (cells[0][i] != null) {
                return false;
            }
        }

        // 遍历所有棋格，将其向上平移，最上面一行抛弃，最下面一行为随机概率

        // 单双控制
        parity = parity == 1 ? 0 : 1;

        // 整体上移一行
        for (int i = 0; i < 17; ++i) {
            for (int j = 0; j < 10; ++j) {
                // Copying row i + 1 into row i from the top down reads each source row before it
                // is overwritten. Row 0's old contents, already known to be empty, are dropped.
                cells[i][j] = cells[i + 1][j];
            }
        }

        for (int i = 0; i < 10; ++i) {
            // A random type is drawn for every column, including those left empty.
            byte type = (byte) Resources.randomInt(0, 7);

            // With parity 1 the odd columns stay empty and the even ones get blocks; parity 0
            // swaps this. Each generated row has five blocks and five holes, so it is never full,
            // and consecutive rows form a checkerboard.
            if (i % 2 == parity) {
                cells[17][i] = null;
            } else {
                cells[17][i] = new Block(type);
            }
        }

        // 对行号记录也需要向上平移
        if (clearedRows != null) {

            for (int i = 0; i < clearedRows.length; i++) {
                // Recorded rows move up by one with the blocks. The -1 markers and a row already
                // at 0 stay as they are.
                if (clearedRows[i] > 0) {
                    if (--clearedRows[i] < 0) {
                        clearedRows[i] = 0;
                    }
                }
            }
        }


        return true;
    }


}

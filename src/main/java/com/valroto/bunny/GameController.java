package com.valroto.bunny;

import javax.microedition.lcdui.Graphics;

import unnamed.Block;
import unnamed.Piece;
import unnamed.Playfield;
import unnamed.Resources;

/**
 * Game controller that controls the Tetris game flow. Handles all keys and
 * handles all falling of a block, lines erasal, mascot state changing and etc.
 * 
 */
public final class GameController
{
	/**
	 * Game screen that controls the current controller.
	 */
	private GameScreen host = null;

	/**
	 * Current game field.
	 */
	Playfield board = null;

	/**
	 * Current falling block and a hint to the next one.
	 */
	private Piece nextBlock = null;
	private Piece currentBlock = null;

	/**
	 * Mascot to display on the game screen.
	 */
	private Mascot mascot = new Mascot();

	/**
	 * Current game level.
	 */
	private int level = 1;

	/**
	 * Current mode.
	 */
	private int mode = 0;

	/**
	 * Time when a row was last added in mode 2.
	 */
	private long lastRowAddedTime = 0;

	/**
	 * Ticks since the current block last moved down.
	 */
	private int progress = 0;

	/**
	 * Constructs a tetris game controller.
	 * 
	 * @param host
	 *            game screen that controls the current controller.
	 */
	public GameController(GameScreen host)
	{
		this.host = host;
	}

	/**
	 * Starts a new game. Resets the score and all visual effects of current
	 * game.
	 */
	public final void start()
	{
		// The next block must exist before spawnBlock promotes it to current. The board is created
		// after, so tick, render and getLevel need start() called first.
		this.nextBlock = newBlock();
		spawnBlock();
		mascot.setState((byte) 3);
		board = new Playfield(15, 25);
		lastRowAddedTime = 0;
	}

	/**
	 * Updates the current game field.
	 */
	public final void tick()
	{
		// While rows are clearing, gravity and row insertion pause and only the clear animation
		// advances.
		if (!board.hasClearRows())
		{
			progress++;
			// getDelay calls getLevel, which may raise the level, reset the rows-cleared flag and,
			// in mode 1, shift the grid.
			if (progress >= getDelay())
			{
				progress = 0;
				if (!board.moveDown(currentBlock))
				{
					dropBlock();
				}
			}
			
			// Rows are added every 40 s plus 2 s per delay tick, e.g. 50 s at delay 5. The first
			// tick only starts the clock.
			if (mode == 2)
			{
				if (lastRowAddedTime == 0)
				{
					lastRowAddedTime = System.currentTimeMillis();
				}
				else if (System.currentTimeMillis() - lastRowAddedTime > 40000 + (getDelay() * 2000))
				{
					lastRowAddedTime = System.currentTimeMillis();
					// When no row can be added the game ends: the score is recorded and the host
					// goes to state 21.
					if (!board.addRandomRow())
					{
						Scores.getInstance().record(mode, board.getScore());
						host.setState((byte) 21);
						return;
					}
				}
			}
		}
		else
		{
			board.stepClear();
		}
	}

	/**
	 * Drops a current full-dimmed block to the bottom of the playfield.
	 */
	private void dropBlock()
	{
		// Try to merge the block. If player is lost the game after it,
		// show a game over dialog
		int merged = board.lockPiece(currentBlock);
		// 0 neither spawns a block nor ends the game; only -1 ends it.
		if (merged > 0)
		{
			// If no lines cleared then we can set random face
			if (board.getClearRows() != null)
			{
				mascot.setState((byte) 3);
			}
			else
			{
				// Random face 0-2.
				mascot.setState((byte) Resources.randomInt(0, 2));
			}

			// Spawn mew block from the top
			spawnBlock();
		}
		else if (merged == -1)
		{
			Scores.getInstance().record(mode, board.getScore());
			host.setState((byte) 21);
		}
	}

	/**
	 * Spawns a new block from the top of the playing field.
	 */
	private void spawnBlock()
	{
		if (nextBlock == null)
		{
			nextBlock = newBlock();
		}

		currentBlock = nextBlock;
		// Spawns above the visible field: a block 3 high starts at row -5. A block 2 wide in the
		// 10-column field starts at column 4.
		currentBlock.row = (-currentBlock.getHeight() - 2);
		currentBlock.col = (10 - currentBlock.getWidth()) / 2;
		nextBlock = newBlock();
	}

	/**
	 * Handles a key and checks whether current game is lost.
	 * 
	 * @param key
	 *            code of pressed key to handle.
	 */
	public final void handleKey(int key)
	{
		// Only one action per call, tested in order: left, right, down, rotate.
		if (Resources.checkKey(key, 4112))
		{
			board.moveLeft(currentBlock, true);
		}
		else if (Resources.checkKey(key, 8256))
		{
			board.moveRight(currentBlock, true);
		}
		else if (Resources.checkKey(key, 2304))
		{
			// A manual down move that fails locks the block at once; progress is not reset.
			if (!board.moveDown(currentBlock))
			{
				dropBlock();
			}
		}
		else if (Resources.checkKey(key, 17444))
		{
			board.tryRotate(currentBlock);
		}
	}

	/**
	 * Renders the current game state on a graphics context.
	 * 
	 * @param g
	 *            graphics context to draw to.
	 */
	public final void render(Graphics g)
	{
		Resources.drawImage(g, Resources.getImage("/gamebg.png"), 0, 0, 0);

		// 背景
		ParticleSystem.getInstance().draw(g);

		// 墙壁，框子
		
		board.paint(g);
		// 系统选择的萝卜
		if (currentBlock != null)
		{
			currentBlock.draw(g, board.getOffsetX(), board.getOffsetY());
		}
		
		// 下一个萝卜的提示
		nextBlock.draw(g, 180, 43);

		// 绘制分数
		GameUtil.drawNumber(g, board.getScore(), Resources.getImage("/score.png"), 64, 299, 0);
		GameUtil.drawNumber(g, board.getTotalLines(), Resources.getImage("/score.png"), 200, 169, Graphics.HCENTER);
		// The level is shown one higher than stored, so level 0 appears as 1.
		GameUtil.drawNumber(g, getLevel() + 1, Resources.getImage("/score.png"), 200, 131, Graphics.HCENTER);

		// 表情
		mascot.draw(g, 200, 285);
	}

	/**
	 * Creates a random block to fall.
	 * 
	 * @return new block to spawn.
	 */
	private static Piece newBlock()
	{
		// Both shape and color come from randomInt(0, 6), which matches the 7 SHAPES entries.
		return new Piece(
				SHAPES[Resources.randomInt(0, 6)],
				(byte) Resources.randomInt(0, 6));
	}

	/**
	 * Returns the mascot.
	 * 
	 * @return constant Mascot.
	 */
	public final Mascot getMascot()
	{
		return mascot;
	}

	/**
	 * Sets the current mode.
	 * 
	 * @param m
	 *            game mode.
	 */
	public void setMode(int m)
	{
		this.mode = m;
	}

	/**
	 * Returns the current mode.
	 * 
	 * @return game mode.
	 */
	public int getMode()
	{
		return mode;
	}

	/**
	 * Returns the number of ticks between automatic drops.
	 */
	private long getDelay()
	{
		// Level 8 gives 0 and level 9 gives -1; either makes the block move down on every tick.
		return 8 - getLevel();
	}

	/**
	 * Sets the current level.
	 * 
	 * @param l
	 *            level to set.
	 */
	public void setLevel(int l)
	{
		this.level = l;
	}

	/**
	 * Levels scores
	 */
	private static final int[] LEVEL_SCORES = {
			10000, 20000, 30000, 40000, 50000, 60000, 70000, 80000, 100000
	};

	public int getLevel()
	{
		// The level is recalculated only after a row clear. Example: score 25000 gives level 2,
		// and 100000 or more gives 9.
		if (board.isRowsCleared())
		{
			int i = 0;
			int newLevel = 0;
			for (;;)
			{
				if (i >= LEVEL_SCORES.length)
				{
					newLevel = LEVEL_SCORES.length;
					break;
				}
				if (board.getScore() < LEVEL_SCORES[i])
				{
					newLevel = i;
					break;
				}
				++i;
			}

			// The level never decreases, so a level set through setLevel is kept until the score
			// passes it.
			if (newLevel > level)
			{
				this.level = newLevel;
			}

			// Clearing the flag makes the mode 1 shift run once per clear.
			board.resetRowsCleared(false);

			// Assumes the grid has at least 18 rows of 10 columns.
			if (mode == 1)
			{
				// Shift each of the 18 rows one cell to the left, wrapping around
				for (int row = 0; row < 18; row++)
				{
					Block first = board.grid[row][0];
					for (int col = 1; col < 10; col++)
					{
						board.grid[row][col - 1] = board.grid[row][col];
					}
					board.grid[row][9] = first;
				}
			}
		}

		return level;
	}

	/**
	 * Blocks
	 */
	private static int[][][] SHAPES = {
			{ { 1, 0 }, { 1, 0 }, { 1, 1 } },
			{ { 1 }, { 1 }, { 1 }, { 1 } },
			{ { 0, 1 }, { 1, 1 }, { 1, 0 } },
			{ { 1, 0 }, { 1, 1 }, { 0, 1 } },
			{ { 1, 1, 1 }, { 0, 1, 0 } },
			{ { 1, 1 }, { 1, 1 } },
			{ { 0, 1 }, { 0, 1 }, { 1, 1 } },
	};

}

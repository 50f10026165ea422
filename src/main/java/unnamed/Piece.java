package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 떨어지는 블록 조각. row, col 은 보드 위의 왼쪽 위 칸이고, 모양은 Block 들로 이루어집니다.
 */
public final class Piece
{
	/**
	 * 보드 위의 위치 (음수 row 는 보드 위쪽)
	 */
	public int row = 0;
	public int col = 0;

	/**
	 * 모양, cells[행][열], 빈 칸은 null
	 */
	private Block[][] cells;

	/**
	 * 마지막 회전 전의 모양
	 */
	private Block[][] previous = null;

	/**
	 * @param shape 1 이 채워진 칸인 모양
	 * @param colour 블록 색 (block.png 의 타일 번호)
	 */
	public Piece(int[][] shape, byte colour)
	{
		cells = new Block[shape.length][shape[0].length];
		for (int i = 0; i < shape.length; i++)
			for (int j = 0; j < shape[0].length; j++)
				if (shape[i][j] != 0)
					cells[i][j] = new Block(colour);
	}

	public final int getWidth()
	{
		return cells[0].length;
	}

	public final int getHeight()
	{
		return cells.length;
	}

	public final Block cellAt(int row, int col)
	{
		return cells[row][col];
	}

	/**
	 * 시계 방향으로 회전합니다.
	 * @return 10 열 안에 머물기 위한 옆 이동 (음수는 왼쪽), 회전하면 18 행 바닥을 넘을 때는
	 *         회전하지 않고 100
	 */
	public final int getRotationDelta()
	{
		int height = getWidth(), width = getHeight();
		if (row + height > 18)
			return 100;
		Block[][] turned = new Block[height][width];
		for (int i = 0; i < height; i++)
			for (int j = 0; j < width; j++)
				turned[i][j] = cells[width - 1 - j][i];
		previous = cells;
		cells = turned;
		return col + width > 10 ? 10 - col - width : 0;
	}

	/**
	 * 마지막 회전을 되돌립니다.
	 */
	public final void revertRotation()
	{
		if (previous != null)
		{
			cells = previous;
			previous = null;
		}
	}

	/**
	 * 보드 원점 (x, y) 기준으로 그립니다. 보드 위쪽의 행은 그리지 않습니다.
	 */
	public final void draw(Graphics g, int x, int y)
	{
		for (int i = 0; i < cells.length; i++)
			for (int j = 0; j < cells[0].length; j++)
				if (cells[i][j] != null && row + i >= 0)
					cells[i][j].draw(g, x + (col + j) * Block.cellWidth, y + (row + i) * Block.cellHeight);
	}
}

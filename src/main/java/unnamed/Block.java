package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * 벽돌 한 칸을 그리는 코드
 */
public final class Block
{
	
	/**
	 * 타일에 표시할 타일 수
	 */
	private byte type = 0;
	
	/**
	 * 마지막으로 그린 위치와 스프라이트로 날아갈 목표 위치
	 */
	private int x = 0, y = 0, targetX = 0, targetY = 0;
	
	/**
	 * width of cell on playfield in pixels
	 */
	public static int cellWidth= Resources.getImage("/block.png").getWidth()/7;
	/**
	 * block.png is one row of 7 equal tiles. Both cell sizes are read from it when the class
	 * loads.
	 */
	public static int cellHeight=Resources.getImage("/block.png").getHeight();

	/**
	 * 블록의 type 지정
	 * @param type 블록 번호
	 */
	public Block(byte type)
	{
		// The type is kept within 0 to 6 to match the 7 tiles. For example, 9 becomes 2.
		if(type < 0) //음수는 0번 타입으로 처리
			this.type = 0;
		else
			this.type = (byte)(type % 7);
		
		
	}
	
	/**
	 * Graphics에 표시
	 * @param g Graphics
	 * @param x x 좌표
	 * @param y y 좌표
	 */
	public final void draw(Graphics g, int x, int y)
	{
		this.x = x;
		this.y = y;
		Image blockType = Resources.getImage("/block.png");
		// The source x, cellWidth*type, selects this block's tile.
		Resources.drawRegion(
				g, blockType, 
				cellWidth * this.type, 
				0, 
				cellWidth, 
				cellHeight,
				Sprite.TRANS_NONE, 
				x, 
				y, 
				0);
	}
	
	/**
	 * 마지막으로 그린 위치에 그립니다.
	 */
	public final void draw(Graphics g)
	{
		draw(g, x, y);
	}
	
	/**
	 * 스프라이트의 목표 위치를 정합니다.
	 */
	public final void moveTo(int x, int y)
	{
		targetX = x;
		targetY = y;
	}
	
	/**
	 * 목표 쪽으로 남은 거리의 1/3 만큼 움직입니다.
	 * @return 목표에 도착했으면 true
	 */
	public final boolean update()
	{
		x = step(x, targetX);
		y = step(y, targetY);
		return x == targetX && y == targetY;
	}
	
	private static int step(int from, int to)
	{
		int d = (to - from) / 3;
		return d == 0 ? to : from + d;
	}
	
	public final byte getColor()
	{
		return type;
	}
	
	public final int getX()
	{
		return x;
	}
	
}

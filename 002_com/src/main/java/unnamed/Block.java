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
	 * width of cell on playfield in pixels
	 */
	public static int cellWidth= Resources.load("/block.png").getWidth()/7;
	/**
	 * block.png is one row of 7 equal tiles. Both cell sizes are read from it when the class
	 * loads.
	 */
	public static int cellHeight=Resources.load("/block.png").getHeight();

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
		Image blockType = Resources.load("/block.png");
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
	
}

package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * 전장 게임 -> 2D 그리드로 구성된 게임
 */
public final class Playfield
{
	/**
	 * 블록의 위치 (Row Col)
	 */
    public Block grid[][]; //Block
    /**
     * 오프셋
     */
    private int offsetX = 0, offsetY = 0; 
    /**
     * 점수
     */
    private int score = 0; 
    /**
     * 이번에 지운 줄들의 점수
     */
    private int lineScore = 0;
    /**
     * 클리어할 행
     */
    private int clearRows[] = null; // -1: 채워지지 않은 행, N: 행 번호
    /**
     * 클리어할 열 (2단계에서는 clearRows의 인덱스)
     */
    private int clearCol = -1;
    /**
     * 삭제 단계
     */
    private int clearPhase = 0;
    /**
     * 줄적수
     */
    private int totalLines = 0;
    /**
     * 지워진 열 알림
     */
    private boolean rowsCleared = false; 
    /**
     * 클리어 애니메이션 프레임
     */
    private int blinkFrame = 0; 
    /**
     * 추가한 Parity 행
     */
    private int shiftParity = 0;
    
    /**
     * 전장 생성자
     * @param width : 너비
     * @param height : 높이
     */
    public Playfield(int width, int height)
    {
        // The grid is always 18 rows by 10 columns, indexed [row][col]; every bound check below
        // repeats these two numbers.
        this.offsetX  = 15;
        this.offsetY  = 25;
        this.grid      = new Block[18][10];
        this.lineScore = 0;

        //그리드와 변수를 초기화
        this.clearRows = null;
        this.clearCol = -1;
        this.totalLines = 0;

        this.score = 0;
    }
    
    /**
     * 블록을 회전
     * @param p 블록
     * @return 회전에 성공?
     */
    public final boolean tryRotate(Piece p)
    {
    	// A rotation can come with a sideways shift: negative moves left, positive moves right,
    	// and 100 means no shift. These moves only check the walls, not other blocks.
    	int rotDelta = p.getRotationDelta();
    	int moved = 0;
    	if(rotDelta < 0)
    	{
    		for(int i=0;i < -rotDelta; ++i)
    			if(moveLeft(p, false)) ++moved;
    	}
    	else if(rotDelta != 100 && rotDelta > 0)
    	{
    		for(int i=0;i < rotDelta; ++i)
    			if(moveRight(p, false)) ++moved;
    	}
    	
    	// If the rotated piece overlaps blocks, the moves made are undone in the opposite
    	// direction and the rotation is reverted.
    	if(fits(p) == false)
    	{
    		p.revertRotation();
    		if(rotDelta < 0)
        	{
        		for(int i=0;i < moved; ++i)
        			moveRight(p, false);
        	}
        	else if(rotDelta != 100 && rotDelta > 0)
        	{
        		for(int i=0;i < moved; ++i)
        			moveLeft(p, false);
        	}
    		
    		return false;
    	}
    	
    	return true;
    }
    
    /**
     * 블록을 왼쪽으로 이동
     * @param p 블록
     * @param checkFit 이동 후 충돌 검사를 할지 여부
     * @return 이동성공?
     */
    public final boolean moveLeft(Piece p, boolean checkFit)
    {
        // Column 0 is the left wall. With checkFit false, only the wall is checked.
        if (p.col == 0) return false;
        p.col--;
        if (checkFit)
        	if(fits(p) == false)
            {
                p.col++;
                return false;
            }
        return true;
    }

    /**
     * 블록을 오른쪽으로 이동
     * @param p 블록
     * @param checkFit 이동 후 충돌 검사를 할지 여부
     * @return 이동성공?
     */
    public final boolean moveRight(Piece p, boolean checkFit)
    {
        // The piece covers columns col to col+width-1. For example, a width-3 piece at column 7
        // already touches the right wall.
        if (p.col + p.getWidth() == 10) return false;
        p.col++;
        if (checkFit)
	        if(fits(p) == false)
	        {
	            p.col--;
	            return false;
	        }
        return true;
    }

    /**
     * 블록을 아래로 이동
     * @param piece 블록
     * @return 이동성공?
     */
    public final boolean moveDown(Piece piece)
    {
        // The piece's lowest row is row+height-1, so it cannot move down once that row is 17.
        if ((piece.row + piece.getHeight()) >= 18) return false;
        piece.row++;
        if (fits(piece) == false)
        {
            piece.row--;
            return false;
        }
        return true;
    }

    /**
     * 블록이 유효 검사
     * @param p 블록
     * @return 유요한 위치?
     */
    private boolean fits(Piece p)
    {
        // Cells above row 0 or outside the grid are skipped, so a piece partly above the top still
        // fits. Only a cell where both the grid and the piece hold a block counts as a collision.
        for(int i = (p.row < 0? 0 : p.row); i < p.row + p.getHeight() && i < 18; i++)
            for(int j = (p.col < 0? 0: p.col); j < p.col + p.getWidth() && j < 10; j++)
                    if (this.grid[i][j] != null && p.cellAt(i - p.row, j - p.col) != null) return false;
        return true;
    }
    
    /**
     * 블록을 고정 시킵니다.
     * @param p 블록
     * @return 블록 고정 성공?
     */
    public final int lockPiece(Piece p)
    {
    	// Returns -1 if the piece collides or sticks out above the top, 0 if it collides fully
    	// inside the field, and 1 once it is locked.
    	if(this.fits(p) == false)
            return p.row < 0? -1: 0; //Collision
        if(p.row < 0)
            return -1; //Out of play space
        // Only the piece's non-null cells are copied, so empty parts of its box never erase
        // existing blocks.
        for (int i = (p.row < 0? 0 : p.row); i < p.row + p.getHeight(); ++i)
            for(int j = p.col  ; j < p.col + p.getWidth() ; ++j)
                if(p.cellAt(i - p.row, j - p.col) != null)
                    this.grid[i][j] = p.cellAt(i - p.row, j - p.col);
        // There is one slot per piece row. It holds the grid row number if that row is now full,
        // else -1. Only rows the piece touched can have become full.
        int[] fullRows = new int[p.getHeight()];
        for (int i =0; i< fullRows.length; ++i)
            fullRows[i] = -1;
        boolean hasEmpty = false, anyFull = false;
        for (int i = (p.row < 0? 0 : p.row); i < p.row + p.getHeight(); ++i)
        {
            hasEmpty = false;
            for(int j = 0; j < 10 && hasEmpty == false; ++j)
                if(this.grid[i][j] == null) hasEmpty = true;
            if (!hasEmpty) { fullRows[i - p.row] = i; anyFull = true;}
        }
        // clearRows stays null when no row filled, so hasClearRows reports false.
        this.clearRows = anyFull? fullRows : null;
        return 1;
    }
    
    /**
     * 클리어된 행이 있습니까?
     * @return 성공?
     */
    public final boolean hasClearRows()
    {
    	return this.clearRows != null;
    }
    
    
    /**
     * 행 삭제 단계를 진행
     */
    public final void stepClear()
    {
    	int count;
    	
    	if(this.clearRows == null)
			return;

    	// Clearing runs one step per call. Phase 0 counts rows and sets the score, phase 1 erases
    	// cells from both edges inward, and phase 2 drops one cleared row per call.
    	switch(this.clearPhase)
    	{
			case 0:
			case 1:
				if(this.clearPhase == 0)
				{
					count = 0;
		        	for (int i =0; i< this.clearRows.length;++i)
		        		if(this.clearRows[i] != -1) ++count;
		        	
		        	this.totalLines += count;
		        	if(count != 0)
		        	{
		        		this.lineScore = 0;
		        		while (count != 0)
		        		{
		        			// For n full rows the score is 100+200+...+100n. For example, 2 rows
		        			// give 300 and 4 rows give 1000. It is added to score only when phase
		        			// 2 ends.
		        			this.lineScore += 100 + (count - 1) * 100;
		        			--count;
		        		}
		        		this.clearCol = 0;
		        		++this.clearPhase;
		        		return;
		        	}
		        	else
		        	{
		        		this.clearRows = null;
		        		return;
		        	}
				}
				for (int i =0; i < this.clearRows.length;++i)
        		if(this.clearRows[i] != -1)
        		{
                    // Each step empties column clearCol and its mirror 9-clearCol, so a full row
                    // vanishes from the edges toward the middle.
                    this.grid[this.clearRows[i]][this.clearCol] = null;
                    this.grid[this.clearRows[i]][10 - this.clearCol - 1] = null;
        		}
				
				// The comparison uses the value before the increment, so the step with clearCol 5
				// is the last of six. After it, clearCol restarts as an index into clearRows.
				if(this.clearCol++ == 5)
	            {
	                ++this.clearPhase;
	                this.clearCol = 0;
	            }
				break;
			// clearRows is in ascending row order. Dropping the rows above row r down by one
			// therefore never moves a full row still waiting below r.
			case 2:
				while(this.clearCol < this.clearRows.length && this.clearRows[this.clearCol] == -1) this.clearCol += 1;
				// When no full row remains, the score is committed, the phase resets and
				// rowsCleared is raised for the caller.
				if(this.clearCol >= this.clearRows.length || this.clearRows[this.clearCol] == -1)
    			{
					this.clearRows = null;
					this.score += this.lineScore;
    				this.clearPhase = 0;
    				this.rowsCleared = true;
    				return;
    			}
				// Everything above the cleared row moves down one row, and row 0 becomes empty.
				for (int i = this.clearRows[this.clearCol]; i > 0; --i)
                    for (int j = 0; j < this.grid[0].length; ++j)
                        this.grid[i][j] = this.grid[i-1][j];
                for (int i = 0; i < this.grid[0].length; ++i)
                    this.grid[0][i] = null;
                this.clearCol++;
				break;
    	}
    }
    
    /**
     * 유저에게 알림 및 플래그 초기화
     * @return 성공?
     */
    public final boolean isRowsCleared()
    {
    	return this.rowsCleared;
    }
    public final void resetRowsCleared(boolean b)
    {
    	this.rowsCleared = false;
    }
    
    /**
     * 점수 가져오기
     * @return 점수
     */
    public final int getScore()
    {
    	return this.score;
    }
    
    /**
     * Graphics에 표시 할 수 있습니다.
     * @param g Graphics
     */
    public final void paint(Graphics g)
    {
    	int x = this.offsetX;
        int y = this.offsetY;
        for (int i = 0; i < 18; ++i)
        {
            for (int j = 0; j < 10 ; ++j)
            {
                if (this.grid[i][j] != null) this.grid[i][j].draw(g, x + (j * Block.cellWidth), y + (i * Block.cellHeight));
            }
        }
        
        // The blink animation restarts from its first frame whenever no clear is pending.
        if(this.clearRows == null)
        {
        	this.blinkFrame = 0;
        	return;
        }
        
	    // clear.png holds three frames stacked vertically. The frame advances 0, 1, 2 once per
	    // paint.
	    Image img = Resources.getImage("/clear.png");
	    
	    //행 깜빡임
	    int h = img.getHeight() / 3;
	    int w = img.getWidth();
	    // This is the horizontal center of the 10-column field. The overlay is centered on each
	    // full row.
	    int midX = x + 5*Block.cellWidth;
	    
	    for (int i=0; i < this.clearRows.length;++i)
	    {
	    	if(this.clearRows[i] == -1) continue;
	    	
	    	//삭제될 행에 클리어 이미지 표시
		    int midY = y + this.clearRows[i]*Block.cellHeight + (Block.cellHeight / 2);
		    Resources.drawRegion(g, img, 0, this.blinkFrame * h, w, h, Sprite.TRANS_NONE, midX, midY - h / 2, Graphics.TOP | Graphics.HCENTER);
		    
	    }
	    
	    //다른 프레임을 참조
	    this.blinkFrame++;
	    this.blinkFrame %= 3;
    }


    /**
     * Playfield가 있는 x 좌표
     * @return x 좌표
     */
    public final int getOffsetX()
    {
    	return this.offsetX;
    }
    
    /**
     * Playfield가 있는 y 좌표
     * @return y 좌표
     */

    public final int getOffsetY()
    {
    	return this.offsetY;
    }
    
    /**
     * 지운 줄의 총 수
     * @return 줄 수
     */
    public final int getTotalLines()
    {
    	return this.totalLines;
    }

    
    /**
     * int 배열을 가져옵니다.
     * @return int[]
     */
    public final int[] getClearRows()
    {
    	// This returns the live array, so changes made by the caller alter the pending clear.
    	return this.clearRows;
    }
    
    /**
     * 맨 아래에 행 추가
     * @return 행을 성공적으로 추가할 수 있습니까?
     */
    public final boolean addRandomRow()
    {
    	int i=0, j=0;
    	
    	// 가장 윗 줄 체크
    	for(;j<10;++j)
    	{
    		// A row is pushed in only if row 0 is empty. Otherwise the grid is left unchanged.
    		if(this.grid[0][j] != null)
    			return false;
    	}

		// 페어리티 모드에 따라 행을 추가
		this.shiftParity = this.shiftParity == 1? 0: 1;
    	
    	//배열 위로 이동
    	for(i=0;i<17;++i)
    		for(j=0;j<10;++j)
    			this.grid[i][j] = this.grid[i+1][j];
    	
    	//이것은 셔플을 만듭니다.
    	byte type;
    	// The parity flips every call, so the new bottom row has gaps on even columns one time and
    	// odd the next. With five gaps it can never be full by itself.
    	for(i=0;i<10;++i)
    	{
    		type = (byte)Resources.randomInt(0, 7);
    		if((i%2) == this.shiftParity)
    			this.grid[17][i] = null;
    		else
    			this.grid[17][i] = new Block(type);
    	}
    	
    	// Pending full-row numbers move up one together with the grid. Entries of 0 and -1 are
    	// left as they are.
    	if(this.clearRows != null)
    	{
    		for(i=0;i<this.clearRows.length;++i)
    		{
    			if(this.clearRows[i] > 0)
    			{
    				this.clearRows[i] -=1;
    				if(this.clearRows[i] < 0)
    					this.clearRows[i] = 0;
    			}
    		}
    	}
    	
    	return true;
    }
}

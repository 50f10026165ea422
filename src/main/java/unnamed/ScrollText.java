package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * 텍스트를 스크롤하고 글자가 표시 될 때 Animation 을 표시합니다.
 */
public final class ScrollText
{
	/**
	 * 글 표시위치 (왼쪽, 위, 너비, 높이)
	 */
	private int left, top, width, height; 
	/**
	 * 화면 스크롤을 위한 조작용 텍스트
	 */
	private String text; 
	/**
	 * 화면 가장위에 보이는 줄
	 */
	private int firstLine = 0; 
	/**
	 * 화면에 그려야하는 행의 갯수
	 */
	private int lineCount; 
	/**
	 * 줄 간격
	 */
	private int lineGap; 
	/**
	 * 줄 단위로 나눈 텍스트
	 */
	private Vector lines; 
	/**
	 * 텍스트가 차지하는 높이
	 */
	private int lineHeight; 
	/**
	 * 화면에 그려야하는 행 중 최대값(마지막 텍스트의 시작 행)
	 */
	private int maxFirstLine = 0; 
	/**
	 * 스크롤이 일어났는지 표시
	 */
	private boolean dirty = false; 
	/**
	 * Scrolltext에 사용할 글꼴입니다.
	 */
	private Font font; 
	/**
	 * Scrolltext에 사용할 색입니다.
	 */
	private int color; 
	/**
	 * 출력할 정렬 상태
	 */
	private int alignment = 0; 
	/**
	 * 화면 구성방식
	 */
	private byte revealMode = 0;   
	/**
	 * 사용되지 않는 플래그
	 */
	private boolean revealed = false; 
	/**
	 * 글자 단위 표시의 진행 위치 (현재 줄의 표시 폭, 완료된 높이)
	 */
	private int revealX = 0, revealHeight = 0; 
	
	
	/**
	 * 한 줄 아래로 스크롤합니다.
	 */
	public final void scrollDown()
	{
		// In modes 1 and 2, scrolling also restarts the character reveal of the current line.
		switch (this.revealMode)
		{
			//글자 단위 표시 모드: 스크롤하면 현재 줄의 표시를 처음부터 다시 시작
			case 1:
			case 2:
				if(isAtBottom() == false)
				{
					++this.firstLine; //아래에 아직 행이 남아 있음
					this.dirty = true;
				}
				if (this.dirty == true)
				{
					if (this.revealHeight < 0) this.revealHeight = 0;

					//처음부터 새롭게 그리세요.
					this.revealX = 0;
				}
				break;
			default:
				if(isAtBottom() == false)
				{
					++this.firstLine; //아래에 아직 행이 남아 있음
					this.dirty = true;
				}
				break;
		}
	}
	
	/**
	 * 스크롤 업입니다.
	 */
	public final void scrollUp()
	{
		if(this.canScrollUp())
		{
			--this.firstLine;
			this.dirty = true;
		}
	}
	
	/**
	 * 스크롤 업이 가능 상태 확인
	 * @return 스크롤업이 가능한지?
	 */
	public final boolean canScrollUp()
	{
		return this.firstLine > 0;
	}
	
	/**
	 * 스크롤 다운 가능 상태 확인
	 * @return 스크롤다운이 가능한지?
	 */
	public final boolean canScrollDown()
	{
		return !this.isAtBottom();
	}
	
	/**
	 * 스크롤 된 텍스트의 색상을 설정합니다. 당신은 단지 이것을 호출하고 다시 그림 명령을 추가하면됩니다.
	 * @param color 글씨 색
	 */
	public final void setColor(int color)
	{
		this.color = color;
	}
	/**
	 * 텍스트와 표시 상태 초기화
	 */
	public final void reset()
	{
		// Position, font, color and alignment are kept. Mode 0 makes paint draw everything at
		// once.
		this.text = null;
		this.lines = null;
		this.revealMode = 0;
		this.revealX = 0;
		this.revealHeight = 0;
	}
	
	/**
	 * 텍스트를 영역 너비에 맞춰 줄 단위로 나눕니다.
	 * @param text 텍스트
	 * @param f 글꼴
	 * @param left 왼쪽
	 * @param top 위
	 * @param width 너비
	 * @param height 높이
	 * @param lineGap 줄간격 (사용되지 않으며 항상 0)
	 * @return 나눈 줄 목록
	 */
	public final Vector layout(String text, Font f, int left, int top, int width, int height, int lineGap)
	{
		reset();

		this.text = text;
		this.firstLine = 0;
		this.left = left;
		this.top = top;
		this.width = width;
		this.height = height;
		// The gap is always 0, whatever is passed in.
		this.lineGap = 0;
		this.font = f;
		this.lineHeight = f.getHeight();
		this.lineCount = 0;
		this.lines = new Vector(5,2);

		int i, last = 0; //current character read
		char cur;
		for (i = 0; i < this.text.length(); ++i)
		{
			cur = this.text.charAt(i);
			// On a newline the newline itself is dropped. When the text from last through i
			// reaches the width, character i starts the next line.
			if(cur == '\n' || f.stringWidth(this.text.substring(last, i + 1)) >= this.width)
			{
				//줄바꿈 문자이거나 너비를 넘으면 줄을 나눕니다.
				lines.addElement(this.text.substring(last, i));
				last = cur == '\n'? i + 1: i;
				++lineCount;
			}
			// The final line is added at the last character. Empty text adds no lines, and
			// lineCount then ends at -1.
			if(i == this.text.length() - 1)
			{
				//마지막 줄 추가
				lines.addElement(this.text.substring(last, i + 1));
				++lineCount;
			}
		}
		// From here on, lineCount is the index of the last line, not the number of lines.
		--lineCount;
		// For example, 10 lines, height 60 and lineHeight 15 show 4 lines at a time, so
		// maxFirstLine = 9-4+1 = 6, which shows lines 6 to 9.
		this.maxFirstLine = this.lineCount - this.height / (this.lineHeight + this.lineGap) + 1;
		if (this.maxFirstLine < 0)
			this.maxFirstLine = 0;
		return lines;
	}
	
	/**
	 * 스크롤 텍스트 그리기
	 * @param g Graphics
	 */
	public final void paint(Graphics g)
	{
		if(this.text == null)
			return;
		// The caller's clip is saved here and restored after drawing.
		int oldClipX = g.getClipX();
		int oldClipY = g.getClipY();
		int oldClipW = g.getClipWidth();
		int oldClipH = g.getClipHeight();
		switch (this.revealMode)
		{
			//이미 표시된 줄을 다시 그리고, 현재 줄은 조금씩 넓혀 가며 그립니다.
			case 1:
			case 2:
			int currentLine = this.firstLine;
			// The reveal is complete only when both the width and the height are reached. The text
			// is then drawn normally.
			if(this.revealX == this.width && this.revealHeight == this.height)
				this.paintAll(g);
			else if(this.revealHeight != this.height && this.revealHeight != 0)
			{
				//지난 프레임에서 움직인 모든 라인을 수정할 수 있습니다.
				g.setClip(this.left, this.top, this.width, this.revealHeight);
				g.setColor(this.color);
				g.setFont(this.font);
				// Lines already revealed are redrawn, clipped to revealHeight.
				currentLine = this.firstLine;
				while(currentLine < this.lines.size() && (currentLine - this.firstLine) * (this.lineHeight + this.lineGap) < this.revealHeight)
					this.drawLine(g, (String)this.lines.elementAt(currentLine++), currentLine - 1);
			}
			
			int charWidth;
			// Mode 1 widens the clip by one glyph width per paint. Mode 2 uses the full width, so
			// a whole line appears per paint.
			if(this.revealMode == 1)
				charWidth = this.font.stringWidth("\u4e5d");
			else
				charWidth = this.width;
			if(this.revealX != this.width && currentLine < this.lines.size())
			{
				// The clip is at least one line high.
				int clipHeight = (this.height - this.revealHeight < this.lineHeight)? this.lineHeight: (this.height - this.revealHeight);
				//한번에 한 문자씩 명확한 영역을 그립니다.
				g.setClip(this.left, this.top + this.revealHeight, this.revealX, clipHeight);
				g.setColor(this.color);
				g.setFont(this.font);
				String line = (String)this.lines.elementAt(currentLine);
				
				//지금 정렬 모드에 추가 된 새 문자를 다시 그립니다.
				switch(this.alignment)
				{
					case 1:
						g.drawString(line, this.left + this.width, this.top + this.revealHeight , Graphics.TOP | Graphics.RIGHT);
						break;
					case 2:
						g.drawString(line, this.left + (this.width >> 1), this.top + this.revealHeight, Graphics.TOP | Graphics.HCENTER);
						break;
					default:
						g.drawString(line, this.left, this.top + this.revealHeight, 0);
						break;
				}
				
				//표시 폭을 한 단계 넓힘
				this.revealX += charWidth;
				// After the last line, both values jump to their maximum so the next paint draws
				// everything.
				if(this.revealX >= this.width)
				{
					if(currentLine + 1 == this.lines.size())
					{
						this.revealX = this.width;
						this.revealHeight = this.height;
						break;
					}
					
					// The shift doubles the step: the current line and the next one must both fit
					// within height.
					if(this.revealHeight + ((this.lineHeight + this.lineGap) << 1) <= this.height)
					{
						this.revealHeight += this.lineHeight + this.lineGap;
						this.revealX = 0;
					}
				}
			}
			break;
			
			default:
			this.paintAll(g);
		}
		g.setClip(oldClipX, oldClipY, oldClipW, oldClipH);
		// dirty is cleared after every paint.
		this.dirty = false;
	}
	
	/**
	 * ScrollText를 화면에 모두 출력합니다.
	 * @param g Graphics
	 */
	private void paintAll(Graphics g)
	{
		g.setClip(this.left, this.top, this.width, this.height);
		g.setColor(this.color);
		g.setFont(this.font);
		for(int i = this.firstLine; i < this.lines.size(); ++i)
			this.drawLine(g, (String)this.lines.elementAt(i), i);
	}
	
	/**
	 * 화면의 텍스트 위치를 설정합니다.
	 * @param left 왼쪽
	 * @param top 맨위
	 */
	public final void setPosition(int left, int top)
	{
		this.left = left;
		this.top = top;
	}
	
	/**
	 * 하나의 줄을 그립니다.
	 * @param g Graphics
	 * @param line 글씨
	 * @param i 줄 번호
	 */
	private void drawLine(Graphics g, String line, int i)
	{
		switch(this.alignment)
		{
			case 1:
				g.drawString(line, this.left + this.width, this.top + (i - this.firstLine) * (this.lineHeight + this.lineGap), Graphics.TOP | Graphics.RIGHT);
				break;
			case 2:
				g.drawString(line, this.left + (this.width >> 1), this.top + (i - this.firstLine) * (this.lineHeight + this.lineGap), Graphics.TOP | Graphics.HCENTER);
				break;
			default:
				g.drawString(line, this.left, this.top + (i - this.firstLine) * (this.lineHeight + this.lineGap), 0);
		}
	}
	
	/**
	 * 글자 단위 표시 모드를 시작합니다.
	 * @param mode 사용되지 않음
	 */
	public final void startReveal(byte mode)
	{
		this.revealMode = 1;
		this.revealX = this.revealHeight = 0;
	}
	
	/**
	 * 상태가 텍스트의 최하위 부분과 일치하는지 확인하십시오.
	 * @return 기본 텍스트?
	 */
	private boolean isAtBottom()
	{
		// The text is at the bottom once firstLine reaches either lineCount or maxFirstLine,
		// whichever is smaller.
		return !(this.firstLine < this.lineCount && this.firstLine < this.maxFirstLine);
	}
	
	/**
	 * 텍스트 센터 정렬
	 * 인자는 사용되지 않습니다.
	 */
	public final void setCentered(int dummy)
	{
		// Alignment 2 centers the text, 1 aligns it right, and anything else aligns it left.
		this.alignment = 0x02;
	}
}

/*
 * Runs one board of falling pieces. command sets up a stage and starts or ends play. update is
 * called each frame to drop the active piece, run the timed speed-mode push and the activation
 * check, and age sprites. handleKey moves the piece, and render draws the board, next piece, face
 * and score bar. Pieces made by command 30 take their colour from the target that command 50 sets
 * from row and column. Game over and stage clear both call controller.setResult and then
 * controller.setState(21).
 */
package com.valroto.game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.valroto.bunny.GameUtil;

import unnamed.Block;
import unnamed.GameConfig;
import unnamed.Payment;
import unnamed.Piece;
import unnamed.Resources;

// 游戏面板类

public final class GameBoard {
private MainScreen controller = null;	// 控制接口 
	
	public  GameBoard(MainScreen controller){
		this.controller = controller;
	}

	// 面板视图
	unnamed.GameBoard grid = null;		//所有的字块集群(堆积的字块)
	// 当前用户控制的字块、 
	private Piece nextPiece = null;	// 下个字块	
	private Piece activePiece = null;	// 当前活动字块
	
	// 当前自定义的自由对象、表情动画效果
	private FaceAnimation faceAnimation = new FaceAnimation();
	
	private int tier = 1;			// 关卡等级
	private int phase = 0;			// 关卡内场景（0:不变模式 1:旋转模式 2:加速模式）
	private int mode = 0;			// 模式（0:通关模式 1:无尽模式）
	
	private int target = 0;		// 目标类型
	private String bg = "";			// 场景背景
	
	private Vector sprites = new Vector();		// 精灵集群

	// 关卡	
	private int targetScore = 0;	// 目标分数
	// 游戏当前统计
	private int score = 0;
	private long lastTickTime = 0;	// 加速模式的计时起点（毫秒）				
	private int tickCount = 0;			// 面板刷新的帧数
	private int runTime = 0;		
	
	/**
	 * Becomes true once activation succeeds; while it is false, update keeps checking the run-time
	 * limit.
	 */
	private boolean first60 = false;
	private long timeTemp = 0;
	private long currentTime = 0;
	/**
	 * Pieces landed since the last row shift in rotate phase; command 30 resets it.
	 */
	private int rotateCount = 0;
	
	public final void command(int commandId) {		// 游戏面板接收命令
		switch (commandId) {
		case 30:	// 进入游戏面板，并进入游戏场景
			nextPiece = createPiece();
			prepareActivePiece();	//以nextPiece作为新的活动字块，并生成下一个字块
			lastTickTime = 0;
			rotateCount = 0;
			grid = new unnamed.GameBoard(this,14,46);
			runTime = 0;
			return;
		case 40:	// 从游戏面板退出
			sprites.removeAllElements();
			score = 0;
			return;
		case 50:	// 调整是否为旋转模式、不变模式、加速模式
			if (this.mode == 0)	{
				bg = "gamebg/bg0.png";
				// Stages come three to a row: row 1, column 2 gives tier 5 and phase (2+1)%3 = 0,
				// column 0 gives phase 1 and column 1 gives phase 2.
				this.tier = this.row * 3 + this.column;
				target = LevelData.levelMap[this.row][this.column];
				targetScore = LevelData.levelScores[this.row][this.column];
				this.phase = (this.column + 1) % 3;
				faceAnimation.loadFace(3);
				}else{						//this.mode==1
				this.bg = "gamebg/bg0.png";
				// Endless mode always runs in speed phase from tier 2, so pieces drop every 5
				// frames until the score raises the tier.
				this.phase = 2;
				this.tier = 2;
				}
			return;
		}
	}
	
	public final void update() {
		this.currentTime = System.currentTimeMillis();
		// runTime counts whole seconds, but only on stage row 0, column 1 in stage mode, or in
		// endless mode; timeTemp starts at 0, so the first update counts at once.
		if(this.currentTime - this.timeTemp>1000){
			if (this.mode == 0)	{
				if (this.row == 0 && this.column == 1) {
					this.runTime++; 
					}
			}
			else if (this.mode == 1){
				this.runTime++;
				}
			this.timeTemp = this.currentTime;
			}
		if (!first60)
		{
			// Once runTime reaches 3 on that stage or 50 in endless mode, an activation request is
			// shown; if it fails the controller is locked.
			if ((this.row == 0 && this.column == 1 && this.runTime >= 3)
				|| (mode == 1 && runTime >= 50)) {
				// 激活
				first60 = Payment.requestActivation(GameMidlet.getInstance(),GameMidlet.getCanvas(), "只需支付4元，即可激活游戏", "196", "38", "20","03", 40);
				if(first60){						//激活成功：保持游戏继续
					first60 = true;
					}else{								//激活失败：游戏结束
					first60 = false;
					controller.setLocked(true);
					}
			}
		}
			
		// While full rows are being cleared the piece stops falling and only the clear animation
		// advances.
		if (!grid.hasFullRows()){ // 没有满格情况		
			this.tickCount++;
			// tickCount counts frames up to the interval: an interval of 2 drops the piece every
			// second update, and an interval of 0 drops it on every update.
			if (tickCount >= computeInterval()){ // 频帧更新
				tickCount = 0;
				if (!grid.stepDown(activePiece)) placePiece(); //活动字块继续下移动
			}
			if (phase == 2 && lastTickTime != 0)	{// 如果是加速模式
				// Speed mode pushes the stack every 4000 + 1500 * interval ms, e.g. 11500 ms at
				// interval 5. A piece that could still fall is moved back up one row so only the
				// stack moves, and scrollUp failing ends the game.
				if (System.currentTimeMillis() - lastTickTime > 4000 + 1500 * computeInterval()){//更改次模式更新时间的标志
					lastTickTime = System.currentTimeMillis();
					if (!grid.stepDown(activePiece)) {
						placePiece();
					} else {	
						activePiece.row -= 1;
					}	
					if (!grid.scrollUp())	{ // 无法继续：游戏结束
						if (mode == 0) 	{
							controller.setResult(0);
						} else {
							controller.progress.recordScore(grid.getScore());
							controller.setResult(3);
						}
						controller.setState((byte) 21);
					}
				}
			}
			// lastTickTime of 0 means the speed timer has not started; this starts it after
			// command 30 resets it.
			if (phase == 2 && lastTickTime == 0)	{ // 设置模式更新时间的标志
				lastTickTime = System.currentTimeMillis();
				}
		} else {
			grid.updateClear();
		}
		
		// On removal both i and len are decremented so the element shifted into slot i is not
		// skipped.
		for (int i = 0, len = sprites.size(); i < len; i++){ // 更新所有精灵，移除已结束的精灵
			Block sprite = (Block) sprites.elementAt(i);
			if (sprite.update()) {
				sprites.removeElementAt(i);
				i--;
				len--;
				}
			}
		}
	
	/**
	 * A positive lockPiece result means the piece landed, so the face reacts and the next piece is
	 * promoted; -1 ends the game, and any other result leaves everything as is.
	 */
	private void placePiece()	{
		int placeResult;
		
		if ((placeResult = grid.lockPiece(activePiece)) > 0) { // 字块已固定
			if (grid.getClearedRows() != null) { // 开始清除、	
				faceAnimation.setState((byte) 0);				
			} else {
				// The face uses state 0 while rows clear, otherwise a state from
				// Resources.randomInt(0, 2).
				faceAnimation.setState((byte) Resources.randomInt(0, 2));
			}					
			prepareActivePiece(); // 设置下一个活动字块	
			if (phase == 1) // 旋转模式
			{	
				rotateCount += 1;
				if (rotateCount == 4) 
				{ // 每放置4个字块旋转一次	
					rotateCount = 0;				
					grid.rotateRowLeft();					
				}	
			}			
		} else if (placeResult == -1)
		{ // 游戏结束
			if (mode == 0) 				
			{
				controller.setResult(0);
			} else {
				// Endless mode stores the board score before reporting result 3; stage mode
				// reports result 0.
				controller.progress.recordScore(grid.getScore());
				controller.setResult(3);
			}
			controller.setState((byte) 21);
		}
	}

	// 以nextPiece作为新的活动字块并设置初始位置，然后生成下一个字块
	private void prepareActivePiece(){
		if (nextPiece == null) {
			nextPiece = createPiece();
			}		
		activePiece = nextPiece;
		// Pieces spawn above the board, two rows higher than their own height, and centred in 10
		// columns: width 2 gives column 4, width 3 gives column 3.
		activePiece.row = -activePiece.getHeight() - 2;
		activePiece.col = (10 - activePiece.getWidth()) / 2;		
		nextPiece = createPiece();
	}
	
	public final void handleKey(int keyCode) {		// 处理角色的左移、右移、加速移动、旋转等
		// Masks are tested in order with Resources.checkKey, so at most one action runs per call.
		if (Resources.checkKey(keyCode, 4112)) {
			grid.stepLeft(this.activePiece, true);
			} 
		else if (Resources.checkKey(keyCode, 8256)) {
			grid.stepRight(this.activePiece, true);
			} 
		else if (Resources.checkKey(keyCode, 2304)) {		
			// A soft drop that cannot move locks the piece at once, the same as a timed drop.
			if (!grid.stepDown(this.activePiece)) {	// 固定下来、 
				placePiece(); //放置机制
			}
		} else if (Resources.checkKey(keyCode, 17444)) {
			grid.applyShift(this.activePiece);	//旋转
		}
	}
	
	public final void render(Graphics g) {
		// 场景背景绘制
		Resources.drawImage(g, Resources.getImage("gamebg/gamebg.png"), 0, 0, 0);
		// The stage background sits 10 px left of and 15 px above the board origin.
		Resources.drawImage(g, Resources.getImage(bg), grid.originX - 10, grid.originY - 15, 0);
		grid.draw(g);
		if (activePiece != null) {	
			activePiece.draw(g, grid.originX, grid.originY);
		}	
		
		Resources.drawImage(g, Resources.getImage("/md.png"), 205, 270, Graphics.HCENTER | Graphics.VCENTER);
		
		if (mode == 0){
			// The gate image has five rows; stage mode shows the row for the stage row, and
			// endless mode always shows row 4.
			drawGateFrame(g, row, 205, 270);
			}
		else{
			drawGateFrame(g, 4, 205, 270);
			}
		
		// 下次方块绘制
		Resources.drawImage(g, Resources.getImage("/xyg.png"), 203, 80, Graphics.BOTTOM | Graphics.HCENTER);
		nextPiece.draw(g, 203 - Block.cellWidth, 80);
		
		// 表情绘制
		faceAnimation.drawFace(g, 200, 250);
		
		
		// 积分条（“积”字）
		Resources.drawImage(g, Resources.getImage("/bibg.png"), 0, 0, 0);
		if (mode == 1) { // 无尽模式下绘制积字和积分			
			// pointX and pointY are where addSprite sends captured blocks, so they only hold a
			// real point after render has run.
			pointX = 50;
			pointY = 20;
			Resources.drawImage(g, Resources.getImage("fz.png"), 45, 20, Graphics.RIGHT | Graphics.VCENTER);
			GameUtil.drawNumber(g, grid.getScore(), Resources.getImage("/num3.png"), 50, 20, Graphics.LEFT | Graphics.VCENTER);
		} 
		else {
			Image bib= Resources.getImage("/bi.png");
			int wi = bib.getWidth();
			int hi = bib.getHeight() / 8;				
			
			Image bigBackground = Resources.getImage("/bibg.png");
			int barX = (bigBackground.getWidth() - wi)/2+Block.cellWidth/2;
			int barY = bigBackground.getHeight()/2;
			
			// Row 7 of bi.png is the empty bar. Over it, the row for the target colour is clipped
			// to the score share, e.g. width 100 and score 150 of 600 gives 25 px; at or past
			// targetScore the full width shows.
			Resources.drawRegion(g, bib, 0, hi * 7, wi, hi, 0, barX, barY, Graphics.LEFT | Graphics.VCENTER);
			if (score < targetScore) {	// 小积分条绘制
				wi = score * wi / targetScore;
			}
			Resources.drawRegion(g, bib, 0, hi * target, wi, hi, 0, barX, barY, Graphics.LEFT | Graphics.VCENTER);
			
			// Captured blocks fly to the tip of the filled bar.
			pointX = barX+wi;
			pointY = barY;
			
			Image imgBlock = Resources.getImage("/block.png");
			int w = imgBlock.getWidth() / 7;
			int h = imgBlock.getHeight();
			// block.png holds seven colour cells; the target's cell is drawn at the left end of
			// the bar.
			Resources.drawRegion(g, imgBlock, w * target, 0, w, h, 0, barX - w / 2, barY, Graphics.HCENTER | Graphics.VCENTER);
		}
		
		// 精灵绘制
		for (int i = 0, len = sprites.size(); i < len; i++){			
			((Block) sprites.elementAt(i)).draw(g);
		}
	}
	
	
	
	public final void drawGateFrame(Graphics g,  int gateId ,int x, int y) {	
		
		Image imgGate = Resources.getImage("/gate/mz.png");
		int wGate = imgGate.getWidth();
		// Each gate frame is one fifth of the image height, and gateId picks the row.
		int hGate = imgGate.getHeight() / 5;				
		Resources.drawRegion(g, imgGate, 0, hGate * gateId, wGate, hGate,0, x, y, Graphics.HCENTER | Graphics.VCENTER);
	}
	
	// 生成随机字块
	private Piece createPiece()
	{ 
		byte pieceColor;		
		// Stage mode draws from randomInt(0, 9) and turns 7 and above into the target colour,
		// which raises the target's share; endless mode draws from randomInt(0, 6).
		if (mode == 0) { // 通关模式，提高目标颜色字块出现的概率
			if ((pieceColor = (byte) Resources.randomInt(0, 9)) >= 7 )					
				{
					pieceColor = (byte) target;	
				} 
		} else		{
			pieceColor = (byte) Resources.randomInt(0, 6);
		}
		return new Piece(shapes[Resources.randomInt(0, 6)], pieceColor);
	}
	
	public final FaceAnimation getFaceAnimation(){
		return faceAnimation;
	}
	
	// 取得频帧更新的字块更新周期长度，如果mode = 1，则需要判定进行升级（thresholds中配有每个等级的分数阀值）
	private long computeInterval(){
		// After each clear in endless mode, the tier becomes the number of thresholds the score
		// has reached if that is higher: a score of 25000 gives 2, and 100000 or more gives 9.
		// This check never lowers the tier.
		if (mode == 1 && grid.isClearDone()){
			int currently = 0;
			for (int i = 0; i < thresholds.length; i++) {
				if (this.grid.getScore() < thresholds[i]) {
					currently = i;
					break;
				}
				currently = thresholds.length;
			}
			if (currently > this.tier) {
				this.tier = currently;
			}			
			this.grid.resetClearDone(false);
				// In rotate phase every third level check shifts the rows left.
				if (this.phase == 1) { // 旋转模式
					spinCount += 1;
					if (spinCount == 3) { // 每3次计分旋转一次	
						spinCount = 0;			
						this.grid.rotateRowLeft();
					}
				}
			}
		// Frames between drops is 7 - tier, floored at 0: tier 2 gives 5, and tier 9 gives 0.
		int interval = 7 - this.tier;
		if (interval < 0){
			interval = 0;
			}
		return interval;
		}
	
	// 字块样式、并建构以左向右的字块
	private static int[][][] shapes = new int[][][]{ 
	new int[][] { new int[] {1, 0}, new int[] {1, 0}, new int[] {1, 1} }, // L正包络
	new int[][] { new int[] {1}, new int[] {1}, new int[] {1}, new int[] {1} }, // L线
	new int[][] { new int[] {0, 1}, new int[] {1, 1}, new int[] {1, 0} }, // Z向左
	new int[][] { new int[] {1, 0}, new int[] {1, 1}, new int[] {0, 1} }, // Z向右
	new int[][] { new int[] {1, 1, 1}, new int[] {0, 1, 0} }, // T居中下放	
	new int[][] { new int[] {1, 1}, new int[] {1, 1} }, // O
	new int[][] { new int[] {0, 1}, new int[] {0, 1}, new int[] {1, 1} // L反包络
		} };
 
	private int row = 0;				// 当前关卡所在的行、列
	private int column = 0;
	private final static int level1 = 10000;
	private final static int level2 = 20000;
	private final static int level3 = 30000;
	private final static int level4 = 40000;
	private final static int level5 = 50000;
	private final static int level6 = 60000;
	private final static int level7 = 70000;
	private final static int level8 = 80000;
	private final static int level9 = 100000;
	/**
	 * Thresholds ascend; computeInterval stops at the first one the score is still below.
	 */
	private final static int[] thresholds = new int[] { level1, level2, level3, level4, level5, level6, level7, level8, level9 };

	public final void setRow(int row) {
		this.row = row;
		}
	public final void setColumn(int column) {
		this.column = column;
		}
	public final void setMode(int mode) {
		this.mode = mode;
		}
	public final int getMode() {
		return this.mode;
		}	
	
	private int pointX = 0;
	private int pointY = 0;
	
	/**
	 * In endless mode a cleared block flies to the score text. In stage mode a target-coloured
	 * block flies to the bar and adds 50 per row, so 2 rows add 100; passing targetScore completes
	 * the stage with result 1. Other colours fall off below the screen. Every non-null sprite is
	 * kept for update and drawing.
	 */
	public final void addSprite(Block sprite, int rows){
		if (sprite == null) {
			return;
			}
		if (mode == 1 ){
			sprite.moveTo(pointX, pointY);
			}
		else{	
			if (sprite.getColor() == target) { // 获取目标
				
				sprite.moveTo(pointX, pointY);
				score += 50 * rows;		
				if (score > targetScore) { // 是否达到目标分
					controller.progress.completeStage(row, column);
					controller.setResult(1);
					controller.setState((byte) 21);
				}
				}else{
				sprite.moveTo(sprite.getX(), GameConfig.getInstance().getScreenHeight() + 20);
			}
		}
		sprites.addElement(sprite);
	}
		
	/**
	 * Reset to 0 each time it reaches 3.
	 */
	private int spinCount = 0;				// 无尽模式下升级判定时的旋转计数器
}

/*
 * Plays a looping face animation from one image holding eight equal frames side by side. loadFace
 * must run before drawFace so the image and frame size are set. setState picks one of four frame
 * sequences and restarts the counter, and each drawFace call advances it one frame.
 */
package com.valroto.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Resources;

// 渲染表情动画类 

public final  class FaceAnimation{

	private int frameWidth = 0;
	private int frameHeight = 0;
	private int tick = 0;
	private Image sheet = null;
	private byte state = 0;
	private static final int[][] FRAME_SEQUENCES = new int[][]{
		new int[]{
			0, 0, 1, 1, 0, 0, 1, 1, 0, 0, 1, 1, 0
			},
		new int[]{
			2, 2, 3, 3, 2, 2, 3, 3, 2, 2, 3, 3
			},
		new int[]{
			4, 4, 5, 5, 4, 4, 5, 5, 4, 4, 5, 5
			},
		new int[]{
			6, 6, 7, 7, 6, 6, 7, 7, 6, 6, 7, 7, 6, 6
			}
		};
	
	public FaceAnimation(){
		
	}
	
	public final void loadFace(int faceId)	{
		
		sheet = Resources.getImage("face/ren3.png");
		frameWidth = sheet.getWidth() / 8;
		frameHeight = sheet.getHeight();		
	}
	
	public final void drawFace(Graphics g, int x, int y){
		
		tick++;
		
		// After 20 draws the face drops back to sequence 0 with the counter at 0, so other states
		// only play briefly.
		if (tick > 20) {
			this.setState((byte) 0);
			tick = 0;
			}
		
		// The counter wraps inside the chosen sequence: state 1 at tick 14 gives index 14 % 12 =
		// 2, frame 3, so the source x is 3 * frameWidth.
		int frameIndex = tick % FRAME_SEQUENCES[state].length;
		Resources.drawRegion(g, sheet, FRAME_SEQUENCES[state][frameIndex] * frameWidth, 0, frameWidth, frameHeight,0, x, y, Graphics.BOTTOM | Graphics.HCENTER);
	}
	
	public final void setState(byte state){
		this.state = state;		
		tick = 0;
	}
}

package com.valroto.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Resources;

/**
 * 绘制按钮：先画按钮底图 bt.png，再画 bu.png 中对应的一帧
 */
public final class SpriteDrawer {
	
	/**
	 * @param g     画笔
	 * @param type  bu.png 中的帧序号，-1 表示不绘制
	 * @param x     按钮中心的x坐标
	 * @param y		按钮中心的y坐标
	 */
	public static void drawFrame(Graphics g, byte type, int x, int y) {
		Image imgf = Resources.getImage("/bu.png");
		final int width = imgf.getWidth();
		//bu.png 竖向排列 13 帧
		final int height = imgf.getHeight() / 13;
		
		// -1 skips both the base image and the frame.
		if(type == -1)
			return;

		Resources.drawImage(g, Resources.getImage("/bt.png"), x, y, Graphics.HCENTER | Graphics.VCENTER);
		// Frame n starts at n times the frame height. For example, a 260-pixel image gives
		// 20-pixel frames, and frame 3 starts at y 60. type must be 0..12.
		Resources.drawRegion(g, Resources.getImage("/bu.png"), 0, type * height, width, height, 0, x, y, Graphics.HCENTER | Graphics.VCENTER);
	}
}

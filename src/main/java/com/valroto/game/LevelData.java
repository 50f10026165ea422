/*
 * Holds static level data: intro texts, a per-level configuration table and three score thresholds
 * per level, plus a helper that tiles the background image down the screen.
 */
package com.valroto.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.GameConfig;
import unnamed.Resources;

/**
 * 关卡文本、关卡配置和分数数据，以及背景绘制
 */
public final class LevelData {
	
	public static void paintBackground(Graphics g) {
		Image bgImg = Resources.getImage("/tmbg.png");
		// Draws the image at x 0 in steps of its own height, so a 320-pixel screen and a 100-pixel
		// image get rows at 0, 100, 200 and 300, the last one clipped.
		for(int i = 0; i < GameConfig.getInstance().getScreenHeight(); i += bgImg.getHeight())
			Resources.drawImage(g, bgImg, 0, i, 0);
	}
	
	public static final String[] messages = new String[] {
		"夏天到了，老师带着学生们去夏令营，其中一项活动是作画，要求同学们每人画一幅有意义的画。。。",
		
		"夏令营的另一个活动是拼七色方块，让我们看看究竟谁拼的最多！",
	};

	/**
	 * 每关的配置, levelMap[levelId][subId]
	 */
	public static final int[][] levelMap = new int[][]{
		{0,1,2},
		{2,3,4},
		{5,6,1},
		{2,4,6},
	};

	/**
	 * 每关的三档分数, levelScores[levelId][subId]
	 */
	public static final int[][] levelScores = new int[][]{
		{5000, 6000, 7000},
		{7000, 8000, 9000},
		{10000, 12000, 15000},
		{20000, 25000, 30000},
	};
	
	static {
		// 这两组文本只在此创建，未被使用
		String[] storyLines = new String[]{
			"传说每逢农历的兔年，兔子们都将有机会跳到月亮上去，修为正果...",
			"然而能顺利见到嫦娥姐姐的兔子却是寥寥无几...",
			"它们只有吃了能量萝卜，才能一跃跳到月亮上去...",
			"于是一场抢夺萝卜的战争，一触即发...",
		};
		String[] tips = new String[]{
			"这个是你的手",
			"当兔子把嘴巴张开的时候，把能量萝卜扔过去！",
			"注意您的剩余的萝卜数量",
			"您本关需要让仍中5个兔子奔月，已经成功让4个兔子奔月了。",
			"会有一些特殊的道具，扔中后会有意想不到的效果哦！",
			"扔中它们会有不同的分数获得,但也可能会减少哦！",
			"打中闭着嘴的兔子，就失误一次，会掉血哦 ！",
		};
	}
}

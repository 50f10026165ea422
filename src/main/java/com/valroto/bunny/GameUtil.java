package com.valroto.bunny;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import unnamed.GameConfig;
import unnamed.Resources;

public final class GameUtil
{
	/**
	 * Story lines for the intro screen, one string per page.
	 */
	public static final String[] TIPS =
		{
			"传说每逢农历的兔年，兔子们都将有机会跳到月亮上去，修为正果...",
			"然而能顺利见到嫦娥姐姐的兔子却是寥寥无几...",
			"它们只有吃了能量萝卜，才能一跃跳到月亮上去...",
			"于是一场抢夺萝卜的战争，一触即发..."
		};

	static
	{
		// Help screen texts
		String[] help =
			{
				"这个是你的手",
				"当兔子把嘴巴张开的时候，把能量萝卜扔过去！",
				"注意您的剩余的萝卜数量",
				"您本关需要让仍中5个兔子奔月，已经成功让4个兔子奔月了。",
				"会有一些特殊的道具，扔中后会有意想不到的效果哦！" ,
				"扔中它们会有不同的分数获得,但也可能会减少哦！" ,
				"打中闭着嘴的兔子，就失误一次，会掉血哦 ！"
			};
	}

	/**
	 * Draws lined up numbers
	 * 
	 * @param g
	 *            a Graphics object to paint on
	 * @param numb
	 *            an integer with a number to display
	 * @param img
	 *            an Image of the animation sheet with 10 frames from 0 to 9
	 * @param x
	 *            coord on a canvas to place the top left corner of an animation
	 *            sheet on
	 * @param y
	 *            coord on a canvas to place the top left corner of an animation
	 *            sheet on
	 * @param anchor
	 *            an via bitwise OR combined Graphics.HCENTER, Graphics.RIGHT,
	 *            Graphics.VCENTER and Graphics.BOTTOM values
	 */
	public static final void drawNumber (Graphics g, int numb, Image img, int x, int y, int anchor)
	{
		if (numb < 0)
		{
			numb = -numb;
		}

		// calculates how man digits in the number
		char[] chars = (String.valueOf(numb)).toCharArray();
		int[] digits = new int[chars.length]; // array where we should keep

		// each digit of the number

		for (int i = digits.length - 1; i >= 0; --i)
		{
			// Digits are filled from the right, so digits[0] is the most significant: 305 gives
			// {3, 0, 5}.
			digits[i] = numb % 10;
			numb /= 10;
		}

		// calculates an offset - animation sheet must consists of 10 same frames
		// each means font
		// and all in the row with no any spacing
		int stepX = img.getWidth() / 10;
		// A 100 px wide sheet gives 10 px per digit, and each digit takes the full sheet height.
		int stepY = img.getHeight();

		// transform coords taking the anchor into account
		if ((anchor & Graphics.HCENTER) != 0)
			x -= stepX * digits.length >> 1;
		else if ((anchor & Graphics.RIGHT) != 0)
			x -= stepX * digits.length;

		// BOTTOM is tested before VCENTER, so BOTTOM wins if both are set; horizontally, HCENTER
		// wins over RIGHT.
		if ((anchor & Graphics.BOTTOM) != 0)
			y -= stepY;
		else if ((anchor & Graphics.VCENTER) != 0)
			y -= stepY >> 1;

		// draws characters one by one
		for (int i = 0; i < digits.length; ++i)
		{
			digits[i] %= 10;
			// Anchor 0 because x and y already hold the top-left corner after the anchor
			// adjustment.
			Resources.drawRegion(g, img, stepX * digits[i], 0, stepX, stepY, Sprite.TRANS_NONE, x, y, 0);
			x += stepX;
		}
	}

	/*
	 * 绘制背景
	 */
	public static void drawBackground (Graphics g)
	{
		Image bg = Resources.getImage("/tmbg.png");
		int y = 0;
		// Tiles a single column at x = 0 from the top until the screen height is covered.
		while (y < GameConfig.getInstance().getScreenHeight())
		{
			Resources.drawImage(g, bg, 0, y, 0);
			y += bg.getHeight();
		}
	}

}

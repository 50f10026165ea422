package com.valroto.bunny;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import unnamed.GameConfig;
import unnamed.Resources;
import unnamed.ScrollText;
import unnamed.SplashScreen;

/**
 * Base for screens that show scrolling story text over a tiled background with soft buttons in the
 * bottom corners.
 */
public abstract class GameScreen2 extends SplashScreen
{

	/**
	 * Screen width
	 */
	protected int width = GameConfig.getInstance().getScreenWidth();

	/**
	 * Screen height
	 */
	protected int height = GameConfig.getInstance().getScreenHeight();

	/**
	 * Device instance
	 */
	protected GameConfig device = GameConfig.getInstance();

	/**
	 * Scrolling text drawer.
	 */
	public ScrollText textPainter = new ScrollText();

	/**
	 * State in which current game in this moment.
	 */
	protected byte gameState = 0;

	/**
	 * Checks whether any bit of <i>flag</i> is set in the <i>keyPressed</i>
	 * state.
	 * 
	 * @param keyPressed
	 *            key state.
	 * @param flag
	 *            bits to test.
	 * @return <code>true</code> if any bit of flag is set in the state.
	 */
	public static boolean hasBits (int keyPressed, int flag)
	{
		// True if any one bit matches, not only when all of them do.
		return (keyPressed & flag) != 0;
	}

	public static void playSound (String name, int loop)
	{
		if (GameConfig.getSoundManager().isEnabled())
		{
			try
			{
				// Exceptions are printed and swallowed, so a sound failure never stops the
				// caller.
				GameConfig.getSoundManager().play(name, loop);
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	/**
	 * Show the given message in a viewer panel.
	 * 
	 * @param text
	 *            the text to show.
	 * @param delay
	 *            not used.
	 */
	protected final void showMessage (String text, int delay)
	{
		// Width - 20 matches the 10 px left inset used in renderFrame, leaving equal margins.
		textPainter.layout(text, device.getFont(), 0, 0,
				width - 20, height - 30,
				0);
		textPainter.setCentered(2);
		textPainter.setColor(0xFF0000);
		// Any result other than 0, including this one and -1, makes renderFrame draw buttons 6 and
		// 7.
		result = 0x5F;
	}

	/**
	 * State key code of current user choice.
	 */
	private int result = -1;

	/**
	 * Draws a story line.
	 * 
	 * @param g
	 *            graphics context to draw to.
	 */
	protected final void renderFrame (Graphics g)
	{
		GameUtil.drawBackground(g);

		// Draw a story line
		int offy = height - 120;
		// The text block starts 110 px above the bottom edge.
		textPainter.setPosition(10, offy + 10);
		textPainter.paint(g);

		// Draw buttons depending on the current result
		if (result == 0)
		{
			// Result 0 selects buttons 0 and 1.
			drawButtons(g, (byte) 0, (byte) 1);
			return;
		}
		drawButtons(g, (byte) 6, (byte) 7);
	}

	/**
	 * Returns how has pressed a button to move on.
	 * 
	 * @return code of pressed key.
	 */
	public final int getResult ()
	{
		return result;
	}

	/**
	 * Resets the current storyLine state.
	 */
	public final void reset ()
	{
		result = -1;
		textPainter.reset();
	}

	/**
	 * Draws a buttons in bottom of screen corners.
	 * 
	 * @param g
	 *            graphics context to draw to.
	 * @param leftType
	 *            what button to draw on left.
	 * @param rightType
	 *            what button to draw on right.
	 */
	public final void drawButtons (Graphics g, byte leftType, byte rightType)
	{
		Image bu = Resources.getImage("/bu.png");

		int btnWidth = bu.getWidth();
		// bu.png is a vertical strip of 8 labels; a type of 0-7 picks one row, and -1 leaves that
		// corner empty.
		int btnHeight = bu.getHeight() / 8;
		// On mirrored devices the left and right labels change sides.
		if (device.isFirstRun())
		{
			byte temp = leftType;
			leftType = rightType;
			rightType = temp;
		}

		Image anBit = Resources.getImage("/an.png");
		int x = (anBit.getWidth() - btnWidth) / 2;

		// Example: an.png 40 px high with 20 px labels gives addit = 10 + 19 = 29, so the label
		// top sits 29 px above the bottom.
		int addit = ((anBit.getHeight() - btnHeight) / 2) + btnHeight - 1;
		int y = height - addit;

		if (leftType != -1)
		{
			Resources.drawImage(g, Resources.getImage("/an.png"), 0, height,
					Graphics.BOTTOM | Graphics.LEFT);
			Resources.drawRegion(g, Resources.getImage("/bu.png"), 0,
					btnHeight * leftType, btnWidth, btnHeight, Sprite.TRANS_NONE,
					0 + x, y, Graphics.TOP | Graphics.LEFT);
		}
		if (rightType != -1)
		{
			Resources.drawImage(g, Resources.getImage("/an.png"), width,
					height, Graphics.BOTTOM | Graphics.RIGHT);
			// Mirrors the left x offset against the right edge.
			Resources.drawRegion(g, Resources.getImage("/bu.png"), 0,
					btnHeight * rightType, btnWidth, btnHeight,
					Sprite.TRANS_NONE, width - x - btnWidth, y, Graphics.TOP
							| Graphics.LEFT);
		}
	}
}

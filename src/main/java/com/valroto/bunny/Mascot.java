package com.valroto.bunny;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import unnamed.Resources;

/**
 * A mascot face shown on the game screen.
 * 
 */
public final class Mascot
{
	/**
	 * Current face state of the mascot.
	 */
	private byte state = 0;

	/**
	 * Width of single mascot frame.
	 */
	private int width = 0;

	/**
	 * Height of single mascot frame.
	 */
	private int height = 0;

	/**
	 * Animation counter. When it passes 20, face state is set back to 3.
	 */
	private int frame = 0;

	/**
	 * Constructs a mascot.
	 */
	public Mascot()
	{

	}

	/**
	 * Draws the mascot with its bottom edge centered at the given point.
	 * 
	 * @param g
	 *            graphics context to draw to.
	 * @param clipCenterX
	 *            x coordinate of the bottom center.
	 * @param clipCenterY
	 *            y coordinate of the bottom center.
	 */
	public final void draw (Graphics g, int clipCenterX, int clipCenterY)
	{
		frame++;
		// After 21 draws without a state change the face falls back to state 3.
		if (frame > 20)
		{
			setState((byte) 3);
			frame = 0;
		}

		// Face 1 is drawn lower
		int off = 0;
		if (state == 1)
		{
			// Face 1 is drawn 13 px lower than the others.
			off = 13;
		}

		Image image = Resources.getImage("/face" + state + ".png");
		this.height = image.getHeight();
		// Each face image holds two frames side by side.
		this.width = image.getWidth() / 2;

		// frame / 4 % 2 switches frames every 4 draws: frames 0-3 show the left half, 4-7 the
		// right.
		Resources.drawRegion(g, image, frame / 4 % 2 * width, 0,
				this.width, height, Sprite.TRANS_NONE, clipCenterX,
				clipCenterY + off, Graphics.HCENTER | Graphics.BOTTOM);
	}

	/**
	 * Sets the mascot state.
	 * 
	 * @param state
	 *            face state to show.
	 */
	public final void setState (byte state)
	{
		this.state = state;
		// Any state change restarts both the animation and the 20-draw timeout.
		this.frame = 0;
	}

}

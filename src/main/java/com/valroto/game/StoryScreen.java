/*
 * Draws a story screen over the tiled background: a banner centred on the screen holding a
 * ScrollText, and along the bottom either a red prompt or a pair of buttons. show sets the state,
 * the marker text and the text layout that paint then draws.
 */
package com.valroto.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.GameConfig;
import unnamed.Resources;
import unnamed.ScrollText;

/**
 * 剧情界面：在横幅中显示剧情文字，并在底部显示按钮或提示
 */
public final class StoryScreen {

	/**
	 * 构造函数
	 */
	public StoryScreen() {
		dialog = new ScrollText();
	}

	/**
	 * 绘图
	 * @param g 画笔
	 */
	public final void paint(Graphics g) {
		
		LevelData.paintBackground(g);
		
		final int x = GameConfig.getInstance().getCenterX();
		// y places the banner's top edge half its height above the screen centre, so the banner is
		// centred vertically.
		final int y = GameConfig.getInstance().getCenterY() - Resources.getImage("/banner.png").getHeight() / 2;

		Resources.drawImage(g, Resources.getImage("/banner.png"),
				GameConfig.getInstance().getCenterX(), y, Graphics.TOP | Graphics.HCENTER);
		
		dialog.setColor(0);
		// The text starts 10 pixels inside the banner's left and top edges; with a 240-wide screen
		// and a 200-wide banner, x is 30.
		dialog.setPosition((GameConfig.getInstance().getScreenWidth() - Resources.getImage("/banner.png").getWidth()) / 2 + 10, 
				y + 10);
		dialog.paint(g);
		
		Image image = Resources.getImage("/bt.png");
		final int width = image.getWidth() / 2;
		final int height = image.getHeight() / 2;
		// Buttons are centred half a bt.png width in from each side and half its height up from
		// the bottom, so they touch the screen edges.
		final int buttonLeftX = width;
		final int buttonLeftY = GameConfig.getInstance().getScreenHeight() - height;

		if(state == 1) {
			g.setColor(0xff0000);
			g.drawString("按确定继续", x, 
					GameConfig.getInstance().getScreenHeight() - 20, 
					Graphics.BOTTOM | Graphics.HCENTER);
		}
		else if(state == 0) {
			if(text.trim().endsWith("liangwang")) {
				SpriteDrawer.drawFrame(g, (byte)3, buttonLeftX, buttonLeftY);
				SpriteDrawer.drawFrame(g, (byte)4, GameConfig.getInstance().getScreenWidth() - buttonLeftX, buttonLeftY);
			}
			else {
				SpriteDrawer.drawFrame(g, (byte)0, buttonLeftX, buttonLeftY);
				SpriteDrawer.drawFrame(g, (byte)1, GameConfig.getInstance().getScreenWidth() - buttonLeftX, buttonLeftY);
			}
		}
	}
	
	/**
	 * 设置界面状态、标记文本和要显示的剧情文字
	 * @param key        界面状态（0显示按钮，1显示继续提示）
	 * @param top        标记文本，决定显示哪组按钮
	 * @param storyText  剧情文字
	 */
	public final void show(byte key, String top, String storyText) {
		state = key;
		text = top;
		dialog.layout(storyText, GameConfig.getInstance().getFont(), 0, 
				GameConfig.getInstance().getScreenWidth() - 20,
				Resources.getImage("/banner.png").getWidth() - 20, 
				Resources.getImage("/banner.png").getHeight() - 30, 
				0);
		dialog.setCentered(2);
		dialog.setColor(0);
	}
	
	///////////////////////// PRIVATE //////////////////////////////////////
	private int state = 0;
	private String text = "";
	private ScrollText dialog = null;
}

/*
 * Sets up the shared GameConfig and screen manager in the constructor. The first startApp then
 * builds a single GameCanvas, gives it a GameScreen and starts its thread. Each later startApp
 * only shows that canvas again, and pauseApp pauses it if it exists.
 */
package com.valroto.bunny;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import com.valroto.game.StoryScreen;

import unnamed.GameCanvas;
import unnamed.GameConfig;
import unnamed.Resources;
import unnamed.ScreenManager;

/**
 * Starts the bunny game: sets up GameConfig as the story game does and runs GameScreen on the
 * canvas.
 */
public class GameMidlet extends MIDlet
{
	/**
	 * Static and created once, so resuming after pauseApp reuses the same canvas and thread.
	 */
	private static GameCanvas canvas = null;

	public GameMidlet()
	{
		GameConfig config = GameConfig.getInstance();
		config.setScreenSize(240);
		config.setFullScreenSize(320);
		config.setFrameRate(100);
		config.disableTouch(false);
		config.selectMobileModel(0);
		config.setFont(Resources.font);
		config.setLinkTarget("http://wap.studio.example/games");
		config.setHelpText("模式一：经典玩法\n模式二：每次消行后所有行向左移一格\n模式三：每隔一段时间底部升起一行\n"
				+ "游戏操作:\n2键或向上键：旋转\n8键或向下键：下\n4键或向左键：左\n6键或向右键：右\n5键或中键：确定/旋转\n"
				+ "左软键：确定\n右软键：菜单/返回\n游戏结束时按5键提交成绩\n");
		ScreenManager.init(new StoryScreen());
	}

	public void startApp()
	{
		if (canvas == null)
		{
			canvas = new GameCanvas(this);
			GameCanvas.setScreen(new GameScreen());
			new Thread(canvas).start();
		}
		Display.getDisplay(this).setCurrent(canvas);
	}

	protected void pauseApp()
	{
		// The canvas is still null if the platform pauses before the first startApp.
		if (canvas != null)
			canvas.setPaused(true);
	}

	protected void destroyApp(boolean unconditional)
	{
	}

	/**
	 * Returns null until startApp has run once.
	 */
	public static GameCanvas getCanvas()
	{
		return canvas;
	}
}

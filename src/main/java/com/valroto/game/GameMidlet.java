/*
 * MIDlet entry point: the constructor fills the shared GameConfig and sets up ScreenManager, then
 * startApp creates one GameCanvas, gives it a MainScreen, runs it on its own thread and puts it on
 * the display. The canvas and the MIDlet live in static fields, so other code reaches them through
 * getCanvas and getInstance. getCanvas returns null until startApp has run once, and pauseApp only
 * marks the canvas paused.
 */
package com.valroto.game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.GameCanvas;
import unnamed.GameConfig;
import unnamed.Log;
import unnamed.Resources;
import unnamed.ScreenManager;

/**
 * 启动游戏的midlet
 */
public class GameMidlet extends MIDlet {

    /* (non-Javadoc)
     * @see javax.microedition.midlet.MIDlet#destroyApp(boolean)
     */
    public void destroyApp(boolean unconditional) {
    }

    /* (non-Javadoc)
     * @see javax.microedition.midlet.MIDlet#pauseApp()
     */
    protected void pauseApp() {
    	Display.getDisplay(this).getCurrent();
    	// pauseApp can run before startApp has created the canvas, so a null canvas is skipped.
    	if (canvas != null)
    		canvas.setPaused(true);
    }

    /* (non-Javadoc)
     * @see javax.microedition.midlet.MIDlet#startApp()
     */
    public void startApp() {
        // The null check keeps a resumed MIDlet from building a second canvas and a second thread;
        // later calls only show the existing canvas again.
        if (canvas == null) {
        	canvas = new GameCanvas(this);
        	GameCanvas.setScreen(new MainScreen());
    		new Thread(canvas).start();
        }

        try {
			Display.getDisplay(this).setCurrent(canvas);
		} catch (Exception e) {
			System.out.println("Exception " + e);
		}
    }

    public static GameCanvas getCanvas() {
    	return canvas;
    }
    
    public static GameMidlet getInstance() {
    	return instance;
    }
    
    /**
     * 构造函数
     */
    public GameMidlet() {
    	Log.setLevel(1);
    	instance = this;
        gameConfig = GameConfig.getInstance();
    	
    	//TODO 游戏中可能需要修改的部分
    	gameConfig.setScreenSize(240);
    	gameConfig.setFullScreenSize(320);
    	gameConfig.clearRestoring(false);
    	gameConfig.clearVibrating(false);
    	gameConfig.setFrameRate(100);
    	gameConfig.clearMuted(false);
    	gameConfig.setMaxMemory(200);
    	gameConfig.disableTouch(false);
        gameConfig.clearFirstRun(false);
        // ProgressStore reads GameConfig's signature as its record store name, and its open method
        // throws unless that name is at least two characters long.
        gameConfig.setSignature("asdasdasdfasdfas");
        gameConfig.setHelpText("剧情模式：帮助不同的同学收集不同颜色的画笔，每成功收集一个画笔即可进入下一关，直至将所有人的画笔收集完并帮他们完成画卷。\n" +
        		"挑战模式：\n每个同学看谁消失的方块最多，即可获得最高排名！\n" +
        		"游戏操作:\n" +
        		"2键或向上键：上(游戏中为旋转)\n" +
        		"8键或向下键：下\n" +
        		"6键或向右键：右\n" +
        		"4键或向左键：左\n" +
        		"5键或中键：确定/旋转\n" +
        		"左软键：确定\n" +
        		"右软键：菜单/返回/退出\n");
        gameConfig.setSupportInfo("客服邮箱：\nsupport@studio.example \n版本：V1.0\n开发商：示例游戏工作室");
        
        gameConfig.selectMobileModel(0);
        
        gameConfig.setFont(Resources.font);
        
        //初始化界面管理器
        ScreenManager.init(new StoryScreen());
    }
    
    private GameConfig gameConfig = null;
	private static GameCanvas canvas = null;
	private static GameMidlet instance = null;
}

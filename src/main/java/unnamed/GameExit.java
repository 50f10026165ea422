/*
 * Shuts the game down: it clears the canvas's MIDlet reference so the loop stops, stops the music,
 * and destroys the MIDlet if one was running.
 */
package unnamed;

import javax.microedition.midlet.MIDlet;

/**
 * 退出游戏。
 */
public final class GameExit {

    /**
     * 停止音乐和画布线程，结束正在运行的 MIDlet。
     */
    public static void quit() {
        MIDlet midlet = GameCanvas.midlet;
        GameCanvas.midlet = null;
        GameConfig.getSoundManager().stop();
        if (midlet != null) {
            midlet.notifyDestroyed();
        }
    }
}

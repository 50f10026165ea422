/*
 * Runs the game loop on its own thread: each frame it takes the keys gathered by the platform's
 * key callbacks, hands them to the current Screen, advances the screen with tick, and repaints
 * synchronously before sleeping for the rest of the frame period from GameConfig. Key events
 * arrive on another thread and are turned into bit masks by toMask, so pressed and held are only
 * read or written inside blocks synchronized on this canvas. The loop runs until the static midlet
 * reference is cleared, as GameExit.quit does.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

/**
 * 游戏画布：按 GameConfig 的帧率驱动当前画面，并把键码换成画面检测的位掩码
 * （0-9 数字键，10 上，11 下，12 左，13 右，14 确定，15 左软键，16 右软键）。
 */
public final class GameCanvas extends Canvas implements Runnable {

    /**
     * 正在运行的 MIDlet；GameExit 把它清空，画布线程随之结束。
     */
    static MIDlet midlet = null;
    /**
     * Static, so setScreen swaps the screen for the loop without needing the canvas instance.
     */
    private static Screen screen = null;
    private boolean paused = false;
    /**
     * 上一帧之后新按下的键，和仍按着的键。
     */
    private int pressed = 0;
    private int held = 0;

    public GameCanvas(MIDlet midlet) {
        GameCanvas.midlet = midlet;
        setFullScreenMode(true);
    }

    /**
     * 设置画布驱动的画面。
     */
    public static void setScreen(Screen screen) {
        GameCanvas.screen = screen;
    }

    public final void setPaused(boolean paused) {
        this.paused = paused;
    }

    protected final void showNotify() {
        paused = false;
    }

    /**
     * 每帧：新按下的键交给 keyPressed 一次，之后仍按着的键每帧交给 handleInput；
     * 然后推进画面并重画。
     */
    public final void run() {
        while (midlet != null) {
            long start = System.currentTimeMillis();
            if (!paused && screen != null) {
                int down, hold;
                synchronized (this) {
                    down = pressed;
                    hold = held;
                    // Only pressed is cleared each frame; held stays set until keyReleased, so a
                    // key kept down keeps reaching handleInput.
                    pressed = 0;
                }
                // A frame with any new press skips handleInput, so a press is not also reported as
                // held in that same frame.
                if (down != 0) {
                    screen.keyPressed(down);
                } else if (hold != 0) {
                    screen.handleInput(hold);
                }
                screen.tick();
                // tick can end the game through GameExit.quit, which nulls midlet; returning here
                // avoids repainting after the MIDlet is destroyed.
                if (midlet == null) {
                    return;
                }
                repaint();
                serviceRepaints();
            }
            // The frame rate is used as a period in milliseconds: with 50 and a 20 ms frame the
            // thread sleeps 30 ms, and an overrun still sleeps 1 ms.
            long wait = GameConfig.getInstance().getFrameRate() - (System.currentTimeMillis() - start);
            try {
                Thread.sleep(wait > 0 ? wait : 1);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    protected final void paint(Graphics g) {
        if (screen != null) {
            screen.paint(g);
        }
    }

    protected final synchronized void keyPressed(int keyCode) {
        int mask = toMask(keyCode);
        pressed |= mask;
        held |= mask;
    }

    protected final synchronized void keyReleased(int keyCode) {
        held &= ~toMask(keyCode);
    }

    /**
     * 数字键按数字取位，其余的键按 GameConfig.getCurrentModel() 的前 7 项
     * （上、下、左、右、确定、左软键、右软键）取 10-16 位。
     */
    private static int toMask(int keyCode) {
        if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
            return 1 << (keyCode - KEY_NUM0);
        }
        int[] model = GameConfig.getInstance().getCurrentModel();
        for (int i = 0; i < 7; i++) {
            if (model[i] == keyCode) {
                // Slot i maps to bit 10+i, so a key equal to model[4] gives 1<<14 = 16384;
                // unmatched keys give 0 and are ignored.
                return 1 << (10 + i);
            }
        }
        return 0;
    }
}

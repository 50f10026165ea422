/*
 * A fixed-length curtain effect: the owning Screen calls update once per tick and draw after
 * rendering, and drops the transition once update reports the last frame.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * 画面切换效果：黑幕从中间向上下拉开。切换进行中 Screen.isBusy() 为 true。
 */
public final class Transition {

    private final int frames;
    private int frame = 0;

    private Transition(int frames) {
        this.frames = frames;
    }

    /**
     * @param type   效果类型，只有 0（拉开黑幕）
     * @param frames 持续的帧数
     */
    public static Transition create(int type, int frames) {
        // type is ignored, so every transition is the curtain.
        return new Transition(frames);
    }

    /**
     * 前进一帧，结束时返回 true。
     */
    final boolean update() {
        return ++frame >= frames;
    }

    final void draw(Graphics g) {
        int w = GameConfig.getInstance().getScreenWidth();
        int h = GameConfig.getInstance().getScreenHeight();
        // 每块黑幕的高度从半屏缩到 0
        int cover = (frames - frame) * (h >> 1) / frames;
        g.setColor(0);
        g.fillRect(0, 0, w, cover);
        g.fillRect(0, h - cover, w, cover);
    }
}

/*
 * Plays MIDI resources through a single Player while sound is enabled, closing the previous player
 * before starting the next.
 */
package unnamed;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;

/**
 * 用 javax.microedition.media 播放 MIDI 音乐，同时只放一首。
 */
public final class SoundManager {

    private boolean enabled = false;
    private Player player = null;

    public final boolean isEnabled() {
        return enabled;
    }

    /**
     * Turning sound off does not stop a track already playing; it only makes later play calls
     * return at once.
     */
    public final void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * 声音打开时播放资源中的 MIDI 文件，先停掉正在放的。
     *
     * @param name 资源名
     * @param loop 播放次数，-1 为一直循环
     */
    public final void play(String name, int loop) {
        if (!enabled) {
            return;
        }
        stop();
        try {
            player = Manager.createPlayer(getClass().getResourceAsStream(name), "audio/midi");
            player.setLoopCount(loop);
            player.start();
        } catch (Exception e) {
            // Any failure, including a missing resource, is logged and leaves no player, so a
            // later stop has nothing to close.
            Log.warn(name, e);
            player = null;
        }
    }

    public final void stop() {
        if (player != null) {
            player.close();
            player = null;
        }
    }
}

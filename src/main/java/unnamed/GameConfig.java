/*
 * A single lazily created GameConfig instance and a static SoundManager hold the game's shared
 * settings: screen size and centre, frame rate, memory budget, sound, vibration and touch flags,
 * font, text strings and a table of int rows. Several setters ignore their argument and store
 * fixed values, so after setScreenSize and setFullScreenSize the screen is 240 by 320 with centre
 * (120, 160). getScreenWidth throws until setScreenSize has run, so anything that reads the width,
 * such as SplashScreen's field initialisers, must come after it. The clear and disable methods
 * only ever set their flag false.
 */
package unnamed;

import javax.microedition.lcdui.Font;

public final class GameConfig {

    private boolean firstRun = false;
    private boolean touchEnabled = true;
    private boolean restoring = false;
    /**
     * 退出。。
     */
    private boolean exitRequested = false;
    /**
     * 游戏整屏 宽度。。
     */
    private int screenWidth = 0;
    /**
     * 游戏整屏 高度。。
     */
    private int screenHeightFull = 0;
    /**
     * 屏幕宽度的一半，用作水平居中坐标。。
     */
    private int centerX = 0;
    /**
     * 屏幕高度的一半，用作垂直居中坐标。。
     */
    private int centerY = 0;
    /**
     * 客服信息。。
     */
    private String supportInfo = null;
    /**
     * 帮助画面的文字。。
     */
    private String helpText = null;
    /**
     * 游戏主程序执行频率。。
     */
    private int frameRate = 100;
    /**
     * (Byte) 游戏需要使用的最大内存空间。
     * <p>单位：byte。。
     */
    private long maxMemory = 10000000;
    /**
     * 是否静音。。
     */
    private boolean muted = false;
    /**
     * 是否启用震动。。
     */
    private boolean vibrating = false;
    /**
     * 默认字体。。
     */
    private Font font = Font.getDefaultFont();
    /**
     * 签名字符串。。
     */
    private String signature = "abcd0123456";
    /**
     * Created by the first getInstance call and shared afterwards.
     */
    private static GameConfig instance;
    private static SoundManager soundManager = null;
    /**
     * Five rows of nine ints. Through the methods here only row 0 is reachable.
     */
    private int[][] mobileModels = {
            {-1, -2, -3, -4, -5, -6, -7, 10, 11},
            {-1, -6, -2, -5, -20, -21, -22, 10, 11},
            {1, 6, 2, 5, 20, 21, 22, 10, 11},
            {15, 16, 17, 18, 24, 22, 21, 10, 11},
            {-1, -2, -3, -4, -5, -21, -22, 10, 11}
    };
    /**
     * Refers to the same array object as mobileModels[0], not to a copy.
     */
    private int[] currentModel = mobileModels[0];
    private String status = "";
    /**
     * “更多游戏”的链接地址。。
     */
    private String linkTarget = null;

    private GameConfig() {
    }

    public static GameConfig getInstance() {
        if (instance == null) {
            instance = new GameConfig();
        }
        return instance;
    }

    public final boolean isRestoring() {
        return restoring;
    }

    public final void clearRestoring(boolean clearRestoring) {
        // Sets restoring false whatever the argument is.
        this.restoring = false;
    }

    public final boolean isDebug() {
        // Always false.
        return false;
    }

    /**
     * 获取屏幕宽度。。
     */
    public final int getScreenWidth() {
        // Width starts at 0, so this throws IllegalStateException until setScreenSize has been
        // called.
        if (screenWidth <= 0) {
            throw new IllegalStateException("Config.getWidth():还没有设置游戏屏幕或者设置参数错误！");
        }
        return screenWidth;
    }

    /**
     * 设置屏幕宽度（固定为 240）及其一半。。
     */
    public final void setScreenSize(int width) {
        // The argument is ignored. Width is always 240 and the centre 120.
        screenWidth = 240;
        centerX = 120;
    }

    /**
     * 获取屏幕高度。。
     */
    public final int getScreenHeight() {
        // Unlike the width, there is no check here: this returns 0 until setFullScreenSize has
        // run.
        return screenHeightFull;
    }

    /**
     * 设置屏幕高度（固定为 320）及其一半。。
     */
    public final void setFullScreenSize(int height) {
        // The argument is ignored. Height is always 320.
        screenHeightFull = 320;
        // 屏幕高度的一半
        centerY = 160;
    }

    /**
     * 读取客服信息。。
     */
    public final String getSupportInfo() {
        // Falls back to built-in text while no string is set; setSupportInfo(null) brings the
        // fallback back.
        if (supportInfo == null)
            return "客服邮箱：\nsupport@studio.example\n版本：V1.0\n开发商：示例工作室";
        else
            return supportInfo;
    }

    /**
     * 设置客服信息。。
     */
    public final void setSupportInfo(String string) {
        supportInfo = string;
    }

    /**
     * 读取帮助画面的文字。。
     */
    public final String getHelpText() {
        // Returns a built-in name while none is set, or after setHelpText(null).
        if (helpText == null)
            return "示例工作室";
        else
            return helpText;
    }

    /**
     * 设置帮助画面的文字。。
     */
    public final void setHelpText(String helpText) {
        this.helpText = helpText;
    }

    /**
     * 获取当前机型型号。。
     */
    public final int[] getCurrentModel() {
        return currentModel;
    }

    /**
     * 设置当前机型型号（始终使用第一组）。。
     */
    public final void selectMobileModel(int index) {
        if (0 > mobileModels.length) {
            new IllegalArgumentException("config.setMobileModel():机型设置错误！");
        }
        // currentModel is row 0 itself, so this copies the row onto itself and leaves it as it
        // was, whatever index is passed.
        System.arraycopy(mobileModels[0], 0, currentModel, 0, currentModel.length);
    }

    /**
     * 获取游戏主程序执行频率。。
     */
    public final int getFrameRate() {
        return frameRate;
    }

    /**
     * 设置游戏主程序执行频率（固定为 100）。。
     */
    public final void setFrameRate(int frameRate) {
        // Always stores 100, whatever is passed.
        this.frameRate = 100;
    }

    /**
     * 获取游戏需要使用的最大内存空间。。
     */
    public final long getMaxMemory() {
        return this.maxMemory;
    }

    /**
     * 设置游戏需要使用的最大内存空间。。
     */
    public final void setMaxMemory(int memSize) {
        // Always stores 200 << 10 = 204800, replacing the initial 10000000, whatever memSize is.
        this.maxMemory = 200 << 10;
    }

    /**
     * 获取是否静音。。
     */
    public final boolean isMuted() {
        return muted;
    }


    public final void clearMuted(boolean clearMuted) {
        // Sets muted false whatever the argument is.
        this.muted = false;
    }

    /**
     * 获取是否启用震动。。
     */
    public final boolean isVibrating() {
        return vibrating;
    }

    /**
     * 关闭震动。。
     */
    public final void clearVibrating(boolean vibrating) {
        this.vibrating = false;
    }

    /**
     * 获取默认字体。。
     */
    public final Font getFont() {
        return this.font;
    }

    /**
     * 设置默认字体。。
     */
    public final void setFont(Font fnt) {
        // The font is stored as given, with no null check.
        this.font = fnt;
    }

    /**
     * 获取标签。。
     */
    public final String getSignature() {
        return signature;
    }

    /**
     * 设置标签。。
     */
    public final void setSignature(String signature) {
        this.signature = signature;
    }


    /**
     * 获取音效管理器。。
     */
    public static SoundManager getSoundManager() {
        // Static and created on first use, so every caller shares one SoundManager, even before
        // getInstance is called.
        if (soundManager == null) {
            soundManager = new SoundManager();
        }

        return soundManager;
    }


    public final int getCenterX() {
        return this.centerX;
    }

    public final int getCenterY() {
        return this.centerY;
    }

    public final boolean isFirstRun() {
        // Starts false, and no method here sets it true.
        return this.firstRun;
    }

    public final void clearFirstRun(boolean clearFirstRun) {
        this.firstRun = false;

    }

    public final boolean isTouchEnabled() {
        return this.touchEnabled;
    }

    public final void disableTouch(boolean disableTouch) {
        // Sets touchEnabled false whatever the argument is; nothing here turns touch back on.
        this.touchEnabled = false;
    }

    public final String getStatus() {
        // No method here assigns status, so it stays the empty string.
        return this.status;
    }

    public final String getLinkTarget() {
        return linkTarget;
    }

    public final void setLinkTarget(String linkTarget) {
        this.linkTarget = linkTarget;
    }

}

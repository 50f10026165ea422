/*
 * A splash screen first shows the game logo with a sound on/off prompt, then plays a logo
 * animation. drawSplash runs once per frame and handleKeyPress once per key, and the two share
 * phase, tick and frameIndex. In LOGO, drawSplash counts ten frames before drawing the prompt, and
 * handleKeyPress accepts answers only after that, turns the SoundManager on or off, and switches
 * to ANIMATION. The animation depends on width: screens narrower than 129 show three logo images
 * in turn, and wider ones compose three side-by-side images through three stages. Both paths end
 * by calling Resources.clearCache and System.gc.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Two-phase splash: LOGO shows the game logo and a sound prompt, and ANIMATION plays a logo
 * animation. drawSplash returns true on the frame that animation ends.
 */
public abstract class SplashScreen extends Screen {

    protected ScrollText textPanel = new ScrollText();
    public GameConfig config = GameConfig.getInstance();
    /**
     * The initialisers read the width and height once. getScreenWidth throws while no width is
     * set, so GameConfig.setScreenSize must run before any subclass is built.
     */
    protected int screenWidth = config.getScreenWidth();
    protected int screenHeight = config.getScreenHeight();
    private boolean finished = false;
    private boolean loaded = false;
    private static final byte LOGO = 110;
    private static final byte ANIMATION = 111;
    /**
     * Shared with handleKeyPress, which is the only place that moves the screen from LOGO to
     * ANIMATION.
     */
    private byte phase = LOGO;
    private int frameIndex = 0;
    private int tick = 0;
    /**
     * The left, middle and right images of the wide animation. They are refilled each frame and
     * nulled once it ends.
     */
    private Image[] logoImages = new Image[3];

    public final void handleKeyPress(int key) {

        // Keys are ignored for the first 10 LOGO frames (tick < 10), so the prompt is visible
        // before an answer is taken. In ANIMATION every key is ignored.
        if (phase == LOGO) {
            if (tick < 10) {
                return;
            }

            // Either answer resets frameIndex and tick to 0, so the animation starts from its
            // first frame. The soft keys follow the yes and no images, which swap sides on the
            // first run.
            boolean swapped = GameConfig.getInstance().isFirstRun();
            if (Resources.checkKey(key, swapped ? 65536 : 32768)) {
                GameConfig.getSoundManager().setEnabled(true);
                // The tune plays only when width is above 129, while the wide animation starts at
                // 129, so a width of exactly 129 gets the wide animation without the tune.
                if (screenWidth > 129) {
                    GameConfig.getSoundManager().play("/bbx/sound1.mid", 1);
                }
                frameIndex = 0;
                tick = 0;
                phase = ANIMATION;
            } else if (Resources.checkKey(key, swapped ? 32768 : 65536)) {
                GameConfig.getSoundManager().setEnabled(false);
                frameIndex = 0;
                tick = 0;
                phase = ANIMATION;
            }
        }
    }

    public final boolean drawSplash(Graphics g, boolean flag) {

        if (phase == LOGO) {
            // flag is forced true here, so once tick reaches 10 the prompt is drawn every frame.
            // The branch that switches phase here is never reached, so LOGO ends only through
            // handleKeyPress. Each LOGO frame returns false.
            flag = true;

            Resources.fillScreen(g, 0);
            // On screens 160 or lower the logo sits 5 pixels from the top. Taller screens centre
            // it in the height above a 40-pixel band.
            if (GameConfig.getInstance().getScreenHeight() <= 160) {
                Resources.drawImage(g, Resources.getImage("/bbx/gamelogo.png"), (screenWidth >> 1), 5, Graphics.TOP | Graphics.HCENTER);
            } else {
                Resources.drawImage(g, Resources.getImage("/bbx/gamelogo.png"), (screenWidth >> 1), (screenHeight - 40) >> 1, Graphics.VCENTER | Graphics.HCENTER);
            }

            if (tick < 10) {
                ++tick;
            } else {
                if (flag) {

                    // The prompt sits just above the soft-key images. With height 320 and a
                    // 20-pixel-high no.png, y = 293: soundask.png ends at 288 and the divider lies
                    // at 296.
                    int y = screenHeight - Resources.getImage("/bbx/no.png").getHeight();
                    // 再上移 7 个像素
                    y -= 7;

                    Resources.drawImage(g, Resources.getImage("/bbx/soundask.png"), config.getCenterX(), y - 5, Graphics.BOTTOM | Graphics.HCENTER);

                    if (Resources.getImage("/bbx/xian.png") != null) {
                        g.drawImage(Resources.getImage("/bbx/xian.png"), 0, (y + 3), Graphics.LEFT | Graphics.BOTTOM);
                    } else {
                        // When getImage gives null for xian.png, three 1-pixel lines in different
                        // colours at y + 1 to y + 3 take its place.
                        g.setColor(0xb9cdcc);
                        g.drawLine(0, (y + 1), screenWidth, (y + 1));
                        g.setColor(0x0588c0);
                        g.drawLine(0, (y + 2), screenWidth, (y + 2));
                        g.setColor(0x11405f);
                        g.drawLine(0, (y + 3), screenWidth, (y + 3));
                    }


                    // 根据第一次和非第一次运行游戏而有所不同，

                    if (GameConfig.getInstance().isFirstRun()) {
                        // On the first run no.png goes left and yes.png right, and later runs swap
                        // them. handleKeyPress swaps the soft keys with them.
                        Resources.drawImage(g, Resources.getImage("/bbx/no.png"), 0, (screenHeight - 2), Graphics.BOTTOM | Graphics.LEFT);
                        Resources.drawImage(g, Resources.getImage("/bbx/yes.png"), screenWidth, (screenHeight - 2), Graphics.BOTTOM | Graphics.RIGHT);
                    } else {
                        Resources.drawImage(g, Resources.getImage("/bbx/yes.png"), 0, (screenHeight - 2), Graphics.BOTTOM | Graphics.LEFT);
                        Resources.drawImage(g, Resources.getImage("/bbx/no.png"), screenWidth, (screenHeight - 2), Graphics.BOTTOM | Graphics.RIGHT);
                    }
                } else {
                    tick = 0;
                    phase = ANIMATION;
                }
            }

            flag = false;
        } else {
            flag = false;

            // Narrow path: every 15 frames frameIndex advances. logo0 shows for 14 frames, then
            // logo1 and logo2 for 15 each. On frame 45 frameIndex reaches 3 and is clamped back to
            // 2, and the method returns true with only the black fill drawn.
            if (screenWidth < 129) {

                Resources.fillScreen(g, 0);
                ++tick;
                if (tick == 15) {
                    ++frameIndex;
                    tick = 0;
                }
                if (frameIndex >= 3) {
                    frameIndex = 2;
                    tick = 0;
                    flag = true;
                    Resources.clearCache();
                    System.gc();
                } else {
                    g.drawImage(Resources.getImage("/bbx/logo" + frameIndex + ".png"),
                            (screenWidth >> 1), ((screenHeight - 40) >> 1),
                            Graphics.VCENTER | Graphics.HCENTER);
                }

            } else {
                Resources.drawImage(g, Resources.getImage("/bbx/bg.png"), config.getCenterX(), config.getCenterY(), Graphics.VCENTER | Graphics.HCENTER);

                switch (frameIndex) {
                    case 0:
                        // Stage 0 holds these three images for 10 frames. On the tenth, all three
                        // slots switch to logo50.png and are drawn that same frame.
                        logoImages[0] = Resources.getImage("/bbx/logo2.png");
                        logoImages[1] = Resources.getImage("/bbx/logo0.png");
                        logoImages[2] = Resources.getImage("/bbx/logo1.png");

                        ++tick;
                        if (tick == 10) {
                            ++frameIndex;
                            tick = 0;
                            logoImages[0] = Resources.getImage("/bbx/logo50.png");
                            logoImages[1] = Resources.getImage("/bbx/logo50.png");
                            logoImages[2] = Resources.getImage("/bbx/logo50.png");
                        }
                        break;
                    case 1:
                        // 一个过度所以设置 > 15 来控制
                        logoImages[0] = tick > 15 ? Resources.getImage("/bbx/logo4.png")
                                : Resources.getImage("/bbx/logo5" + (tick % 2 + 1) + ".png");
                        logoImages[1] = tick > 20 ? Resources.getImage("/bbx/logo2.png")
                                : Resources.getImage("/bbx/logo5" + ((tick + 1) % 2 + 1) + ".png");
                        logoImages[2] = Resources.getImage("/bbx/logo5" + (tick % 2 + 1) + ".png");


                        ++tick;
                        if (tick == 25) {
                            ++frameIndex;
                            tick = 0;
                        }
                        break;
                    case 2:
                        // Final stage: a fixed three-image layout redrawn each frame while tick
                        // counts up below.
                        logoImages[0] = Resources.getImage("/bbx/logo4.png");
                        logoImages[1] = Resources.getImage("/bbx/logo2.png");
                        logoImages[2] = Resources.getImage("/bbx/logo3.png");

                        break;
                    default:
                        break;
                }

                // 三个 logo 的间距，宽屏时加大
                int d = 51;
                if (screenWidth == 240 || screenWidth >= 360) {
                    d = 71;
                }
                Resources.drawImage(g, logoImages[0], (screenWidth >> 1) - d, (screenHeight >> 1), Graphics.VCENTER | Graphics.HCENTER);
                Resources.drawImage(g, logoImages[1], (screenWidth >> 1), (screenHeight >> 1), Graphics.VCENTER | Graphics.HCENTER);
                Resources.drawImage(g, logoImages[2], (screenWidth >> 1) + d, (screenHeight >> 1), Graphics.VCENTER | Graphics.HCENTER);

                // Returns true only on the tenth stage-2 frame, because tick goes on past 10
                // afterwards. That frame is drawn before the images are released.
                if (frameIndex == 2) {
                    ++tick;
                    if (tick == 10) {
                        flag = true;
                        Resources.clearCache();
                        logoImages[0] = null;
                        logoImages[1] = null;
                        logoImages[2] = null;
                        System.gc();
                    }
                }
            }
        }

        return flag;
    }

    public final boolean isFinished() {
        // Starts false, and no method here sets it true; resetFinished only clears it again.
        return finished;
    }

    public final void resetFinished(boolean finished) {
        this.finished = false;
    }
}

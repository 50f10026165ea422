/*
 * Runs the game's front end as a state machine in which the byte `state` decides what `onKey` does
 * with a key, what `render` draws each frame and what `update` advances, while `setState` does
 * each state's entry work. Startup runs from the splash logo through the logo screen to the sound
 * prompt and then the title menu. From the menu, the mode choice leads either to the gate map and
 * stage row or to the score table, and both paths end in a loading bar that feeds
 * `GameBoard.command` before play. During play, keys and updates go to the shared `GameBoard`, and
 * the `paused` flag overlays a pause menu whose sound and help entries return straight to the
 * game. Progress from `ProgressStore` decides which gates and stages can be entered and how their
 * icons are drawn, and one `ScrollText` panel is reused for help, support and mode preview text.
 */
package com.valroto.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import com.valroto.bunny.GameUtil;
import com.valroto.bunny.ParticleSystem;

import unnamed.GameConfig;
import unnamed.GameExit;
import unnamed.Resources;
import unnamed.ScrollText;
import unnamed.SplashScreen;
import unnamed.Transition;

public final class MainScreen extends SplashScreen {

    /**
     * Screen ids held in the inherited `state`; each one is a case in `onKey`, `render`, `update`
     * or `setState`, and only these values are handled there.
     */
    private static final byte ST_SPLASH = 1;
    private static final byte ST_COVER = 2;
    private static final byte ST_MENU = 3;
    private static final byte ST_HELP = 4;
    private static final byte ST_SUPPORT = 5;
    private static final byte ST_SOUND = 7;
    private static final byte ST_LOADING = 13;
    private static final byte ST_GAME = 14;
    private static final byte ST_SCORE = 15;
    private static final byte ST_GATES = 16;
    private static final byte ST_RESULT = 21;
    private static final byte ST_MODE = 22;
    private static final byte ST_STAGE = 36;
    private static final byte ST_ANIMATION = 38;
    private static final byte ST_LOGO_FADE = 47;
    /**
     * Starting screen, set by the constructor; each render counts `splashTimer` and after 21
     * frames moves to `ST_LOGO`.
     */
    private static final byte ST_SP_LOGO = 95;
    private static final byte ST_LOGO = 96;
    private static final byte ST_PREVIEW = 101;

    // Key masks as tested by Resources.checkKey
    private static final int KEY_UP = 1028;
    private static final int KEY_DOWN = 2304;
    private static final int KEY_LEFT = 4112;
    private static final int KEY_RIGHT = 8256;
    private static final int KEY_FIRE = 49184;
    private static final int KEY_START = 32768;
    private static final int KEY_BACK = 65536;

    /**
     * Title menu entries, each a label row of munuw.png for `drawMenuItem` and an action in
     * `onKey`; row 1 is absent here and is the label drawn on the score screen.
     */
    private int[] titleItems = new int[]{0, 2, 3, 4, 5};
    /**
     * Index into `titleItems`, wrapped on both ends by LEFT and RIGHT.
     */
    private int titleIndex = 0;

    /**
     * Mode choice 0 or 1, toggled by UP and DOWN, reset to 0 on entering `ST_MODE` and passed to
     * `board.setMode` on FIRE.
     */
    private int modeIndex = 0;

    /**
     * Pause menu entries, each a row of pausew.png and an action: resume, restart, sound, help,
     * back to menu.
     */
    private int[] pauseItems = new int[]{0, 1, 2, 3, 4};
    
    /**
     * Highlighted pause entry; `setPaused` puts it back to 0, so the menu always reopens on
     * resume.
     */
    private int pauseIndex = 0;

    /**
     * True while the pause overlay is shown over a game; help and sound use it to know whether to
     * return to the game or to the title menu.
     */
    private boolean paused = false;

    /**
     * Gate on the 2x2 gate map, 0 to 3; gates 0 and 1 form the top row and 2 and 3 the bottom row.
     */
    private int selected = 0;

    /**
     * Stage within the chosen gate, 0 to 2, reset on entering `ST_STAGE`.
     */
    private int columnIndex = 0;

    /**
     * Loading progress in steps of 10 from 0 to 100, advanced by `update` and drawn by
     * `loadingScreen`.
     */
    private int loadingPercent = 0;

    private GameBoard board = null;

    /**
     * Saved progress: `getStageStatus()[gate][0]` is 0 for a locked gate, `[gate][1]` is how far
     * into that gate's stages the player has come, and `getScores()` feeds the score table.
     */
    ProgressStore progress = ProgressStore.getInstance();

    /**
     * Outcome given by `setResult`; it picks the resut image and where START goes from
     * `ST_RESULT`.
     */
    private int result = 0;

    /**
     * Frame counter for `ST_SP_LOGO`; it goes back to 0 when the screen moves on.
     */
    private int splashTimer = 0;

    /**
     * Frame counter for `ST_LOGO`, counted and reset like `splashTimer`.
     */
    private int logoShow = 0;

    /**
     * Clock of the `ST_ANIMATION` sequence, raised by 2 each frame and reset when the sequence
     * ends or is skipped.
     */
    private int time = 0;

    /**
     * Menu animation counter, wrapped to 0 once it passes 1000.
     */
    private int anim = 0;

    /**
     * Counter of `ST_LOGO_FADE`, raised in `update` and read in `render`.
     */
    private int frameIndex = 0;

    /**
     * The branch on touch input runs a full `setState`, but the last `setState(ST_SP_LOGO)`
     * decides the screen shown first, after the particle system and board are ready.
     */
    public MainScreen() {
        if (config.isTouchEnabled()) {
            setState(ST_SPLASH);
        } else {
            setState(ST_SOUND);
        }
        ParticleSystem.getInstance().reset(10);
        board = new GameBoard(this);
        setState(ST_SP_LOGO);
    }

    /**
     * Consumes only keys matching `KEY_DOWN` during unpaused play, forwarding them to the board
     * and returning true; every other key in every other state returns false.
     */
    public final boolean handleInput(int key) {
        if (state == ST_GAME && !paused) {
            if (Resources.checkKey(key, KEY_DOWN)) {
                board.handleKey(key);
                return true;
            }
        }
        return false;
    }

    /**
     * Keys are dropped while `isBusy()` holds. Otherwise the current state decides the action, and
     * most branches return after the first mask that matches, so one key code triggers at most one
     * action.
     */
    public final void onKey(int keyCode) {
        if (isBusy()) {
            return;
        }
        switch (state) {
            case ST_SPLASH:
                handleKeyPress(keyCode);
                return;
            case ST_COVER:
                // Any key code other than 0 leaves the cover.
                if (keyCode != 0) {
                    setState(ST_MENU);
                }
                break;
            case ST_MENU:
                if (Resources.checkKey(keyCode, KEY_LEFT)) {
                    // Adding the length before the modulo keeps the index non-negative: with index
                    // 0 and five items, LEFT gives (0 - 1 + 5) % 5 = 4, the exit entry.
                    titleIndex = (titleIndex - 1 + titleItems.length) % titleItems.length;
                } else if (Resources.checkKey(keyCode, KEY_RIGHT)) {
                    titleIndex = (titleIndex + 1) % titleItems.length;
                } else if (Resources.checkKey(keyCode, KEY_FIRE)) {
                    switch (titleItems[titleIndex]) {
                        case 0:
                            setState(ST_MODE);
                            break;
                        case 1:
                            break;
                        case 2:
                            setState(ST_SOUND);
                            break;
                        case 3:
                            setState(ST_HELP);
                            break;
                        case 4:
                            setState(ST_SUPPORT);
                            break;
                        case 5:
                            // Exit is only confirmed through a dialog whose `ExitAction` gets this
                            // screen.
                            showConfirmDialog(new ExitAction(this), "", "确定退出游戏？");
                            break;
                    }
                }
                break;
            case ST_HELP:
                if (Resources.checkKey(keyCode, KEY_UP)) {
                    textPanel.scrollUp();
                } else if (Resources.checkKey(keyCode, KEY_DOWN)) {
                    textPanel.scrollDown();
                } else if (Resources.checkKey(keyCode, KEY_BACK)) {
                    textPanel.reset();
                    // Assigning `state` directly skips `setState(ST_GAME)`, which would call
                    // `setPaused(false)` and close the pause menu, so BACK lands on the still-open
                    // pause overlay.
                    if (paused) {
                        state = ST_GAME;
                    } else {
                        setState(ST_MENU);
                    }
                }
                break;
            case ST_SUPPORT:
                if (Resources.checkKey(keyCode, KEY_UP)) {
                    textPanel.scrollUp();
                } else if (Resources.checkKey(keyCode, KEY_DOWN)) {
                    textPanel.scrollDown();
                } else if (Resources.checkKey(keyCode, KEY_BACK)) {
                    // Support is reached only from the title menu, so BACK always goes there.
                    setState(ST_MENU);
                    textPanel.reset();
                }
                break;
            case ST_SOUND:
                // START turns sound on and BACK turns it off; both then leave the prompt the same
                // way.
                if (Resources.checkKey(keyCode, KEY_START)) {
                    GameConfig.getSoundManager().setEnabled(true);
                    GameConfig.getSoundManager().play("/bg.mid", -1);
                    // As on the help screen, the direct assignment returns to the open pause
                    // menu; from the title it goes through setState to the menu.
                    if (paused) {
                        state = ST_GAME;
                    } else {
                        setState(ST_MENU);
                    }
                } else if (Resources.checkKey(keyCode, KEY_BACK)) {
                    GameConfig.getSoundManager().setEnabled(false);
                    GameConfig.getSoundManager().stop();
                    if (paused) {
                        state = ST_GAME;
                    } else {
                        setState(ST_MENU);
                    }
                }
                break;
            case ST_LOADING:
                return;
            case ST_GAME:
                if (paused) {
                    // While isFinished() holds, only START and BACK are handled. Both reset
                    // the finished flag, and START also leaves for the menu.
                    if (isFinished()) {
                        if (Resources.checkKey(keyCode, KEY_START)) {
                            resetFinished(false);
                            setState(ST_MENU);
                        } else if (Resources.checkKey(keyCode, KEY_BACK)) {
                            resetFinished(false);
                        }
                    } else if (Resources.checkKey(keyCode, KEY_DOWN)) {
                        // DOWN wraps from the last entry to the first: with five entries, index 4
                        // becomes 0, and UP from 0 becomes 4.
                        pauseIndex = pauseIndex == pauseItems.length - 1 ? 0 : pauseIndex + 1;
                    } else if (Resources.checkKey(keyCode, KEY_UP)) {
                        pauseIndex = pauseIndex == 0 ? pauseItems.length - 1 : pauseIndex - 1;
                    } else if (Resources.checkKey(keyCode, KEY_FIRE)) {
                        switch (pauseItems[pauseIndex]) {
                            case 0:
                                setPaused(false);
                                break;
                            case 1:
                                showConfirmDialog(new RestartAction(this), "", "重新开始游戏？");
                                break;
                            case 2:
                                setState(ST_SOUND);
                                break;
                            case 3:
                                setState(ST_HELP);
                                break;
                            case 4:
                                showConfirmDialog(new MenuAction(this), "", "回到主菜单？");
                                break;
                        }
                    } else if (Resources.checkKey(keyCode, KEY_BACK)) {
                        setPaused(false);
                    }
                    break;
                }
                // In unpaused play BACK opens the pause menu, and every other key is handed to the
                // board.
                if (Resources.checkKey(keyCode, KEY_BACK)) {
                    setPaused(true);
                } else {
                    board.handleKey(keyCode);
                }
                break;
            case ST_SCORE:
                if (Resources.checkKey(keyCode, KEY_START)) {
                    setState(ST_LOADING);
                    return;
                }
                if (Resources.checkKey(keyCode, KEY_BACK)) {
                    setState(ST_MODE);
                    return;
                }
                break;
            case ST_GATES:
                if (Resources.checkKey(keyCode, KEY_LEFT)) {
                    // Adding 3 mod 4 steps back one gate, so LEFT from 0 gives 3.
                    selected = (3 + selected) % 4;
                    return;
                }
                if (Resources.checkKey(keyCode, KEY_RIGHT)) {
                    selected = (1 + selected) % 4;
                    return;
                }
                // UP and DOWN both add 2 mod 4, which swaps rows in the 2x2 map: gate 1 becomes 3
                // and 3 becomes 1.
                if (Resources.checkKey(keyCode, KEY_UP)) {
                    selected = (2 + selected) % 4;
                    return;
                }
                if (Resources.checkKey(keyCode, KEY_DOWN)) {
                    selected = (2 + selected) % 4;
                    return;
                }
                if (Resources.checkKey(keyCode, KEY_FIRE)) {
                    // A gate whose status[0] is 0 cannot be entered and only shows a message;
                    // otherwise the board gets the row before the stage screen is built.
                    if (progress.getStageStatus()[selected][0] == 0) {
                        showMessageDialog(new NoopListener(this), "", "请先帮助前面的小朋友完成任务。");
                    } else {
                        board.setRow(selected);
                        setState(ST_STAGE);
                    }
                    return;
                }
                if (Resources.checkKey(keyCode, KEY_BACK)) {
                    setState(ST_MODE);
                    return;
                }
                break;
            case ST_RESULT:
                if (Resources.checkKey(keyCode, KEY_START)) {
                    setState(ST_GATES);
                    // The setState(ST_GATES) above has already run its shared tail, even when
                    // this switch moves on. Results 0 and 3 go to loading, 1 and 2 go to the stage
                    // row, and any other value stays on the gate map.
                    switch (result) {
                        case 0:
                        case 3:
                            setState(ST_LOADING);
                            break;
                        case 1:
                        case 2:
                            setState(ST_STAGE);
                            break;
                    }
                    return;
                }
                if (Resources.checkKey(keyCode, KEY_BACK)) {
                    setState(ST_MENU);
                    return;
                }
                break;
            case ST_MODE:
                if (Resources.checkKey(keyCode, KEY_UP)) {
                    // With two modes, adding 1 mod 2 toggles, so UP and DOWN do the same thing.
                    modeIndex = (modeIndex + 1) % 2;
                    return;
                }
                if (Resources.checkKey(keyCode, KEY_DOWN)) {
                    modeIndex = (modeIndex + 1) % 2;
                    return;
                }
                if (Resources.checkKey(keyCode, KEY_FIRE)) {
                    // The board keeps the mode, and `setState(ST_PREVIEW)` reads it back to pick
                    // the preview text.
                    board.setMode(modeIndex);
                    setState(ST_PREVIEW);
                    return;
                }
                if (Resources.checkKey(keyCode, KEY_BACK)) {
                    setState(ST_MENU);
                }
                break;
            case ST_STAGE:
                if (Resources.checkKey(keyCode, KEY_FIRE)) {
                    // A stage is open only while its column does not pass status[1]: with
                    // status[1] = 1, columns 0 and 1 load and column 2 shows a message.
                    if (progress.getStageStatus()[selected][1] < columnIndex) {
                        showMessageDialog(new NoopListenerB(this), "", "请先完成前面的任务");
                    } else {
                        board.setColumn(columnIndex);
                        setState(ST_LOADING);
                    }
                    return;
                }
                if (Resources.checkKey(keyCode, KEY_BACK)) {
                    setState(ST_GATES);
                    return;
                }
                if (Resources.checkKey(keyCode, KEY_LEFT)) {
                    // Adding 2 mod 3 steps back one stage, so LEFT from 0 gives 2.
                    columnIndex = (columnIndex + 2) % 3;
                    return;
                }
                if (Resources.checkKey(keyCode, KEY_RIGHT)) {
                    columnIndex = (columnIndex + 1) % 3;
                    return;
                }
                break;
            case ST_ANIMATION:
                if (Resources.checkKey(keyCode, KEY_START)) {
                    // START skips the rest of the sequence; `time` is cleared so a later run
                    // starts from the beginning.
                    setState(ST_GATES);
                    time = 0;
                    return;
                }
                break;
            case ST_PREVIEW:
                if (Resources.checkKey(keyCode, KEY_FIRE)) {
                    // Mode 0 continues to the gate map, and any other mode goes to the score
                    // table, whose START begins loading.
                    if (modeIndex == 0) {
                        setState(ST_GATES);
                    } else {
                        setState(ST_SCORE);
                    }
                }
                break;
        }
    }

    public final void render(Graphics g) {
        switch (state) {
            case ST_SPLASH:
                // `drawSplash` returns true once the splash is done, and only then does music
                // start and the cover appear.
                if (drawSplash(g, true)) {
                    GameConfig.getSoundManager().play("/bg.mid", -1);
                    setState(ST_COVER);
                }
                break;
            case ST_COVER:
                Resources.drawImage(g, Resources.getImage("/cover.png"), 0, 0, 0);
                // The prompt is drawn only on frames where `randomInt(0, 3)` returns above zero,
                // so it blinks at random.
                if (Resources.randomInt(0, 3) > 0) {
                    g.setFont(Resources.font);
                    g.setColor(0xFF0000);
                    String text = null;
                    // The wording depends on whether the canvas reports pointer events.
                    if (GameMidlet.getCanvas().hasPointerEvents()) {
                        text = "点击屏幕继续";
                    } else {
                        text = "按任意键继续";
                    }
                    g.drawString(text, screenWidth / 2, screenHeight - 10, Graphics.BOTTOM | Graphics.HCENTER);
                }
                break;
            case ST_MENU: {
                Resources.drawImage(g, "/cover.png");
                Image body = Resources.getImage("coverr.png");
                // coverr.png holds three frames side by side, so each frame is a third of its
                // width.
                int sw = body.getWidth() / 3;
                int sh = body.getHeight();
                int cx = screenWidth >> 1;
                // `anim / 5 % 3` holds each frame for five renders: `anim` 0 to 4 shows frame 0, 5
                // to 9 frame 1, 10 to 14 frame 2, and 15 starts over.
                Resources.drawRegion(g, body, anim / 5 % 3 * sw, 0, sw, sh, 0, cx, 300, Graphics.BOTTOM | Graphics.HCENTER);
                drawMenuItem(g, titleItems[titleIndex], cx, 260);
                Image txt = Resources.getImage("/jiant.png");
                // The two halves of jiant.png are drawn 67 pixels either side of center and moved
                // by opposite offsets, so they jitter toward and away from each other.
                int offsetX = Resources.randomInt(-1, 1);
                int swh = txt.getWidth() >> 1;
                Resources.drawRegion(g, txt, 0, 0, swh, txt.getHeight(), 0, cx - 67 + offsetX, 262, Graphics.HCENTER | Graphics.VCENTER);
                Resources.drawRegion(g, txt, swh, 0, swh, txt.getHeight(), 0, cx + 67 - offsetX, 262, Graphics.HCENTER | Graphics.VCENTER);
                anim++;
                if (anim > 1000) {
                    anim = 0;
                }
                break;
            }
            case ST_HELP:
            case ST_SUPPORT:
                drawBackground(g);
                textPanel.paint(g);
                drawScrollArrows(g);
                drawSoftKeys(g, (byte) -1, (byte) 1);
                break;
            case ST_SOUND: {
                drawBackground(g);
                int cx = screenWidth >> 1;
                Resources.drawImage(g, Resources.getImage("/frontbg.png"), cx, 110, Graphics.HCENTER | Graphics.VCENTER);
                Resources.drawImage(g, Resources.getImage("/sound.png"), cx, 110, Graphics.HCENTER | Graphics.VCENTER);
                break;
            }
            case ST_LOADING:
                loadingScreen(g);
                break;
            case ST_GAME:
                drawPause(g);
                break;
            case ST_SCORE:
                drawScores(g);
                break;
            case ST_GATES:
                drawGateMap(g);
                break;
            case ST_RESULT: {
                drawPause(g);
                board.render(g);
                int x = screenWidth >> 1;
                LevelData.paintBackground(g);
                // The image name joins "resut" with the result number, so each result value needs
                // its own image.
                Image img = Resources.getImage("resut" + result + ".png");
                Resources.drawImage(g, img, x, 120, Graphics.HCENTER | Graphics.VCENTER);
                // Only mode 1 shows the final score, read from the board's grid next to fz.png.
                if (board.getMode() == 1) {
                    Resources.drawImage(g, Resources.getImage("/fz.png"), x - 5, 220, Graphics.RIGHT | Graphics.VCENTER);
                    GameUtil.drawNumber(g, board.grid.getScore(), Resources.getImage("/num3.png"), x + 5, 220, Graphics.LEFT | Graphics.VCENTER);
                }
                drawSoftKeys(g, (byte) 6, (byte) 1);
                break;
            }
            case ST_MODE:
                drawSelectMenu(g);
                break;
            case ST_STAGE: {
                drawBackground(g);
                int cx = screenWidth >> 1;
                int gateY = screenHeight - 55;
                Resources.drawImage(g, Resources.getImage("/gate/tb.png"), cx, gateY, Graphics.HCENTER | Graphics.VCENTER);
                Resources.drawImage(g, Resources.getImage("/gate/jqz0" + selected + ".png"), cx, gateY, Graphics.HCENTER | Graphics.VCENTER);
                int[] status = progress.getStageStatus()[selected];
                int mx = screenWidth >> 1;
                Image gateImg = Resources.getImage("/gate/mg" + selected + ".png");
                int w = gateImg.getWidth() / 4;
                int h = gateImg.getHeight();
                // mg image holds four frames across, and status[1] picks the frame, so status[1]
                // must stay in 0 to 3.
                Resources.drawRegion(g, gateImg, status[1] * w, 0, w, h, 0, mx, 5, Graphics.HCENTER | Graphics.TOP);
                int top = h + 5;
                Image icons = Resources.getImage("/b1.png");
                // b1.png has nine icons: stage icons indexed through LevelData.levelMap, 7 for a
                // locked stage and 8 for the current one.
                int iw = icons.getWidth() / 9;
                int ih = icons.getHeight();
                // Icons sit below the gate picture; the extra half icon width plus 3 pixels is
                // their vertical center.
                int iy = top + (iw / 2 + 3);
                // The three stage icons are centered at cx - 80, cx and cx + 80, since `ix` grows
                // by 80 each pass.
                int ix = mx - 80;
                for (int i = 0; i < 3; i++) {
                    if (i < status[1]) {
                        Resources.drawRegion(g, icons, LevelData.levelMap[selected][i] * iw, 0, iw, ih, 0, ix, iy, Graphics.HCENTER | Graphics.VCENTER);
                    } else if (i == status[1]) {
                        // current stage
                        Resources.drawRegion(g, icons, iw * 8, 0, iw, ih, 0, ix, iy, Graphics.HCENTER | Graphics.VCENTER);
                    } else {
                        // locked stage
                        Resources.drawRegion(g, icons, iw * 7, 0, iw, ih, 0, ix, iy, Graphics.HCENTER | Graphics.VCENTER);
                    }
                    if (i == columnIndex) {
                        Resources.drawImage(g, Resources.getImage("shou.png"), ix, iy, Graphics.TOP | Graphics.LEFT);
                    }
                    ix += 80;
                }
                drawSoftKeys(g, (byte) 0, (byte) 1);
                break;
            }
            case ST_ANIMATION:
                g.setColor(0x0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.setColor(0xffffff);
                g.drawString("跳过", 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
                // After `time` passes 120 only the still image is shown; before that, the cg
                // images play.
                if (time > 120) {
                    Image img = Resources.getImage("/startamin.png");
                    Resources.drawImage(g, img, screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                } else {
                    Image aMan = Resources.getImage("/cg2.png");
                    int amH = aMan.getHeight();
                    // Until `time` reaches 60, cg2 rests at (100, 66). From 60, cg21 takes that
                    // spot and cg2 flies up and right for 10 time units.
                    if (time < 60) {
                        g.drawImage(Resources.getImage("/cg2.png"), 100, 66, 0);
                    } else {
                        g.drawImage(Resources.getImage("/cg21.png"), 100, 66, 0);
                        if (time < 70) {
                            // Since `time` steps by 2 from 0, cg2 is drawn at five places; at time
                            // 64 it is at (180, 46).
                            g.drawImage(Resources.getImage("/cg2.png"), 100 + 20 * (time - 60), 66 - 5 * (time - 60), 0);
                        }
                    }
                    Image ico = Resources.getImage("/cg1.png");
                    int h = ico.getHeight();
                    // `j` scrolls cg1 by `time` modulo cg2's height; when `j` is below cg1's
                    // height, its rows from `j` down are drawn at y 66 and its top rows are drawn
                    // after them, so with height 40 and j 10 the second part starts at y 96.
                    int j = time % amH;
                    if (j < h) {
                        Resources.drawRegion(g, ico, 0, j, ico.getWidth(), h - j, 0, 100, 66, Graphics.TOP | Graphics.RIGHT);
                        Resources.drawRegion(g, ico, 0, 0, ico.getWidth(), amH - (h - j), 0, 100, h + 66 - j, Graphics.TOP | Graphics.RIGHT);
                    }
                }
                // With steps of 2 and the test after the step, the frame drawn at time 180 raises
                // `time` to 182 and leaves for the gate map, 91 frames in all.
                time += 2;
                if (time > 180) {
                    setState(ST_GATES);
                    time = 0;
                }
                break;
            case ST_LOGO_FADE:
                // At `frameIndex` 20 both tests hold and the first wins, so frames 0 to 20 show
                // logo0 on white and 21 to 39 show logo1 on black.
                if (frameIndex <= 20) {
                    g.setColor(0xffffff);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    g.setColor(0xffffff);
                    g.drawImage(Resources.getImage("/logo0.png"), screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                } else if (frameIndex >= 20) {
                    g.setColor(0);
                    g.fillRect(0, 0, screenWidth, screenHeight);
                    g.setColor(0);
                    g.drawImage(Resources.getImage("/logo1.png"), screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                }
                break;
            case ST_SP_LOGO: {
                Resources.drawImage(g, Resources.getImage("/splogo.png"), 0, 0, 0);
                splashTimer++;
                // The screen shows for 21 renders, then the counter is cleared so the screen works
                // again if re-entered.
                if (splashTimer > 20) {
                    splashTimer = 0;
                    setState(ST_LOGO);
                }
                break;
            }
            case ST_LOGO: {
                Resources.fillScreen(g, 0xffffff);
                Resources.drawImage(g, Resources.getImage("/logo1.png"), screenWidth >> 1, screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                logoShow++;
                // Same pacing as the previous logo; after it the sound prompt opens, and the
                // prompt leads to the title menu.
                if (logoShow > 20) {
                    logoShow = 0;
                    setState(ST_SOUND);
                }
                break;
            }
            case ST_PREVIEW: {
                Resources.drawImage(g, Resources.getImage("commbg.png"), screenWidth >> 1, 0, Graphics.HCENTER | Graphics.TOP);
                ParticleSystem.getInstance().draw(g);
                // The text was laid out with a reveal in `setState(ST_PREVIEW)`; here color and
                // position are set again each frame before painting.
                textPanel.setColor(0xffffff);
                textPanel.setPosition(20, 80);
                textPanel.paint(g);
                drawSoftKeys(g, (byte) 6, (byte) -1);
                break;
            }
        }
    }

    /**
     * Lays out a fixed table: title label at y 15, column heads at 45, then five rows from y 85 in
     * steps of 40, with ranks 1 to 5 at x - 80 and scores at x + 80; `getScores()` must hold at
     * least five entries.
     */
    private void drawScores(Graphics g) {
        Resources.drawImage(g, Resources.getImage("/phbg.png"), 0, 0, 0);
        int x = screenWidth >> 1;
        int y = 15;
        drawMenuItem(g, 1, x, 15);
        y += 30;
        Resources.drawImage(g, Resources.getImage("/phmc.png"), x - 80, 45, Graphics.HCENTER | Graphics.TOP);
        Resources.drawImage(g, Resources.getImage("/phdf.png"), x + 80, 45, Graphics.HCENTER | Graphics.TOP);
        int[] scores = progress.getScores();
        y += 40;
        for (int i = 0; i < 5; i++) {
            GameUtil.drawNumber(g, i + 1, Resources.getImage("/num3.png"), x - 80, y, Graphics.HCENTER | Graphics.VCENTER);
            GameUtil.drawNumber(g, scores[i], Resources.getImage("num3.png"), x + 80, y, Graphics.HCENTER | Graphics.VCENTER);
            y += 40;
        }
        drawSoftKeys(g, (byte) 0, (byte) 1);
    }

    private void loadingScreen(Graphics g) {
        int w = screenWidth;
        int h = screenHeight;
        // The bar spans the screen less 20 pixels on each side; the red fill is `loadingPercent`
        // of the inner width, so on a 240 pixel screen `rw` is 200 and 50% fills 99 pixels.
        int rw = w - 20 - 20;
        g.setColor(0);
        g.fillRect(0, 0, w, h);
        g.setColor(0xFFFFFF);
        g.fillRect(20, 100, rw, 10);
        g.setColor(0xff0000);
        g.fillRect(21, 101, loadingPercent * (rw - 2) / 100, 8);
        g.setFont(GameConfig.getInstance().getFont());
        g.drawString(loadingPercent + "% 载入中。。。", w >> 1, 90, Graphics.HCENTER | Graphics.BOTTOM);
    }

    private void drawSelectMenu(Graphics g) {
        drawBackground(g);
        int cx = screenWidth >> 1;
        int y = 90;
        // tjz.png stacks the two mode labels, each half its height; they are drawn at y 90 and
        // 150, with the pointer at cx + 50 beside the chosen one.
        Image gatesImage = Resources.getImage("/tjz.png");
        int width = gatesImage.getWidth();
        int h = gatesImage.getHeight() / 2;
        for (int i = 0; i < 2; i++) {
            Resources.drawImage(g, Resources.getImage("/frontbg.png"), cx, y, Graphics.HCENTER | Graphics.VCENTER);
            Resources.drawRegion(g, gatesImage, 0, h * i, width, h, 0, cx, y, Graphics.HCENTER | Graphics.VCENTER);
            if (modeIndex == i) {
                Resources.drawImage(g, Resources.getImage("/shou.png"), cx + 50, y, Graphics.TOP | Graphics.LEFT);
            }
            y += 60;
        }
        board.getFaceAnimation().drawFace(g, 150, screenHeight - 50);
        drawSoftKeys(g, (byte) 0, (byte) 1);
    }

    private void drawGateMap(Graphics g) {
        drawBackground(g);
        // Gates go in a 2x2 grid with centers 65 pixels in from each side: gate 0 at (65, 55),
        // gate 1 moved right by `offset`, gate 2 back left and down by `offset`, gate 3 right
        // again; on a 240 pixel screen `offset` is 110.
        int ew = 65;
        int x = ew;
        int offset = screenWidth - ew - ew;
        int y = 55;
        Image bigGateImg = Resources.getImage("/biggate.png");
        int w = bigGateImg.getWidth() / 3;
        int h = bigGateImg.getHeight() / 4;
        int[][] status = progress.getStageStatus();
        // biggate.png has four rows, one per gate, and three columns picked by status[i][0], so
        // the drawn column follows the gate's saved status.
        for (int i = 0; i < 4; i++) {
            Resources.drawRegion(g, bigGateImg, status[i][0] * w, i * h, w, h, 0, x, y, Graphics.HCENTER | Graphics.VCENTER);
            board.drawGateFrame(g, i, x, y + 10 + w / 2);
            if (i == selected) {
                Resources.drawImage(g, Resources.getImage("/shou.png"), x, y, 0);
            }
            if (i % 2 == 1) {
                y += offset;
                x -= offset;
            } else {
                x += offset;
            }
        }
        int cx = screenWidth >> 1;
        int gateY = screenHeight - 55;
        Resources.drawImage(g, Resources.getImage("/gate/tb.png"), cx, gateY, Graphics.HCENTER | Graphics.VCENTER);
        Image gatesImage = Resources.getImage("/gate/jqz" + selected + ".png");
        Resources.drawImage(g, gatesImage, cx, gateY, Graphics.HCENTER | Graphics.VCENTER);
        drawSoftKeys(g, (byte) 0, (byte) 1);
    }

    private void drawPause(Graphics g) {
        board.render(g);
        // Outside a pause only the board is drawn, with soft keys added just in `ST_GAME`, since
        // `ST_RESULT` also calls this to draw the board behind its result.
        if (!paused) {
            if (state == ST_GAME) {
                drawSoftKeys(g, (byte) -1, (byte) 2);
            }
            return;
        }
        LevelData.paintBackground(g);
        Resources.drawImage(g, "/commbg.png");
        int cx = screenWidth >> 1;
        int y = 50;
        // Pause entries are drawn 32 pixels apart from y 50, with the entry at `pauseIndex`
        // highlighted.
        for (int i = 0; i < pauseItems.length; i++) {
            drawOptionItem(g, pauseItems[i], cx, y, i == pauseIndex);
            y += 32;
        }
        drawSoftKeys(g, (byte) 0, (byte) 1);
    }

    /**
     * pausew.png holds two columns and seven rows; the row comes from `item`, and a selected entry
     * uses the left column over a frontbg.png highlight, while others use the right column.
     */
    private void drawOptionItem(Graphics g, int item, int cx, int y, boolean selected) {
        Image img = Resources.getImage("/pausew.png");
        int w = img.getWidth() / 2;
        int h = img.getHeight() / 7;
        int x = w;
        if (selected) {
            Resources.drawImage(g, Resources.getImage("/frontbg.png"), cx, y, Graphics.HCENTER | Graphics.VCENTER);
            x = 0;
        }
        Resources.drawRegion(g, img, x, item * h, w, h, 0, cx, y, Graphics.HCENTER | Graphics.VCENTER);
    }

    private static void drawMenuItem(Graphics g, int item, int cx, int y) {
        Resources.drawImage(g, Resources.getImage("/frontbg.png"), cx, y, Graphics.HCENTER | Graphics.VCENTER);
        Image img = Resources.getImage("/munuw.png");
        // munuw.png stacks nine labels, and item picks the row.
        int h = img.getHeight() / 9;
        Resources.drawRegion(g, img, 0, item * h, img.getWidth(), h, 0, cx, y, Graphics.HCENTER | Graphics.VCENTER);
    }

    private void drawBackground(Graphics g) {
        Image img = Resources.getImage("/commbg.png");
        Resources.drawImage(g, img, 0, 0, 0);
        // Help and support draw their title labels 3 and 4, the same rows the title menu uses for
        // those entries; other states draw only their soft keys here.
        int menuItem = -1;
        switch (state) {
            case ST_HELP:
                menuItem = 3;
                drawSoftKeys(g, (byte) -1, (byte) 1);
                break;
            case ST_SUPPORT:
                menuItem = 4;
                drawSoftKeys(g, (byte) -1, (byte) 1);
                break;
            case ST_SOUND:
                drawSoftKeys(g, (byte) 3, (byte) 4);
                break;
            case ST_GATES:
                drawSoftKeys(g, (byte) 0, (byte) 1);
                break;
        }
        if (menuItem != -1) {
            drawMenuItem(g, menuItem, screenWidth >> 1, 20);
        }
    }

    /**
     * Every call first clears the current transition. ST_MENU, ST_GAME and ST_MODE then install
     * Transition.create(0, 20). Every change, including the intermediate one in ST_RESULT, ends
     * with Resources.clearCache() and a GC request.
     */
    public final void setState(byte next) {
        // The new state is stored first, so the entry work below and every later frame see it.
        state = next;
        setTransition(null);
        switch (state) {
            case ST_MENU:
                setPaused(false);
                setTransition(Transition.create(0, 20));
                break;
            case ST_HELP: {
                // The text panel is shared by the help, support and preview screens, and is
                // created on first use here.
                if (textPanel == null) {
                    textPanel = new ScrollText();
                }
                // Text fills the screen with 20 pixel margins, from y 40 to 20 pixels above the
                // bottom.
                textPanel.layout(config.getHelpText(), Resources.font, 20, 40, screenWidth - 40, screenHeight - 60, 0);
                textPanel.setColor(0);
                textPanel.setCentered(0);
            }
            break;
            case ST_SUPPORT: {
                if (textPanel == null) {
                    textPanel = new ScrollText();
                }
                textPanel.layout(config.getSupportInfo(), Resources.font, 20, 40, screenWidth - 40, screenHeight - 60, 0);
                textPanel.setColor(0);
                textPanel.setCentered(0);
            }
            break;
            case ST_LOADING:
                // Loading always restarts from 0, so `update` feeds the board the whole 0 to 100
                // sequence each time.
                loadingPercent = 0;
                break;
            case ST_GAME:
                // Entering play always drops the pause; for this reason help and sound return to a
                // paused game by setting `state` directly.
                setPaused(false);
                setTransition(Transition.create(0, 20));
                break;
            case ST_MODE:
                // Each visit starts on mode 0 and reloads face 3 for the face drawn on this
                // screen.
                modeIndex = 0;
                board.getFaceAnimation().loadFace(3);
                setTransition(Transition.create(0, 20));
                break;
            case ST_STAGE:
                // The stage row always opens with the pointer on the first stage.
                columnIndex = 0;
                break;
            case ST_PREVIEW: {
                // Mode 0 takes the first preview message and any other mode the second; the text
                // is then revealed step by step in white.
                String s = LevelData.messages[board.getMode() == 0 ? 0 : 1];
                textPanel.layout(s, Resources.font, 20, 50, screenWidth - 40, 200, 2);
                textPanel.setColor(0xffffff);
                textPanel.startReveal((byte) 1);
                textPanel.setCentered(0);
            }
            break;
        }
        // Runs after every change, so images loaded for the old screen are released and `getImage`
        // loads what the new one needs.
        Resources.clearCache();
        System.gc();
    }

    /**
     * Advances time-driven states, except while `isBusy()` holds; screens driven by counters in
     * `render` are not touched here.
     */
    public final void update() {
        if (isBusy()) {
            return;
        }
        switch (state) {
            case ST_LOADING:
                // The board gets each value before the step, so it sees 0, 10, up to 100, which is
                // 11 calls; at 100 the bar is clamped and play begins.
                board.command(loadingPercent);
                if (loadingPercent >= 100) {
                    loadingPercent = 100;
                    setState(ST_GAME);
                } else {
                    loadingPercent += 10;
                }
                break;
            case ST_GAME:
                // A paused game does not advance the board.
                if (paused) {
                    return;
                }
                board.update();
                break;
            case ST_LOGO_FADE:
                // After 40 updates the fade hands over to the sound prompt.
                frameIndex++;
                if (frameIndex >= 40) {
                    frameIndex = 0;
                    setState(ST_SOUND);
                }
                break;
        }
    }

    /**
     * Any pause change puts the highlight back on the first entry and clears the finished flag
     * that `onKey` checks while paused.
     */
    public final void setPaused(boolean pause) {
        paused = pause;
        pauseIndex = 0;
        resetFinished(false);
    }

    /**
     * The down arrow sits left of center when more text lies below, and the up arrow right of
     * center when more lies above.
     */
    private void drawScrollArrows(Graphics g) {
        int cx = screenWidth >> 1;
        int y = screenHeight - 2;
        if (textPanel.canScrollDown()) {
            Resources.drawImage(g, Resources.getImage("/xx.png"), cx - 10, y, Graphics.HCENTER | Graphics.BOTTOM);
        }
        if (textPanel.canScrollUp()) {
            Resources.drawImage(g, Resources.getImage("/ss.png"), cx + 10, y, Graphics.HCENTER | Graphics.BOTTOM);
        }
    }

    /**
     * True restarts the background tune with the same call the sound prompt uses; false stops
     * playback.
     */
    public final void setMusic(boolean b) {
        if (b) {
            GameConfig.getSoundManager().play("/bg.mid", -1);
        } else {
            GameConfig.getSoundManager().stop();
        }
    }

    /**
     * Only stores the value; `render` and `onKey` read it in `ST_RESULT`.
     */
    public final void setResult(int result) {
        this.result = result;
    }

    /**
     * Called when activation is refused: the game ends.
     */
    public final void setLocked(boolean locked) {
        if (locked) {
            GameExit.quit();
        }
    }

    /**
     * Draws two bu.png buttons on bt.png in the bottom corners, placed as StoryScreen places them.
     * -1 leaves a corner empty.
     */
    private void drawSoftKeys(Graphics g, byte left, byte right) {
        Image base = Resources.getImage("/bt.png");
        int x = base.getWidth() / 2;
        int y = screenHeight - base.getHeight() / 2;
        SpriteDrawer.drawFrame(g, left, x, y);
        SpriteDrawer.drawFrame(g, right, screenWidth - x, y);
    }
}

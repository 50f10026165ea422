/*
 * Runs a screen state machine for a game: onKey turns key bitmasks into menu moves and state
 * changes, render draws whatever the current state shows, and update advances the loading bar and
 * ticks the game controller during play. setState stores the new state, runs that state's entry
 * work (laying out help text, starting the controller, resetting indices) and then clears the
 * image cache. The fields for menu positions, paused flag, level, tip page, load progress and
 * intro tick are shared, so a key handled in onKey changes what the next render draws. During
 * unpaused play, keys, ticks and drawing are handed to a GameController. Corner buttons are cut
 * from a strip image and placed over a backing image at the bottom of the screen.
 */
package com.valroto.bunny;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

import unnamed.Engine;
import unnamed.GameConfig;
import unnamed.GameExit;
import unnamed.Resources;
import unnamed.ScrollText;
import unnamed.SplashScreen;

/**
 * Screen state machine driven by state: onKey reacts to keys, render draws, update advances
 * timers, and setState runs each state's entry steps. State 14 is play; the paused flag overlays
 * the pause menu on it.
 */
public final class GameScreen extends SplashScreen {

    /**
     * Sound plays only when the sound manager reports itself enabled; loop is passed through
     * unchanged, and the callers here pass -1 for the background tune.
     */
    public static void playSound (String name, int loop)
    {
        if (GameConfig.getSoundManager().isEnabled())
        {
            try
            {
                // Exceptions are printed and swallowed, so a sound failure never stops the
                // caller.
                GameConfig.getSoundManager().play(name, loop);
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Show the given message in a viewer panel.
     * 
     * @param text
     *            the text to show.
     * @param delay
     *            not used.
     */
    protected final void showMessage (String text, int delay)
    {
        // The panel is laid out at the origin with a width of screenWidth - 20 and a height of
        // screenHeight - 30; renderFrame moves it into place before painting.
        textPanel.layout(text, config.getFont(), 0, 0,
                screenWidth - 20, screenHeight - 30,
                0);
        textPanel.setCentered(2);
        textPanel.setColor(0xFF0000);
        // 0x5F is 95. Any result other than 0 makes renderFrame draw the button pair 6 and 7.
        result = 0x5F;
    }

    /**
     * State key code of current user choice.
     */
    private int result = -1;

    /**
     * Draws a story line.
     * 
     * @param g
     *            graphics context to draw to.
     */
    protected final void renderFrame (Graphics g)
    {
        GameUtil.drawBackground(g);

        // Draw a story line
        int offy = screenHeight - 120;
        textPanel.setPosition(10, offy + 10);
        textPanel.paint(g);

        // Draw buttons depending on the current result
        if (result == 0)
        {
            drawButtons(g, (byte) 0, (byte) 1);
            return;
        }
        drawButtons(g, (byte) 6, (byte) 7);
    }

    /**
     * Returns how has pressed a button to move on.
     * 
     * @return code of pressed key.
     */
    public final int getResult ()
    {
        return result;
    }

    /**
     * Resets the current result and the text panel.
     */
    public final void reset ()
    {
        // -1 means no choice has been made yet.
        result = -1;
        textPanel.reset();
    }

    /**
     * Draws a buttons in bottom of screen corners.
     * 
     * @param g
     *            graphics context to draw to.
     * @param leftType
     *            what button to draw on left.
     * @param rightType
     *            what button to draw on right.
     */
    public final void drawButtons (Graphics g, byte leftType, byte rightType)
    {
        // bu.png is treated as eight equal rows, one per button type. With a 160-pixel-tall strip,
        // rows are 20 pixels high and type 6 starts at y 120.
        Image bu = Resources.getImage("/bu.png");

        int btnWidth = bu.getWidth();
        int btnHeight = bu.getHeight() / 8;
        // When config.isFirstRun() is true the two sides swap, so the left type is drawn on the
        // right and the right type on the left.
        if (config.isFirstRun())
        {
            byte temp = leftType;
            leftType = rightType;
            rightType = temp;
        }

        Image anBit = Resources.getImage("/an.png");
        // x centres a button horizontally inside the an.png backing. The same inset is used from
        // the right edge for the right button.
        int x = (anBit.getWidth() - btnWidth) / 2;

        // For a 40-pixel backing and 20-pixel rows, addit is 10 + 20 - 1 = 29. The button top is
        // then screenHeight - 29, one pixel below vertical centre in the bottom-anchored backing.
        int addit = ((anBit.getHeight() - btnHeight) / 2) + btnHeight - 1;
        int y = screenHeight - addit;

        // A type of -1 skips that side completely, leaving out both the backing and the button.
        if (leftType != -1)
        {
            Resources.drawImage(g, Resources.getImage("/an.png"), 0, screenHeight,
                    Graphics.BOTTOM | Graphics.LEFT);
            Resources.drawRegion(g, Resources.getImage("/bu.png"), 0,
                    btnHeight * leftType, btnWidth, btnHeight, Sprite.TRANS_NONE,
                    0 + x, y, Graphics.TOP | Graphics.LEFT);
        }
        if (rightType != -1)
        {
            Resources.drawImage(g, Resources.getImage("/an.png"), screenWidth,
                    screenHeight, Graphics.BOTTOM | Graphics.RIGHT);
            // The right button's left edge is screenWidth - x - btnWidth, which mirrors the left
            // button's inset.
            Resources.drawRegion(g, Resources.getImage("/bu.png"), 0,
                    btnHeight * rightType, btnWidth, btnHeight,
                    Sprite.TRANS_NONE, screenWidth - x - btnWidth, y, Graphics.TOP
                            | Graphics.LEFT);
        }
    }

    /**
     * The main menu cycles through these entries. Each value is both the action that onKey's menu
     * switch runs and the row of menuw.png that drawMenuItem draws.
     */
    private int[] menuActions = {0, 2, 3, 1, 5, 6, 7, 8};
/**
 * Position in menuActions, not an action value.
 */
private int menuIndex = 0;
/**
 * Option rows drawn on the options screen. The selected position becomes the controller's mode and
 * picks the best score shown on level select.
 */
private int[] optionIds = {0, 1, 2};
private int optionIndex = 0;
/**
 * Rows of pausew.png listed in the pause menu. onKey acts on the position pauseIndex, not on these
 * values.
 */
private int[] pauseItems = {3, 4, 5, 6, 7, 8};
private int pauseIndex = 0;
/**
 * Only meaningful in state 14, where it shows the pause menu instead of the game and stops update
 * from ticking the controller.
 */
private boolean paused = false;
/**
 * Ranges over 0 to 9 with wraparound and is shown as 1 to 10.
 */
private int selectedLevel = 0;
/**
 * Tip page shown in state 101, from 0 to 3.
 */
private int pageIndex = 0;
/**
 * Loading bar percentage for state 13, raised by 10 per update.
 */
private int loadProgress = 0;
/**
 * Stays null until the constructor builds it, so any state whose entry step uses it can be set
 * only after that.
 */
private GameController controller = null;
/**
 * Frame counter for the state 38 intro, advanced by 2 on each render and reset when the intro ends
 * or is skipped.
 */
private int introTick = 0;
    
    /**
     * Starts on the logo (1) when sound is already configured, otherwise on the sound prompt (7).
     * Neither state's entry step uses controller, which is only built after this call. Setting 14
     * or 41 here would fail.
     */
    public GameScreen() {
        if (config.isTouchEnabled()) {
            setState((byte) 1);
        } else {
            setState((byte) 7);
        }
        ParticleSystem.getInstance().reset(10);
        controller = new GameController(this);
        Engine.init(10685, "YOUR_APP_ID", "YOUR_APP_SECRET");
        Engine.configure(GameConfig.getInstance().getCurrentModel()[5], GameConfig.getInstance().getCurrentModel()[6]);
    }
    
    /**
     * Returns true only during unpaused play for keys matching mask 14672, after passing them to
     * the controller. Otherwise it returns false and leaves the key untouched.
     */
    public final boolean handleInput(int keyState) {
        if (state != 14 || paused) return false;
        if (!Resources.checkKey(keyState, 14672)) return false;
        controller.handleKey(keyState);
        return true;
    }
    
    public final void onKey(int keyState) {
        // An open dialog with id 95 takes every key before the state switch runs. 32768 runs
        // onDialogConfirm and then closes it, 65536 only closes it, and any other key is ignored.
        if (getDialogId() == 95) {
            if (Resources.checkKey(keyState, 32768)) {
                onDialogConfirm();
                closeDialog();
            } else if (Resources.checkKey(keyState, 65536)) {
                closeDialog();
            }
            return;
        }
        // The label lets the submit handling in state 21 leave this outer switch from inside its
        // nested switch.
        dispatch: switch (state) {
            case 1:
                handleKeyPress(keyState);
                break;
            case 2:
                // Any nonzero key leaves the cover for the main menu.
                if (keyState != 0) {
                    setState((byte) 3);
                }
                break;
            case 3:
                // While the exit confirmation is up, it takes every key and menu navigation is
                // frozen.
                if (isExitConfirm()) {
                    if (Resources.checkKey(keyState, 32768)) {
                        GameExit.quit();
                    } else if (Resources.checkKey(keyState, 65536)) {
                        setExitConfirm(false);
                    }
                } else if (Resources.checkKey(keyState, 4112)) {
                    // Adding the length before the modulo keeps the result non-negative: from 0
                    // with eight entries, (0 - 1 + 8) % 8 = 7.
                    menuIndex = (menuIndex - 1 + menuActions.length) % menuActions.length;
                } else if (Resources.checkKey(keyState, 8256)) {
                    menuIndex = (menuIndex + 1) % menuActions.length;
                } else if (Resources.checkKey(keyState, 49184)) {
                    // Dispatch is on the action value stored at menuIndex, not on the index
                    // itself.
                    switch (menuActions[menuIndex]) {
                        case 0:
                            setState((byte) 41);
                            break;
                        case 1:
                            openLink(config.getLinkTarget(), true);
                            break;
                        case 2:
                            openLeaderboard();
                            break;
                        case 3:
                            openCommunity();
                            break;
                        case 4:
                            setState((byte) 15);
                            break;
                        case 5:
                            setState((byte) 7);
                            break;
                        case 6:
                            setState((byte) 4);
                            break;
                        case 7:
                            setState((byte) 5);
                            break;
                        case 8:
                            setExitConfirm(true);
                            break;
                    }
                }
                break;
            case 4:
                if (Resources.checkKey(keyState, 1028)) {
                    textPanel.scrollUp();
                } else if (Resources.checkKey(keyState, 2304)) {
                    textPanel.scrollDown();
                } else if (Resources.checkKey(keyState, 65536)) {
                    textPanel.reset();
                    // Help opened from the pause menu returns by assigning state directly. This
                    // skips setState(14), whose entry would unpause and restart the controller, so
                    // the pause menu reappears as it was.
                    if (paused) {
                        state = 14;
                    } else {
                        setState((byte) 3);
                    }
                }
                break;
            case 5:
                if (Resources.checkKey(keyState, 1028)) {
                    textPanel.scrollUp();
                } else if (Resources.checkKey(keyState, 2304)) {
                    textPanel.scrollDown();
                } else if (Resources.checkKey(keyState, 65536)) {
                    // Support is only reachable from the main menu, so it always goes back there.
                    setState((byte) 3);
                    textPanel.reset();
                }
                break;
            case 7:
                // Confirm enables sound and starts the looped background tune, and cancel disables
                // and stops it. Either way the screen returns to the pause menu if paused, or else
                // to the main menu.
                if (Resources.checkKey(keyState, 32768)) {
                    GameConfig.getSoundManager().setEnabled(true);
                    playSound("/bg.mid", -1);
                    if (paused) {
                        state = 14;
                    } else {
                        setState((byte) 3);
                    }
                } else if (Resources.checkKey(keyState, 65536)) {
                    GameConfig.getSoundManager().setEnabled(false);
                    GameConfig.getSoundManager().stop();
                    if (paused) {
                        state = 14;
                    } else {
                        setState((byte) 3);
                    }
                }
                break;
            // The loading screen ignores keys; update moves it on to play.
            case 13:
                break;
            case 14:
                // Play and pause keys are handled only while no dialog is open.
                if (getDialogId() < 0) {
                    if (paused) {
                        if (isReturnConfirm()) {
                            // Confirming the return goes to the main menu, whose entry step also
                            // clears paused.
                            if (Resources.checkKey(keyState, 32768)) {
                                setReturnConfirm(false);
                                setState((byte) 3);
                            } else if (Resources.checkKey(keyState, 65536)) {
                                setReturnConfirm(false);
                            }
                        } else if (Resources.checkKey(keyState, 2304)) {
                            // Down wraps from the last pause item back to the first, and up wraps
                            // from the first to the last.
                            pauseIndex = (pauseIndex == this.pauseItems.length - 1) ? 0 : pauseIndex + 1;
                        } else if (Resources.checkKey(keyState, 1028)) {
                            pauseIndex = pauseIndex == 0 ? this.pauseItems.length - 1 : pauseIndex - 1;
                        } else if (Resources.checkKey(keyState, 49184)) {
                            // Positions: 0 resumes, 1 and 2 open external pages, 3 sound, 4 help,
                            // and 5 asks to return to the menu.
                            switch (pauseIndex) {
                                case 0:
                                    setPaused(false);
                                    break;
                                case 1:
                                    openLeaderboard();
                                    break;
                                case 2:
                                    openCommunity();
                                    break;
                                case 3:
                                    setState((byte) 7);
                                    break;
                                case 4:
                                    setState((byte) 4);
                                    break;
                                case 5:
                                    setReturnConfirm(true);
                                    break;
                            }
                        } else if (Resources.checkKey(keyState, 65536)) {
                            setPaused(false);
                        }
                    } else if (Resources.checkKey(keyState, 65536)) {
                        setPaused(true);
                    } else {
                        controller.handleKey(keyState);
                    }
                } else if (getDialogId() == 2) {
                    // Confirming dialog 2 unpauses and leaves play for the main menu; of the two
                    // setState calls, only state 3 has an entry step here.
                    if (Resources.checkKey(keyState, 49184)) {
                        setPaused(false);
                        setState((byte) 21);
                        setState((byte) 3);
                        closeDialog();
                    } else if (Resources.checkKey(keyState, 65536)) {
                        closeDialog();
                    }
                }
                break;
            case 16:
                if (Resources.checkKey(keyState, 4112)) {
                    // Adding 9 modulo 10 steps back with wraparound, so 0 becomes 9.
                    selectedLevel = (9 + selectedLevel) % 10;
                } else if (Resources.checkKey(keyState, 8256)) {
                    selectedLevel = (selectedLevel + 1) % 10;
                } else if (Resources.checkKey(keyState, 49184)) {
                    // The level is handed to the controller before setState(14) calls
                    // controller.start().
                    controller.setLevel(selectedLevel);
                    setState((byte) 14);
                } else if (Resources.checkKey(keyState, 65536)) {
                    // Back goes to the options screen, whose entry step resets optionIndex to 0.
                    setState((byte) 41);
                }
                break;
            case 18:
                // Confirm opens the link target, and cancel quits the application.
                if (Resources.checkKey(keyState, 32768)) {
                    openLink(config.getLinkTarget(), true);
                } else if (Resources.checkKey(keyState, 65536)) {
                    GameExit.quit();
                }
                break;
            case 21:
                // A submit state other than -1 means a submission has happened or is running. For
                // 0 and 1, 65536 ends with -1, because the check after the inner switch runs too.
                // For 2, all keys are ignored. Any other value, such as -2, leaves without that
                // check.
                if (getSubmitState() != -1) {
                    switch (getSubmitState()) {
                        case 0:
                            if (Resources.checkKey(keyState, 65536)) {
                                setSubmitState((byte) -2);
                            }
                            break;
                        case 1:
                            break;
                        case 2:
                            return;
                        default:
                            break dispatch;
                    }
                    if (Resources.checkKey(keyState, 65536)) {
                        setSubmitState((byte) -1);
                    }
                } else if (Resources.checkKey(keyState, 32768)) {
                    // With no submission in progress, 32768 replays from level select and key 32
                    // submits the score.
                    setState((byte) 16);
                } else if (getSubmitState() != 0 && Resources.checkKey(keyState, 32)) {
                    // The score goes to the leaderboard of the current mode.
                    submitScore(controller.board.getScore(), leaderboardIds[controller.getMode()]);
                }
                break;
            case 38:
                // 32768 skips the intro straight to level select and resets the tick so a later
                // intro starts from the beginning.
                if (Resources.checkKey(keyState, 32768)) {
                    setState((byte) 16);
                    introTick = 0;
                }
                break;
            case 41:
                if (Resources.checkKey(keyState, 1028)) {
                    // Up and down wrap through the three options.
                    optionIndex = (optionIndex == 0) ? (optionIds.length - 1) : (optionIndex - 1);
                } else if (Resources.checkKey(keyState, 2304)) {
                    optionIndex = (optionIndex == optionIds.length - 1) ? 0 : (optionIndex + 1);
                } else if (Resources.checkKey(keyState, 49184)) {
                    // optionIndex becomes the mode, which submitScore later uses to pick a
                    // leaderboard id.
                    controller.setMode(optionIndex);
                    setState((byte) 16);
                } else if (Resources.checkKey(keyState, 65536)) {
                    setState((byte) 3);
                }
                break;
            case 101:
                if (Resources.checkKey(keyState, 49184)) {
                    // Page 3 is the last tip page, so confirming there returns to the main menu.
                    // Earlier pages advance by one.
                    if (pageIndex == 3) {
                        setState((byte) 3);
                    } else {
                        showPage(pageIndex + 1);
                    }
                }
                break;
        }
    }
    
    /**
     * After the state's own drawing, any open dialog (id other than -1) is drawn on top.
     */
    public final void render(Graphics g) {
        switch (state) {
            case 1:
                // drawSplash returns true once the logo has finished. Music, the cover and, when
                // offline, the network prompt start only then.
                if (drawSplash(g, true)) {
                    playSound("/bg.mid", -1);
                    setState((byte) 2);
                    if (!isOnline()) {
                        showNetworkPrompt(0);
                    }
                }
                break;
            case 2:
                Resources.drawImage(g, Resources.getImage("/cover.png"), 0, 0, 0);
                // The hint is drawn only on frames where randomInt returns above 0, so it blinks
                // from frame to frame.
                if (Resources.randomInt(0, 3) > 0) {
                    g.setFont(Resources.font);
                    g.setColor(0xFF0000);
                    // The hint text depends on whether the canvas reports pointer events.
                    String hint = GameMidlet.getCanvas().hasPointerEvents() ? "\u70b9\u51fb\u5c4f\u5e55\u7ee7\u7eed" : "\u6309\u4efb\u610f\u952e\u7ee7\u7eed";
                    g.drawString(hint, screenWidth / 2, screenHeight - 30, Graphics.BOTTOM | Graphics.HCENTER);
                }
                break;
            case 3:
                // The exit confirmation replaces the menu drawing rather than overlaying it.
                if (isExitConfirm()) {
                    drawDialog(g);
                } else {
                    Resources.drawImage(g, Resources.getImage("/cover.png"), 0, 0, 0);
                    // The current menu entry sits 50 pixels above the bottom, centred, with arrow
                    // halves spaced 124 pixels apart around it.
                    int by = screenHeight - 50;
                    int cx = screenWidth >> 1;
                    ParticleSystem.getInstance().draw(g);
                    drawMenuItem(g, menuActions[menuIndex], cx, by);
                    drawCenteredBar(g, cx, by + 2, 124, true);
                }
                break;
            case 4:
                paintBackground(g);
                textPanel.paint(g);
                drawScrollArrows(g);
                drawButtons(g, (byte) -1, (byte) 1);
                break;
            case 5:
                paintBackground(g);
                textPanel.paint(g);
                drawScrollArrows(g);
                drawButtons(g, (byte) -1, (byte) 1);
                break;
            case 7:
                paintBackground(g);
                Resources.drawImage(g, Resources.getImage("/sound.png"), screenWidth >> 1, 100, Graphics.TOP | Graphics.HCENTER);
                break;
            case 13:
                // The bar is inset 20 pixels on each side. On a 240-pixel screen barW is 200, and
                // at 30% the fill is 30 * 198 / 100 = 59 pixels.
                int barW = screenWidth - 20 - 20;
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.setColor(0xFFFFFF);
                g.fillRect(20, 100, barW, 10);
                g.setColor(0xFF0000);
                g.fillRect(21, 101, (loadProgress * (barW - 2)) / 100, 8);
                g.setFont(GameConfig.getInstance().getFont());
                g.drawString(loadProgress + "% 载入中。。。", screenWidth >> 1, 90, Graphics.BOTTOM | Graphics.HCENTER);
                break;
            case 14:
                // Pause menu, return dialog or game view, chosen by paintPauseScreen.
                paintPauseScreen(g);
                break;
            case 16:
                paintBackground(g);
                // Shows the level as selectedLevel + 1 and the best score for the mode chosen on
                // the options screen, since optionIndex keeps its value after leaving it.
                int cx = screenWidth >> 1;
                Resources.drawImage(g, Resources.getImage("/dengji.png"), cx, 80, Graphics.TOP | Graphics.HCENTER);
                drawCenteredBar(g, cx, 142, 90, true);
                GameUtil.drawNumber(g, selectedLevel + 1, Resources.getImage("/djn.png"), cx, 142, Graphics.TOP | Graphics.HCENTER);
                cx = cx - 10;
                Resources.drawImage(g, Resources.getImage("/gaof.png"), cx, 212, Graphics.TOP | Graphics.HCENTER);
                GameUtil.drawNumber(g, Scores.getInstance().getBest(optionIndex), Resources.getImage("/djn.png"), cx + 10, 214, Graphics.TOP | Graphics.LEFT);
                drawButtons(g, (byte) 0, (byte) 1);
                break;
            case 18:
                drawDialog(g);
                break;
            case 21:
                paintPauseScreen(g);
                paintPauseScreen(g);
                GameUtil.drawBackground(g);
                Resources.drawImage(g, Resources.getImage("/over.png"), screenWidth >> 1, 100, Graphics.TOP | Graphics.HCENTER);
                int cx2 = screenWidth >> 1;
                // The submit prompt is shown in every submit state except 0.
                if (getSubmitState() != 0) {
                    g.setColor(0xFF0000);
                    g.drawString("按5键  提交成绩", cx2, screenHeight >> 1, Graphics.TOP | Graphics.HCENTER);
                }
                // Submit state 2 shows a waiting message, 1 a failure and 0 a success, each with
                // right button 1. Any other value shows only left button 5.
                if (getSubmitState() == 2) {
                    GameUtil.drawBackground(g);
                    g.setColor(0xFF0000);
                    g.drawString("请稍后正在提交成绩", cx2, (screenHeight >> 1) + 20, Graphics.TOP | Graphics.HCENTER);
                } else if (getSubmitState() == 1) {
                    g.setColor(0xFF0000);
                    g.drawString("提交失败！", cx2, (screenHeight >> 1) - 20, Graphics.TOP | Graphics.HCENTER);
                    drawButtons(g, (byte) -1, (byte) 1);
                } else if (getSubmitState() == 0) {
                    g.setColor(0xFF0000);
                    g.drawString("提交成功！", cx2, (screenHeight >> 1) - 20, Graphics.TOP | Graphics.HCENTER);
                    drawButtons(g, (byte) -1, (byte) 1);
                } else {
                    drawButtons(g, (byte) 5, (byte) -1);
                }
                break;
            case 38:
                g.setColor(0);
                g.fillRect(0, 0, screenWidth, screenHeight);
                g.setColor(0xFFFFFF);
                g.drawString("跳过", 0, screenHeight, Graphics.BOTTOM | Graphics.LEFT);
                // Past tick 120 only the start image is shown. Before that, cg2 sits at (100, 66)
                // until tick 60, then cg21 replaces it.
                if (introTick > 120) {
                    Resources.drawImage(g, Resources.getImage("/startamin.png"), screenWidth >> 1,screenHeight >> 1, Graphics.HCENTER | Graphics.VCENTER);
                } else {
                    Image picture = Resources.getImage("/cg2.png");
                    int cupheight = picture.getHeight();
                    if (introTick < 60) {
                        g.drawImage(Resources.getImage("/cg2.png"), 100, 66, 0);
                     } else {
                        g.drawImage(Resources.getImage("/cg21.png"), 100, 66, 0);
                        // From tick 60 to 69, cg2 moves 20 pixels right and 5 up per tick: at tick
                        // 64 it is drawn at (180, 46).
                        if (introTick < 70) {
                            g.drawImage(Resources.getImage("/cg2.png"), 100 + (introTick - 60) * 20,66 - (introTick - 60) * 5, 0);
                        }
                    }
                   picture = Resources.getImage("/cg1.png");
                    int picheight = picture.getHeight();
                    // offset is introTick modulo cg2's height. cg1 is drawn as two regions,
                    // right-anchored at x 100, so it scrolls upward and wraps, with its top part
                    // placed just below its bottom part.
                    int offset = introTick % cupheight;
                    if (offset < picheight) {
                        Resources.drawRegion(g,picture, 0, offset, picture.getWidth(),picheight - offset, 0, 100, 66, Graphics.TOP | Graphics.RIGHT);
                        Resources.drawRegion(g,picture, 0, 0, picture.getWidth(),cupheight - (picheight - offset), 0,100,  picheight + 66 - offset, Graphics.TOP | Graphics.RIGHT);
                    }
                }

                // Starting from 0, the tick passes 180 after 91 renders, and the intro then moves
                // to level select.
                introTick += 2;
                if (introTick > 180) {
                    setState((byte) 16);
                    introTick = 0;
                }
                break;
            case 40:
                paintBackground(g);
                textPanel.paint(g);
                drawButtons(g, (byte) -1, (byte) 1);
                break;
            case 41:
                paintOptions(g);
                break;
            case 101:
                Resources.fillScreen(g, 0);
                // Only images x0 to x2 are used; pages 2 and 3 share x2.
                int pg = pageIndex > 2 ? 2 : pageIndex;
                Image img = Resources.getImage("/xumu/x" + pg + ".png");
                Resources.drawImage(g, img, screenWidth >> 1, 30, Graphics.TOP | Graphics.HCENTER);
                textPanel.setPosition(20, 30 + img.getHeight() + 10);
                textPanel.paint(g);
                drawButtons(g, (byte) 5, (byte) -1);
                break;
        }
        if (getDialogId() != -1) {
            drawDialog(g);
        }
    }
    

    /**
     * The three options are stacked 30 pixels apart from y 100, and the selected one is
     * highlighted. The mascot is drawn near the bottom.
     */
    private void paintOptions(Graphics g) {
        Resources.drawImage(g, Resources.getImage("/pausebg.png"), 0, 0, 0);
        int cx = screenWidth >> 1;
        int y = 100;
        for (int i = 0; i < optionIds.length; i++) {
            drawPauseItem(g, optionIds[i], optionIndex == i, cx, y);
            y += 30;
        }
        controller.getMascot().draw(g,150, screenHeight - 50);
        drawButtons(g, (byte) 0, (byte) 1);
    }

    /**
     * Three cases: the pause menu, the return confirmation dialog, or the game view. Right button
     * 2 is added only in state 14, because state 21 also calls this.
     */
    private void paintPauseScreen(Graphics g) {
        if (paused && !isReturnConfirm()) {
            Resources.drawImage(g, Resources.getImage("/pausebg.png"), 0, 0, 0);
            int cx = screenWidth >> 1;
            int y = 60;
            for (int i = 0; i < this.pauseItems.length; i++) {
                drawPauseItem(g, this.pauseItems[i], i == pauseIndex, cx, y);
                y += 33;
            }
        } else if (paused && isReturnConfirm()) {
            drawDialog(g);
        } else {
            controller.render(g);
            if (state == 14) {
                drawButtons(g, (byte) -1, (byte) 2);
            }
        }
    }
    
    /**
     * Splits jiant.png into left and right halves and places them width apart around cx. When
     * reverse is false, the halves swap sides.
     */
    private static void drawCenteredBar(Graphics g, int cx, int y, int width, boolean reverse) {
        Image bar = Resources.getImage("/jiant.png");
        // The -1 to 1 jitter moves both halves together inward or outward on each frame. With cx
        // 120 and width 124, they sit near 58 and 182.
        int offset = Resources.randomInt(-1, 1);
        int halfW = bar.getWidth() >> 1;
        if (reverse) {
            Resources.drawRegion(g, bar, 0, 0, halfW, bar.getHeight(), 0, cx - width / 2 + offset, y, Graphics.TOP | Graphics.HCENTER);
            Resources.drawRegion(g, bar, halfW, 0, halfW, bar.getHeight(), 0, cx + width / 2 - offset, y, Graphics.TOP | Graphics.HCENTER);
        } else {
            Resources.drawRegion(g, bar, 0, 0, halfW, bar.getHeight(), 0, cx + width / 2 + offset, y, Graphics.TOP | Graphics.HCENTER);
            Resources.drawRegion(g, bar, halfW, 0, halfW, bar.getHeight(), 0, cx - width / 2 - offset, y, Graphics.TOP | Graphics.HCENTER);
        }
    }
    
    private static void drawMenuItem(Graphics g, int action, int cx, int cy) {
        Resources.drawImage(g, Resources.getImage("/menubg.png"), cx, cy - 23, Graphics.TOP | Graphics.HCENTER);
        Image text = Resources.getImage("/menuw.png");
        // menuw.png has nine equal rows, and action selects the row.
        int h = text.getHeight() / 9;
        Resources.drawRegion(g, text, 0, h * action, text.getWidth(), h, 0, cx, cy, Graphics.TOP | Graphics.HCENTER);
    }
    
    /**
     * Also draws the state's corner buttons. Help, support and state 40 get a title row from
     * menuw.png at the top: rows 6, 7 and 4.
     */
    private void paintBackground(Graphics g) {
        Resources.drawImage(g, Resources.getImage("/commbg.png"), 0, 0, 0);
        int action = -1;
        switch (state) {
            case 4:
                action = 6;
                drawButtons(g, (byte) -1, (byte) 1);
                break;
            case 5:
                action = 7;
                drawButtons(g, (byte) -1, (byte) 1);
                break;
            case 7:
                drawButtons(g, (byte) 6, (byte) 7);
                break;
            case 16:
                drawButtons(g, (byte) 0, (byte) 1);
                break;
            case 40:
                action = 4;
                drawButtons(g, (byte) -1, (byte) 1);
                break;
        }
        if (action != -1) {
            drawMenuItem(g, action, screenWidth >> 1, 10);
        }
    }
    
    /**
     * Entry steps run on every transition, and the image cache is cleared each time. Code that
     * assigns state directly bypasses both.
     */
    public final void setState(byte state) {
        this.state = state;
        switch (state) {
            case 3:
                setPaused(false);
                break;
            case 4:
                // The text panel is created lazily here if it does not exist yet.
                if (textPanel == null) {
                    textPanel = new ScrollText();
                }
                // The help text fills the screen minus a 20-pixel margin on each side, from y 40
                // with a height of screenHeight - 60.
                textPanel.layout(config.getHelpText(), Resources.font, 20, 40, screenWidth - (20 * 2), screenHeight - 60, 0);
                textPanel.setColor(0xFFFFFF);
                break;
            case 5:
                if (textPanel == null) {
                    textPanel = new ScrollText();
                }
                textPanel.layout(config.getSupportInfo(), Resources.font, 20, 40, screenWidth - (20 * 2), screenHeight - 60, 0);
                textPanel.setColor(0xFFFFFF);
                break;
            case 13:
                loadProgress = 0;
                break;
            case 14:
                setPaused(false);
                // Clears the pause flag before the controller starts play.
                controller.start();
                break;
            case 18:
                prepareExitScreen();
                break;
            case 41:
                optionIndex = 0;
                // The mascot is put in state 3 for the options screen.
                controller.getMascot().setState((byte) 3);
                break;
            case 101:
                showPage(0);
                break;
            case 109:
                prepareExitScreen();
                break;
        }
        Resources.clearCache();
        System.gc();
    }
    
    /**
     * A page past 3 goes back to the main menu. Otherwise TIPS[page] is laid out in a 100-pixel
     * box at y 175 and revealed progressively.
     */
    private void showPage(int page) {
        pageIndex = page;
        if (pageIndex > 3) {
            setState((byte) 3);
        } else {
            textPanel.layout(GameUtil.TIPS[page], Resources.font, 20, 175, screenWidth - (20 * 2), 100, 0);
            textPanel.setColor(0xFFFFFF);
            textPanel.startReveal((byte) 1);
            textPanel.setCentered(2);
        }
    }
    
    public final void update() {
        if (state == 13) {
            // From 0 at 10 per call, the eleventh call sees 100 and starts play. The clamp holds
            // the bar at 100 for that final frame.
            if (loadProgress >= 100) {
                loadProgress = 100;
                setState((byte) 14);
            } else {
                loadProgress += 10;
            }
        } else if (state == 14 && !paused) {
            controller.tick();
        }
    }
    
    /**
     * pausew.png is two columns by nine rows: the left column is the selected look and the right
     * one the normal look. The row is the action.
     */
    private void drawPauseItem(Graphics g, int action, boolean selected, int cx, int cy) {
        Image img = Resources.getImage("/pausew.png");
        int iconW = img.getWidth() / 2;
        int itemH = img.getHeight() / 9;
        int src = iconW;
        Resources.drawImage(g, Resources.getImage("/pnemu1.png"), cx, cy - 3, Graphics.TOP | Graphics.HCENTER);
        if (selected) {
            src = 0;
            // Only the selected item gets the arrow halves, 120 pixels apart, with reverse false
            // so the halves swap sides compared with the main menu.
            drawCenteredBar(g, screenWidth >> 1, cy, 120, false);
        }
        Resources.drawRegion(g, img, src, action * itemH, iconW, itemH, 0, cx, cy, Graphics.TOP | Graphics.HCENTER);
    }
    
    /**
     * Every pause change returns the cursor to the first item and drops any return confirmation,
     * so reopening the pause menu always starts at resume.
     */
    private void setPaused(boolean pause) {
        paused = pause;
        pauseIndex = 0;
        setReturnConfirm(false);
    }
    
    private void drawScrollArrows(Graphics g) {
        // The down arrow sits left of centre and the up arrow right of centre, each drawn only
        // when the panel can scroll that way.
        if (textPanel.canScrollDown()) {
            Resources.drawImage(g, Resources.getImage("/xx.png"), (screenWidth >> 1) - 10, screenHeight - 2, Graphics.BOTTOM | Graphics.HCENTER);
        }
        if (textPanel.canScrollUp()) {
            Resources.drawImage(g, Resources.getImage("/ss.png"), (screenWidth >> 1) + 10, screenHeight - 2, Graphics.BOTTOM | Graphics.HCENTER);
        }
    }
    
}

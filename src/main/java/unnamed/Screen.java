/*
 * Base class for game screens that layers shared behaviour over the subclass's render, update,
 * onKey and handleInput. The canvas thread calls keyPressed, handleInput, tick and paint; tick
 * advances any transition before update, and paint draws render, then the transition, then an open
 * story dialog. Two dialog kinds share one StoryScreen: story dialogs (dialogType) take new key
 * presses here and run a CommandListener, while numbered dialogs and the exit and return
 * confirmations only set text and leave keys to the subclass. Network features wrap Engine and ask
 * to connect when offline.
 */
package unnamed;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Graphics;

/**
 * 画面基类。GameCanvas 每帧调用 keyPressed、handleInput、tick 和 paint；
 * 这里还管理切换效果、对话框（都由 ScreenManager 交来的 StoryScreen 绘制）和联网功能。
 */
public abstract class Screen {

    /**
     * 当前状态。
     */
    public byte state = 0;

    /**
     * 每个模式的排行榜编号。
     */
    protected int[] leaderboardIds = {1, 2, 3};

    /**
     * Non-null only while an effect runs; tick drops it once it reports its last frame.
     */
    private Transition transition = null;
    /**
     * 剧情游戏的对话框：-1 没有，0 是/否，1 按确定继续。
     */
    private byte dialogType = -1;
    private CommandListener dialogCommand = null;
    /**
     * 按编号打开的对话框，-1 表示没有。
     */
    private int dialogId = -1;
    private boolean exitConfirm = false;
    private boolean returnConfirm = false;
    /**
     * Where onDialogConfirm goes after connecting: 1 leaderboard, 2 community, any other value
     * only connects.
     */
    private int promptTarget = 0;
    /**
     * 成绩提交：-1 没有提交，0 成功，1 失败，2 正在提交。
     */
    private volatile byte submitState = -1;

    /**
     * Renders the current state on a graphics context.
     *
     * @param g
     *            graphics context to draw to.
     */
    public abstract void render(Graphics g);

    /**
     * Updates the current logic state.
     */
    public abstract void update();

    /**
     * Process a pressed key.
     *
     * @param key
     *            code of the pressed key.
     */
    public abstract void onKey(int key);

    /**
     * Handles a key that is held down.
     *
     * @param key
     *            code of the pressed button.
     * @return <code>true</code> if the key was taken.
     */
    public abstract boolean handleInput(int key);

    /**
     * 新按下的键：剧情对话框打开时由对话框处理，否则交给 onKey。
     */
    final void keyPressed(int key) {
        // While no story dialog is open every new press goes to the subclass; while one is open
        // onKey is not called at all.
        if (dialogType == -1) {
            onKey(key);
            return;
        }
        // 是/否框：左软键确认，右软键关闭；提示框：确定键确认
        if (Resources.checkKey(key, dialogType == 0 ? 32768 : 49184)) {
            // By GameCanvas's bit layout 32768 is bit 15 (left soft key) and 49184 is bits 5, 14
            // and 15, so a message box closes on digit 5, fire or the left soft key.
            CommandListener command = dialogCommand;
            // The dialog is cleared before the command runs, so a command that opens a new dialog
            // is not closed straight away.
            dialogType = -1;
            dialogCommand = null;
            if (command != null) {
                command.execute();
            }
        } else if (dialogType == 0 && Resources.checkKey(key, 65536)) {
            // 65536 is bit 16, the right soft key; it closes a yes/no box without running its
            // command.
            dialogType = -1;
            dialogCommand = null;
        }
    }

    /**
     * 推进切换效果，然后推进画面。
     */
    final void tick() {
        // update returns true on the last frame, so the transition is dropped before the screen
        // updates and isBusy turns false in that same tick.
        if (transition != null && transition.update()) {
            transition = null;
        }
        update();
    }

    final void paint(Graphics g) {
        render(g);
        if (transition != null) {
            transition.draw(g);
        }
        if (dialogType != -1) {
            drawDialog(g);
        }
    }

    /**
     * 切换效果进行中或剧情对话框打开时返回 true。
     */
    public final boolean isBusy() {
        return transition != null || dialogType != -1;
    }

    public final void setTransition(Transition transition) {
        this.transition = transition;
    }

    /**
     * 打开是/否对话框，确认时执行 command。
     */
    public final void showConfirmDialog(CommandListener command, String title, String text) {
        openDialog((byte) 0, command, title, text);
    }

    /**
     * 打开“按确定继续”的提示框，确认时执行 command（可以为 null）。
     */
    public final void showMessageDialog(CommandListener command, String title, String text) {
        openDialog((byte) 1, command, title, text);
    }

    private void openDialog(byte type, CommandListener command, String title, String text) {
        dialogType = type;
        dialogCommand = command;
        // Opening a dialog replaces whatever text the shared StoryScreen held; ScreenManager.init
        // must have run first.
        ScreenManager.getDialogScreen().show(type, title, text);
    }

    /**
     * 打开编号为 id 的是/否对话框，按键由画面自己处理。
     */
    public final void showDialog(String text, int id) {
        dialogId = id;
        // dialogType is left unchanged, so isBusy stays false and paint does not draw this box;
        // the subclass can draw it with drawDialog.
        showYesNo(text);
    }

    /**
     * 让 StoryScreen 显示一个是/否框的文字；按键由画面自己处理。
     */
    private static void showYesNo(String text) {
        ScreenManager.getDialogScreen().show((byte) 0, "", text);
    }

    public final int getDialogId() {
        return dialogId;
    }

    public final void closeDialog() {
        dialogId = -1;
    }

    public final void drawDialog(Graphics g) {
        ScreenManager.getDialogScreen().paint(g);
    }

    /**
     * 联网提示框确认：联网，然后打开提示前要去的地方（1 排行榜，2 社区）。
     */
    public final void onDialogConfirm() {
        // When connecting fails nothing else happens and promptTarget keeps its value.
        if (!Engine.connect()) {
            return;
        }
        if (promptTarget == 1) {
            openLeaderboard();
        } else if (promptTarget == 2) {
            openCommunity();
        }
    }

    /**
     * Opens dialog 95, whose keys are handled at the top of onKey.
     */
    public final void showNetworkPrompt(int target) {
        setPromptTarget(target);
        showDialog("需要联网才能使用互动功能，\n是否立刻联网", 95);
    }

    public final void setPromptTarget(int target) {
        promptTarget = target;
    }

    public final boolean isOnline() {
        return Engine.isConnected();
    }

    public final boolean isExitConfirm() {
        return exitConfirm;
    }

    public final void setExitConfirm(boolean confirm) {
        exitConfirm = confirm;
        if (confirm) {
            showYesNo("确定退出游戏？");
        }
    }

    public final boolean isReturnConfirm() {
        return returnConfirm;
    }

    public final void setReturnConfirm(boolean confirm) {
        returnConfirm = confirm;
        if (confirm) {
            showYesNo("回到主菜单？");
        }
    }

    /**
     * 退出前的“更多游戏”画面。
     */
    public final void prepareExitScreen() {
        showYesNo("更多精彩游戏：\n" + GameConfig.getInstance().getLinkTarget());
    }

    /**
     * 把链接交给平台打开；平台要求先退出且 quit 为 true 时退出游戏。
     */
    public final void openLink(String url, boolean quit) {
        try {
            // platformRequest returns true when the platform needs the MIDlet to exit before
            // handling the request; only then, and only if quit is set, does the game quit.
            if (GameCanvas.midlet.platformRequest(url) && quit) {
                GameExit.quit();
            }
        } catch (ConnectionNotFoundException e) {
            Log.warn(url, e);
        }
    }

    /**
     * 显示每个模式排行榜上的成绩；没联网时先问是否联网。
     */
    public final void openLeaderboard() {
        if (!isOnline()) {
            showNetworkPrompt(1);
            return;
        }
        StringBuffer text = new StringBuffer("排行榜");
        for (int i = 0; i < leaderboardIds.length; i++) {
            text.append("\n模式").append(i + 1).append("：");
            // Each mode gets one line listing its scores in the order Engine returns them, e.g.
            // mode 1 with 1200 and 800 gives "模式1： 1200 800".
            int[] scores = Engine.getScores(leaderboardIds[i]);
            for (int j = 0; j < scores.length; j++) {
                text.append(' ').append(scores[j]);
            }
        }
        // No command is attached, so confirming only closes the box.
        showMessageDialog(null, "", text.toString());
    }

    /**
     * 显示社区的消息；没联网时先问是否联网。
     */
    public final void openCommunity() {
        if (!isOnline()) {
            showNetworkPrompt(2);
            return;
        }
        showMessageDialog(null, "", Engine.getCommunity());
    }

    public final byte getSubmitState() {
        return submitState;
    }

    public final void setSubmitState(byte submitState) {
        this.submitState = submitState;
    }

    /**
     * 在后台把成绩提交到排行榜 board，期间状态为 2，完成后为 0（成功）或 1（失败）。
     */
    public final void submitScore(final int score, final int board) {
        // Set before the thread starts so a caller polling right after sees it in progress; the
        // field is volatile because the worker thread writes the result.
        submitState = 2;
        new Thread() {
            public void run() {
                submitState = Engine.submitScore(board, score) ? (byte) 0 : (byte) 1;
            }
        }.start();
    }
}

/*
 * Holds the one StoryScreen that every Screen uses to show and draw dialogs; init must set it
 * before any dialog opens.
 */
package unnamed;

import com.valroto.game.StoryScreen;

/**
 * 界面管理器：保存绘制所有对话框的 StoryScreen。
 */
public final class ScreenManager {

    private static StoryScreen dialogScreen = null;

    public static void init(StoryScreen screen) {
        dialogScreen = screen;
    }

    static StoryScreen getDialogScreen() {
        return dialogScreen;
    }
}

/*
 * Callback with one method; MenuAction and RestartAction implement execute to switch MainScreen
 * states.
 */
package unnamed;

/**
 * 对话框确认后执行的命令。
 */
public interface CommandListener {

    void execute();
}

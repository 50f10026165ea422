package unnamed;

import java.util.Vector;

/**
 * Stand-in for the online leaderboard and community SDK. It reaches no server: it keeps the scores
 * it is sent on this machine, for as long as the program runs, and answers from them.
 */
public final class Engine {

    private static boolean initialized = false;
    private static boolean connected = false;
    /**
     * Submitted scores as {board, score}.
     */
    private static Vector scores = new Vector();

    public static void init(int gameId, String appId, String appSecret) {
        initialized = true;
    }

    /**
     * Takes the soft key codes for the SDK's own screens; the stand-in has none.
     */
    public static void configure(int leftSoftKey, int rightSoftKey) {
    }

    public static void shutdown() {
        connected = false;
    }

    /**
     * @return whether the session is online: once init has run
     */
    public static boolean connect() {
        connected = initialized;
        return connected;
    }

    public static boolean isConnected() {
        return connected;
    }

    /**
     * @return whether the score was taken: only while connected
     */
    public static boolean submitScore(int board, int score) {
        if (!connected) {
            return false;
        }
        scores.addElement(new int[] {board, score});
        return true;
    }

    /**
     * @return the five best scores of a board, highest first
     */
    public static int[] getScores(int board) {
        Vector sorted = new Vector();
        for (int i = 0; i < scores.size(); i++) {
            int[] entry = (int[]) scores.elementAt(i);
            if (entry[0] == board) {
                int at = 0;
                while (at < sorted.size() && ((Integer) sorted.elementAt(at)).intValue() >= entry[1]) {
                    at++;
                }
                sorted.insertElementAt(new Integer(entry[1]), at);
            }
        }
        int[] top = new int[Math.min(5, sorted.size())];
        for (int i = 0; i < top.length; i++) {
            top[i] = ((Integer) sorted.elementAt(i)).intValue();
        }
        return top;
    }

    /**
     * @return the community news: how many scores were sent and the best of them
     */
    public static String getCommunity() {
        int best = 0;
        for (int i = 0; i < scores.size(); i++) {
            best = Math.max(best, ((int[]) scores.elementAt(i))[1]);
        }
        return "社区\n玩家共提交成绩 " + scores.size() + " 次\n最高分 " + best;
    }
}

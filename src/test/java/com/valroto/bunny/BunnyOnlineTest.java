/*
 * Checks the online features with Engine shut down first, so each test starts offline and meets
 * the connect prompt, dialog 95. Unlike the other game tests it does not wait for the canvas after
 * starting, and each test puts a fresh screen in state 3 before pressing keys.
 */
package com.valroto.bunny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.Engine;
import unnamed.GameCanvas;
import unnamed.Phone;
import unnamed.ScreenManager;

/**
 * Bunny game: score submission, leaderboard and community behind the network prompt,
 * more games.
 */
public class BunnyOnlineTest {

    private GameScreen screen;

    @BeforeClass
    public static void startGame() {
        Phone.start("com.valroto.bunny.GameMidlet");
    }

    @Before
    public void newScreen() {
        screen = new GameScreen();
        GameCanvas.setScreen(screen);
        screen.setState((byte) 3);
    }

    /** Opens a menu item by its position. */
    private void open(int index) {
        for (int i = 0; i < index; i++) {
            Phone.press(Phone.RIGHT);
        }
        Phone.press(Phone.FIRE);
    }

    private void gameOver(int score) {
        // State 14 sets up the controller, the score is written into its board by reflection, and
        // state 21 is then entered with that score.
        screen.setState((byte) 14);
        Phone.setField(((GameController) Phone.field(screen, "controller")).board, "score", score);
        screen.setState((byte) 21);
    }

    @Test
    public void leaderboardAsksToConnectThenShowsSubmittedScores() {
        Engine.shutdown();
        open(1);
        assertEquals(95, screen.getDialogId());
        // Right soft dismisses the prompt without connecting, so the screen stays offline.
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(-1, screen.getDialogId());
        assertFalse(screen.isOnline());

        Phone.press(Phone.FIRE);
        // Left soft on the reopened prompt connects and opens the leaderboard as a message box,
        // which keeps the screen busy until FIRE closes it.
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(-1, screen.getDialogId());
        assertTrue(screen.isOnline());
        assertTrue(screen.isBusy());
        assertEquals(0xfaf5e1, Phone.pixel(120, 160));
        Phone.press(Phone.FIRE);
        assertFalse(screen.isBusy());
    }

    @Test
    public void keyFiveSubmitsScoreAndTellsSuccessOrFailure() {
        Engine.shutdown();
        gameOver(1200);
        Phone.press('5');
        // Submission runs on its own thread, so the result is polled; offline it ends as failure
        // (1), and right soft is expected to reset it to -1.
        assertTrue(Phone.waitFor(() -> screen.getSubmitState() == 1));
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(-1, screen.getSubmitState());

        // Target 0 makes confirming only connect, without opening the leaderboard or community.
        screen.showNetworkPrompt(0);
        Phone.press(Phone.LEFT_SOFT);
        Phone.press('5');
        assertTrue(Phone.waitFor(() -> screen.getSubmitState() == 0));
        Phone.press(Phone.RIGHT_SOFT);
        assertEquals(-1, screen.getSubmitState());
        assertEquals(1200, Engine.getScores(1)[0]);
        screen.openLeaderboard();
        // Reaches the StoryScreen held by ScreenManager by reflection to read the text of its
        // current dialog.
        Object dialog = Phone.field(Phone.field(ScreenManager.class, "dialogScreen"), "dialog");
        assertTrue(((String) Phone.field(dialog, "text")).contains("1200"));
        Phone.press(Phone.FIRE);
        // FIRE closes the leaderboard box, and the left soft press after it is expected to leave
        // state 21 for 16.
        Phone.press(Phone.LEFT_SOFT);
        assertEquals(16, screen.state);
    }

    @Test
    public void communityFromThePauseMenuAsksToConnectFirst() {
        Engine.shutdown();
        screen.setState((byte) 14);
        // From state 14, right soft, two DOWN and FIRE are expected to pick the community item,
        // which opens the connect prompt while offline.
        Phone.press(Phone.RIGHT_SOFT);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        assertEquals(95, screen.getDialogId());
        Phone.press(Phone.LEFT_SOFT);
        assertTrue(screen.isBusy());
        Phone.press(Phone.FIRE);
        assertFalse(screen.isBusy());
        assertEquals(14, screen.state);
    }

    @Test
    public void moreGamesHandsTheLinkToThePlatform() {
        open(3);
        // The fourth menu item is expected to hand this link to the platform.
        assertTrue(Phone.requests.contains("http://wap.studio.example/games"));
    }
}

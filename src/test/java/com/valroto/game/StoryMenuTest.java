/*
 * Walks the menus by key presses. The MIDlet starts once per class, and each test gets a fresh
 * MainScreen. Every step is checked by polling screen.state. Start runs 95, then 96, then 7, where
 * each soft key sets sound on or off and leads to menu state 3. Menu items lead to 7, 22, 4 and 5.
 * The mode pick passes through 101 to 16 or 15.
 */
package com.valroto.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.GameCanvas;
import unnamed.GameConfig;
import unnamed.Phone;

/**
 * Story game: start, menu, help and about, mode pick.
 */
public class StoryMenuTest {

    private MainScreen screen;

    @BeforeClass
    public static void startGame() {
        Phone.start("com.valroto.game.GameMidlet");
        assertTrue(Phone.waitFor(() -> GameMidlet.getCanvas() != null));
    }

    /** A new screen, as the MIDlet makes on start. */
    @Before
    public void newScreen() {
        screen = new MainScreen();
        GameCanvas.setScreen(screen);
    }

    private void toMenu() {
        screen.setState((byte) 3);
        // Waiting for the busy flag to clear matters because the menu drops key presses during its
        // transition.
        assertTrue(Phone.waitFor(() -> !screen.isBusy()));
    }

    private void waitForState(int state) {
        // The message names both the wanted and the actual state, so a failed wait shows where the
        // flow stopped.
        assertTrue("state " + state + ", is " + screen.state, Phone.waitFor(() -> screen.state == state));
    }

    @Test
    public void startShowsSplashLogoAndSoundPromptThenMenu() {
        assertEquals(95, screen.state);
        waitForState(96);
        waitForState(7);
        Phone.press(Phone.LEFT_SOFT);
        waitForState(3);
        assertTrue(GameConfig.getSoundManager().isEnabled());

        screen.setState((byte) 7);
        Phone.press(Phone.RIGHT_SOFT);
        waitForState(3);
        assertFalse(GameConfig.getSoundManager().isEnabled());
    }

    @Test
    public void menuDropsKeysDuringTransitionThenWalksItems() {
        screen.setState((byte) 3);
        Phone.press(Phone.FIRE);
        // FIRE sent straight after setState is ignored while the transition runs, so the state
        // stays 3.
        assertEquals(3, screen.state);
        assertTrue(Phone.waitFor(() -> !screen.isBusy()));
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        waitForState(7);

        toMenu();
        Phone.press(Phone.LEFT);
        Phone.press(Phone.FIRE);
        waitForState(22);
    }

    @Test
    public void helpScrollsWithArrowsAndBackReturnsToMenu() {
        // The help text has to be longer than the screen holds, or the scroll arrows that
        // checkHelpScrolls looks for never appear.
        Phone.setLongHelp();
        toMenu();
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        waitForState(4);
        Phone.checkHelpScrolls();
        Phone.press(Phone.RIGHT_SOFT);
        waitForState(3);
    }

    @Test
    public void aboutBackReturnsToMenu() {
        toMenu();
        Phone.press(Phone.LEFT);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.FIRE);
        waitForState(5);
        Phone.press(Phone.RIGHT_SOFT);
        waitForState(3);
    }

    @Test
    public void modePickShowsPreviewThenGateMapOrScoreTable() {
        toMenu();
        Phone.press(Phone.FIRE);
        waitForState(22);
        assertTrue(Phone.waitFor(() -> !screen.isBusy()));
        Phone.press(Phone.FIRE);
        waitForState(101);
        Phone.press(Phone.FIRE);
        waitForState(16);

        Phone.press(Phone.RIGHT_SOFT);
        waitForState(22);
        assertTrue(Phone.waitFor(() -> !screen.isBusy()));
        // DOWN picks the second mode, whose preview leads to state 15 instead of 16.
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        waitForState(101);
        Phone.press(Phone.FIRE);
        waitForState(15);
    }
}

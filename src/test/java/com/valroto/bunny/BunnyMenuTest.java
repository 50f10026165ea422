/*
 * Checks menu flows by pressing keys through the Phone harness and waiting for the screen's state
 * byte to reach expected values. The game starts once for the class, and each test installs a
 * fresh GameScreen on the canvas, so tests share only singletons such as GameConfig, Scores and
 * the particle system.
 */
package com.valroto.bunny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Vector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import unnamed.GameCanvas;
import unnamed.GameConfig;
import unnamed.Phone;

/**
 * Bunny game: start, menu, help, modes and levels.
 */
public class BunnyMenuTest {

    private GameScreen screen;

    @BeforeClass
    public static void startGame() {
        Phone.start("com.valroto.bunny.GameMidlet");
        assertTrue(Phone.waitFor(() -> GameMidlet.getCanvas() != null));
    }

    @Before
    public void newScreen() {
        screen = new GameScreen();
        GameCanvas.setScreen(screen);
    }

    private void waitForState(int state) {
        // The canvas only records presses and handles them in its own loop, so the state is polled
        // instead of read once; the message shows the state reached on failure.
        assertTrue("state " + state + ", is " + screen.state, Phone.waitFor(() -> screen.state == state));
    }

    @Test
    public void startAsksForSoundThenShowsMenu() {
        // A new screen is expected to start in state 7; left soft there turns sound on, right soft
        // turns it off, and both lead to state 3.
        assertEquals(7, screen.state);
        Phone.press(Phone.LEFT_SOFT);
        waitForState(3);
        assertTrue(GameConfig.getSoundManager().isEnabled());

        screen.setState((byte) 7);
        Phone.press(Phone.RIGHT_SOFT);
        waitForState(3);
        assertFalse(GameConfig.getSoundManager().isEnabled());
    }

    @Test
    public void menuWalksItemsOverFallingParticles() {
        screen.setState((byte) 3);
        // Reads the private particle list by reflection and waits for the first particle's y to
        // grow, showing particles move in state 3.
        Particle particle = (Particle) ((Vector<?>) Phone.field(ParticleSystem.getInstance(), "particles")).elementAt(0);
        int y = particle.y;
        assertTrue(Phone.waitFor(() -> particle.y > y));
        // Six RIGHT presses then FIRE are expected to reach state 5; after returning, two LEFT
        // presses then FIRE reach state 7.
        for (int i = 0; i < 6; i++) {
            Phone.press(Phone.RIGHT);
        }
        Phone.press(Phone.FIRE);
        waitForState(5);
        Phone.press(Phone.RIGHT_SOFT);
        waitForState(3);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.LEFT);
        Phone.press(Phone.FIRE);
        waitForState(7);
    }

    @Test
    public void helpScrollsWithArrowsAndBackReturns() {
        Phone.setLongHelp();
        screen.setState((byte) 3);
        for (int i = 0; i < 5; i++) {
            Phone.press(Phone.RIGHT);
        }
        Phone.press(Phone.FIRE);
        waitForState(4);
        Phone.checkHelpScrolls();
        Phone.press(Phone.RIGHT_SOFT);
        waitForState(3);
    }

    @Test
    public void startPicksModeThenLevelWithBestScoreThenPlays() {
        // Recorded before entering the menu so mode 1 has a best score when level select, state
        // 16, is drawn; after two frames a pixel there is expected to be white.
        Scores.getInstance().record(1, 777);
        screen.setState((byte) 3);
        Phone.press(Phone.FIRE);
        waitForState(41);
        Phone.press(Phone.DOWN);
        Phone.press(Phone.FIRE);
        waitForState(16);
        Phone.frames(2);
        assertEquals(0xffffff, Phone.pixel(135, 222));
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        waitForState(14);
        GameController controller = (GameController) Phone.field(screen, "controller");
        // One DOWN before FIRE picks mode 1 and one RIGHT picks level 1, as read back from the
        // controller.
        assertEquals(1, controller.getMode());
        assertEquals(1, controller.getLevel());
    }
}

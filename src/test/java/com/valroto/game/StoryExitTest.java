/*
 * Starts the MIDlet and opens menu state 3, then LEFT and FIRE open an exit box, which shows as
 * the busy flag and the box colour at the screen centre. RIGHT_SOFT closes the box and leaves
 * state 3. FIRE then LEFT_SOFT makes the emulator drop the game and stop its canvas loop.
 */
package com.valroto.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.GameCanvas;
import unnamed.Phone;

/**
 * Story game: exit asks yes or no; no closes the box, yes ends the MIDlet.
 */
public class StoryExitTest {

    @Test
    public void exitAsksThenYesEndsMidlet() {
        Phone.start("com.valroto.game.GameMidlet");
        assertTrue(Phone.waitFor(() -> GameMidlet.getCanvas() != null));
        Object midlet = Phone.currentMidlet();
        MainScreen screen = new MainScreen();
        GameCanvas.setScreen(screen);
        screen.setState((byte) 3);
        // Keys sent while the screen is still busy would be dropped, so the test waits first.
        assertTrue(Phone.waitFor(() -> !screen.isBusy()));

        Phone.press(Phone.LEFT);
        Phone.press(Phone.FIRE);
        assertTrue(screen.isBusy());
        assertEquals(0xfaf5e1, Phone.pixel(120, 160));
        Phone.press(Phone.RIGHT_SOFT);
        assertFalse(screen.isBusy());
        assertEquals(3, screen.state);

        Phone.press(Phone.FIRE);
        assertTrue(screen.isBusy());
        Phone.press(Phone.LEFT_SOFT);
        assertTrue(Phone.waitFor(() -> Phone.currentMidlet() != midlet));
        assertTrue(Phone.waitFor(Phone::canvasStopped));
    }
}

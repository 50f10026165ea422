/*
 * Drives the running game through the Phone harness: from state 3 it raises the exit confirmation,
 * cancels it with the right soft key, raises it again and confirms with the left soft key.
 */
package com.valroto.bunny;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.GameCanvas;
import unnamed.Phone;

/**
 * Bunny game: exit asks to confirm; right soft cancels, left soft ends the MIDlet.
 */
public class BunnyExitTest {

    @Test
    public void exitConfirmThenMidletEnds() {
        Phone.start("com.valroto.bunny.GameMidlet");
        assertTrue(Phone.waitFor(() -> GameMidlet.getCanvas() != null));
        // Captured before exiting so the final waits can tell that this MIDlet was replaced and
        // the canvas loop stopped.
        Object midlet = Phone.currentMidlet();
        GameScreen screen = new GameScreen();
        GameCanvas.setScreen(screen);
        screen.setState((byte) 3);

        Phone.press(Phone.LEFT);
        Phone.press(Phone.FIRE);
        assertTrue(screen.isExitConfirm());
        assertEquals(0xfaf5e1, Phone.pixel(120, 160));
        Phone.press(Phone.RIGHT_SOFT);
        assertFalse(screen.isExitConfirm());
        Phone.press(Phone.FIRE);
        Phone.press(Phone.LEFT_SOFT);
        assertTrue(Phone.waitFor(() -> Phone.currentMidlet() != midlet));
        assertTrue(Phone.waitFor(Phone::canvasStopped));
    }
}

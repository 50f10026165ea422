/*
 * Starts the game MIDlet, marks stage 0 of gate 0 complete on a fresh screen, then sends keys from
 * state 16 until play (state 14) begins. The game must still be the current MIDlet 1.5 seconds
 * later, but must then give way to another MIDlet and stop its canvas frame loop.
 */
package com.valroto.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.GameCanvas;
import unnamed.Phone;

/**
 * Story game: three seconds into gate 1 stage 2 activation is asked, refused, and the
 * game ends.
 */
public class StoryActivationTest {

    @Test
    public void refusedActivationEndsTheGame() {
        Phone.start("com.valroto.game.GameMidlet");
        assertTrue(Phone.waitFor(() -> GameMidlet.getCanvas() != null));
        Object midlet = Phone.currentMidlet();
        MainScreen screen = new MainScreen();
        GameCanvas.setScreen(screen);
        screen.progress.completeStage(0, 0);

        screen.setState((byte) 16);
        Phone.press(Phone.FIRE);
        Phone.press(Phone.RIGHT);
        Phone.press(Phone.FIRE);
        assertTrue(Phone.waitFor(() -> screen.state == 14));
        Phone.sleep(1500);
        assertEquals(midlet, Phone.currentMidlet());
        // Phone.waitFor polls for up to ten seconds, so the game has to quit within that window
        // after the 1.5-second check.
        assertTrue(Phone.waitFor(() -> Phone.currentMidlet() != midlet));
        assertTrue(Phone.waitFor(Phone::canvasStopped));
    }
}

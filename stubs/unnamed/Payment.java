package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.midlet.MIDlet;

/**
 * Stand-in for the SMS billing SDK that activates the full game. No billing service can be reached
 * here, so every activation request answers unpaid.
 */
public final class Payment {

    /**
     * Asks the player to pay for activation.
     *
     * @return whether the game was paid for: always false
     */
    public static boolean requestActivation(MIDlet midlet, Canvas canvas, String text, String spCode,
            String serviceCode, String feeCode, String channel, int price) {
        Log.info("activation refused: " + text);
        return false;
    }
}

/*
 * Command listener that quits the game through GameExit when executed.
 */
package com.valroto.game;

import unnamed.CommandListener;
import unnamed.GameExit;

final class ExitAction implements CommandListener {

	ExitAction(MainScreen handler) {
	}

	public final void execute() {
		GameExit.quit();
	}
}

package com.valroto.game;

import unnamed.Action;
import unnamed.GameExit;

/**
 * Menu action that quits the game when performed.
 */
final class ExitAction implements Action {

	ExitAction(MenuHandler handler) {
	}

	public final void perform() {
		GameExit.quit();
	}
}

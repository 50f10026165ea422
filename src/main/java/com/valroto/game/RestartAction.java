/*
 * Wraps a MainScreen as a CommandListener so that running it moves that screen to state 13.
 */
package com.valroto.game;

import unnamed.CommandListener;

// 定制命令监听 

final class RestartAction implements CommandListener {

	/**
	 * Set by the constructor; execute acts on this screen.
	 */
	private MainScreen controller;
	
	
	RestartAction(MainScreen controller){
		this.controller = controller;
	}

	/**
	 * Switches the controller to state 13.
	 */
	public final void execute(){
		controller.setState((byte) 13);
	}
		
}

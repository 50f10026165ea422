/*
 * Wraps a MainScreen as a CommandListener so that running it moves that screen to state 3.
 */
package com.valroto.game;

import unnamed.CommandListener;

// 定制命令监听 

final class MenuAction implements CommandListener {

	/**
	 * Set by the constructor; execute acts on this screen.
	 */
	private MainScreen controller;
	
	
	MenuAction(MainScreen controller){
		this.controller = controller;
	}

	/**
	 * Switches the controller to state 3.
	 */
	public final void execute(){
		controller.setState((byte) 3);
	}
	
		
}

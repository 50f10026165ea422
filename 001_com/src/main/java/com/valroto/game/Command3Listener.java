package com.valroto.game;

import unnamed.CommandListener;

// 定制命令监听 

final class Command3Listener implements CommandListener {

	private GameController controller;
	
	
	Command3Listener(GameController controller){
		this.controller = controller;
	}

	/**
	 * Switches the controller to state 3.
	 */
	public final void execute(){
		controller.setState((byte) 3);
	}
	
		
}

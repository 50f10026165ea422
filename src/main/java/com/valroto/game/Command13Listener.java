package com.valroto.game;

import unnamed.CommandListener;

// 定制命令监听 

final class Command13Listener implements CommandListener {

	private MainScreen controller;
	
	
	Command13Listener(MainScreen controller){
		this.controller = controller;
	}

	/**
	 * Switches the controller to state 13.
	 */
	public final void execute(){
		controller.setState((byte) 13);
	}
		
}

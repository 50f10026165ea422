/*
 * Command listener whose execute does nothing; the constructor ignores the controller.
 */
package com.valroto.game;

import unnamed.CommandListener;

// 定制命令监听 

final class NoopListener implements CommandListener {
	
	NoopListener(MainScreen controller){

	}

	public final void execute(){
		return;	//不进行任何操作
	}
	
		
}

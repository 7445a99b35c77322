/*
 * Builds the game canvas in createGame and shows it in startApp, so createGame must run first;
 * pausing and destroying do nothing.
 */
package com.tt.j2me.main;

import com.tt.j2me.helper.framework.TTMIDlet;

import unnamed.MainCanvas;

public class TTAppMIDlet extends TTMIDlet {

	private MainCanvas game;

	public void createGame() {
		game = new MainCanvas(this);
	}

	public void startApp() {
		getDisplay().setCurrent(game);
	}
	
	public void pauseApp() {
	}
	
	public void destroyApp(boolean unconditional) {
		
	}
}

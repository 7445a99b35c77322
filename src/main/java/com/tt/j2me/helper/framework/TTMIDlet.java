/*
 * Base MIDlet: builds the game on construction, hands out its own Display, and exits via
 * destroyApp then notifyDestroyed.
 */
package com.tt.j2me.helper.framework;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public abstract class TTMIDlet extends MIDlet {

	/**
	 * The game is made here, before startApp shows it.
	 */
	protected TTMIDlet() {
		// Runs before any subclass constructor body or field initialiser.
		createGame();
	}

	public abstract void createGame();

	public Display getDisplay() {
		return Display.getDisplay(this);
	}

	public void exitApp() {
		destroyApp(true);
		notifyDestroyed();
	}

	protected abstract void destroyApp(boolean unconditional);
}

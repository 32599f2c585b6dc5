/*
 * Schedules TrickEndTask two seconds ahead on a new timer, carrying the game and trick winner to
 * the later tasks.
 */
package com.lanraren.thousand;

import com.badlogic.gdx.utils.Timer;

class TrickEndRunnable implements Runnable {
	final ThousandGame game;
	final String trickWinner;

	TrickEndRunnable(ThousandGame game, String trickWinner) {
		this.game = game;
		this.trickWinner = trickWinner;
	}

	@Override
	public void run() {
		new Timer().scheduleTask(new TrickEndTask(this), 2.0f);
	}
}

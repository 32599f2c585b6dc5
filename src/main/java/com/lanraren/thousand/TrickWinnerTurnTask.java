/*
 * Runs 1.1 s after a mid-round trick, restarting only the trick winner's timer and clearing
 * waitForNextMessage.
 */
package com.lanraren.thousand;

import com.badlogic.gdx.utils.Timer;

class TrickWinnerTurnTask extends Timer.Task {
	final TrickEndTask task;

	TrickWinnerTurnTask(TrickEndTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		task.runnable.game.stopAllTimes();
		task.runnable.game.timeStart(task.runnable.trickWinner);
		task.runnable.game.waitForNextMessage = false;
	}
}

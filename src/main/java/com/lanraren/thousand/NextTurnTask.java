/*
 * Runs 1.1 s after a trick someone else won: unblocks cards, restarts the timer of the player at
 * the logic's turn index, and sends a confirmation.
 */
package com.lanraren.thousand;

import com.badlogic.gdx.utils.Timer;

class NextTurnTask extends Timer.Task {
	final TrickEndTask task;

	NextTurnTask(TrickEndTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		task.runnable.game.blockAllCardsOnTrick = false;
		task.runnable.game.stopAllTimes();
		task.runnable.game.timeStart(task.runnable.game.gameLogic.getPlayersNicknames().get(task.runnable.game.gameLogic.getTurnIndex()));
		task.runnable.game.sendConfirmation();
		task.runnable.game.waitForNextMessage = false;
	}
}

/*
 * Runs 1.1 s after a trick the local player won: unblocks cards, resets confirmations, reopens the
 * card-selection dialog and restarts the local player's timer.
 */
package com.lanraren.thousand;

import com.badlogic.gdx.utils.Timer;

class DialogTimerTask extends Timer.Task {
	final TrickEndTask task;

	DialogTimerTask(TrickEndTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		// Stops and clears the game's dialog timer that scheduled this task.
		task.runnable.game.dialogTimer.stop();
		task.runnable.game.dialogTimer.clear();
		task.runnable.game.confirmations = 0;
		task.runnable.game.blockAllCardsOnTrick = false;
		System.out.println("trickWinner = " + task.runnable.trickWinner);
		task.runnable.game.gameplayScreen.showSelectCardDialog(0f, true, true);
		task.runnable.game.stopAllTimes();
		task.runnable.game.timeStart(task.runnable.game.displayName);
		task.runnable.game.waitForNextMessage = false;
	}
}

/*
 * Runs 2 s after a round ends. When isGameEnded and isOneHasThousandPoints both hold, it records
 * leaderboard points, reports the finish, and shows the podium plus a winning message or the
 * winner's name. Otherwise it confirms and moves to the next round.
 */
package com.lanraren.thousand;

import com.badlogic.gdx.utils.Timer;

class RoundEndTask extends Timer.Task {
	final TrickEndTask task;

	RoundEndTask(TrickEndTask task) {
		this.task = task;
	}

	@Override
	public void run() {
		task.runnable.game.blockAllCardsOnTrick = false;
		task.runnable.game.waitForNextMessage = false;
		if (task.runnable.game.gameLogic.isGameEnded() && task.runnable.game.gameLogic.isOneHasThousandPoints()) {
			task.runnable.game.addPointsToLeaderboards(task.runnable.game.gameLogic.getGameWinner());
			task.runnable.game.playServices.gameFinished(task.runnable.game.gameMode, task.runnable.game.selectedRules);
			task.runnable.game.gameplayScreen.setPlaying(false);
			task.runnable.game.gameplayScreen.showPodium(task.runnable.game.gameLogic.getOverallPoints());
			// Only the local player, matched by display name, gets the message, with the sound
			// only if sounds are enabled.
			if (task.runnable.game.displayName.equals(task.runnable.game.gameLogic.getGameWinner())) {
				task.runnable.game.gameplayScreen.showWinningMessage();
				if (task.runnable.game.optionsService.isSounds()) {
					task.runnable.game.soundService.playWellDone();
				}
			}
			else {
				task.runnable.game.gameplayScreen.showGameWinner(task.runnable.game.gameLogic.getGameWinner());
			}
		}
		else {
			task.runnable.game.sendConfirmation();
			task.runnable.game.toNextRound();
		}
	}
}

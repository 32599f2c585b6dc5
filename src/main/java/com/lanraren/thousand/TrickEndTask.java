/*
 * Clears the finished trick from logic and screen, then branches on whether the round ended.
 * Mid-round it schedules, both 1.1 s ahead, the trick winner's turn timer and either the winner's
 * card dialog or the next-turn handoff. At round end it stops timers, updates points, clears bids,
 * and schedules RoundEndTask after 2 s.
 */
package com.lanraren.thousand;

import com.badlogic.gdx.utils.Timer;

import java.util.Map;

class TrickEndTask extends Timer.Task {
	final TrickEndRunnable runnable;

	TrickEndTask(TrickEndRunnable runnable) {
		this.runnable = runnable;
	}

	@Override
	public void run() {
		runnable.game.gameLogic.clearAfter3Cards();
		runnable.game.gameplayScreen.removeTricks(runnable.trickWinner);
		runnable.game.gameplayScreen.removeDialogAndLabel();

		if (!runnable.game.gameLogic.isRoundEnded()) {
			if (runnable.trickWinner.equals(runnable.game.displayName)) {
				runnable.game.gameLogic.setOneTrickTaken(true);
				// Stored on the game so DialogTimerTask can stop and clear it.
				runnable.game.dialogTimer = new Timer();
				runnable.game.dialogTimer.scheduleTask(new DialogTimerTask(this), 1.1f);
			}
			else {
				new Timer().scheduleTask(new NextTurnTask(this), 1.1f);
			}
		}

		if (runnable.game.gameLogic.isRoundEnded()) {
			runnable.game.stopAllTimes();
			for (Timer timer : runnable.game.playersTimers.values()) {
				timer.clear();
			}

			runnable.game.gameplayScreen.setPlaying(false);
			runnable.game.gameplayScreen.setPoints(runnable.game.gameLogic.getOverallPoints());
			if (runnable.game.selectedRules.equals(GameRules.RUSSIAN)) {
				runnable.game.gameplayScreen.setBarrel(runnable.game.gameLogic.getDroppedFromBarrelCount());
				runnable.game.gameplayScreen.setBolt(runnable.game.gameLogic.getBoltCount());
			}
			runnable.game.gameplayScreen.removeAnnouncementImage();
			if (!runnable.game.noTime) {
				runnable.game.resetTimes();
			}
			runnable.game.player1 = false;

			// Only the keys are used, so every bidder's bid label is blanked.
			for (Map.Entry<String, Integer> entry : runnable.game.gameLogic.getBids().entrySet()) {
				runnable.game.gameplayScreen.setBid(entry.getKey(), "");
			}

			new Timer().scheduleTask(new RoundEndTask(this), 2.0f);
		}
		else {
			new Timer().scheduleTask(new TrickWinnerTurnTask(this), 1.1f);
		}
	}
}

/*
 * Sets up the game state inherited from GameLogic from the chosen variant, rules, deck and player
 * counts, bid step, bomb count, barrel value and bidding option. The bid starts at 100, and every
 * per-player tracking map starts empty. Player nicknames are set up last, once these fields exist.
 */
package com.lanraren.thousand.model;

import com.lanraren.thousand.GameRules;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.TreeMap;

public class GamePolishLogic extends GameLogic implements Serializable {

	// public members
	public GamePolishLogic() {
		super();
	}

	public GamePolishLogic(int variant, GameRules selectedRules, int deckAmount, int playersAmount, int biasIncrease,
			int howManyBombs, int barrelValue, boolean adjustWhileBidding) {

		super();
		this.variant = variant;
		this.selectedRules = selectedRules;
		this.deckAmount = deckAmount;
		this.playersAmount = playersAmount;
		this.biasIncrease = biasIncrease;
		this.howManyBombs = howManyBombs;
		this.barrelValue = barrelValue;
		this.adjustWhileBidding = adjustWhileBidding;

		currentBid = 100;
		// The next allowed bid is one step above the opening bid; for example, biasIncrease 10
		// gives nextBid 110.
		nextBid = 100 + biasIncrease;

		playersTakenCards = new HashMap<>();
		isOnBarrel = new HashMap<>();
		onBarrelCount = new HashMap<>();
		droppedFromBarrelCount = new HashMap<>();
		boltCount = new HashMap<>();
		bombs = new HashMap<>();
		pointsInRound = new HashMap<>();
		// Cards in the trick are kept sorted by MCardsComparator, and the wrapper synchronizes
		// each single map call.
		trick = Collections.synchronizedSortedMap(new TreeMap<>(new MCardsComparator()));
		overallPoints = new HashMap<>();
		playersAnnouncements = new HashMap<>();
		playersIndexes = new HashMap<>();
		sentCards = new HashMap<>();
		whoseTurn = "";
		index4Nines = -1;
		// Called after playersAmount and the maps are set, with the same player count.
		initPlayersNicknames(playersAmount);
	}
}

/*
 * Builds a stack of cards from shapes and suits, which can be shuffled and is dealt one card at a
 * time from the front.
 */
package com.lanraren.thousand.model;

import java.util.Collections;
import java.util.LinkedList;

public class Deck {
	// static members
	private static Shape[] shapes = Shape.values();
	private static Suit[] suits = Suit.values();

	// private members
	private LinkedList<Card> deck;

	// public members
	public Deck(int num) {
		// Only 24 builds cards, from six shapes and four suits. Any other num leaves deck null, so
		// later calls throw NullPointerException.
		if (num == 24) {
			deck = new LinkedList<Card>();
			for (int i = 0; i < 6; ++i) {
				for (int j = 0; j < 4; ++j) {
					// addFirst puts each new card in front, so before a shuffle the first card
					// dealt is shapes[5] with suits[3].
					deck.addFirst(new Card(shapes[i], suits[j]));
				}
			}
		}
	}

	public int getSize() {
		return deck.size();
	}

	public Card pickFirstCard() {

		// Throws NoSuchElementException once all cards have been taken.
		return deck.removeFirst();
	}

	public void shuffleDeck() {
		Collections.shuffle(deck);
	}
}

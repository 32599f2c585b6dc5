package com.lanraren.thousand.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * Class defines the player's hand.
 * 
 */
public class Hand implements Serializable, Iterable<Card> {

	private static final long serialVersionUID = 6174134415197054254L;

	/**
	 * Rows 0 to 3 hold the king and queen of hearts, diamonds, clubs and spades, and row 4 holds
	 * the four aces. The has*Pair methods read fixed rows, so reordering this table changes which
	 * suit each method tests.
	 */
	private Card[][] pairs = { { new Card(Shape._king, Suit.hearts), new Card(Shape._queen, Suit.hearts) },
			{ new Card(Shape._king, Suit.diamonds), new Card(Shape._queen, Suit.diamonds) },
			{ new Card(Shape._king, Suit.clubs), new Card(Shape._queen, Suit.clubs) },
			{ new Card(Shape._king, Suit.spades), new Card(Shape._queen, Suit.spades) },
			{ new Card(Shape._ace, Suit.hearts), new Card(Shape._ace, Suit.diamonds),
					new Card(Shape._ace, Suit.clubs), new Card(Shape._ace, Suit.spades) } };

	private List<Card> cards;

	/**
	 * Constructor.
	 */
	public Hand() {
		cards = new ArrayList<>();
	}

	/**
	 * Calculates the card value.
	 * 
	 * @param card
	 *            the card to be calculated
	 * @return points from the card
	 */
	private int calculateCard(Card card) {
		// Point values: ace 11, ten 10, king 4, queen 3, jack 2, any other card 0. For example,
		// ace, king and queen scores 11 + 4 + 3 = 18.
		switch (card.getShape()) {
		case _ace:
			return 11;
		case _10:
			return 10;
		case _king:
			return 4;
		case _queen:
			return 3;
		case _jack:
			return 2;
		default:
			return 0;
		}
	}

	/**
	 * Adds a card to the hand and sorts the cards.
	 * 
	 * @param card
	 *            the card to be added
	 */
	public void addCard(Card card) {
		// A card already in the hand is ignored. The list is sorted again after every add, so
		// get(index) follows Card ordering.
		if (!cards.contains(card)) {
			cards.add(card);
			Collections.sort(cards);
		}
	}

	/**
	 * Calculates the points.
	 * 
	 * @return points
	 */
	public int calculatePoints() {
		int score = 0;
		for (Card card : cards) {
			score += calculateCard(card);
		}
		return score;
	}

	/**
	 * Checks whether the hand contains a value higher than the provided card.
	 * 
	 * @param card
	 *            the card to check with
	 * @return whether there is a higher number
	 */
	public boolean containsHigher(Card card) {
		for (Card c : cards) {
			if (c.getSuit().equals(card.getSuit())) {
				// A lower ordinal is a higher card because Shape lists the ace first. Only cards
				// of the same suit count.
				if (c.getShape().ordinal() < card.getShape().ordinal()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Checks whether the hand contains a specific suit.
	 * 
	 * @param suit
	 *            searched suit
	 * @return result
	 */
	public boolean containsSuit(Suit suit) {
		for (Card card : cards) {
			if (card.getSuit().equals(suit)) {
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The exact class is compared, so a subclass instance is never equal to a Hand.
		if (Hand.class != obj.getClass())
			return false;
		Hand other = (Hand) obj;
		if (cards == null) {
			if (other.cards != null)
				return false;
		} else if (!cards.equals(other.cards))
			return false;
		return true;
	}

	/**
	 * Gets a card with a specific index.
	 * 
	 * @param index
	 *            (0-X)
	 * @return card
	 */
	public Card get(int index) {
		return cards.get(index);
	}

	/**
	 * Gets a list of cards.
	 * 
	 * @return list of cards
	 */
	public List<Card> getCards() {
		// This is the live list. Changes made through it skip the duplicate check and the sorting
		// done by addCard.
		return cards;
	}

	/**
	 * Gets all card pairs.
	 * 
	 * @return pairs
	 */
	public Card[][] getPairs() {
		return pairs;
	}

	/**
	 * Gets the number of cards.
	 * 
	 * @return number of cards
	 */
	public int getSize() {
		return cards.size();
	}

	/**
	 * Checks whether there are aces.
	 * 
	 * @return true if there are 4 aces in the hand
	 */
	public boolean has4Aces() {
		if (cards.contains(pairs[4][0]) && cards.contains(pairs[4][1]) && cards.contains(pairs[4][2])
				&& cards.contains(pairs[4][3])) {
			return true;
		}
		return false;
	}

	/**
	 * Checks whether there are four nines.
	 * 
	 * @return true if there are 4 9 in the hand
	 */
	public boolean has4Nines() {
		int ninesCount = 0;
		// Nines are counted by shape only. The result is true only for exactly four.
		for (Card card : cards) {
			if (card.getShape().equals(Shape._9)) {
				ninesCount++;
			}
		}
		if (ninesCount == 4) {
			return true;
		}
		return false;
	}

	/**
	 * Checks whether there is a pair of clubs.
	 * 
	 * @return true if there is a pair
	 */
	public boolean hasClubsPair() {
		if (cards.contains(pairs[2][0]) && cards.contains(pairs[2][1])) {
			return true;
		}
		return false;
	}

	/**
	 * Checks whether there is a pair of diamonds.
	 * 
	 * @return true if there is a pair
	 */
	public boolean hasDiamondsPair() {
		if (cards.contains(pairs[1][0]) && cards.contains(pairs[1][1])) {
			return true;
		}
		return false;
	}

	/**
	 * Checks whether there is a pair of hearts.
	 * 
	 * @return true if there is a pair
	 */
	public boolean hasHeartsPair() {
		if (cards.contains(pairs[0][0]) && cards.contains(pairs[0][1])) {
			return true;
		}
		return false;
	}

	/**
	 * Checks whether there is a pair of one suit or four aces.
	 * 
	 * @return true if there is a pair of one suit or four aces
	 */
	public boolean hasPair() {
		// Short-circuits on the first match, in hearts, diamonds, clubs, spades, aces order.
		return hasHeartsPair() || hasDiamondsPair() || hasClubsPair() || hasSpadesPair() || has4Aces();
	}

	/**
	 * Checks whether there is a pair of spades.
	 * 
	 * @return true if there is a pair
	 */
	public boolean hasSpadesPair() {
		if (cards.contains(pairs[3][0]) && cards.contains(pairs[3][1])) {
			return true;
		}
		return false;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((cards == null) ? 0 : cards.hashCode());
		return result;
	}

	@Override
	public Iterator<Card> iterator() {
		return cards.iterator();
	}

	/**
	 * Removes a specific card.
	 * 
	 * @param card
	 *            the card to be removed
	 */
	public void removeCard(Card card) {
		cards.remove(card);
	}

	public void setCards(List<Card> cards) {
		// The list is stored as given, without sorting or removing duplicates.
		this.cards = cards;
	}

	public void setPairs(Card[][] pairs) {
		this.pairs = pairs;
	}

	@Override
	public String toString() {
		return cards.toString();
	}

}

/*
 * Models a playing card as a Shape and Suit pair plus a mark flag. Cards are ordered by the
 * position of their suit, then of their shape, in two static lists. The lists start in enum
 * declaration order and can be replaced through the static setters. equals and hashCode use only
 * shape and suit, so two cards that differ only in mark are equal.
 */
package com.lanraren.thousand.model;

import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class Card implements Comparable<Card>, Serializable {

	private static final long serialVersionUID = 3542218610811356819L;

	// static members
	private static List<Shape> shapes = Arrays.asList(Shape.values());
	/**
	 * Replacing either list through the setters changes how every card compares. A value left out
	 * of a list gets index -1 there and so sorts below all listed values.
	 */
	private static List<Suit> suits = Arrays.asList(Suit.values());

	// private members
	private Shape shape;
	private Suit suit;
	private boolean mark;

	// public members
	public Card() {
	}

	public static List<Shape> getShapes() {
		return shapes;
	}

	public static List<Suit> getSuits() {
		return suits;
	}

	public static void setShapes(List<Shape> shapes) {
		Card.shapes = shapes;
	}

	public static void setSuits(List<Suit> suits) {
		Card.suits = suits;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		// The exact class check means a subclass instance never equals a Card, even with the same
		// shape and suit.
		if (Card.class != obj.getClass())
			return false;
		Card other = (Card) obj;
		if (shape != other.shape)
			return false;
		if (suit != other.suit)
			return false;
		return true;
	}

	public Shape getShape() {
		return shape;
	}

	public Suit getSuit() {
		return suit;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 0;
		result = prime * result + ((shape == null) ? 0 : shape.hashCode());
		result = prime * result + ((suit == null) ? 0 : suit.hashCode());
		return result;
	}

	public boolean isMark() {
		return mark;
	}

	public void setMark(boolean mark) {
		this.mark = mark;
	}

	public void setShape(Shape shape) {
		this.shape = shape;
	}

	public void setSuit(Suit suit) {
		this.suit = suit;
	}

	@Override
	public String toString() {
		// Drops the first character of the shape's string form before joining it with the suit; a
		// null shape throws NullPointerException here.
		return (shape.toString().substring(1) + "_of_" + suit);
	}

	public Card(Shape shape, Suit suit) {
		this.shape = shape;
		this.suit = suit;
	}

	@Override
	public int compareTo(Card other) {
		// The first branch reduces to a higher suit index returning 1. The next two branches only
		// matter when the suit indices are equal, where the shape index gives 1 or 0. Every other
		// case returns -1. For example, suit index 2 against suit index 1 returns 1 whatever the
		// shapes, while equal suits with shape indices 0 and 3 return -1.
		if ((suits.indexOf(suit) >= suits.indexOf(other.getSuit()))
				&& (suits.indexOf(suit) > suits.indexOf(other.getSuit()))) {
			return 1;
		} else if ((suits.indexOf(suit) >= suits.indexOf(other.getSuit()))
				&& (shapes.indexOf(shape) > shapes.indexOf(other.getShape()))) {
			return 1;
		} else if ((suits.indexOf(suit) >= suits.indexOf(other.getSuit()))
				&& (shapes.indexOf(shape) == shapes.indexOf(other.getShape()))) {
			return 0;
		} else {
			return -1;
		}
	}
}

package com.lanraren.thousand.model;

/**
 * Enum of card suits.
 * 
 */
public enum Suit {
	/**
	 * Listed in the same order as the suit rows of Hand's pairs table.
	 */
	hearts, diamonds, clubs, spades

}

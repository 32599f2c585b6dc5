package com.lanraren.thousand.model;

/**
 * Enum of card shapes.
 * 
 */
public enum Shape {
	/**
	 * Declaration order is rank order with the ace highest. Hand.containsHigher compares ordinals,
	 * so do not reorder.
	 */
	_ace, _10, _king, _queen, _jack, _9, _8, _7, _6, _5, _4, _3, _2
}

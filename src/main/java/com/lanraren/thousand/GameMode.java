/*
 * The two game modes a game can use: real time and turn based.
 */
package com.lanraren.thousand;

public enum GameMode {
	REAL_TIME, TURN_BASED
}

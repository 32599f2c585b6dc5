/*
 * The two rule sets a game can follow: Polish and Russian.
 */
package com.lanraren.thousand;

public enum GameRules {
    POLISH, RUSSIAN
}

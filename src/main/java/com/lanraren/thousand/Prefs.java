/*
 * Key names for stored preferences: last game room id, participants and variant.
 */
package com.lanraren.thousand;

@SuppressWarnings("SameReturnValue")
public class Prefs {

	public static String PREF_LAST_GAME_ROOM_ID = "lastGameRoomId";
	public static String PREF_PARTICIPANTS = "participants";
	public static String PREF_VARIANT = "variant";
}

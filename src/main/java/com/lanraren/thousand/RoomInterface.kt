/*
 * Callback for reacting when the user picks a listed room.
 */
package com.lanraren.thousand

interface RoomInterface {
    fun onRoomClicked(room: Room)
}

/*
 * Holds one room document's fields, and the no-argument constructor lets Firestore build
 * instances.
 */
package com.lanraren.thousand

data class Room(
    val creator: String,
    val type: String,
    val variant: Int,
    val password: String?,
    val players: List<String>
) {
    constructor() : this("", "", 0, "", listOf())
}

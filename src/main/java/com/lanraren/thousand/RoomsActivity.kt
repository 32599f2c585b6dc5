/*
 * Lists open Firestore rooms and lets the player create one or join one, then hands the chosen
 * room back to the caller. The "games" query feeds RoomAdapter, whose room clicks and the create
 * button both open PasswordDialogFragment, and okClicked then sends the password to createRoom or
 * joinRoom. Both paths end in a snapshot listener or a transaction result that calls startGame
 * once the room document lists three players. Room documents are keyed by the creator's display
 * name, and the fields room and roomId record whether this player joined someone else's room or
 * owns one.
 */
package com.lanraren.thousand

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.WindowManager
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.firebase.ui.firestore.FirestoreRecyclerOptions
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.Query
import com.lanraren.thousand.databinding.ActivityRoomsBinding
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@Suppress("UNCHECKED_CAST")
class RoomsActivity : AppCompatActivity(), PasswordDialogFragment.EnterPasswordDialogListener, RoomInterface {

    /**
     * Doubles as the id of the room document this player creates, so each name owns at most one
     * room.
     */
    private var displayName: String? = null
    private var hiResImageUri: String? = null
    private var roomId: String? = null
    /**
     * Falls back to 0 when the starting intent carries no EXTRA_RULES.
     */
    private var variant: Int? = null
    /**
     * Set by the create button and cleared by a room click, so okClicked knows which dialog it is
     * answering.
     */
    private var creatingRoom = false
    /**
     * The listed room being joined; null while creating or idle.
     */
    private var room: Room? = null
    private val rooms = arrayListOf<String>()
    private val players = mutableMapOf<String, List<String>?>()
    /**
     * Filled with the three player names just before startGame.
     */
    private val playerNames = arrayListOf<String>()

    private lateinit var roomAdapter: RoomAdapter
    private lateinit var binding: ActivityRoomsBinding
    private lateinit var db: FirebaseFirestore
    private var gamesListener: ListenerRegistration? = null
    private var gameListener: ListenerRegistration? = null
    private lateinit var games: Query

    /**
     * Back is swallowed while a room is joined or owned, so the player must use the leave button
     * instead.
     */
    override fun onBackPressed() {
        if (room == null && roomId == null) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityRoomsBinding.inflate(layoutInflater)
        setContentView(binding.root)
        displayName = intent.getStringExtra("EXTRA_DISPLAY_NAME")
        hiResImageUri = intent.getStringExtra("EXTRA_IMAGE_URI")
        variant = intent.getIntExtra("EXTRA_RULES", 0)

        db = FirebaseFirestore.getInstance()
        // Open rooms of the same variant that still have a free seat
        games = db.collection("games")
            .orderBy("lastUpdated")
            .whereEqualTo("type", "rooms")
            .whereEqualTo("variant", variant)
            .whereIn("playersSize", listOf(1, 2))

        val options = FirestoreRecyclerOptions.Builder<Room>()
            .setQuery(games, Room::class.java)
            .build()
        roomAdapter = RoomAdapter(this, options)
        binding.rooms.layoutManager = LinearLayoutManager(this)
        binding.rooms.adapter = roomAdapter

        binding.createGame.setOnClickListener {
            creatingRoom = true
            PasswordDialogFragment().show(supportFragmentManager, "password")
        }
        binding.leaveRoom.setOnClickListener { leaveRoom() }

        // Keeps the screen on while the player waits for others to join.
        runOnUiThread { window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) }
    }

    override fun onRoomClicked(room: Room) {
        creatingRoom = false
        this.room = room
        PasswordDialogFragment().show(supportFragmentManager, "password")
    }

    /**
     * The adapter follows Firestore only while the activity is visible.
     */
    override fun onStart() {
        super.onStart()
        roomAdapter.startListening()
    }

    override fun onStop() {
        super.onStop()
        roomAdapter.stopListening()
    }

    /**
     * Detaches the room listener before teardown so no snapshot reaches a destroyed activity.
     */
    override fun onDestroy() {
        removeListeners()
        super.onDestroy()
    }

    override fun okClicked(password: String?) {
        if (creatingRoom) {
            creatingRoom = false
            // Clearing room makes addRoomListener, leaveRoom and startGame treat this player as
            // the creator.
            room = null
            createRoom(password)
        } else {
            Log.e("Thousand", "room = $room")
            // Joins only when the entered text equals the listed room's password; otherwise it
            // shows a toast and forgets the selection.
            if (room?.password == password) {
                joinRoom(room!!.players!!, password)
            } else {
                Toast.makeText(this, R.string.wrong_password, Toast.LENGTH_LONG)
                    .show()
                room = null
            }
        }
    }

    // Starts the game once the room document lists three players
    private fun addRoomListener() {
        // Watches the creator's document, which is this player's own name when creating and
        // room.creator when joining.
        val id: Any = if (room == null) displayName!! else room!!.creator!!
        gameListener = db.collection("games")
            .document(id.toString())
            .addSnapshotListener { snapshot, _ ->
                val players = snapshot?.get("players")
                Log.e("Thousand", "p 3 = $players")
                players?.let {
                    val pList = it as List<String>
                    Log.e("Thousand", "players 3 = $pList")
                    // For example, when a third name arrives, the list [A, B, C] is copied and the
                    // game starts; smaller lists keep waiting.
                    if (pList.size == 3) {
                        playerNames.addAll(pList)
                        startGame()
                    }
                }
            }
    }

    private fun createRoom(password: String?) {
        if (displayName != null) {
            binding.progressWheel.setVisibility(View.VISIBLE)
            binding.createGame.setVisibility(View.GONE)
            binding.leaveRoom.setVisibility(View.VISIBLE)
            // Builds and writes the new room off the main thread; roomId marks this player as
            // owner.
            lifecycleScope.launch(Dispatchers.Default) {
                val roomMap = mutableMapOf<String, Any?>()
                roomMap["creator"] = displayName
                roomMap["sender"] = displayName
                roomMap["gameState"] = null
                // Stored as a string of epoch milliseconds, which is what the listing query orders
                // by.
                roomMap["lastUpdated"] = System.currentTimeMillis().toString()
                roomMap["players"] = listOf(displayName)
                roomMap["variant"] = variant
                roomMap["password"] = password
                roomMap["type"] = "rooms"
                // A new room starts with one seat taken, so it matches the whereIn filter and
                // appears for others.
                roomMap["playersSize"] = 1
                db.collection("games").document(displayName!!)
                    .set(roomMap)
                    .addOnSuccessListener {
                    }
                roomId = displayName
                rooms.add(displayName!!)
                players[displayName!!] = listOf(displayName!!)

                addRoomListener()
            }
        }
    }

    private fun joinRoom(players: List<String>?, password: String?) {
        if (displayName != null) {
            binding.progressWheel.setVisibility(View.VISIBLE)
            binding.createGame.setVisibility(View.GONE)
            binding.leaveRoom.setVisibility(View.VISIBLE)
            Log.e("Thousand", "displayName = $displayName")
            // The list is read again in a transaction, so a player who joined since the room was
            // listed is kept
            val roomRef = db.collection("games").document(room!!.creator!!)
            db.runTransaction { transaction ->
                val newPlayers = arrayListOf<String>()
                // Falls back to the listed players when the document has no players field.
                newPlayers.addAll(transaction.get(roomRef).get("players") as List<String>? ?: players!!)
                newPlayers.add(displayName!!)
                Log.e("Thousand", "players 2 = $players")
                Log.e("Thousand", "newPlayers = $newPlayers")
                val roomMap = mutableMapOf<String, Any?>()
                roomMap["creator"] = room?.creator
                roomMap["sender"] = displayName
                roomMap["lastUpdated"] = System.currentTimeMillis().toString()
                // For example, stored [A, B] plus C gives [A, C] of size 2 or [A, B, C] of size 3.
                roomMap["players"] = newPlayers.toList()
                roomMap["variant"] = variant
                roomMap["password"] = password
                roomMap["type"] = "rooms"
                roomMap["playersSize"] = newPlayers.size
                Log.e("Thousand", "updateMap = ${roomMap - "password"}")
                // The set call replaces the whole document, so any field left out of the map, such
                // as gameState, is dropped.
                transaction.set(roomRef, roomMap)
                newPlayers
            }.addOnSuccessListener { newPlayers ->
                if (newPlayers.size == 3) {
                    playerNames.addAll(newPlayers)
                    startGame()
                } else {
                    addRoomListener()
                }
            }
        }
    }

    private fun leaveRoom() {
        if (displayName != null) {
            removeListeners()
            binding.progressWheel.setVisibility(View.GONE)
            binding.createGame.setVisibility(View.VISIBLE)
            binding.leaveRoom.setVisibility(View.GONE)
            Log.e("Thousand", "displayName = $displayName")
            Log.e("Thousand", "room = $room")
            // With no joined room, this player is the creator, so the room and the chat document
            // under the same name are deleted.
            if (room == null) {
                db.collection("games").document(displayName!!)
                    .delete()
                    .addOnSuccessListener {
                        roomId = null
                    }
                db.collection("chat").document(displayName!!)
                    .delete()
                    .addOnSuccessListener {}
            } else {
                Log.e("Thousand", "room 2 = $room")
                // For example, listed players [A, B] with B leaving give [A] and playersSize 1, so
                // the room is listed again.
                val newPlayers = room?.players?.toMutableList()
                newPlayers?.remove(displayName!!)
                val map = mutableMapOf<String, Any?>()
                map["creator"] = room?.creator
                map["sender"] = displayName
                map["variant"] = variant
                map["password"] = room?.password
                map["type"] = "rooms"
                map["lastUpdated"] = System.currentTimeMillis().toString()
                map["players"] = newPlayers?.toList()
                map["playersSize"] = newPlayers?.size
                // Rewrites the creator's document with the reduced player list rather than
                // deleting it.
                db.collection("games").document(room?.creator ?: "t")
                    .set(map)
                    .addOnSuccessListener {
                        room = null
                    }
            }
        }
    }

    private fun removeListeners() {
        gamesListener?.remove()
        gamesListener = null
        gameListener?.remove()
        gameListener = null
    }

    /**
     * Listeners are removed first so a later snapshot cannot start the game twice.
     */
    private fun startGame() {
        removeListeners()
        val creator = if (room == null) displayName else room!!.creator
        val data = Intent()
        // Returns the room document id, which is the creator's name, to the caller with RESULT_OK.
        data.putExtra("EXTRA_ROOM_ID", creator)
        setResult(RESULT_OK, data)
        finish()
    }
}

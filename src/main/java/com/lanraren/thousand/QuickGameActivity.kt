/*
 * Matches the user into a three-player quick game kept in Firestore's "games" collection, then
 * returns the room id and player names to the caller as the activity result. On create it reads
 * the game documents once and joins the first quick room with matching rules, one or two players
 * and another creator; otherwise it creates a room under the user's display name. Joining adds the
 * user in a transaction, and both paths watch the room document until the player list reaches
 * three, when startGame finishes the activity. Backing out removes the user, or deletes the room
 * if they created it.
 */
package com.lanraren.thousand

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.isVisible
import com.google.android.gms.tasks.OnSuccessListener
import com.google.firebase.firestore.DocumentSnapshot
import com.google.firebase.firestore.EventListener
import com.google.firebase.firestore.FirebaseFirestore
import com.google.firebase.firestore.FirebaseFirestoreException
import com.google.firebase.firestore.ListenerRegistration
import com.google.firebase.firestore.QuerySnapshot
import com.lanraren.thousand.databinding.ActivityQuickGameBinding

class QuickGameActivity : AppCompatActivity() {

    private lateinit var binding: ActivityQuickGameBinding
    private var displayName: String? = null
    private var hiResImageUri: String? = null
    /**
     * Rules variant from the intent, 0 when the extra is absent; a room is joined only when its
     * stored variant equals this.
     */
    private var variant: Int? = null

    private lateinit var db: FirebaseFirestore
    private var images: Map<String, String>? = null
    private var roomListener: ListenerRegistration? = null

    /**
     * Id of the room document, null while not in a room; it equals displayName only for a room
     * this user created.
     */
    private var roomId: String? = null
    /**
     * Filled once three players are present, then sent back to the caller.
     */
    private val playerNames = arrayListOf<String>()

    /**
     * Requires roomId to be set. Each snapshot is checked and the game starts the first time the
     * list holds exactly three names; a null snapshot or a shorter list is ignored, so the
     * listener keeps waiting.
     */
    private fun addRoomListener() {
        roomListener = db.collection("games")
            .document(roomId!!)
            .addSnapshotListener(object : EventListener<DocumentSnapshot?> {
                override fun onEvent(
                    snapshot: DocumentSnapshot?,
                    e: FirebaseFirestoreException?
                ) {
                    val players = snapshot?.get("players")
                    Log.e("Thousand", "p 3 = $players")
                    if (players != null) {
                        val list = players as List<String>
                        Log.e("Thousand", "players 3 = $list")
                        if (list.size == 3) {
                            playerNames.addAll(list)
                            startGame()
                        }
                    }
                }
            })
    }

    /**
     * Creates a room keyed by this user's display name with them as the only player, then waits
     * for others. It also needs an image URI, since the local images map asserts it non-null.
     */
    private fun createRoom() {
        if (displayName == null) return
        val newMap = mutableMapOf<String, Any?>()
        newMap["sender"] = displayName
        newMap["gameState"] = null
        newMap["lastUpdated"] = System.currentTimeMillis().toString()
        newMap["players"] = listOf(displayName)
        newMap["playersSize"] = 1
        newMap["variant"] = variant
        newMap["images"] = mapOf(displayName to hiResImageUri)
        newMap["type"] = "quick"

        images = mapOf(displayName!! to hiResImageUri!!)
        // The write is not awaited, so the listener may first see no document, whose missing
        // players field is ignored.
        db.collection("games")
            .document(displayName!!)
            .set(newMap)
            .addOnSuccessListener {
            }
        roomId = displayName
        addRoomListener()
    }

    /**
     * Adds this user to the room named by roomId, then starts at once if that makes three players
     * or else waits through addRoomListener. The players and images passed in are used only when
     * the stored fields are missing.
     */
    private fun joinRoom(players: List<String>, images: Map<String, String>) {
        if (displayName == null || hiResImageUri == null) return
        // The room is read again in a transaction, so a player who joined since the query is kept
        val roomRef = db.collection("games").document(roomId!!)
        db.runTransaction { transaction ->
            val room = transaction.get(roomRef)
            val newPlayers = arrayListOf<String>()
            // For example, stored [A, B] plus this user C gives [A, B, C], size 3, so the success
            // listener starts the game.
            newPlayers.addAll(room.get("players") as List<String>? ?: players)
            newPlayers.add(displayName!!)
            val updateImages = mutableMapOf<String, String>()
            updateImages.putAll(room.get("images") as Map<String, String>? ?: images)
            updateImages[displayName!!] = hiResImageUri!!

            Log.e("Thousand", "players 2 = $players")
            Log.e("Thousand", "newPlayers = $newPlayers")
            val updateMap = mutableMapOf<String, Any?>()
            updateMap["sender"] = displayName
            updateMap["lastUpdated"] = System.currentTimeMillis().toString()
            updateMap["players"] = newPlayers.toList()
            updateMap["variant"] = variant
            updateMap["images"] = updateImages
            updateMap["type"] = "quick"

            // This runs inside the transaction body, which Firestore may retry, so the map from
            // the last attempt is kept.
            this.images = updateImages

            Log.e("Thousand", "updateMap = $updateMap")
            // set writes the whole document from updateMap, so any field left out of it is
            // removed.
            transaction.set(roomRef, updateMap)
            // This list becomes the result handed to the success listener.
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

    /**
     * Stops listening and hides the progress wheel, then either deletes the room and its chat
     * document when this user created it, or takes this user out of the room's players and images
     * in a transaction.
     */
    private fun leaveRoom() {
        if (displayName == null) return
        roomListener?.remove()
        binding.progressWheel.isVisible = false
        // Ownership is judged by roomId matching displayName, since created rooms are keyed by the
        // creator's name.
        if (roomId == displayName) {
            db.collection("games")
                .document(displayName!!)
                .delete()
                .addOnSuccessListener {
                    roomId = null
                }
            db.collection("chat")
                .document(displayName!!)
                .delete()
                .addOnSuccessListener {
                }

        } else {
            // The room stays open for quick games with the others who are in it
            val roomRef = db.collection("games").document(roomId ?: "t")
            db.runTransaction { transaction ->
                val room = transaction.get(roomRef)
                val updatedMap = mutableMapOf<String, Any?>()
                updatedMap["creator"] = roomId
                updatedMap["sender"] = displayName!!
                updatedMap["variant"] = variant
                updatedMap["type"] = "quick"
                updatedMap["lastUpdated"] = System.currentTimeMillis().toString()
                // List minus drops the first matching name and map minus drops that key; if a
                // field is absent, null is written in its place.
                updatedMap["players"] = (room.get("players") as List<String>?)?.minus(displayName!!)
                updatedMap["images"] = (room.get("images") as Map<String, String>?)?.minus(displayName!!)
                transaction.set(roomRef, updatedMap)
            }.addOnSuccessListener {
                // roomId is cleared only after the write succeeds.
                roomId = null
            }
        }
    }

    /**
     * Removing the listener first keeps a later snapshot from adding the names a second time.
     */
    private fun startGame() {
        roomListener?.remove()
        val intent = Intent()
        intent.putExtra("EXTRA_ROOM_ID", roomId)
        intent.putStringArrayListExtra("EXTRA_PLAYER_NAMES", playerNames)
        setResult(Activity.RESULT_OK, intent)
        finish()
    }

    /**
     * The leave writes are started but not awaited before the activity closes.
     */
    override fun onBackPressed() {
        if (roomId != null) leaveRoom()
        super.onBackPressed()
    }

    /**
     * Releases the listener when the activity closes by any other path.
     */
    override fun onDestroy() {
        roomListener?.remove()
        super.onDestroy()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityQuickGameBinding.inflate(layoutInflater)
        setContentView(binding.root)
        displayName = intent.getStringExtra("EXTRA_DISPLAY_NAME")
        hiResImageUri = intent.getStringExtra("EXTRA_IMAGE_URI")
        variant = intent.getIntExtra("EXTRA_RULES", 0)

        db = FirebaseFirestore.getInstance()
        db.collection("games")
            .get()
            .addOnSuccessListener(object : OnSuccessListener<QuerySnapshot> {
                override fun onSuccess(data: QuerySnapshot?) {
                    data?.let {
                        for (document in it) {
                            Log.e("Thousand", "${document.id} => ${document.data}")

                            val players = document.get("players")
                            val images = document.get("images")
                            val variant = document.get("variant")
                            val type = document.get("type")
                            val id = document.id
                            if (!id.startsWith("Game:") && players != null && variant != null && images != null && type != null) {
                                val p = players as List<String>
                                val i = images as Map<String, String>
                                val creator = p.firstOrNull()
                                val t = type as String
                                Log.e("Thousand", "players 1 = $p")
                                // Firestore returns whole numbers as Long, so the value is
                                // narrowed before comparing with the Int variant.
                                val v = (variant as Long).toInt()
                                // Join only the first open quick room with the same rules
                                if (roomId == null &&
                                    v == this@QuickGameActivity.variant &&
                                    creator != displayName &&
                                    t == "quick"
                                ) {
                                    // One or two players means the room is open, and the first
                                    // player is its creator, used as the document id; for example
                                    // [A] or [A, B] joins room A, while [A, B, C] is passed over.
                                    if (p.size == 1) {
                                        roomId = p[0]
                                        joinRoom(p, i)
                                    } else if (p.size == 2) {
                                        roomId = p[0]
                                        joinRoom(p, i)
                                    }
                                }
                            }
                        }
                        // Reached after the loop; joinRoom sets roomId before its async work, so a
                        // matched join never also creates a room.
                        if (roomId == null) createRoom()
                    }
                }
            })
            .addOnFailureListener {
                // A failed query closes the activity without setting a result.
                finish()
            }

        // Keeps the screen on while waiting for players.
        runOnUiThread {
            this.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        }
    }
}

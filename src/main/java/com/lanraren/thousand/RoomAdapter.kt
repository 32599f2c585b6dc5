/*
 * Binds a live Firestore query of Room documents to a RecyclerView, showing each room's creator
 * and a lock when it has a password. Tapping a row passes that row's Room to the RoomInterface
 * given at construction.
 */
package com.lanraren.thousand

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.view.isVisible
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.RecyclerView
import com.firebase.ui.firestore.FirestoreRecyclerAdapter
import com.firebase.ui.firestore.FirestoreRecyclerOptions
import com.lanraren.thousand.databinding.ItemRoomBinding

class RoomAdapter(private val roomInterface: RoomInterface, private val options: FirestoreRecyclerOptions<Room>) :
    FirestoreRecyclerAdapter<Room, RoomAdapter.ViewHolder>(options) {

    /**
     * A fresh listener per bind captures the current Room, so a recycled row reports the room it
     * now shows.
     */
    private fun createOnRoomClickListener(room: Room): View.OnClickListener {
        return View.OnClickListener {
            roomInterface.onRoomClicked(room)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        return ViewHolder(
            ItemRoomBinding.inflate(
                LayoutInflater.from(parent.context),
                parent,
                false
            )
        )
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int, model: Room) {
        holder.itemView.tag = model
        holder.bind(createOnRoomClickListener(model), model)
    }

    class ViewHolder(private val binding: ItemRoomBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind(listener: View.OnClickListener, room: Room) {
            binding.root.setOnClickListener(listener)
            binding.name.text = room.creator
            // Null and empty passwords both count as no password, so the lock is hidden for
            // either.
            binding.lock.isVisible = !room.password.isNullOrEmpty()
        }
    }

    private class RoomDiffCallback : DiffUtil.ItemCallback<Room>() {
        override fun areContentsTheSame(oldItem: Room, newItem: Room) = oldItem == newItem

        /**
         * Two rooms are the same item when their creators match, while their contents match only
         * when all five fields are equal.
         */
        override fun areItemsTheSame(oldItem: Room, newItem: Room) = oldItem.creator == newItem.creator
    }
}

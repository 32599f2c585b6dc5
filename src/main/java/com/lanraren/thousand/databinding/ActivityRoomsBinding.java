/*
 * Wraps the inflated rooms layout, keeping its root CoordinatorLayout, two buttons, a progress bar
 * and a RecyclerView for the room list. Both inflate overloads end in bind, which looks up the
 * four children in a fixed order and throws at the first missing one.
 */
package com.lanraren.thousand.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.lanraren.thousand.R;

public final class ActivityRoomsBinding implements ViewBinding {

  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final Button createGame;

  @NonNull
  public final Button leaveRoom;

  @NonNull
  public final ProgressBar progressWheel;

  @NonNull
  public final RecyclerView rooms;

  private ActivityRoomsBinding(@NonNull CoordinatorLayout rootView, @NonNull Button createGame,
      @NonNull Button leaveRoom, @NonNull ProgressBar progressWheel, @NonNull RecyclerView rooms) {
    this.rootView = rootView;
    this.createGame = createGame;
    this.leaveRoom = leaveRoom;
    this.progressWheel = progressWheel;
    this.rooms = rooms;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityRoomsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityRoomsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflating without attaching keeps the returned view the layout root, which bind needs. The
    // parent is used only for layout params.
    View root = inflater.inflate(R.layout.activity_rooms, parent, false);
    if (attachToParent) {
      // attachToParent true with a null parent fails here, so callers that attach must pass a
      // parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityRoomsBinding bind(@NonNull View rootView) {
    // Each lookup records the ID name so a missing view can be reported.
    String missingId;
    // Lookups run in the order createGame, leaveRoom, progressWheel, rooms, and missingId is
    // updated before each one. If both leaveRoom and rooms are absent, the exception names only
    // leaveRoom, because the block is left at the first failure.
    missingId: {
      missingId = "createGame";
      Button createGame = rootView.findViewById(R.id.createGame);
      if (createGame == null) {
        break missingId;
      }

      missingId = "leaveRoom";
      Button leaveRoom = rootView.findViewById(R.id.leaveRoom);
      if (leaveRoom == null) {
        break missingId;
      }

      missingId = "progressWheel";
      ProgressBar progressWheel = rootView.findViewById(R.id.progressWheel);
      if (progressWheel == null) {
        break missingId;
      }

      missingId = "rooms";
      RecyclerView rooms = rootView.findViewById(R.id.rooms);
      if (rooms == null) {
        break missingId;
      }

      // Every one of the four views has been found by this point; the root must be a
      // CoordinatorLayout or the cast throws.
      return new ActivityRoomsBinding((CoordinatorLayout) rootView, createGame, leaveRoom,
          progressWheel, rooms);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

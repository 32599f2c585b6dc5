/*
 * Wraps one inflated room row, keeping its root ConstraintLayout, a lock image and two text views.
 * The inflate overloads create the row and hand it to bind, which fills the fields by ID lookup or
 * throws naming the first view it cannot find.
 */
package com.lanraren.thousand.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.lanraren.thousand.R;

public final class ItemRoomBinding implements ViewBinding {

  @NonNull
  private final ConstraintLayout rootView;

  @NonNull
  public final AppCompatImageView lock;

  @NonNull
  public final TextView name;

  @NonNull
  public final TextView rules;

  private ItemRoomBinding(@NonNull ConstraintLayout rootView, @NonNull AppCompatImageView lock,
      @NonNull TextView name, @NonNull TextView rules) {
    this.rootView = rootView;
    this.lock = lock;
    this.name = name;
    this.rules = rules;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ItemRoomBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ItemRoomBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The row is inflated unattached so that bind sees the row root. A list parent passed here
    // only shapes the layout params, and it is added only when attachToParent is true.
    View root = inflater.inflate(R.layout.item_room, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ItemRoomBinding bind(@NonNull View rootView) {
    // Each lookup records the ID name so a missing view can be reported.
    String missingId;
    // A lookup that fails breaks out of this block to the throw below. missingId holds the name
    // set just before that lookup, for example "name" when lock exists but name does not.
    missingId: {
      missingId = "lock";
      AppCompatImageView lock = rootView.findViewById(R.id.lock);
      if (lock == null) {
        break missingId;
      }

      missingId = "name";
      TextView name = rootView.findViewById(R.id.name);
      if (name == null) {
        break missingId;
      }

      missingId = "rules";
      TextView rules = rootView.findViewById(R.id.rules);
      if (rules == null) {
        break missingId;
      }

      // The constructor runs only after all three lookups succeed, and the cast requires the row
      // root to be a ConstraintLayout.
      return new ItemRoomBinding((ConstraintLayout) rootView, lock, name, rules);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

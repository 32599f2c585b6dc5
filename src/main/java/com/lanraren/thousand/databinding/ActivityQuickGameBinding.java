/*
 * Wraps the inflated quick game layout, keeping its root CoordinatorLayout, a Guideline and a
 * ProgressBar. Both inflate overloads pass the new view to bind, which finds each child by ID and
 * either builds the binding or throws naming the first missing one.
 */
package com.lanraren.thousand.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.Guideline;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.viewbinding.ViewBinding;

import com.lanraren.thousand.R;

public final class ActivityQuickGameBinding implements ViewBinding {

  @NonNull
  private final CoordinatorLayout rootView;

  @NonNull
  public final Guideline guidelineHorizontal;

  @NonNull
  public final ProgressBar progressWheel;

  private ActivityQuickGameBinding(@NonNull CoordinatorLayout rootView,
      @NonNull Guideline guidelineHorizontal, @NonNull ProgressBar progressWheel) {
    this.rootView = rootView;
    this.guidelineHorizontal = guidelineHorizontal;
    this.progressWheel = progressWheel;
  }

  @Override
  @NonNull
  public CoordinatorLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityQuickGameBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityQuickGameBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach stays false here so bind receives the inflated root; the parent only supplies layout
    // params, and attaching is done by hand below.
    View root = inflater.inflate(R.layout.activity_quick_game, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityQuickGameBinding bind(@NonNull View rootView) {
    // Each lookup records the ID name so a missing view can be reported.
    String missingId;
    // The labeled block lets any failed lookup skip the constructor and reach the throw, with
    // missingId still naming that lookup. For example, if guidelineHorizontal is found but
    // progressWheel is not, the message ends with progressWheel.
    missingId: {
      missingId = "guidelineHorizontal";
      Guideline guidelineHorizontal = rootView.findViewById(R.id.guidelineHorizontal);
      if (guidelineHorizontal == null) {
        break missingId;
      }

      missingId = "progressWheel";
      ProgressBar progressWheel = rootView.findViewById(R.id.progressWheel);
      if (progressWheel == null) {
        break missingId;
      }

      // Casting the root requires the layout's top element to be a CoordinatorLayout; otherwise a
      // ClassCastException is thrown before the binding exists.
      return new ActivityQuickGameBinding((CoordinatorLayout) rootView, guidelineHorizontal,
          progressWheel);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Wraps the inflated launcher layout, keeping its root RelativeLayout and the view with ID
 * viewPopup so callers can reach them without searching again. Both inflate overloads end in bind,
 * which does the lookup and throws if the view is missing.
 */
package com.lanraren.thousand.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanraren.thousand.R;

public final class ActivityAndroidLauncherBinding implements ViewBinding {

  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final View viewPopup;

  private ActivityAndroidLauncherBinding(@NonNull RelativeLayout rootView,
      @NonNull View viewPopup) {
    this.rootView = rootView;
    this.viewPopup = viewPopup;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActivityAndroidLauncherBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActivityAndroidLauncherBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Inflates with attach set to false even when attaching, so bind always gets the layout's own
    // root and not the parent. The parent is still passed so the inflater can build layout params
    // suited to it.
    View root = inflater.inflate(R.layout.activity_android_launcher, parent, false);
    if (attachToParent) {
      // This line runs only when attachToParent is true, and it then needs a non-null parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActivityAndroidLauncherBinding bind(@NonNull View rootView) {
    // Each lookup records the ID name so a missing view can be reported.
    String missingId;
    missingId: {
      missingId = "viewPopup";
      View viewPopup = rootView.findViewById(R.id.viewPopup);
      if (viewPopup == null) {
        break missingId;
      }

      // The cast requires the layout's root to be a RelativeLayout; any other root type throws
      // ClassCastException.
      return new ActivityAndroidLauncherBinding((RelativeLayout) rootView, viewPopup);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

/*
 * Wraps the inflated password dialog layout, keeping its root LinearLayout, an OK button and an
 * EditText for the password. The inflate overloads create the view and pass it to bind, which
 * either returns a complete binding or throws naming the first absent view.
 */
package com.lanraren.thousand.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.lanraren.thousand.R;

public final class PasswordDialogBinding implements ViewBinding {

  @NonNull
  private final LinearLayout rootView;

  @NonNull
  public final Button ok;

  @NonNull
  public final EditText password;

  private PasswordDialogBinding(@NonNull LinearLayout rootView, @NonNull Button ok,
      @NonNull EditText password) {
    this.rootView = rootView;
    this.ok = ok;
    this.password = password;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PasswordDialogBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static PasswordDialogBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Attach is false here so that the inflated dialog root, not the parent, reaches bind; a given
    // parent only supplies layout params.
    View root = inflater.inflate(R.layout.password_dialog, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static PasswordDialogBinding bind(@NonNull View rootView) {
    // Each lookup records the ID name so a missing view can be reported.
    String missingId;
    // ok is looked up before password, so if both are missing the exception names ok. The labeled
    // break skips straight to the throw and leaves missingId set to the failed lookup.
    missingId: {
      missingId = "ok";
      Button ok = rootView.findViewById(R.id.ok);
      if (ok == null) {
        break missingId;
      }

      missingId = "password";
      EditText password = rootView.findViewById(R.id.password);
      if (password == null) {
        break missingId;
      }

      // The dialog root must be a LinearLayout, or this cast throws ClassCastException.
      return new PasswordDialogBinding((LinearLayout) rootView, ok, password);
    }
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}

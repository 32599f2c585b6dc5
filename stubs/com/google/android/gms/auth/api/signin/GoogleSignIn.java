// Stand-in for com.google.android.gms.auth.api.signin.GoogleSignIn (play-services-auth signs in only
// through the Play services app and Google's servers): the account is the name typed on
// SignInActivity, kept in the app's SharedPreferences until signOut.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    static final String EXTRA_NAME = "com.google.android.gms.auth.api.signin.NAME";
    private static final String PREFS = "com.google.android.gms.signin";
    private static final String KEY_NAME = "name";

    private GoogleSignIn() {
    }

    public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
        return new GoogleSignInClient(activity);
    }

    public static GoogleSignInAccount getLastSignedInAccount(Context context) {
        String name = prefs(context).getString(KEY_NAME, null);
        return name == null ? null : new GoogleSignInAccount(name);
    }

    /** The sign-in screen's result: its account, or a failed Task when it was cancelled. */
    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        String name = data == null ? null : data.getStringExtra(EXTRA_NAME);
        if (name == null) {
            return Tasks.forException(new ApiException(new Status(CommonStatusCodes.CANCELED)));
        }
        return Tasks.forResult(new GoogleSignInAccount(name));
    }

    /** Keeps the signed-in name; null (signed out) removes it. */
    static void setSignedIn(Context context, String name) {
        prefs(context).edit().putString(KEY_NAME, name).apply();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}

package com.lanraren.thousand.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.gms.auth.api.signin.SignInActivity;
import com.google.firebase.provider.FirebaseInitProvider;
import com.lanraren.thousand.AndroidLauncher;
import com.lanraren.thousand.ThousandGame;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * The device's part under Robolectric (the host): what Android does at process start, the
 * sign-in screen the player fills in, the main thread's queue, and the game view's frames.
 */
public final class Host {

    private Host() {
    }

    /** Android creates the manifest's content providers when the process starts. */
    public static void startProcess() {
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.lanraren.thousand.firebaseinitprovider");
    }

    /** Runs what is queued on the main thread (snapshot listeners, task callbacks, UI posts). */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts AndroidLauncher, the game view's surface, and signs the player in on the sign-in screen. */
    public static AndroidLauncher launch(String player) {
        return launch(player, new Intent(RuntimeEnvironment.getApplication(), AndroidLauncher.class));
    }

    public static AndroidLauncher launch(String player, Intent intent) {
        AndroidLauncher launcher = Robolectric.buildActivity(AndroidLauncher.class, intent).setup().get();
        GdxHost.start(launcher);
        signIn(launcher, player);
        frames(launcher, 3);
        return launcher;
    }

    /** Answers the sign-in screen the activity started last with the player's name. */
    public static void signIn(Activity activity, String player) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        SignInActivity signIn = Robolectric.buildActivity(SignInActivity.class, started.intent).setup().get();
        ((EditText) signIn.findViewById(android.R.id.edit)).setText(player);
        ((Button) signIn.findViewById(android.R.id.button1)).performClick();
        shadowOf(activity).receiveResult(started.intent, shadowOf(signIn).getResultCode(), shadowOf(signIn).getResultIntent());
        idle();
    }

    /** All clients share this process: the account signed in on this device is the player's. */
    public static void useAccount(String player) {
        RuntimeEnvironment.getApplication().getSharedPreferences("com.google.android.gms.signin", Context.MODE_PRIVATE)
                .edit().putString("name", player).commit();
    }

    public static ThousandGame game(AndroidLauncher launcher) {
        return (ThousandGame) launcher.getApplicationListener();
    }

    /** Frames of the game view, with the main thread's queue run before each. */
    public static void frames(AndroidLauncher launcher, int count) {
        for (int i = 0; i < count; i++) {
            idle();
            GdxHost.frame(launcher);
        }
    }
}

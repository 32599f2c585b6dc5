package com.lanraren.thousand.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.widget.Button;
import android.widget.EditText;

import com.google.android.gms.auth.api.signin.SignInActivity;
import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.common.images.LoadImageReceiver;
import com.google.android.gms.games.AchievementsClient;
import com.google.android.gms.games.LeaderboardsClient;
import com.google.firebase.provider.FirebaseInitProvider;
import com.lanraren.thousand.AndroidLauncher;
import com.lanraren.thousand.ThousandGame;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.HashSet;

/**
 * The device's part under Robolectric (the host): what Android does at process start, the
 * sign-in screen the player fills in, the main thread's queue, and the game view's frames.
 */
public final class Host {

    private Host() {
    }

    /**
     * Android creates the manifest's content providers when the process starts; the Play services
     * app on the device answers the ImageManager's image requests.
     */
    public static void startProcess() {
        resetImageManager();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.lanraren.thousand.firebaseinitprovider");
        RuntimeEnvironment.getApplication().registerReceiver(new LoadImageReceiver(),
                new IntentFilter("com.google.android.gms.common.images.LOAD_IMAGE"), Context.RECEIVER_EXPORTED);
    }

    /**
     * The JVM outlives a test's process: play-services-base's ImageManager keeps its instance (with
     * the last test's application) and the images it is loading in statics, fresh in a new process.
     */
    private static void resetImageManager() {
        try {
            for (Field field : ImageManager.class.getDeclaredFields()) {
                field.setAccessible(true);
                if (Modifier.isStatic(field.getModifiers()) && field.getType() == ImageManager.class) {
                    field.set(null, null);
                } else if (Modifier.isStatic(field.getModifiers()) && field.getType() == HashSet.class) {
                    ((HashSet<?>) field.get(null)).clear();
                }
            }
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The Play Games app's leaderboards and achievements screens, which the stand-in's intents open. */
    public static void installPlayGames() {
        for (String action : new String[] {LeaderboardsClient.ACTION_SHOW_LEADERBOARDS, AchievementsClient.ACTION_SHOW_ACHIEVEMENTS}) {
            ComponentName screen = new ComponentName("com.google.android.play.games", action);
            IntentFilter filter = new IntentFilter(action);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(screen);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(screen, filter);
        }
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

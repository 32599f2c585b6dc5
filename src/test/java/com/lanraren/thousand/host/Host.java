package com.lanraren.thousand.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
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
import com.google.android.gms.games.RealTimeMultiplayerClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.provider.FirebaseInitProvider;
import com.lanraren.thousand.AndroidLauncher;
import com.lanraren.thousand.ThousandGame;

import dae.gdprconsent.ConsentHelper;
import io.fabric.sdk.android.Fabric;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.security.Permission;
import java.util.HashSet;
import java.util.function.BooleanSupplier;

/**
 * The device's part under Robolectric (the host): what Android does at process start, the
 * sign-in screen the player fills in, the main thread's queue, and the game view's frames.
 */
public final class Host {

    private Host() {
    }

    /**
     * Android creates the manifest's content providers when the process starts; the Play services
     * app on the device answers the ImageManager's image requests (one receiver per application,
     * as that app outlives this one's process).
     */
    public static void startProcess() {
        resetImageManager();
        Robolectric.setupContentProvider(FirebaseInitProvider.class, "com.lanraren.thousand.firebaseinitprovider");
        if (shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .noneMatch(wrapper -> wrapper.broadcastReceiver instanceof LoadImageReceiver)) {
            RuntimeEnvironment.getApplication().registerReceiver(new LoadImageReceiver(),
                    new IntentFilter("com.google.android.gms.common.images.LOAD_IMAGE"), Context.RECEIVER_EXPORTED);
        }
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

    /** The Play Games app's leaderboards, achievements and waiting-room screens, which the stand-in's intents open. */
    public static void installPlayGames() {
        for (String action : new String[] {LeaderboardsClient.ACTION_SHOW_LEADERBOARDS, AchievementsClient.ACTION_SHOW_ACHIEVEMENTS,
                RealTimeMultiplayerClient.ACTION_SHOW_WAITING_ROOM}) {
            ComponentName screen = new ComponentName("com.google.android.play.games", action);
            IntentFilter filter = new IntentFilter(action);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(screen);
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(screen, filter);
        }
    }

    /** Thrown where System.exit would end the JVM: the app ended its process. */
    public static final class ProcessEnd extends SecurityException {
        ProcessEnd(int status) {
            super("System.exit(" + status + ")");
        }
    }

    /**
     * Runs action; if the app ends its process there (System.exit, stopped here), the process ends,
     * a new one starts and the alarm the app set fires. Returns the activity intent that alarm
     * starts, or null when the process went on.
     */
    public static Intent restartAfter(Runnable action) {
        SecurityManager previous = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission permission) {
            }

            @Override
            public void checkPermission(Permission permission, Object context) {
            }

            @Override
            public void checkExit(int status) {
                throw new ProcessEnd(status);
            }
        });
        try {
            action.run();
            return null;
        } catch (RuntimeException e) {
            Throwable cause = e;
            while (cause != null && !(cause instanceof ProcessEnd)) {
                cause = cause.getCause();
            }
            if (cause == null) {
                throw e;
            }
        } finally {
            System.setSecurityManager(previous);
        }
        endProcess();
        startProcess();
        ShadowAlarmManager alarms = shadowOf(RuntimeEnvironment.getApplication().getSystemService(AlarmManager.class));
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** The process ends: the stand-ins' static state that the tests read goes with it. */
    public static void endProcess() {
        setStatic(ConsentHelper.class, "appContext", null);
        setStatic(Fabric.class, "initialized", false);
        setStatic(FirebaseAnalytics.class, "collectionEnabled", true);
    }

    public static Object getStatic(Class<?> type, String name) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void setStatic(Class<?> type, String name, Object value) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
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

    /**
     * Runs the main thread's queue and one frame of each app, with short sleeps for libGDX timers
     * and background threads, until done holds; fails after 10 s.
     */
    public static void await(BooleanSupplier done, AndroidLauncher... launchers) {
        await(done, 10, () -> {
            for (AndroidLauncher launcher : launchers) {
                frames(launcher, 1);
            }
        });
    }

    /** Real time, with frame run between short sleeps, until done holds; fails after the given seconds. */
    public static void await(BooleanSupplier done, int seconds, Runnable frame) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out after " + seconds + " s");
            }
            frame.run();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }
}

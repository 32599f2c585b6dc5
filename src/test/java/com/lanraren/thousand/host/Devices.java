package com.lanraren.thousand.host;

import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;

import com.google.android.gms.games.RealTimeMultiplayerClient;
import com.lanraren.thousand.AndroidLauncher;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.function.BooleanSupplier;

/**
 * Several devices in one process (the host's part): frames them all in real time, and the Play
 * Games app whose waiting-room screen the real-time multiplayer stand-in's intent opens.
 */
public final class Devices {

    private Devices() {
    }

    /**
     * Runs the main thread's queue and one frame of each app, with short sleeps for libGDX timers
     * and background threads, until done holds; fails after 10 s.
     */
    public static void await(BooleanSupplier done, AndroidLauncher... launchers) {
        long end = System.currentTimeMillis() + 10_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            for (AndroidLauncher launcher : launchers) {
                Host.frames(launcher, 1);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Play Games is installed: an activity answers the waiting-room intent. */
    public static void installPlayGames() {
        ComponentName waitingRoom = new ComponentName("com.google.android.play.games", "WaitingRoomActivity");
        IntentFilter filter = new IntentFilter(RealTimeMultiplayerClient.ACTION_SHOW_WAITING_ROOM);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        packages.addActivityIfNotPresent(waitingRoom);
        packages.addIntentFilterForActivity(waitingRoom, filter);
    }
}

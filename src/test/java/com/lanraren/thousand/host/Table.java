package com.lanraren.thousand.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.google.firebase.firestore.FirebaseFirestore;
import com.lanraren.thousand.AndroidLauncher;
import com.lanraren.thousand.QuickGameActivity;
import com.lanraren.thousand.model.Hand;
import com.lanraren.thousand.screens.GameplayScreen;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Several devices in one process (three for a game): a fresh Firestore stand-in (the shared
 * server), then one AndroidLauncher per player, each signed in under its own name. Act for a
 * device through as(i) (its account and libGDX's statics); frames() and await() give frames to
 * all, each device bound in turn. Runnables that background threads post through the static
 * Gdx.app may land in another device's frame: they still act on their own game.
 */
public final class Table {

    public final String[] names;
    public final AndroidLauncher[] launchers;
    private final ShadowActivity.IntentForResult[] started;

    public Table(String... names) {
        FirebaseFirestore.reset();
        Host.startProcess();
        this.names = names;
        launchers = new AndroidLauncher[names.length];
        started = new ShadowActivity.IntentForResult[names.length];
        for (int i = 0; i < names.length; i++) {
            launchers[i] = Host.launch(names[i]);
        }
    }

    /** Points the signed-in account and libGDX's statics at device i. */
    public AndroidLauncher as(int i) {
        Host.useAccount(names[i]);
        GdxHost.bind(launchers[i]);
        return launchers[i];
    }

    /** count frames on every device, each with the main thread's queue run first. */
    public void frames(int count) {
        for (int n = 0; n < count; n++) {
            for (int i = 0; i < launchers.length; i++) {
                as(i);
                Host.idle();
                GdxHost.frame(launchers[i]);
            }
        }
    }

    /** Frames for all in real time (libGDX timers, background threads) until done, at most 10 s. */
    public void await(BooleanSupplier done) {
        Host.await(done, () -> frames(1));
    }

    /** The stage of device i's current screen. */
    public Stage stage(int i) {
        return GdxHost.stage(Host.game(launchers[i]).getScreen());
    }

    /** Texts of the labels on device i's screen. */
    public List<String> texts(int i) {
        List<String> texts = new ArrayList<>();
        for (Actor actor : stage(i).getRoot().getChildren()) {
            if (actor instanceof Label) {
                texts.add(((Label) actor).getText().toString());
            }
        }
        return texts;
    }

    /** Taps the button labelled with the bundle text of key on device i, then one frame for all. */
    public void tap(int i, String key) {
        String text = Host.game(launchers[i]).getBundle().get(key);
        for (Actor actor : stage(i).getRoot().getChildren()) {
            if (actor instanceof TextButton && ((TextButton) actor).getText().toString().equals(text)) {
                GdxHost.tap(as(i), actor);
                frames(1);
                return;
            }
        }
        throw new AssertionError("no button " + text + " on " + names[i] + "'s screen");
    }

    /** The activity device i started for a result (RoomsActivity, QuickGameActivity), created on that device. */
    public <T extends Activity> T open(int i, Class<T> type) {
        as(i);
        started[i] = shadowOf(launchers[i]).getNextStartedActivityForResult();
        T activity = Robolectric.buildActivity(type, started[i].intent).setup().get();
        Host.idle();
        return activity;
    }

    /** Hands the finished activity's result back to device i. */
    public void result(int i, Activity activity) {
        as(i);
        shadowOf(launchers[i]).receiveResult(started[i].intent, shadowOf(activity).getResultCode(),
                shadowOf(activity).getResultIntent());
        Host.idle();
    }

    /** Whether GameplayScreen shows on every device. */
    public boolean playing() {
        for (AndroidLauncher launcher : launchers) {
            if (!(Host.game(launcher).getScreen() instanceof GameplayScreen)) {
                return false;
            }
        }
        return true;
    }

    /** Whether every device holds its dealt hand. */
    public boolean dealt() {
        if (!playing()) {
            return false;
        }
        for (AndroidLauncher launcher : launchers) {
            Hand hand = Host.game(launcher).getMyCards();
            if (hand == null || hand.getSize() == 0) {
                return false;
            }
        }
        return true;
    }

    /** The room-to-game path: all join one quick game of the rules (bundle key) and wait for its screen. */
    public void quickGame(String rules) {
        QuickGameActivity[] rooms = new QuickGameActivity[launchers.length];
        for (int i = 0; i < launchers.length; i++) {
            tap(i, "online");
            tap(i, "quickGame");
            tap(i, rules);
            rooms[i] = open(i, QuickGameActivity.class);
        }
        for (int i = 0; i < launchers.length; i++) {
            result(i, rooms[i]);
        }
        await(this::playing);
    }
}

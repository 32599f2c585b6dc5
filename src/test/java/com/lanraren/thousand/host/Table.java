package com.lanraren.thousand.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.google.firebase.firestore.FirebaseFirestore;
import com.lanraren.thousand.AndroidLauncher;
import com.lanraren.thousand.GameRules;
import com.lanraren.thousand.QuickGameActivity;
import com.lanraren.thousand.ThousandGame;
import com.lanraren.thousand.model.Hand;
import com.lanraren.thousand.screens.GameplayScreen;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Several devices in one process (three for a game): a fresh Firestore stand-in (the shared
 * server), then one AndroidLauncher per player, each signed in under its own name. Act for a
 * device through as(i) (its account and libGDX's statics); frame() and await() give frames to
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
            Host.useAccount(names[i]);
            launchers[i] = Host.launch(names[i]);
        }
    }

    /**
     * Opens a game of the rules, timed or not, in a room of device 0 joined by all, as RoomsActivity
     * ends: each launcher is handed the room id, so the game opens through AndroidLauncher.startNewGame.
     * Device 0 creates the room and deals.
     */
    public Table start(GameRules rules, boolean timed) {
        return start(rules, timed, 0);
    }

    /** As start, in the room of device first, who deals; the others follow in device order. */
    public Table start(GameRules rules, boolean timed, int first) {
        List<String> players = new ArrayList<>();
        for (int i = 0; i < names.length; i++) {
            players.add(names[(first + i) % names.length]);
        }
        Map<String, Object> room = new HashMap<>();
        room.put("creator", names[first]);
        room.put("sender", players.get(names.length - 1));
        room.put("gameState", null);
        room.put("lastUpdated", String.valueOf(System.currentTimeMillis()));
        room.put("players", players);
        room.put("variant", rules.ordinal() + 25 + (timed ? 0 : 2));
        room.put("password", "");
        room.put("type", "rooms");
        room.put("playersSize", names.length);
        FirebaseFirestore.getInstance().collection("games").document(names[first]).set(room);
        for (int i = 0; i < names.length; i++) {
            AndroidLauncher launcher = as(i);
            if (timed) {
                launcher.inviteRealTime(rules);
            } else {
                launcher.inviteNoTimeRealTime(rules);
            }
            ShadowActivity.IntentForResult rooms = shadowOf(launcher).getNextStartedActivityForResult();
            shadowOf(launcher).receiveResult(rooms.intent, Activity.RESULT_OK,
                    new Intent().putExtra("EXTRA_ROOM_ID", names[first]));
            Host.idle();
        }
        await(this::playing, 5);
        return this;
    }

    /** Points the signed-in account and libGDX's statics at device i. */
    public AndroidLauncher as(int i) {
        Host.useAccount(names[i]);
        GdxHost.bind(launchers[i]);
        return launchers[i];
    }

    public ThousandGame game(int i) {
        return Host.game(launchers[i]);
    }

    public GameplayScreen screen(int i) {
        return (GameplayScreen) game(i).getScreen();
    }

    /** One frame on every device, each followed by the main thread's queue (run under its account). */
    public void frame() {
        for (int i = 0; i < launchers.length; i++) {
            as(i);
            GdxHost.frame(launchers[i]);
            Host.idle();
        }
    }

    /** Frames for all in real time (libGDX timers, background threads) until done holds; fails after the given seconds. */
    public void await(BooleanSupplier done, int seconds) {
        Host.await(done, seconds, this::frame);
    }

    /** The stage of device i's current screen. */
    public Stage stage(int i) {
        return GdxHost.stage(game(i).getScreen());
    }

    /** The texts a player sees on device i's screen (GdxHost.shown). */
    public List<String> texts(int i) {
        return GdxHost.shown(game(i).getScreen());
    }

    /** The last button on device i's screen captioned with the bundle text of key, or null. */
    public TextButton button(int i, String key) {
        TextButton found = null;
        for (Actor actor : stage(i).getActors()) {
            if (actor instanceof TextButton && ((TextButton) actor).getText().toString().equals(game(i).getBundle().get(key))) {
                found = (TextButton) actor;
            }
        }
        return found;
    }

    /** Taps the button captioned with the bundle text of key on device i, then one frame for all. */
    public void tapButton(int i, String key) {
        TextButton button = button(i, key);
        if (button == null) {
            throw new AssertionError("no button " + key + " on " + names[i] + "'s screen");
        }
        GdxHost.tap(as(i), button);
        frame();
    }

    /** Taps the actor on device i's screen as a finger would, near its left edge (cards overlap to the right). */
    public void tap(int i, Actor actor) {
        GdxHost.tap(as(i), actor, Math.min(20, actor.getWidth() / 2), actor.getHeight() / 2);
    }

    /** The activity device i started for a result (RoomsActivity, QuickGameActivity), created on that device. */
    public <T extends Activity> T open(int i, Class<T> type) {
        started[i] = shadowOf(launchers[i]).getNextStartedActivityForResult();
        T activity = create(i, type);
        Host.idle();
        return activity;
    }

    /** Device i's activity from the intent it started, before the main thread's queue runs (its query's answer). */
    private <T extends Activity> T create(int i, Class<T> type) {
        as(i);
        return Robolectric.buildActivity(type, started[i].intent).setup().get();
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
        for (int i = 0; i < launchers.length; i++) {
            if (!(game(i).getScreen() instanceof GameplayScreen)) {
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
        for (int i = 0; i < launchers.length; i++) {
            Hand hand = game(i).getMyCards();
            if (hand == null || hand.getSize() == 0) {
                return false;
            }
        }
        return true;
    }

    /**
     * The room-to-game path: all pick a quick game of the rules (bundle key); device 0 opens the
     * room, the others all find it before any of them joins. Waits for the game screen and returns
     * the quick-game screens.
     */
    public QuickGameActivity[] quickGame(String rules) {
        QuickGameActivity[] rooms = new QuickGameActivity[launchers.length];
        for (int i = 0; i < launchers.length; i++) {
            tapButton(i, "online");
            tapButton(i, "quickGame");
            tapButton(i, rules);
            if (i == 0) {
                rooms[0] = open(0, QuickGameActivity.class);
            } else {
                started[i] = shadowOf(launchers[i]).getNextStartedActivityForResult();
            }
        }
        for (int i = 1; i < launchers.length; i++) {
            rooms[i] = create(i, QuickGameActivity.class);
        }
        Host.idle();
        for (int i = 0; i < launchers.length; i++) {
            result(i, rooms[i]);
        }
        await(this::playing, 10);
        return rooms;
    }

    /** Whether the actor is shown: on a stage, visible and not fading away. */
    public static boolean shown(Actor actor) {
        return actor != null && actor.getStage() != null && actor.isVisible() && actor.getActions().isEmpty();
    }

    /** A private field of the object (or of its superclasses), as the screen keeps its dialog's actors. */
    @SuppressWarnings("unchecked")
    public static <T> T field(Object object, String name) {
        for (Class<?> type = object.getClass(); type != null; type = type.getSuperclass()) {
            try {
                Field field = type.getDeclaredField(name);
                field.setAccessible(true);
                return (T) field.get(object);
            } catch (NoSuchFieldException e) {
                // look further up
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException(name);
    }
}

package com.lanraren.thousand.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.google.firebase.firestore.FirebaseFirestore;
import com.lanraren.thousand.AndroidLauncher;
import com.lanraren.thousand.GameRules;
import com.lanraren.thousand.ThousandGame;
import com.lanraren.thousand.screens.GameplayScreen;

import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Three devices at one table in one process: a fresh Firestore stand-in (the shared server), one
 * AndroidLauncher per player, a room document as the rooms screen leaves it, and each launcher
 * handed the room id as the rooms screen returns it, so the game opens on all three through
 * AndroidLauncher.startNewGame and ThousandGame.prepareGameScreen. Device 0 creates the room and
 * deals. Act for a device through as(i); await() runs the main thread and frames of every device
 * in real time (libGDX timers, the game's consumer thread) until a condition holds.
 */
public final class GameTable {

    public final String[] names;
    public final AndroidLauncher[] launchers;

    public GameTable(String... names) {
        FirebaseFirestore.reset();
        Host.startProcess();
        this.names = names;
        launchers = new AndroidLauncher[names.length];
        for (int i = 0; i < names.length; i++) {
            Host.useAccount(names[i]);
            launchers[i] = Host.launch(names[i]);
        }
    }

    /** Opens a game of the rules, timed or not, in a room of device 0 joined by all, as RoomsActivity ends. */
    public GameTable start(GameRules rules, boolean timed) {
        int variant = rules.ordinal() + 25 + (timed ? 0 : 2);
        Map<String, Object> room = new HashMap<>();
        room.put("creator", names[0]);
        room.put("sender", names[names.length - 1]);
        room.put("gameState", null);
        room.put("lastUpdated", String.valueOf(System.currentTimeMillis()));
        room.put("players", Arrays.asList(names));
        room.put("variant", variant);
        room.put("password", "");
        room.put("type", "rooms");
        room.put("playersSize", names.length);
        FirebaseFirestore.getInstance().collection("games").document(names[0]).set(room);
        for (int i = 0; i < names.length; i++) {
            AndroidLauncher launcher = as(i);
            if (timed) {
                launcher.inviteRealTime(rules);
            } else {
                launcher.inviteNoTimeRealTime(rules);
            }
            ShadowActivity.IntentForResult rooms = shadowOf(launcher).getNextStartedActivityForResult();
            shadowOf(launcher).receiveResult(rooms.intent, Activity.RESULT_OK,
                    new Intent().putExtra("EXTRA_ROOM_ID", names[0]));
            Host.idle();
        }
        await(() -> {
            for (int i = 0; i < names.length; i++) {
                if (!(game(i).getScreen() instanceof GameplayScreen)) {
                    return false;
                }
            }
            return true;
        }, 5);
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

    /** Frames for all in real time until done holds; fails after the given seconds. */
    public void await(BooleanSupplier done, int seconds) {
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out after " + seconds + " s");
            }
            frame();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Taps the actor on device i's screen as a finger would, near its left edge (cards overlap to the right). */
    public void tap(int i, Actor actor) {
        GdxHost.tap(as(i), actor, Math.min(20, actor.getWidth() / 2), actor.getHeight() / 2);
    }

    /** Whether the actor is shown: on a stage, visible and not fading away. */
    public static boolean shown(Actor actor) {
        return actor != null && actor.getStage() != null && actor.isVisible() && actor.getActions().isEmpty();
    }

    public Stage stage(int i) {
        return field(screen(i), "stage");
    }

    /** Texts of every label on device i's screen, nested ones too. */
    public List<String> texts(int i) {
        List<String> texts = new ArrayList<>();
        collect(stage(i).getRoot(), texts);
        return texts;
    }

    private static void collect(Group group, List<String> texts) {
        for (Actor actor : group.getChildren()) {
            if (actor instanceof Label) {
                texts.add(((Label) actor).getText().toString());
            } else if (actor instanceof Group) {
                collect((Group) actor, texts);
            }
        }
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

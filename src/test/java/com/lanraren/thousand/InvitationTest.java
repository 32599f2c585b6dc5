package com.lanraren.thousand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.google.android.gms.games.RealTimeMultiplayerClient;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.Participant;
import com.google.firebase.firestore.FirebaseFirestore;
import com.lanraren.thousand.host.Host;
import com.lanraren.thousand.model.Variant;
import com.lanraren.thousand.screens.GameplayScreen;
import com.lanraren.thousand.ui.CardImage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Jobs 16 and 15: the Play Games invitation path, and a running game restored after its process died. */
@RunWith(RobolectricTestRunner.class)
public class InvitationTest {

    @Test
    public void threePlayersStartedFromOneInvitationReachTheGame() {
        AndroidLauncher[] devices = startFromInvitation("invitation-1");
        for (AndroidLauncher device : devices) {
            assertTrue(texts(device).containsAll(Arrays.asList("Ann", "Bob", "Cid")));
        }
        // No one consented to personalised ads: the interstitials asked for at the game's start are not.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("InterstitialAd")) {
            assertTrue(item.msg, !item.msg.startsWith("loadAd") || item.msg.contains("npa=1"));
        }
    }

    @Test
    public void aPlayerWhoseProcessDiedResumesTheGameWithTheNextStateOfAnother() {
        AndroidLauncher[] devices = startFromInvitation("invitation-2");
        // Cid's process dies: its activity goes without onDestroy, and the app is started again.
        // Ann's deal (a libGDX timer task) waits for her next frame, so it comes after the restore.
        AndroidLauncher cid = Host.launch("Cid");
        Host.await(() -> Host.game(cid).getScreen() instanceof GameplayScreen, cid);
        Host.frames(cid, 2);
        assertEquals(0, hand(cid));

        // Ann deals: her state reaches the restored table.
        Host.await(() -> hand(cid) == 7, devices[0], devices[1], cid);
        assertTrue(texts(cid).contains("100"));
    }

    /** Ann, Bob and Cid start the app from one invitation; each sees the waiting room, then the game. */
    private static AndroidLauncher[] startFromInvitation(String id) {
        FirebaseFirestore.reset();
        Host.startProcess();
        Host.installPlayGames();
        Invitation invitation = new Invitation(id, new Participant("Ann", "Ann", true), Variant.POLISH.getVariant());
        String[] players = {"Ann", "Bob", "Cid"};
        AndroidLauncher[] devices = new AndroidLauncher[players.length];
        for (int i = 0; i < players.length; i++) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), AndroidLauncher.class)
                    .putExtra(Multiplayer.EXTRA_INVITATION, invitation);
            devices[i] = Host.launch(players[i], intent);
            ShadowActivity.IntentForResult waitingRoom = shadowOf(devices[i]).getNextStartedActivityForResult();
            assertEquals(RealTimeMultiplayerClient.ACTION_SHOW_WAITING_ROOM, waitingRoom.intent.getAction());
        }
        Host.await(() -> {
            for (AndroidLauncher device : devices) {
                if (!(Host.game(device).getScreen() instanceof GameplayScreen)) {
                    return false;
                }
            }
            return true;
        }, devices);
        return devices;
    }

    /** The stage of the device's shown screen: the one its input goes to. */
    private static Stage stage(AndroidLauncher device) {
        return (Stage) device.getInput().getInputProcessor();
    }

    /** The cards shown face up: the player's hand. */
    private static int hand(AndroidLauncher device) {
        int cards = 0;
        for (Actor actor : stage(device).getActors()) {
            if (actor instanceof CardImage && ((CardImage) actor).getCard() != null) {
                cards++;
            }
        }
        return cards;
    }

    private static List<String> texts(AndroidLauncher device) {
        List<String> texts = new ArrayList<>();
        for (Actor actor : stage(device).getActors()) {
            if (actor instanceof Label) {
                texts.add(((Label) actor).getText().toString());
            }
        }
        return texts;
    }
}

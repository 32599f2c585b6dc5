/*
 * Drives several simulated devices through Table to exercise the online screens: creating a
 * password room, joining it with right and wrong passwords, leaving or cancelling a room, and the
 * quick game with back presses. Room state is read straight from the Firestore "games" collection,
 * where a room's document is keyed by its creator's name. Host.idle runs the main looper around
 * taps so that dialogs, Firestore callbacks and listeners have run before each assertion. The
 * helpers reach a screen by tapping menu buttons, fill in the "password" dialog fragment and lay
 * out the rooms list so that its rows exist. Both three-player games end with assertSeats checking
 * the shared deal.
 */
package com.lanraren.thousand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.firestore.FirebaseFirestore;
import com.lanraren.thousand.host.Host;
import com.lanraren.thousand.host.Table;
import com.lanraren.thousand.model.Card;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** Jobs 6 to 8: the online menu, password rooms and the quick game, up to the game on three devices. */
@RunWith(RobolectricTestRunner.class)
public class OnlineTest {

    @Test
    public void threePlayersMeetInAPasswordRoomAndPlay() {
        Table table = new Table("Ann", "Ben", "Cid");
        RoomsActivity ann = rooms(table, 0);
        ann.findViewById(R.id.createGame).performClick();
        password(ann, "secret");
        // Room creation completes asynchronously, so this polls for Ann's document for up to 10 s.
        table.await(() -> room("Ann") != null, 10);

        RoomsActivity ben = rooms(table, 1);
        View item = onlyRoom(ben);
        assertEquals("Ann", ((TextView) item.findViewById(R.id.name)).getText().toString());
        assertEquals(View.VISIBLE, item.findViewById(R.id.lock).getVisibility());
        item.performClick();
        password(ben, "guess");
        // A wrong password only shows the toast: the room's player list is unchanged.
        assertEquals(ben.getString(R.string.wrong_password), ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("Ann"), room("Ann").get("players"));
        // Ben and Cid both tap the room while Ann is alone in it, then join.
        RoomsActivity cid = rooms(table, 2);
        onlyRoom(ben).performClick();
        onlyRoom(cid).performClick();
        password(ben, "secret");
        // Cid's dialog is still open, so only Ben has been added; the list keeps join order.
        assertEquals(Arrays.asList("Ann", "Ben"), room("Ann").get("players"));
        password(cid, "secret");
        // Runs the queued listeners so that every device sees the full room and its screen
        // finishes with a result.
        Host.idle();
        RoomsActivity[] all = {ann, ben, cid};
        for (int i = 0; i < 3; i++) {
            assertEquals(Activity.RESULT_OK, shadowOf(all[i]).getResultCode());
            assertEquals("Ann", shadowOf(all[i]).getResultIntent().getStringExtra("EXTRA_ROOM_ID"));
            // Each finished screen is handed to table.result for its device before waiting for
            // table.dealt.
            table.result(i, all[i]);
        }
        table.await(table::dealt, 10);
        assertSeats(table);
    }

    @Test
    public void quickGameOfThreeOpensTheGameOnAll() {
        Table table = new Table("Ann", "Ben", "Cid");
        QuickGameActivity[] rooms = table.quickGame("russian");
        table.await(table::dealt, 10);
        assertSeats(table);
        // The game's states in the room document do not seat the players again.
        for (QuickGameActivity room : rooms) {
            // The result names stay those of the first seating, in table order, after the game
            // starts writing its states.
            assertEquals(Arrays.asList(table.names), shadowOf(room).getResultIntent().getStringArrayListExtra("EXTRA_PLAYER_NAMES"));
        }
    }

    @Test
    public void backLeavesTheQuickGameRoom() {
        Table table = new Table("Ann", "Ben");
        QuickGameActivity ann = quickRoom(table, 0);
        QuickGameActivity ben = quickRoom(table, 1);
        assertEquals(Arrays.asList("Ann", "Ben"), room("Ann").get("players"));
        ben.onBackPressed();
        Host.idle();
        assertTrue(ben.isFinishing());
        // After a joiner leaves, the room stays with only its creator and keeps type "quick"; when
        // the creator leaves, the document is deleted, so room returns null.
        assertEquals(Arrays.asList("Ann"), room("Ann").get("players"));
        assertEquals("quick", room("Ann").get("type"));
        ann.onBackPressed();
        Host.idle();
        assertTrue(ann.isFinishing());
        assertNull(room("Ann"));
    }

    @Test
    public void aRoomLeftByAJoinerStaysAndACancelledOneIsRemoved() {
        Table table = new Table("Ann", "Ben", "Cid", "Dan");
        RoomsActivity ann = rooms(table, 0);
        ann.findViewById(R.id.createGame).performClick();
        // The room is created with an empty password, yet every join below still goes through the
        // dialog, with "" typed in.
        password(ann, "");
        table.await(() -> room("Ann") != null, 10);
        RoomsActivity ben = rooms(table, 1);
        onlyRoom(ben).performClick();
        password(ben, "");
        ben.findViewById(R.id.leaveRoom).performClick();
        Host.idle();
        // A joiner leaving removes only him; the creator's room stays.
        assertEquals(Arrays.asList("Ann"), room("Ann").get("players"));

        // After a wrong password or a cancelled one the screen is as before the tap: "Create game" creates a room.
        onlyRoom(ben).performClick();
        password(ben, "guess");
        onlyRoom(ben).performClick();
        Host.idle();
        // Cancelling the dialog must also return the screen to its state before the tap, so that
        // "Create game" makes Ben's own room.
        dialog(ben).cancel();
        ben.findViewById(R.id.createGame).performClick();
        password(ben, "");
        // Two rooms are now listed, so rows are picked by creator with listedRoom instead of
        // onlyRoom.
        table.await(() -> room("Ben") != null, 10);

        // The room fills without the joiner who left: his screen stays.
        RoomsActivity cid = rooms(table, 2);
        listedRoom(cid, "Ann").performClick();
        password(cid, "");
        RoomsActivity dan = rooms(table, 3);
        listedRoom(dan, "Ann").performClick();
        password(dan, "");
        for (RoomsActivity player : new RoomsActivity[] {ann, cid, dan}) {
            assertEquals("Ann", shadowOf(player).getResultIntent().getStringExtra("EXTRA_ROOM_ID"));
        }
        // Ann's room filled with Ann, Cid and Dan; Ben's screen stays open and lists only his own
        // room.
        assertFalse(ben.isFinishing());
        assertEquals("Ben", ((TextView) onlyRoom(ben).findViewById(R.id.name)).getText().toString());

        // Back is blocked in a room: the screen ends without a game.
        ben.finish();
        table.result(1, ben);
        assertNull(room("Ben"));
    }

    /** Device i: online menu, invite, Polish rules, then the rooms screen it opened. */
    private static RoomsActivity rooms(Table table, int i) {
        table.tapButton(i, "online");
        table.tapButton(i, "invite");
        table.tapButton(i, "polish");
        return table.open(i, RoomsActivity.class);
    }

    /** Device i: online menu, quick game, Polish rules, then the quick-game screen it opened. */
    private static QuickGameActivity quickRoom(Table table, int i) {
        table.tapButton(i, "online");
        table.tapButton(i, "quickGame");
        table.tapButton(i, "polish");
        return table.open(i, QuickGameActivity.class);
    }

    private static Dialog dialog(RoomsActivity activity) {
        return ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("password")).requireDialog();
    }

    private static void password(RoomsActivity activity, String password) {
        // The first idle lets the dialog opened by a tap be created; the second runs the OK
        // click's write and its callbacks.
        Host.idle();
        Dialog dialog = dialog(activity);
        ((EditText) dialog.findViewById(R.id.password)).setText(password);
        dialog.findViewById(R.id.ok).performClick();
        Host.idle();
    }

    /** The rooms list, laid out as the screen shows it. */
    private static RecyclerView list(RoomsActivity activity) {
        Host.idle();
        RecyclerView list = activity.findViewById(R.id.rooms);
        // RecyclerView only creates and binds rows once it has been measured and laid out; a 720
        // by 1280 size gives rows room, so getChildCount counts the listed rooms.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 1280);
        return list;
    }

    private static View onlyRoom(RoomsActivity activity) {
        RecyclerView list = list(activity);
        // Fails unless exactly one room is listed.
        assertEquals(1, list.getChildCount());
        return list.getChildAt(0);
    }

    private static View listedRoom(RoomsActivity activity, String creator) {
        RecyclerView list = list(activity);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (creator.equals(((TextView) list.getChildAt(i).findViewById(R.id.name)).getText().toString())) {
                return list.getChildAt(i);
            }
        }
        // Fails the test, naming the creator whose room was not listed.
        throw new AssertionError("no room " + creator);
    }

    private static Map<String, Object> room(String id) {
        // getResult is called at once, so the read depends on the task having completed by then; a
        // missing document gives null data, which tests use to see a room removed.
        return FirebaseFirestore.getInstance().collection("games").document(id).get().getResult().getData();
    }

    /**
     * Each device shows the three names from its own seat on and the opening bid of 100 the first
     * player made on dealing; the three hands come from that one deal.
     */
    private static void assertSeats(Table table) {
        assertEquals(100, table.game(0).getCurrentBid());
        Set<String> cards = new HashSet<>();
        for (int i = 0; i < 3; i++) {
            List<String> texts = table.texts(i);
            // The bid text must be shown; retainAll then keeps only player names in drawing order,
            // for example Ben, Cid, Ann on device 1.
            assertTrue(texts.contains("100"));
            texts.retainAll(Arrays.asList(table.names));
            assertEquals(Arrays.asList(table.names[i], table.names[(i + 1) % 3], table.names[(i + 2) % 3]), texts);
            for (Card card : table.game(i).getMyCards()) {
                cards.add(card.toString());
            }
        }
        // Card names from all three hands are collected into one set; 21 distinct names show that
        // no card was dealt to two devices.
        assertEquals(21, cards.size());
    }
}

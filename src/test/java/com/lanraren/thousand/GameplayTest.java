/*
 * Plays three-device games end to end through a shared Table: play() keeps polling a done
 * condition and, until it holds, lets act() make at most one tap per device whose screen is a
 * GameplayScreen, following that device's scripted Player. act() reads the screen's private fields
 * through Table.field to tell which dialog, button or card choice is pending. The round tests
 * first overwrite the dealer's hands and stock through deal(), then check scores, counters,
 * declined offers and leaderboard results as all three devices show them. Other tests cover the
 * four-nines dialog, giving up with Back, a clock running out and chat.
 */
package com.lanraren.thousand;

import static com.lanraren.thousand.host.Table.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.badlogic.gdx.graphics.Pixmap;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.leaderboard.LeaderboardVariant;
import com.lanraren.thousand.host.Table;
import com.lanraren.thousand.model.Card;
import com.lanraren.thousand.model.GameLogic;
import com.lanraren.thousand.model.Hand;
import com.lanraren.thousand.model.Shape;
import com.lanraren.thousand.model.Suit;
import com.lanraren.thousand.screens.GameplayScreen;
import com.lanraren.thousand.screens.RealTimeScreen;
import com.lanraren.thousand.ui.CardImage;
import com.lanraren.thousand.ui.PlayerBoard;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.EditText;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

/**
 * Jobs 9 to 12: games between three devices (Ann deals, Ben bids first, Cid declares), played
 * through each device's GameplayScreen as its player would tap it.
 */
@RunWith(RobolectricTestRunner.class)
public class GameplayTest {

    /**
     * Index i is the device index in the Table and in players; the names are also the nicknames
     * looked up on boards and put before each logged offer.
     */
    private static final String[] NAMES = {"Ann", "Ben", "Cid"};

    /**
     * What a player answers when the screen asks ("bid", "pass", "+", "play", "bomb"; four nines
     * are declined), and the cards they give or play first when allowed; otherwise the first
     * playable card, given to the first opponent who can still take one.
     */
    private static final class Player {
        /**
         * One answer is taken each time the bid or play buttons are shown; once the queue is empty
         * the player taps nothing there.
         */
        final Deque<String> answers = new ArrayDeque<>();
        /**
         * Only the head is ever compared, so scripted cards go out in this order; a head that is
         * not tappable yet stays until it is.
         */
        final Deque<String> cards = new ArrayDeque<>();

        /**
         * Returns the same Player so answer(...) and cards(...) can be chained on one line.
         */
        Player answer(String... answers) {
            this.answers.addAll(Arrays.asList(answers));
            return this;
        }

        Player cards(String... cards) {
            this.cards.addAll(Arrays.asList(cards));
            return this;
        }
    }

    /**
     * Scripts by device index, matching NAMES.
     */
    private final Player[] players = {new Player(), new Player(), new Player()};
    /**
     * Every yes/no prompt that act() declines, recorded as "Name: prompt text".
     */
    private final List<String> offers = new ArrayList<>();
    /**
     * Set by each test through Table.start before play() or any helper reads screens.
     */
    private Table table;

    /** Runs the table, each player acting on their screen, until done holds. */
    private void play(BooleanSupplier done, int seconds) {
        // The condition is checked before anyone acts, so no further tap happens once done holds.
        table.await(() -> {
            if (done.getAsBoolean()) {
                return true;
            }
            for (int i = 0; i < NAMES.length; i++) {
                // Devices on any other screen are skipped on this pass and polled again on the
                // next.
                if (table.game(i).getScreen() instanceof GameplayScreen) {
                    act(i);
                }
            }
            return false;
        }, seconds);
    }

    /** One tap of player i where their screen asks for one. */
    private void act(int i) {
        GameplayScreen screen = table.screen(i);
        Player player = players[i];
        // The order of checks decides what a tap means: a pending yes/no prompt always wins and is
        // always answered "no", then bid or play buttons, then stock or trick, then card choice.
        if (shown(field(screen, "yesButton"))) {
            offers.add(NAMES[i] + ": " + this.<Label>field(screen, "label").getText());
            table.tap(i, field(screen, "noButton"));
            return;
        }
        if (shown(field(screen, "bidButton")) || shown(field(screen, "playButton"))) {
            String answer = player.answers.poll();
            if (answer != null) {
                // "+" maps to plusButton and any other answer to its name plus "Button", e.g.
                // "bid" to bidButton and "bomb" to bombButton.
                table.tap(i, field(screen, answer.equals("+") ? "plusButton" : answer + "Button"));
            }
            return;
        }
        // Taking the stock or a trick needs no script; takeStockButton is tried before
        // trickButton.
        for (String button : new String[] {"takeStockButton", "trickButton"}) {
            if (shown(field(screen, button))) {
                table.tap(i, field(screen, button));
                return;
            }
        }
        // Since && binds tighter than ||, this returns when the label is hidden or its text is
        // neither the device's own selectCard nor tapImage text.
        Label label = field(screen, "label");
        if (!shown(label) || !label.getText().toString().equals(text(i, "selectCard"))
                && !label.getText().toString().equals(text(i, "tapImage"))) {
            return;
        }
        boolean exchange = field(screen, "forExchange");
        // In the exchange, a selected card goes to the first board that is not index 0 and not the
        // player who already got the first card, so two selections reach two different opponents.
        if (exchange && field(screen, "selectedCard") != null) {
            String given = field(screen, "firstCardGivenNickname");
            for (PlayerBoard board : this.<List<PlayerBoard>>field(screen, "playersBoards")) {
                if (board.getPlayerIndex() != 0 && !board.getPlayerNickname().equals(given)) {
                    table.tap(i, board.getImage());
                    return;
                }
            }
        } else if (exchange || (boolean) field(screen, "playing")) {
            // Otherwise, exchanging with nothing selected or playing a trick, a card is picked.
            CardImage chosen = null;
            // Cards with a listener are the tappable ones: the first of them is kept unless a
            // later one matches the script's head. E.g. with head "9_of_spades" and tappable
            // jack_of_spades then 9_of_spades, the nine is chosen; without a match, the jack.
            for (CardImage card : this.<List<CardImage>>field(screen, "cards")) {
                if (field(card, "listener") != null && (chosen == null
                        || !player.cards.isEmpty() && card.getCard().toString().equals(player.cards.peek()))) {
                    chosen = card;
                }
            }
            if (chosen != null) {
                // The script advances only when its head is the card tapped.
                if (chosen.getCard().toString().equals(player.cards.peek())) {
                    player.cards.poll();
                }
                table.tap(i, chosen);
            }
        }
    }

    /**
     * T is inferred from the call's target, so calls without an assignment give it explicitly, as
     * in this.<Label>field.
     */
    private <T> T field(Object object, String name) {
        return Table.field(object, name);
    }

    /**
     * Expected texts come from device i's own bundle, so they match whatever that device shows.
     */
    private String text(int i, String key) {
        return table.game(i).getBundle().get(key);
    }

    /**
     * Each card is written "shape_of_suit", the same form tests compare with Card.toString();
     * "9_of_hearts" becomes Shape._9 and Suit.hearts, "king_of_clubs" Shape._king and Suit.clubs.
     */
    private static Hand hand(String... cards) {
        Hand hand = new Hand();
        for (String card : cards) {
            String[] parts = card.split("_of_");
            hand.addCard(new Card(Shape.valueOf("_" + parts[0]), Suit.valueOf(parts[1])));
        }
        return hand;
    }

    /**
     * The dealer's deal, set before its first state goes out: Cid holds the hearts marriage and
     * every ace and ten but the spade ones, Ann and Ben no marriage; the stock gives Cid two
     * spades to pass on, the nine making Ben's fourth.
     */
    private void deal() {
        GameLogic dealer = table.game(0).gameLogic;
        // The hands are put into the map getPlayersCards returns, and the test relies on that
        // replacing what the dealer sends.
        Map<String, Hand> hands = dealer.getPlayersCards();
        hands.put("Ann", hand("king_of_diamonds", "jack_of_diamonds", "king_of_clubs", "jack_of_clubs",
                "ace_of_spades", "king_of_spades", "jack_of_hearts"));
        hands.put("Ben", hand("queen_of_diamonds", "9_of_diamonds", "queen_of_clubs", "9_of_clubs",
                "10_of_spades", "queen_of_spades", "9_of_hearts"));
        hands.put("Cid", hand("ace_of_hearts", "10_of_hearts", "king_of_hearts", "queen_of_hearts",
                "ace_of_diamonds", "10_of_diamonds", "jack_of_spades"));
        // Three stock cards: the two clubs and the spade nine.
        dealer.setStock(hand("ace_of_clubs", "10_of_clubs", "9_of_spades").getCards());
    }

    /** Whether device i's hand on screen holds the card. */
    private boolean shows(int i, String card) {
        List<CardImage> cards = field(table.screen(i), "cards");
        // False while the screen has not built its card list yet.
        return cards != null && cards.stream().anyMatch(image -> image.getCard().toString().equals(card));
    }

    /**
     * True once the next deal has reached every device: each names dealer as starting player and
     * holds seven cards. After Ann's first round, dealtBy(1) waits for Ben's deal.
     */
    private boolean dealtBy(int dealer) {
        for (int i = 0; i < NAMES.length; i++) {
            GameLogic logic = table.game(i).gameLogic;
            if (logic.getStartingPlayerIndex() != dealer || logic.getMyCards() == null || logic.getMyCards().getSize() != 7) {
                return false;
            }
        }
        return true;
    }

    /** The text of a board's label on device i's screen, e.g. "score" or "boltLabel" of a player. */
    private String board(int i, String nickname, String label) {
        // Finds the board by nickname on device i; a missing board fails the test with an
        // AssertionError naming the nickname.
        for (PlayerBoard board : this.<List<PlayerBoard>>field(table.screen(i), "playersBoards")) {
            if (board.getPlayerNickname().equals(nickname)) {
                return this.<Label>field(board, label).getText().toString();
            }
        }
        throw new AssertionError(nickname);
    }

    /**
     * values[n] is what every device must show for NAMES[n], so each call checks nine labels,
     * three boards on three devices.
     */
    private void assertBoards(String label, String... values) {
        for (int i = 0; i < NAMES.length; i++) {
            for (int n = 0; n < NAMES.length; n++) {
                assertEquals(NAMES[i] + " sees " + NAMES[n] + "'s " + label, values[n], board(i, NAMES[n], label));
            }
        }
    }

    @Test
    public void aPolishRoundIsPlayedToItsScoreAndTheNextDealsFollow() {
        table = new Table(NAMES).start(GameRules.POLISH, true);
        deal();
        // Ben bids 110, Cid 120; 130 is above Ann's and Ben's maximum of 120, so both pass by themselves.
        players[1].answer("bid");
        players[2].answer("bid").cards("jack_of_spades", "9_of_spades", "king_of_hearts",
                "ace_of_hearts", "10_of_hearts", "queen_of_hearts");
        // Waits until Cid can play and Ann's and Ben's hands show the two spades Cid passed on,
        // the jack to Ann and the nine to Ben.
        play(() -> shown(field(table.screen(2), "playButton")) && shows(0, "jack_of_spades") && shows(1, "9_of_spades"), 30);
        // Only Ann's and Ben's tables are checked for the open stock of three cards, each 300
        // wide.
        for (int i = 0; i < 2; i++) {
            List<CardImage> stock = field(table.screen(i), "stockCards");
            assertEquals("the stock lies open on " + NAMES[i] + "'s table", 3, stock.size());
            assertEquals(300f, stock.get(0).getWidth(), 0);
        }
        // Cid holds 7 dealt plus 3 from the stock minus 2 given: 8.
        assertEquals(8, this.<List<CardImage>>field(table.screen(2), "cards").size());

        // "+" raises the bid and "play" then starts the play.
        players[2].answer("+", "play");
        // Cid raises to 130 and, with the hearts marriage (100) led first, takes every trick.
        play(() -> dealtBy(1), 90);
        // After the first round only Cid has scored, his 130.
        assertBoards("score", "0", "0", "130");
        assertBoards("bombLabel", "0", "0", "0");

        // Ben deals; Cid and Ann pass, so Ben plays the forced 100 and bombs it: the others score 60.
        players[2].answer("pass");
        players[0].answer("pass");
        players[1].answer("bomb");
        // Ben's bombed round gives Ann 60 and Cid 130 + 60 = 190, and Ben's bomb counter goes to
        // 1.
        play(() -> dealtBy(2), 30);
        assertBoards("score", "60", "0", "190");
        assertBoards("bombLabel", "0", "1", "0");
    }

    @Test
    public void aRussianRoundBringsTheBarrelPlayerTo1000AndEndsTheGame() {
        table = new Table(NAMES).start(GameRules.RUSSIAN, true);
        deal();
        GameLogic dealer = table.game(0).gameLogic;
        // With 880 on the barrel, Cid's 120 brings him to the 1000 checked on the podium and the
        // leaderboard below.
        dealer.getOverallPoints().put("Cid", 880);
        dealer.getIsOnBarrel().put("Cid", true);
        // Ben passes; Cid raises the offered 105 to 120; 125 is above Ann's maximum, so she passes by herself.
        players[1].answer("pass");
        // A marriage counts only after a trick taken: Cid leads a diamond first, then the hearts marriage.
        players[2].answer("+", "+", "+", "bid").cards("jack_of_spades", "9_of_spades", "ace_of_diamonds",
                "king_of_hearts", "ace_of_hearts", "10_of_hearts", "queen_of_hearts");
        // The spade nine gives Ben four nines: he is offered a new deal, declines and keeps his cards.
        play(() -> shown(field(table.screen(2), "playButton")) && !offers.isEmpty(), 30);
        assertFalse("no rospisat on the barrel", shown(field(table.screen(2), "bombButton")));
        // Exactly one prompt was declined: Ben's four-nines offer.
        assertEquals(Arrays.asList("Ben: " + text(1, "4nines")), offers);
        // Ben keeps his 7 cards plus the one Cid passed him: 8.
        assertEquals(8, this.<List<CardImage>>field(table.screen(1), "cards").size());

        players[2].answer("play");

        // Ann and Ben must see the winner text naming Cid, and Cid his own winning and
        // congratulation texts.
        play(() -> table.texts(0).contains(text(0, "gameWinner") + " Cid!")
                && table.texts(1).contains(text(1, "gameWinner") + " Cid!")
                && table.texts(2).contains(text(2, "winningMessage") + "! " + text(2, "congrats") + "!"), 90);
        for (int i = 0; i < NAMES.length; i++) {
            List<String> texts = table.texts(i);
            // Every device's podium shows places 1, 2 and 3 and the score 1000.
            assertTrue(NAMES[i] + "'s podium: " + texts, texts.containsAll(Arrays.asList("1", "2", "3", "1000")));
        }
        // Bolt counts in NAMES order: Ann 1, Ben 1, Cid 0.
        assertBoards("boltLabel", "1", "1", "0");
        AndroidLauncher cid = table.as(2);
        // Read from Cid's device: 1000 points and one win.
        assertEquals(1000, score(cid, R.string.leaderboard_points));
        assertEquals(1, score(cid, R.string.leaderboard_wins));
    }

    /**
     * Loads the signed-in player's all-time public score on the board whose id is the string
     * resource; getResult() is read directly, so the load must have completed by then.
     */
    private static long score(AndroidLauncher launcher, int board) {
        return Games.getLeaderboardsClient(launcher, GoogleSignIn.getLastSignedInAccount(launcher))
                .loadCurrentPlayerLeaderboardScore(launcher.getString(board), LeaderboardVariant.TIME_SPAN_ALL_TIME,
                        LeaderboardVariant.COLLECTION_PUBLIC).getResult().get().getRawScore();
    }

    @Test
    public void declinedFourNinesEndTheExchangeAndBoardsKeepTheSharedBlankPicture() throws Exception {
        table = new Table(NAMES).start(GameRules.RUSSIAN, true);
        // Ben's bid button showing means the first deal has reached the devices.
        table.await(() -> shown(field(table.screen(1), "bidButton")), 10);
        GameplayScreen cid = table.screen(2);
        java.lang.reflect.Field sent = GameplayScreen.class.getDeclaredField("cardsSent");
        java.lang.reflect.Field exchange = GameplayScreen.class.getDeclaredField("forExchange");
        sent.setAccessible(true);
        exchange.setAccessible(true);
        // Cid's private fields are set as if two cards had been sent in an exchange before the
        // four-nines dialog comes up.
        sent.setInt(cid, 2);
        exchange.setBoolean(cid, true);
        table.as(2);
        cid.showAsking4NinesDialog(false);
        table.tap(2, field(cid, "noButton"));
        // Declining resets the sent count to 0, ends the exchange, and the screen moves on to
        // bidding or playing.
        assertEquals(0, sent.getInt(cid));
        assertFalse(exchange.getBoolean(cid));
        assertTrue(shown(field(cid, "playButton")) || shown(field(cid, "bidButton")));

        // Two boards on Cid's stage: the first gets its own 1×1 texture, the second keeps the
        // default picture; after both are disposed the asset manager's blank_image texture must
        // still hold a non-zero handle.
        for (int i = 0; i < 2; i++) {
            PlayerBoard board = new PlayerBoard(table.game(2), table.stage(2), 1, GameRules.RUSSIAN);
            if (i == 0) {
                board.setImage(new Texture(new Pixmap(1, 1, Pixmap.Format.RGBA8888)));
            }
            board.dispose();
        }
        assertTrue(table.game(2).getAssets().manager.get("img/blank_image.png", Texture.class).getTextureObjectHandle() != 0);
    }

    @Test
    public void backGivesTheGameUpAndTheOthersAreTold() {
        table = new Table(NAMES).start(GameRules.POLISH, true);
        table.await(() -> shown(field(table.screen(1), "bidButton")), 10);
        // Ben presses Back, waits for the confirmation's yes button and taps it.
        table.as(1).onBackPressed();
        table.await(() -> table.button(1, "yes") != null, 5);
        table.tap(1, table.button(1, "yes"));
        // Ben ends on the online screen while Ann and Cid are told he gave up, and both their
        // games count as ended.
        table.await(() -> table.game(1).getScreen() instanceof RealTimeScreen
                && table.texts(0).contains("Ben " + text(0, "gaveUp") + "! ")
                && table.texts(2).contains("Ben " + text(2, "gaveUp") + "! "), 10);
        assertTrue(table.game(0).gameEnded() && table.game(2).gameEnded());
    }

    @Test
    public void aClockRunningOutEndsTheGameOnAllThree() {
        table = new Table(NAMES).start(GameRules.RUSSIAN, true);
        // Ben, who bids first, has two seconds left when the dealer's first state goes out.
        this.<Map<String, Integer>>field(table.game(0), "actualTimes").put("Ben", 2);
        table.await(() -> table.texts(1).contains(text(1, "yourTimeElapsed"))
                && table.texts(0).contains("Ben " + text(0, "playerTimeElapsed") + "! ")
                && table.texts(2).contains("Ben " + text(2, "playerTimeElapsed") + "! "), 15);
        // On every device the game has ended and Ben's clock reads "0:00".
        for (int i = 0; i < NAMES.length; i++) {
            assertTrue(table.game(i).gameEnded());
            assertEquals("0:00", board(i, "Ben", "timeLabel"));
        }
    }

    @Test
    public void aChatMessageReachesTheOtherTwo() {
        // A first game ends on all three; the chat is that of the next game, in Ben's room.
        table = new Table(NAMES).start(GameRules.POLISH, false);
        // Each device returns to the main menu, and the next game starts only once the table
        // reports no game in play.
        for (int i = 0; i < NAMES.length; i++) {
            table.as(i).toMainMenu();
        }
        table.await(() -> !table.playing(), 5);
        table.start(GameRules.POLISH, false, 1);
        // Ann opens the message panel, then the write button, which brings up an Android dialog
        // whose view is the text field.
        table.tap(0, field(table.screen(0), "messageImage"));
        table.tap(0, field(table.screen(0), "writeMessageButton"));
        table.await(() -> ShadowAlertDialog.getLatestAlertDialog() != null, 5);
        AlertDialog input = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(input).getView()).setText("Hello");
        table.as(0);
        input.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The other two devices show "Ann: Hello", and so does Ann's own label.
        table.await(() -> chat(1).contains("Ann: Hello") && chat(2).contains("Ann: Hello"), 5);
        assertTrue(chat(0).contains("Ann: Hello"));
    }

    private String chat(int i) {
        // The chat text shown on device i's GameplayScreen.
        return this.<Label>field(table.screen(i), "messageLabel").getText().toString();
    }
}

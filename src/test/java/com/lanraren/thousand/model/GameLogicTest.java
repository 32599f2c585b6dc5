package com.lanraren.thousand.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lanraren.thousand.GameRules;

import org.junit.Test;

/**
 * The rules the game rests on, through the game logic as ThousandGame sets it up for each variant.
 */
public class GameLogicTest {

    private static GameLogic polish() {
        return table(new GamePolishLogic(Variant.POLISH.getVariant(), GameRules.POLISH, 24, 3, 10, 1, 900, false));
    }

    private static GameLogic russian() {
        return table(new GameRussianLogic(Variant.RUSSIAN.getVariant(), GameRules.RUSSIAN, 24, 3, 5, 0, 880, true));
    }

    private static GameLogic table(GameLogic logic) {
        logic.setPlayerNickname(0, "Ann");
        logic.setPlayerNickname(1, "Bob");
        logic.setPlayerNickname(2, "Cid");
        logic.setMyNickname("Ann");
        return logic;
    }

    private static Card card(Shape shape, Suit suit) {
        return new Card(shape, suit);
    }

    private static Hand hand(Card... cards) {
        Hand hand = new Hand();
        for (Card card : cards) {
            hand.addCard(card);
        }
        return hand;
    }

    /** Plays a whole trick as the receiving clients record it and returns its winner. */
    private static String playTrick(GameLogic logic, Suit trump, Card ann, Card bob, Card cid) {
        logic.trick("Ann", ann, trump == null ? "null" : trump.name(), "0");
        logic.trick("Bob", bob, "null", "0");
        logic.trick("Cid", cid, "null", "0");
        return logic.getTrick();
    }

    @Test
    public void theHighestCardOfTheLedSuitWinsUnlessTrumped() {
        for (GameLogic logic : new GameLogic[] {polish(), russian()}) {
            assertEquals("Cid", playTrick(logic, null, card(Shape._king, Suit.hearts),
                    card(Shape._ace, Suit.spades), card(Shape._ace, Suit.hearts)));
            logic.clearAfter3Cards();
            assertEquals("Bob", playTrick(logic, Suit.clubs, card(Shape._ace, Suit.hearts),
                    card(Shape._9, Suit.clubs), card(Shape._10, Suit.hearts)));
            assertEquals(Integer.valueOf(21), logic.getPointsInRound().get("Bob"));
        }
    }

    @Test
    public void polishFollowersMustBeatTheLeadButRussianOnlyFollow() {
        Card lead = card(Shape._king, Suit.hearts);
        Card lowHeart = card(Shape._9, Suit.hearts);
        Card ace = card(Shape._ace, Suit.hearts);
        Card spade = card(Shape._ace, Suit.spades);
        for (GameLogic logic : new GameLogic[] {polish(), russian()}) {
            logic.setMyNickname("Bob");
            logic.setMyHand(hand(lowHeart, ace, spade));
            logic.trick("Ann", lead, "null", "0");
            assertEquals(logic instanceof GameRussianLogic, logic.markCards(lowHeart));
            assertTrue(logic.markCards(ace));
            assertFalse(logic.markCards(spade));
        }
    }

    @Test
    public void aVoidFollowerMustTrump() {
        GameLogic logic = polish();
        logic.setMyNickname("Cid");
        Card trump = card(Shape._9, Suit.clubs);
        Card other = card(Shape._ace, Suit.spades);
        logic.setMyHand(hand(trump, other));
        logic.trick("Ann", card(Shape._ace, Suit.hearts), Suit.clubs.name(), "0");
        logic.trick("Bob", card(Shape._9, Suit.hearts), "null", "0");
        assertFalse(logic.markCards(other));
        assertTrue(logic.markCards(trump));
    }

    @Test
    public void polishRoundScoring() {
        GameLogic logic = polish();
        logic.setDeclarerNickname("Ann");
        logic.setPointsToAchieve(120);
        logic.getPointsInRound().put("Ann", 100);
        logic.getPlayersAnnouncements().put("Ann", 40);
        logic.getPointsInRound().put("Bob", 47);
        logic.getPointsInRound().put("Cid", 13);
        logic.addOverallPoints();
        assertEquals(Integer.valueOf(120), logic.getOverallPoints().get("Ann"));
        assertEquals(Integer.valueOf(50), logic.getOverallPoints().get("Bob"));
        assertEquals(Integer.valueOf(10), logic.getOverallPoints().get("Cid"));

        logic.getPlayersAnnouncements().put("Ann", 0);
        logic.addOverallPoints();
        assertEquals("a failed contract is subtracted", Integer.valueOf(0), logic.getOverallPoints().get("Ann"));
    }
}

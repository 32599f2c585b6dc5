/*
 * Tests the Polish and the Russian GameLogic on one table of three seats, Ann, Bob and Cid, seen
 * from Ann unless a test switches the local nickname. Small helpers build the logic, cards and
 * hands. Other helpers feed tricks or finished rounds the way received moves would arrive. The
 * tests then check trick winners, which cards a follower may play, marriages and trumps, and bid
 * caps. They also check overall scoring, including the Russian barrel, bolts, rospisat and a
 * four-seat table.
 */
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

    /**
     * Seats the nicknames at positions 0 to 2 and makes Ann the local player; tests needing
     * another viewpoint call setMyNickname afterwards.
     */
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
        // Only the lead carries a trump suit, as its enum name or the string "null"; the followers
        // always pass "null", and the last argument is "0" for every card.
        logic.trick("Ann", ann, trump == null ? "null" : trump.name(), "0");
        logic.trick("Bob", bob, "null", "0");
        logic.trick("Cid", cid, "null", "0");
        // After the third card getTrick yields the winner's nickname.
        return logic.getTrick();
    }

    @Test
    public void theHighestCardOfTheLedSuitWinsUnlessTrumped() {
        for (GameLogic logic : new GameLogic[] {polish(), russian()}) {
            // With no trump, Bob's spade is off-suit, so Cid's ace of hearts beats Ann's king of
            // the led hearts.
            assertEquals("Cid", playTrick(logic, null, card(Shape._king, Suit.hearts),
                    card(Shape._ace, Suit.spades), card(Shape._ace, Suit.hearts)));
            logic.clearAfter3Cards();
            // Clubs named as trump on the lead let Bob's nine of clubs beat both hearts.
            assertEquals("Bob", playTrick(logic, Suit.clubs, card(Shape._ace, Suit.hearts),
                    card(Shape._9, Suit.clubs), card(Shape._10, Suit.hearts)));
            // 21 = ace 11 + nine 0 + ten 10; Bob won only this trick, since the first went to Cid.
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
            // Bob follows Ann's king of hearts, holding the nine and ace of hearts and a spade.
            logic.setMyNickname("Bob");
            logic.setMyHand(hand(lowHeart, ace, spade));
            logic.trick("Ann", lead, "null", "0");
            // The nine cannot beat the king, so only Russian rules accept it; the ace passes under
            // both, and the spade is refused because Bob still holds hearts.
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
        // Ann leads hearts with clubs as trump and Bob follows; Cid, void in hearts, must play the
        // club rather than the spade.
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
        // A made contract scores the contract itself: 100 card points plus the 40 marriage make
        // 140 ≥ 120, and Ann is credited 120, not 140.
        logic.getPointsInRound().put("Ann", 100);
        logic.getPlayersAnnouncements().put("Ann", 40);
        // Defenders' points are rounded to tens, 47 up to 50 and 13 down to 10.
        logic.getPointsInRound().put("Bob", 47);
        logic.getPointsInRound().put("Cid", 13);
        logic.addOverallPoints();
        assertEquals(Integer.valueOf(120), logic.getOverallPoints().get("Ann"));
        assertEquals(Integer.valueOf(50), logic.getOverallPoints().get("Bob"));
        assertEquals(Integer.valueOf(10), logic.getOverallPoints().get("Cid"));

        // Without the marriage Ann has only 100 < 120, so 120 is taken off her 120, leaving 0.
        logic.getPlayersAnnouncements().put("Ann", 0);
        logic.addOverallPoints();
        assertEquals("a failed contract is subtracted", Integer.valueOf(0), logic.getOverallPoints().get("Ann"));
    }

    @Test
    public void leadingAHeldMarriageMakesItTrumpsAndScoresIt() {
        Card king = card(Shape._king, Suit.hearts);
        for (GameLogic logic : new GameLogic[] {polish(), russian()}) {
            logic.setMyHand(hand(king, card(Shape._queen, Suit.hearts), card(Shape._king, Suit.spades),
                    card(Shape._queen, Suit.spades), card(Shape._ace, Suit.clubs)));
            // Under Russian rules a king lead declares nothing until setOneTrickTaken(true) marks
            // a trick as taken.
            if (logic instanceof GameRussianLogic) {
                logic.doTrick(king);
                assertEquals("Russian: no marriage before a trick is taken", null, logic.getCurrentAnnouncement());
                assertEquals(0, logic.getMyPointsAnnouncements());
                logic.clearAfter3Cards();
                logic.setOneTrickTaken(true);
            }
            // Leading a king whose queen is held declares its suit as trump; hearts are worth 100.
            logic.doTrick(king);
            assertEquals(Suit.hearts, logic.getCurrentAnnouncement());
            assertEquals(100, logic.getLastPointsAnnouncement());
            logic.clearAfter3Cards();
            // The queen of spades declares too, since its king is held, adding 40 for 140 in all.
            logic.doTrick(card(Shape._queen, Suit.spades));
            assertEquals(Suit.spades, logic.getCurrentAnnouncement());
            assertEquals(140, logic.getMyPointsAnnouncements());
            logic.clearAfter3Cards();
            logic.doTrick(card(Shape._ace, Suit.clubs));
            assertEquals("a lead that is no marriage keeps the trumps", Suit.spades, logic.getCurrentAnnouncement());
        }
    }

    @Test
    public void theBidMaximumIs120PlusTheMarriagesHeldAndInRussianFourAces() {
        for (GameLogic logic : new GameLogic[] {polish(), russian()}) {
            // King of clubs and queen of diamonds make no marriage, so the cap stays 120.
            logic.setMyHand(hand(card(Shape._king, Suit.clubs), card(Shape._queen, Suit.diamonds)));
            assertEquals(120, logic.getMyMaxBid(false));
            // Spades 40 plus hearts 100 give 120 + 140 = 260.
            logic.setMyHand(hand(card(Shape._king, Suit.spades), card(Shape._queen, Suit.spades),
                    card(Shape._king, Suit.hearts), card(Shape._queen, Suit.hearts)));
            assertEquals(260, logic.getMyMaxBid(false));
        }
        GameLogic russian = russian();
        // With four aces and the clubs marriage (60), bidding caps at 120 + 60 = 180, while
        // passing true adds 200 for the aces, making 380.
        russian.setMyHand(hand(card(Shape._ace, Suit.spades), card(Shape._ace, Suit.clubs), card(Shape._ace, Suit.diamonds),
                card(Shape._ace, Suit.hearts), card(Shape._king, Suit.clubs), card(Shape._queen, Suit.clubs)));
        assertEquals("bidding counts no aces", 180, russian.getMyMaxBid(false));
        assertEquals("the contract may count them", 380, russian.getMyMaxBid(true));
    }

    /** A Russian round: the declarer, their contract and marriage, and each player's card points. */
    private static void round(GameLogic logic, String declarer, int contract, int marriage, int ann, int bob, int cid) {
        logic.setDeclarerNickname(declarer);
        logic.setPointsToAchieve(contract);
        // Non-declarers' announcements are reset to 0 so that marriages from earlier rounds do not
        // carry over.
        for (String player : logic.getPlayersNicknames()) {
            logic.getPlayersAnnouncements().put(player, player.equals(declarer) ? marriage : 0);
        }
        logic.getPointsInRound().put("Ann", ann);
        logic.getPointsInRound().put("Bob", bob);
        logic.getPointsInRound().put("Cid", cid);
        logic.addOverallPoints();
    }

    private static void assertScores(GameLogic logic, int ann, int bob, int cid) {
        assertEquals(Integer.valueOf(ann), logic.getOverallPoints().get("Ann"));
        assertEquals(Integer.valueOf(bob), logic.getOverallPoints().get("Bob"));
        assertEquals(Integer.valueOf(cid), logic.getOverallPoints().get("Cid"));
    }

    @Test
    public void russianScoringWithTheBarrelBoltsAndRospisat() {
        GameLogic logic = russian();
        logic.getOverallPoints().put("Ann", 800);
        logic.getOverallPoints().put("Bob", 100);
        // Ann makes 120, which would give 920 but stops at 880 and puts her on the barrel; Bob's
        // 28 rounds to 30, giving 130; Cid's zero is a bolt.
        round(logic, "Ann", 120, 40, 92, 28, 0);
        assertScores(logic, 880, 130, 0);
        assertTrue("880 puts Ann on the barrel", logic.getIsOnBarrel().get("Ann"));
        assertEquals("no points is a bolt", Integer.valueOf(1), logic.getBoltCount().get("Cid"));

        // Bob gives the round away at a cost of 100 (130 to 30) and Cid gains 60; Ann stays at 880
        // but spends a barrel turn.
        logic.giveBomb("Bob", 100);
        assertScores(logic, 880, 30, 60);
        assertEquals("on the barrel rospisat counts a turn", Integer.valueOf(1), logic.getOnBarrelCount().get("Ann"));

        // Bob takes 70 of his 100, so he fails: 30 − 100 = −70. Ann's 50 leaves her at 880 on her
        // second barrel turn, and Cid's second bolt leaves him at 60.
        round(logic, "Bob", 100, 0, 50, 70, 0);
        assertScores(logic, 880, -70, 60);
        assertEquals(Integer.valueOf(2), logic.getOnBarrelCount().get("Ann"));
        assertEquals(Integer.valueOf(2), logic.getBoltCount().get("Cid"));

        // 108 + 40 ≥ 120 lifts Ann from 880 to 1000. Bob's 12 rounds to 10, giving −60, and Cid's
        // third bolt costs 120 (60 to −60) and resets his count.
        round(logic, "Ann", 120, 40, 108, 12, 0);
        assertScores(logic, 1000, -60, -60);
        assertEquals("the third bolt costs 120", Integer.valueOf(0), logic.getBoltCount().get("Cid"));
        assertTrue("reaching 1000 from the barrel wins", logic.isGameEnded());
        assertEquals("Ann", logic.getGameWinner());
    }

    /**
     * Puts a player straight onto the barrel with the given points and turns already spent.
     */
    private static void onBarrel(GameLogic logic, String player, int points, int turns) {
        logic.getOverallPoints().put(player, points);
        logic.getIsOnBarrel().put(player, true);
        logic.getOnBarrelCount().put(player, turns);
    }

    @Test
    public void theThirdBarrelTurnEndsTheBarrelAndABarrelOf900IsReachedAt900() {
        GameLogic logic = russian();
        onBarrel(logic, "Ann", 880, 2);
        // On her third barrel turn Ann declares and plays without reaching 1000, so she leaves the
        // barrel 120 down, from 880 to 760.
        round(logic, "Ann", 100, 0, 100, 20, 0);
        assertEquals(Integer.valueOf(760), logic.getOverallPoints().get("Ann"));
        assertFalse("declaring on the third turn", logic.getIsOnBarrel().get("Ann"));
        onBarrel(logic, "Bob", 880, 2);
        // A rospisat on Bob's third barrel turn knocks him off in the same way, from 880 to 760.
        logic.giveBomb("Cid", 100);
        assertEquals(Integer.valueOf(760), logic.getOverallPoints().get("Bob"));
        assertFalse("a rospisat on the third turn", logic.getIsOnBarrel().get("Bob"));

        GameLogic four = table(new GameRussianLogic(Variant.RUSSIAN.getVariant(), GameRules.RUSSIAN, 24, 4, 5, 0, 900, true));
        four.setPlayerNickname(3, "Dan");
        four.getOverallPoints().put("Ann", 840);
        // With a barrel of 900, Dan's rospisat gives Ann 60, and 840 + 60 = 900 puts her on it.
        four.giveBomb("Dan", 100);
        assertTrue(four.getIsOnBarrel().get("Ann"));
        four.getOverallPoints().put("Bob", 840);
        four.getOverallPoints().put("Cid", 840);
        // Bob and Cid likewise reach 900 and join Ann. With three of the four seats on the barrel,
        // all three are set back 120 to 780. Dan, down 100 per rospisat, ends at −200.
        four.giveBomb("Dan", 100);
        assertScores(four, 780, 780, 780);
        assertEquals("three on the barrel leave the fourth alone", Integer.valueOf(-200), four.getOverallPoints().get("Dan"));
    }
}

/*
 * Keeps score for a card game variant in which a player who reaches barrelValue sits on the barrel
 * and must win from there, while failed stays, bombs and repeated zero-point rounds push scores
 * back. addOverallPoints and giveBomb both rewrite the shared per-player maps overallPoints,
 * isOnBarrel, onBarrelCount, droppedFromBarrelCount and boltCount. Each then calls
 * checkIfMoreThanOneOnBarrel, which among the scoring methods is the only one that sets isOnBarrel
 * to true. During play doTrick records the lead, the second card and any pair announcement, and
 * markCards reads them to decide which cards are legal. getData and setData carry the four barrel
 * and bolt maps as text, and because lookups unbox their values every player needs an entry in
 * each map before scoring.
 */
package com.lanraren.thousand.model;

import com.lanraren.thousand.GameRules;

import java.io.Serializable;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

public class GameRussianLogic extends GameLogic implements Serializable {
    public GameRussianLogic() {
    }

    /**
     * Resolves several players sitting on exactly barrelValue after scores change. One such player
     * is marked on the barrel, while two or three knock players back to barrelValue minus 120.
     * Only existing keys are rewritten, so iterating the HashMap while calling put does not
     * structurally modify it.
     */
    private void checkIfMoreThanOneOnBarrel() {
        int countOnBarrel = 0;

        for (Map.Entry<String, Integer> item : overallPoints.entrySet()) {
            if (item.getValue() == barrelValue) {
                countOnBarrel++;
            }
        }

        // The lone player keeps their onBarrelCount unchanged, because stays on the barrel are
        // counted in addOverallPoints and giveBomb. Counts other than 1, 2 or 3, including zero,
        // leave every map unchanged.
        if (countOnBarrel == 1) {
            for (Map.Entry<String, Integer> item : overallPoints.entrySet()) {
                if (item.getValue() == barrelValue) {
                    isOnBarrel.put(item.getKey(), true);
                }
            }
        } else if (countOnBarrel == 2) {
            // Counts players who reached barrelValue this round without already being on the barrel.
            int isNewOnBarrelCount = 0;

            for (Map.Entry<String, Integer> item : overallPoints.entrySet()) {
                if (item.getValue() == barrelValue) {
                    // A player already on the barrel is the one pushed off. For example, with
                    // barrelValue 880 that player goes to 760 and a newcomer at 880 takes the
                    // barrel. If both were already on it, both are pushed off.
                    if (isOnBarrel.get(item.getKey())) {
                        isOnBarrel.put(item.getKey(), false);
                        onBarrelCount.put(item.getKey(), 0);
                        overallPoints.put(item.getKey(), barrelValue - 120);

                        // Each forced drop raises this counter. When it already reads 2 this is
                        // the third drop, which resets the counter to 0 and sets the score to 0
                        // instead of barrelValue minus 120, so the counter runs 0, 1, 2 and then
                        // zero points.
                        int droppedFromBarrelCount = this.droppedFromBarrelCount.get(item.getKey());

                        if (droppedFromBarrelCount == 2) {
                            this.droppedFromBarrelCount.put(item.getKey(), 0);
                            overallPoints.put(item.getKey(), 0);
                        } else {
                            this.droppedFromBarrelCount.put(item.getKey(), droppedFromBarrelCount + 1);
                        }
                    } else {
                        isNewOnBarrelCount++;
                        isOnBarrel.put(item.getKey(), true);
                    }
                }
            }

            // If both arrived in the same round, neither keeps the barrel. Both go 120 below it
            // without a counted drop.
            if (isNewOnBarrelCount == 2) {
                // The first loop already flagged both newcomers as on the barrel, so this pass has
                // to undo that flag as well as move their scores.
                for (Map.Entry<String, Integer> item : overallPoints.entrySet()) {
                    if (item.getValue() == barrelValue) {
                        isOnBarrel.put(item.getKey(), false);
                        onBarrelCount.put(item.getKey(), 0);
                        overallPoints.put(item.getKey(), barrelValue - 120);
                    }
                }
            }
        } else if (countOnBarrel == 3) {
            // This resets the players at barrelValue. Only players who were already on the barrel
            // record a drop.
            for (Map.Entry<String, Integer> item : overallPoints.entrySet()) {
                if (item.getValue() != barrelValue) {
                    continue;
                }
                // This is read before the flag is cleared, because whether a drop is recorded
                // depends on the old state.
                boolean wasOnBarrel = isOnBarrel.get(item.getKey());

                isOnBarrel.put(item.getKey(), false);
                onBarrelCount.put(item.getKey(), 0);
                overallPoints.put(item.getKey(), barrelValue - 120);

                if (wasOnBarrel) {
                    int droppedFromBarrelCount = this.droppedFromBarrelCount.get(item.getKey());

                    if (droppedFromBarrelCount == 2) {
                        this.droppedFromBarrelCount.put(item.getKey(), 0);
                        overallPoints.put(item.getKey(), 0);
                    } else {
                        this.droppedFromBarrelCount.put(item.getKey(), droppedFromBarrelCount + 1);
                    }
                }
            }
        }
    }

    /**
     * Stores the table settings and creates fresh, empty per-player maps. Bidding starts at 100
     * with the next bid one step above it, e.g. 110 when biasIncrease is 10. The trick is a
     * synchronized TreeMap, so its cards stay ordered by MCardsComparator and single operations on
     * it are synchronized.
     */
    public GameRussianLogic(int variant, GameRules selectedRules, int deckAmount, int playersAmount, int biasIncrease,
                            int howManyBombs, int barrelValue, boolean adjustWhileBidding) {
        super();

        this.variant = variant;
        this.selectedRules = selectedRules;
        this.deckAmount = deckAmount;
        this.playersAmount = playersAmount;
        this.biasIncrease = biasIncrease;
        this.howManyBombs = howManyBombs;

        this.barrelValue = barrelValue;
        this.adjustWhileBidding = adjustWhileBidding;

        currentBid = 100;
        nextBid = currentBid + biasIncrease;
        playersTakenCards = new HashMap<>();
        isOnBarrel = new HashMap<>();
        onBarrelCount = new HashMap<>();
        droppedFromBarrelCount = new HashMap<>();
        boltCount = new HashMap<>();
        pointsInRound = new HashMap<>();
        bombs = new HashMap<>();
        trick = Collections.synchronizedSortedMap(new TreeMap<>(new MCardsComparator()));
        overallPoints = new HashMap<>();
        playersAnnouncements = new HashMap<>();
        playersIndexes = new HashMap<>();
        sentCards = new HashMap<>();
        whoseTurn = "";
        index4Nines = -1;

        initPlayersNicknames(playersAmount);
    }

    @Override
    public void addOverallPoints() {
        // tmpCounter holds the player's score before this round, and every 120-point drop below is
        // taken from it.
        int tmpCounter;

        // Each iteration touches only one player's entries, so the HashMap visiting order does not
        // change the outcome before checkIfMoreThanOneOnBarrel runs at the end.
        for (Map.Entry<String, Integer> item : pointsInRound.entrySet()) {
            tmpCounter = overallPoints.get(item.getKey());

            if (item.getKey().equals(this.declarerNickname)) {
                // Success is judged on announcements plus trick points against the bid, but only
                // the bid itself, pointsToAchieve, is ever added to the score.
                int declarersNewPoints = playersAnnouncements.get(declarerNickname) + pointsInRound.get(declarerNickname);

                if (declarersNewPoints >= pointsToAchieve) {
                    // There are three outcomes. Below barrelValue the bid is added. At 1000 or more
                    // a player already on the barrel wins, and anyone else is clamped to
                    // barrelValue. Anything in between sets the score to barrelValue.
                    if (tmpCounter + pointsToAchieve < barrelValue || tmpCounter + pointsToAchieve >= 1000) {
                        // With barrelValue 880, a player on the barrel at 880 who bids 120 reaches
                        // 1000 and wins. A player off the barrel at 820 who bids 200 reaches 1020
                        // and is clamped to 880.
                        if (tmpCounter + pointsToAchieve >= 1000) {
                            if (isOnBarrel.get(declarerNickname)) {
                                overallPoints.put(declarerNickname, tmpCounter + this.pointsToAchieve);

                                gameEnded = true;
                                gameWinner = declarerNickname;
                            } else {
                                // Clamping does not set isOnBarrel. checkIfMoreThanOneOnBarrel
                                // does that after the loop if this player is alone at barrelValue.
                                overallPoints.put(declarerNickname, barrelValue);
                            }
                        } else if (tmpCounter + pointsToAchieve < barrelValue) {
                            overallPoints.put(declarerNickname, tmpCounter + pointsToAchieve);
                        }
                    } else {
                        overallPoints.put(declarerNickname, barrelValue);

                        // A player already on the barrel who wins but stays short of 1000 uses up
                        // a stay, with onBarrelCount going 0, 1, 2. A third such round pushes them
                        // to their old score minus 120, e.g. 880 to 760, and records a drop.
                        if (isOnBarrel.get(declarerNickname)) {
                            int onBarrelTurns = this.onBarrelCount.get(declarerNickname);

                            if (onBarrelTurns == 2) {
                                isOnBarrel.put(declarerNickname, false);
                                onBarrelCount.put(declarerNickname, 0);

                                overallPoints.put(declarerNickname, tmpCounter - 120);

                                int droppedFromBarrelCount = this.droppedFromBarrelCount.get(declarerNickname);

                                if (droppedFromBarrelCount == 2) {
                                    this.droppedFromBarrelCount.put(declarerNickname, 0);

                                    overallPoints.put(declarerNickname, 0);
                                } else {
                                    this.droppedFromBarrelCount.put(declarerNickname, droppedFromBarrelCount + 1);
                                }
                            } else {
                                this.onBarrelCount.put(declarerNickname, onBarrelTurns + 1);
                            }
                        }
                    }
                } else {
                    // A failed bid costs the bid, e.g. 500 bidding 120 falls to 380. A declarer on
                    // the barrel also loses it and records a drop, with no 120 penalty added here.
                    overallPoints.put(declarerNickname, tmpCounter - pointsToAchieve);

                    if (isOnBarrel.get(declarerNickname)) {
                        isOnBarrel.put(declarerNickname, false);

                        onBarrelCount.put(declarerNickname, 0);

                        int droppedFromBarrelCount = this.droppedFromBarrelCount.get(declarerNickname);

                        if (droppedFromBarrelCount == 2) {
                            this.droppedFromBarrelCount.put(declarerNickname, 0);

                            overallPoints.put(declarerNickname, 0);
                        } else {
                            this.droppedFromBarrelCount.put(declarerNickname, droppedFromBarrelCount + 1);
                        }
                    }
                }
            } else {
                // Non-declarers count trick points plus announcements, and a total of exactly 0 is
                // treated as a bolt.
                int allPoints = item.getValue() + playersAnnouncements.get(item.getKey());

                // While on the barrel a non-declarer gains no points. Each round only advances
                // onBarrelCount, and the round after it reads 2 pushes them down 120 and records a
                // drop.
                if (isOnBarrel.get(item.getKey())) {
                    int onBarrelTurns = this.onBarrelCount.get(item.getKey());

                    if (onBarrelTurns == 2) {
                        isOnBarrel.put(item.getKey(), false);

                        onBarrelCount.put(item.getKey(), 0);

                        overallPoints.put(item.getKey(), tmpCounter - 120);

                        int droppedFromBarrelCount = this.droppedFromBarrelCount.get(item.getKey());

                        if (droppedFromBarrelCount == 2) {
                            this.droppedFromBarrelCount.put(item.getKey(), 0);

                            overallPoints.put(item.getKey(), 0);
                        } else {
                            this.droppedFromBarrelCount.put(item.getKey(), droppedFromBarrelCount + 1);
                        }
                    } else {
                        // A bolt while on the barrel advances both boltCount and onBarrelCount.
                        // When boltCount already reads 2, this bolt clears it and pushes the
                        // player off the barrel with the same 120 penalty and drop count.
                        if (allPoints == 0) {
                            int boltTurns = this.boltCount.get(item.getKey());

                            if (boltTurns == 2) {
                                this.boltCount.put(item.getKey(), 0);

                                isOnBarrel.put(item.getKey(), false);

                                onBarrelCount.put(item.getKey(), 0);

                                overallPoints.put(item.getKey(), tmpCounter - 120);

                                int droppedFromBarrelCount = this.droppedFromBarrelCount.get(item.getKey());

                                if (droppedFromBarrelCount == 2) {
                                    this.droppedFromBarrelCount.put(item.getKey(), 0);

                                    overallPoints.put(item.getKey(), 0);
                                } else {
                                    this.droppedFromBarrelCount.put(item.getKey(), droppedFromBarrelCount + 1);
                                }
                            } else {
                                this.boltCount.put(item.getKey(), boltTurns + 1);

                                onBarrelCount.put(item.getKey(), onBarrelTurns + 1);
                            }
                        } else {
                            onBarrelCount.put(item.getKey(), onBarrelTurns + 1);
                        }
                    }
                } else {
                    // Off the barrel, the bolt after boltCount reads 2 costs 120 and clears the
                    // counter without touching drop counts. Nothing clamps the result, so a score
                    // of 50 becomes -70.
                    if (allPoints == 0) {
                        int boltTurns = this.boltCount.get(item.getKey());

                        if (boltTurns == 2) {
                            overallPoints.put(item.getKey(), tmpCounter - 120);

                            this.boltCount.put(item.getKey(), 0);
                        } else {
                            this.boltCount.put(item.getKey(), boltTurns + 1);
                        }
                    } else {
                        // round to the nearest multiple of 5
                        int remainder = allPoints % 5;

                        allPoints = (allPoints / 5) * 5;

                        if (remainder >= 3) {
                            allPoints += 5;
                        }

                        tmpCounter += allPoints;

                        // Scores above barrelValue are clamped to it, e.g. 860 plus 40 with
                        // barrelValue 880 gives 880, and setting the barrel flag is left to the
                        // final check.
                        if (tmpCounter > barrelValue) {
                            overallPoints.put(item.getKey(), barrelValue);
                        } else {
                            overallPoints.put(item.getKey(), tmpCounter);
                        }
                    }
                }
            }
        }

        // This runs only after every player is updated, so collisions at barrelValue are judged on
        // the round's final scores.
        checkIfMoreThanOneOnBarrel();
    }

    @Override
    public boolean canDoBomb() {
        // Players on the barrel may not bomb. The lookup unboxes, so myNickname must have an
        // entry.
        return !isOnBarrel.get(myNickname);
    }

    @Override
    public void doTrick(Card card) {
        // This is called before the card enters the trick, so an empty trick with no stored
        // firstCard means this card leads. firstCard must therefore be cleared before each new
        // trick.
        if (trick.isEmpty() && firstCard == null) {
            firstCard = card;

            // Pairs count only after the player has taken a trick. Leading the king or queen of a
            // paired suit makes that suit trump in currentAnnouncement, worth 40, 60, 80 or 100
            // for spades, clubs, diamonds and hearts, tried in that order. Leading an ace while
            // holding four aces is worth 200 and leaves trump unchanged.
            if (oneTrickTaken && myHand.hasPair()) {
                if (myHand.hasSpadesPair() && (card.equals(new Card(Shape._king, Suit.spades)) || card.equals(new Card(Shape._queen, Suit.spades)))) {
                    currentAnnouncement = Suit.spades;

                    lastPointsAnnouncement = 40;
                } else if (myHand.hasClubsPair() && (card.equals(new Card(Shape._king, Suit.clubs)) || card.equals(new Card(Shape._queen, Suit.clubs)))) {
                    currentAnnouncement = Suit.clubs;

                    lastPointsAnnouncement = 60;
                } else if (myHand.hasDiamondsPair() && (card.equals(new Card(Shape._king, Suit.diamonds)) || card.equals(new Card(Shape._queen, Suit.diamonds)))) {
                    currentAnnouncement = Suit.diamonds;

                    lastPointsAnnouncement = 80;
                } else if (myHand.hasHeartsPair() && (card.equals(new Card(Shape._king, Suit.hearts)) || card.equals(new Card(Shape._queen, Suit.hearts)))) {
                    currentAnnouncement = Suit.hearts;

                    lastPointsAnnouncement = 100;
                } else if (myHand.has4Aces() && card.getShape().equals(Shape._ace)) {
                    lastPointsAnnouncement = 200;
                }

                playersAnnouncements.put(myNickname, playersAnnouncements.get(myNickname) + lastPointsAnnouncement);
            }
        } else if (trick.size() == 1) {
            // With one card already in the trick this card is the second, which markCards needs
            // when the third player chooses.
            secondCard = card;
        }
    }

    @Override
    public Map<String, Integer> getBoltCount() {
        // Returns the live map itself, so a caller's changes feed straight into scoring.
        return this.boltCount;
    }

    @Override
    public String getData() {
        // Builds four comma-separated sections in the order isOnBarrel, onBarrelCount,
        // droppedFromBarrelCount and boltCount, each a slash-separated list of nickname>value
        // pairs, e.g. a>true/b>false,a>1/b>0,a>0/b>0,a>0/b>2. Order within a section is the
        // HashMap's, and setData rebuilds by key, so order does not matter.
        String outputStr = "";

        for (Map.Entry<String, Boolean> item : isOnBarrel.entrySet()) {
            outputStr = outputStr + item.getKey() + ">" + item.getValue() + "/";
        }

        // Cuts the trailing slash, which assumes the map had an entry. An empty first map would
        // call substring(0, -1) and throw.
        outputStr = outputStr.substring(0, outputStr.length() - 1);

        outputStr = outputStr + ",";

        for (Map.Entry<String, Integer> item : onBarrelCount.entrySet()) {
            outputStr = outputStr + item.getKey() + ">" + item.getValue() + "/";
        }

        outputStr = outputStr.substring(0, outputStr.length() - 1);

        outputStr = outputStr + ",";

        for (Map.Entry<String, Integer> item : droppedFromBarrelCount.entrySet()) {
            outputStr = outputStr + item.getKey() + ">" + item.getValue() + "/";
        }

        outputStr = outputStr.substring(0, outputStr.length() - 1);

        outputStr = outputStr + ",";

        for (Map.Entry<String, Integer> item : boltCount.entrySet()) {
            outputStr = outputStr + item.getKey() + ">" + item.getValue() + "/";
        }

        outputStr = outputStr.substring(0, outputStr.length() - 1);

        return outputStr;
    }

    @Override
    public Map<String, Integer> getDroppedFromBarrelCount() {
        // Returns the live map itself, so a caller's changes feed straight into scoring.
        return this.droppedFromBarrelCount;
    }

    @Override
    public int getLastPointsAnnouncement() {
        return lastPointsAnnouncement;
    }

    @Override
    public int getMyMaxBid(boolean withAces) {
        // Estimates the highest bid the hand supports: a base of 120, plus each pair's
        // announcement value, plus 200 for four aces when withAces is set. For example, spades and
        // hearts pairs give 120 + 40 + 100 = 260.
        int max = 120;

        if (this.myHand.hasSpadesPair()) {
            max += 40;
        }

        if (this.myHand.hasClubsPair()) {
            max += 60;
        }

        if (this.myHand.hasDiamondsPair()) {
            max += 80;
        }

        if (this.myHand.hasHeartsPair()) {
            max += 100;
        }

        if (withAces && this.myHand.has4Aces()) {
            max += 200;
        }

        return max;
    }

    @Override
    public void giveBomb(String player, int bombValue) {
        // Each player is visited once: the bomber loses bombValue and every other player is scored
        // as if the round had been played. Only existing keys are rewritten, so putting values
        // while walking keySet is allowed.
        for (String pl : this.overallPoints.keySet()) {
            if (pl.equals(player)) {
                // A bomber on the barrel also loses it and records a drop, but the score is the
                // old score minus bombValue, not barrelValue minus 120. A third drop still sets 0.
                this.overallPoints.put(pl, this.overallPoints.get(pl) - bombValue);

                if (this.isOnBarrel.get(pl)) {
                    this.isOnBarrel.put(pl, false);

                    this.onBarrelCount.put(pl, 0);

                    int droppedFromBarrelCount = this.droppedFromBarrelCount.get(pl);

                    if (droppedFromBarrelCount == 2) {
                        this.droppedFromBarrelCount.put(pl, 0);

                        this.overallPoints.put(pl, 0);
                    } else {
                        this.droppedFromBarrelCount.put(pl, droppedFromBarrelCount + 1);
                    }
                }
            } else {
                // As in addOverallPoints, opponents on the barrel only use up a stay. The stay
                // after onBarrelCount reads 2 drops them to barrelValue minus 120.
                if (this.isOnBarrel.get(pl)) {
                    int onBarrelTurns = this.onBarrelCount.get(pl);

                    if (onBarrelTurns == 2) {
                        this.isOnBarrel.put(pl, false);
                        this.onBarrelCount.put(pl, 0);

                        this.overallPoints.put(pl, barrelValue - 120);

                        int droppedFromBarrelCount = this.droppedFromBarrelCount.get(pl);

                        if (droppedFromBarrelCount == 2) {
                            this.droppedFromBarrelCount.put(pl, 0);

                            this.overallPoints.put(pl, 0);
                        } else {
                            this.droppedFromBarrelCount.put(pl, droppedFromBarrelCount + 1);
                        }
                    } else {
                        this.onBarrelCount.put(pl, onBarrelTurns + 1);
                    }
                } else {
                    // Opponents off the barrel get 60 capped at barrelValue, e.g. 850 becomes 880
                    // when barrelValue is 880. checkIfMoreThanOneOnBarrel then flags such a player
                    // if they are alone there.
                    this.overallPoints.put(pl, this.overallPoints.get(pl) + 60);

                    if (this.overallPoints.get(pl) > barrelValue) {
                        this.overallPoints.put(pl, barrelValue);
                    }
                }
            }
        }

        checkIfMoreThanOneOnBarrel();
    }

    @Override
    public boolean has4ninesWithStock() {
        int howMany = 0;

        // Nines in the hand and in the stock are counted together, and four or more give true.
        for (Card card : myHand) {
            if (card.getShape().equals(Shape._9)) {
                howMany++;
            }
        }

        for (Card card : stock) {
            if (card.getShape().equals(Shape._9)) {
                howMany++;
            }
        }

        return howMany >= 4;
    }

    @Override
    public boolean isLessThan14PointsOnHand() {
        return myHand.calculatePoints() < 14;
    }

    @Override
    public boolean isLessThan5PointsOnStock() {
        // The stock cards are copied into a throwaway Hand so that Hand.calculatePoints can total
        // them. The stock itself is only read.
        Hand tmpStock = new Hand();

        for (Card card : stock) {
            tmpStock.addCard(card);
        }

        return tmpStock.calculatePoints() < 5;
    }

    @Override
    public boolean markCards(Card card) {
        // Returns whether card may be played now. With only the lead on the table the player must
        // follow its suit, otherwise play trump if they hold it, otherwise anything. When
        // currentAnnouncement is null no trump rule applies.
        if (trick.size() == 1) {
            if (card.getSuit().equals(firstCard.getSuit())) {
                return true;
            } else {
                if (myHand.containsSuit(firstCard.getSuit())) {
                    return false;
                } else if (currentAnnouncement != null && myHand.containsSuit(currentAnnouncement)) {
                    return card.getSuit().equals(currentAnnouncement);
                } else {
                    return true;
                }
            }
        } else if (trick.size() == 2) {
            // With two cards down, a second card that broke suit by playing trump changes the
            // fallback, so a player who cannot follow the lead must match that trump. Otherwise
            // the one-card rule applies, and since equals on a null currentAnnouncement is false,
            // with no trump the else branch is always taken.
            if (!secondCard.getSuit().equals(firstCard.getSuit())) {
                if (secondCard.getSuit().equals(currentAnnouncement)) {
                    if (myHand.containsSuit(firstCard.getSuit())) {
                        return card.getSuit().equals(firstCard.getSuit());
                    } else if (myHand.containsSuit(secondCard.getSuit())) {
                        return card.getSuit().equals(secondCard.getSuit());
                    } else {
                        return true;
                    }
                } else {
                    if (card.getSuit().equals(firstCard.getSuit())) {
                        return true;
                    } else {
                        if (myHand.containsSuit(firstCard.getSuit())) {
                            return false;
                        } else if (currentAnnouncement != null && myHand.containsSuit(currentAnnouncement)) {
                            return card.getSuit().equals(currentAnnouncement);
                        } else {
                            return true;
                        }
                    }
                }
            } else {
                if (card.getSuit().equals(firstCard.getSuit())) {
                    return true;
                } else {
                    if (myHand.containsSuit(firstCard.getSuit())) {
                        return false;
                    } else if (currentAnnouncement != null && myHand.containsSuit(currentAnnouncement)) {
                        return card.getSuit().equals(currentAnnouncement);
                    } else {
                        return true;
                    }
                }
            }
        } else {
            // An empty trick lets the leader play any card, and with three or more cards down
            // every card is allowed.
            return true;
        }
    }

    @Override
    public void setData(String data) {
        // Parses the getData text, splitting sections on commas, entries on slashes and key from
        // value on '>'. Nicknames must therefore avoid those characters, and fewer than four
        // sections or an entry without '>' throws ArrayIndexOutOfBoundsException.
        String[] tmpData = data.split(",");

        String[] tmpBarrel;

        tmpBarrel = tmpData[0].split("/");

        HashMap<String, Boolean> tmpMBarrel = new HashMap<>();

        for (String item : tmpBarrel) {
            String[] tmpKeyVal = item.split(">");

            // The Boolean built from text is true only for "true" in any letter case, and any
            // other text becomes false.
            tmpMBarrel.put(tmpKeyVal[0], new Boolean(tmpKeyVal[1]));
        }

        // Each map is replaced by a new one rather than updated, so a player missing from the text
        // loses their entry in that map.
        this.isOnBarrel = tmpMBarrel;

        String[] tmpBarrelCount;

        tmpBarrelCount = tmpData[1].split("/");

        HashMap<String, Integer> tmpMBarrelCount = new HashMap<>();

        for (String item : tmpBarrelCount) {
            String[] tmpKeyVal = item.split(">");

            tmpMBarrelCount.put(tmpKeyVal[0], Integer.parseInt(tmpKeyVal[1]));
        }

        this.onBarrelCount = tmpMBarrelCount;

        String[] tmpDroppedFromBarrelCount;

        tmpDroppedFromBarrelCount = tmpData[2].split("/");

        HashMap<String, Integer> tmpMDroppedFromBarrelCount = new HashMap<>();

        for (String item : tmpDroppedFromBarrelCount) {
            String[] tmpKeyVal = item.split(">");

            tmpMDroppedFromBarrelCount.put(tmpKeyVal[0], Integer.parseInt(tmpKeyVal[1]));
        }

        this.droppedFromBarrelCount = tmpMDroppedFromBarrelCount;

        String[] tmpBoltCount;

        tmpBoltCount = tmpData[3].split("/");

        HashMap<String, Integer> tmpMBoltCount = new HashMap<>();

        for (String item : tmpBoltCount) {
            String[] tmpKeyVal = item.split(">");

            tmpMBoltCount.put(tmpKeyVal[0], Integer.parseInt(tmpKeyVal[1]));
        }

        this.boltCount = tmpMBoltCount;
    }

    /**
     * Stores the value that getLastPointsAnnouncement returns. doTrick overwrites it whenever a
     * lead matches a pair or four aces.
     */
    @Override
    public void setLastPointsAnnouncement(int i) {
        this.lastPointsAnnouncement = i;
    }
}

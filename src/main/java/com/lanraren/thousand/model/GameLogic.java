/*
 * Holds the state of a three-player trick-taking card game and the rule code its variants share:
 * bidding, dealing, checking which cards may be played, resolving tricks and scoring rounds. The
 * Builder rebuilds an instance from a GameState snapshot, decoding JSON strings with Gson and
 * taking cards, stock and turn from an earlier instance when the snapshot leaves them null. Nearly
 * all per-player state lives in maps keyed by nickname, so setPlayerNickname moves or seeds those
 * entries when a placeholder name is replaced. Cards enter the card-keyed trick map through trick
 * or addToTrick, and getTrick picks the winner, moves the cards to that player's taken pile and
 * scores the round once 24 cards are taken. clearAfter3Cards empties the trick between tricks, and
 * nextRound resets the round state while keeping overall scores.
 */
package com.lanraren.thousand.model;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanraren.thousand.GameRules;
import com.lanraren.thousand.GameState;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public abstract class GameLogic {

    protected int variant;
    protected GameRules selectedRules;

    protected List<String> playersNicknames;
    protected Map<String, Integer> playersIndexes;
    protected Map<String, Hand> playersCards;
    /**
     * Bid per nickname: -1 means not yet bid, 0 means passed (twoPlayersPassed and
     * getNextPlayerIndex count 0 as a pass), and any other value is the bid.
     */
    protected Map<String, Integer> bids;
    protected Map<String, Integer> pointsInRound;
    protected Map<String, Integer> overallPoints;
    protected Map<String, Integer> playersAnnouncements;
    protected Map<String, Integer> bombs;
    protected Map<String, Boolean> oneTricksTaken;
    protected Map<String, Hand> playersTakenCards;
    /**
     * Cards of the current trick mapped to who played them, sorted by MCardsComparator rather than
     * by play order, so the play order is kept separately in firstCard and secondCard.
     */
    protected Map<Card, String> trick;
    protected Map<String, Card> sentCards;
    /**
     * Cards set aside during dealCards or deal4nines; takeStock copies them into the local hand.
     */
    protected List<Card> stock;

    protected String declarerNickname;
    protected String gameWinner;
    protected int startingPlayerIndex;
    protected int deckAmount;
    protected int playersAmount;
    protected int biasIncrease;
    protected int howManyBombs;
    protected int currentBid;
    protected int nextBid;
    protected int pointsToAchieve;
    protected int lastPointsAnnouncement;
    /**
     * Ceiling used by addOverallPoints and giveBomb: scores that would pass it are set to it
     * instead.
     */
    protected int barrelValue;

    protected boolean adjustWhileBidding;
    protected boolean roundEnded;
    protected boolean gameEnded;
    protected boolean oneTrickTaken;

    /**
     * Trump suit, set when a king or queen of a held pair is led; null while no suit is announced.
     */
    protected Suit currentAnnouncement;
    /**
     * The first two cards of the current trick, used by markCards and getTrick to know the led
     * suit and whether it was trumped.
     */
    protected Card firstCard;
    protected Card secondCard;
    protected int cardsReceived;
    /**
     * Reset to -1 by nextRound.
     */
    protected int index4Nines;
    protected String whoseTurn;
    protected int turnIndex;
    protected Deck deck;
    private String trickWinner;

    protected Map<String, Boolean> isOnBarrel;
    protected Map<String, Integer> boltCount;
    protected Map<String, Integer> onBarrelCount;
    protected Map<String, Integer> droppedFromBarrelCount;

    /**
     * Accumulates every message passed to setTextMessage, joined by newlines.
     */
    private String textMessage;
    private int messageId;

    protected int myIndex;
    protected String myNickname;

    /**
     * The local player's cards; removeCard keeps it and this player's entry in playersCards in
     * step.
     */
    protected Hand myHand;

    protected boolean meDeclarer;

    /**
     * Builds a GameLogic for the given rules and fills it from a GameState in the constructor, so
     * build only returns the finished object.
     */
    public static class Builder implements Serializable {
        private GameLogic oldGameLogic;
        private GameLogic gameLogic;
        private GameState gameState;
        private Gson gson;

        /**
         * Only the Polish and Russian rules produce an instance, and prepare runs on that instance
         * right away, so oldGameLogic must be non-null whenever the snapshot lacks cards, stock or
         * whose turn it is.
         */
        public Builder(GameLogic oldGameLogic, GameState gameState, GameRules selectedRules, Gson gson) {
            this.oldGameLogic = oldGameLogic;
            this.gameState = gameState;
            this.gson = gson;

            if (selectedRules.equals(GameRules.POLISH)) {
                this.gameLogic = new GamePolishLogic();
            } else if (selectedRules.equals(GameRules.RUSSIAN)) {
                this.gameLogic = new GameRussianLogic();
            }

            prepare();
        }

        /**
         * Copies each snapshot field, decoding the JSON-string fields with Gson type tokens
         * because the generic map types cannot be read from a plain class literal.
         */
        private void prepare() {
            gameLogic.variant = gameState.getVariant();
            gameLogic.selectedRules = gameState.getSelectedRules();
            gameLogic.playersNicknames = gameState.getPlayersNicknames();
            gameLogic.playersIndexes = gameState.getPlayersIndexes();

            // A null cards string means the snapshot did not carry hands, so the previous
            // instance's map is reused (the same map object, not a copy).
            if (null != gameState.getPlayersCards()) {
                Type type = new TypeToken<Map<String, Hand>>() {}.getType();
                Map<String, Hand> playersCards = gson.fromJson(gameState.getPlayersCards(), type);
                gameLogic.playersCards = playersCards;
            } else {
                gameLogic.playersCards = oldGameLogic.playersCards;
            }

            // Unlike cards and stock, a missing bids map is not taken from oldGameLogic, so the
            // new instance keeps its default null.
            if (null != gameState.getBids()) {
                gameLogic.bids = gameState.getBids();
            }

            gameLogic.pointsInRound = gameState.getPointsInRound();
            gameLogic.overallPoints = gameState.getOverallPoints();
            gameLogic.playersAnnouncements = gameState.getPlayersAnnouncements();
            gameLogic.bombs = gameState.getBombs();
            gameLogic.oneTricksTaken = gameState.getOneTricksTaken();

            Type type = new TypeToken<Map<String, Hand>>() {}.getType();
            Map<String, Hand> playersTakenCards = gson.fromJson(gameState.getPlayersTakenCards(), type);
            gameLogic.playersTakenCards = playersTakenCards;

            // The trick arrives keyed by nickname and is stored keyed by card
            Type trickType = new TypeToken<Map<String, Card>>() {}.getType();
            Map<String, Card> trick = gson.fromJson(gameState.getTricks(), trickType);
            // Two cards with the same shape and suit compare as equal, so they collapse into one
            // key and only the nickname put last survives.
            Map<Card, String> newTrick = Collections.synchronizedSortedMap(new TreeMap<>(new MCardsComparator()));
            for (Map.Entry<String, Card> entry : trick.entrySet()) {
                newTrick.put(entry.getValue(), entry.getKey());
            }
            System.out.println("trick = " + newTrick);
            gameLogic.trick = newTrick;

            // A null stock falls back to the previous instance's list, the same as the cards.
            if (null != gameState.getStock()) {
                gameLogic.stock = gameState.getStock();
            } else {
                gameLogic.stock = oldGameLogic.stock;
            }

            gameLogic.declarerNickname = gameState.getDeclarerNickname();
            gameLogic.gameWinner = gameState.getGameWinner();
            gameLogic.startingPlayerIndex = gameState.getStartingPlayerIndex();

            gameLogic.deckAmount = gameState.getDeckAmount();
            gameLogic.playersAmount = gameState.getPlayersAmount();
            gameLogic.biasIncrease = gameState.getBiasIncrease();
            gameLogic.howManyBombs = gameState.getHowManyBombs();
            gameLogic.currentBid = gameState.getCurrentBid();
            gameLogic.nextBid = gameState.getNextBid();
            gameLogic.pointsToAchieve = gameState.getPointsToAchieve();
            gameLogic.lastPointsAnnouncement = gameState.getLastPointsAnnouncement();
            gameLogic.barrelValue = gameState.getBarrelValue();

            gameLogic.adjustWhileBidding = gameState.isAdjustWhileBidding();
            gameLogic.roundEnded = gameState.isRoundEnded();
            gameLogic.gameEnded = gameState.isGameEnded();

            gameLogic.currentAnnouncement = gameState.getCurrentAnnouncement();
            gameLogic.firstCard = gameState.getFirstCard();
            gameLogic.secondCard = gameState.getSecondCard();
            gameLogic.cardsReceived = gameState.getCardsReceived();

            Type sentCardsType = new TypeToken<Map<String, Card>>() {}.getType();
            Map<String, Card> sentCards = gson.fromJson(gameState.getSentCards(), sentCardsType);
            gameLogic.sentCards = sentCards;

            // Only null triggers the fallback; an empty string, as set by nextRound, is copied as
            // is.
            if (null != gameState.getWhoseTurn()) {
                gameLogic.whoseTurn = gameState.getWhoseTurn();
            } else {
                gameLogic.whoseTurn = oldGameLogic.whoseTurn;
            }

            gameLogic.turnIndex = gameState.getTurnIndex();

            gameLogic.isOnBarrel = gameState.getIsOnBarrel();
            gameLogic.boltCount = gameState.getBoltCount();
            gameLogic.onBarrelCount = gameState.getOnBarrelCount();
            gameLogic.droppedFromBarrelCount = gameState.getDroppedFromBarrelCount();

            gameLogic.index4Nines = gameState.getIndex4Nines();
            gameLogic.trickWinner = gameState.getTrickWinner();

            gameLogic.textMessage = gameState.getTextMessage();
            gameLogic.messageId = gameState.getMessageId();
        }

        public GameLogic build() {
            return gameLogic;
        }
    }

    /**
     * Orders cards by shape ordinal first and then by suit ordinal; for example, two cards with
     * shape ordinals 1 and 3 sort by shape whatever their suits, and only cards equal in both
     * ordinals return 0.
     */
    public static class MCardsComparator implements Comparator<Card>, Serializable {

        private static final long serialVersionUID = 1147534165876613564L;

        @Override
        public int compare(Card a, Card b) {
            if (a.getShape().ordinal() < b.getShape().ordinal()) {
                return -1;
            } else if (a.getShape().ordinal() > b.getShape().ordinal()) {
                return 1;
            } else {
                if (a.getSuit().ordinal() < b.getSuit().ordinal()) {
                    return -1;
                } else if (a.getSuit().ordinal() > b.getSuit().ordinal()) {
                    return 1;
                } else {
                    return 0;
                }
            }
        }
    }

    public int getMessageId() { return messageId; }

    /**
     * Starts at 120; a spades pair sets it to 160, and each clubs, diamonds or hearts pair adds
     * 60, 80 or 100. For example, spades and hearts pairs give 160 + 100 = 260, and a clubs pair
     * alone gives 120 + 60 = 180.
     */
    public int getMyMaxBid(boolean withAces) {
        int max = 120;

        if (myHand.hasSpadesPair()) {
            max = 160;
        }
        if (myHand.hasClubsPair()) {
            max += 60;
        }
        if (myHand.hasDiamondsPair()) {
            max += 80;
        }
        if (myHand.hasHeartsPair()) {
            max += 100;
        }

        return max;
    }

    /**
     * Throws for every call unless a subclass overrides it; the same holds for getData and the
     * three check methods further down.
     */
    public void setData(String data) {
        throw new UnsupportedOperationException("Method setData() is not supported in GamePolishLogic");
    }

    public String getData() {
        throw new UnsupportedOperationException("Method getData() is not supported in GamePolishLogic");
    }

    public int getVariant() {
        return variant;
    }

    public GameRules getSelectedRules() {
        return selectedRules;
    }

    public List<String> getPlayersNicknames() {
        return playersNicknames;
    }

    public Map<String, Integer> getPlayersIndexes() {
        return playersIndexes;
    }

    public Map<String, Hand> getPlayersCards() {
        return playersCards;
    }

    public Map<String, Integer> getBids() {
        return bids;
    }

    public Map<String, Integer> getPointsInRound() {
        return pointsInRound;
    }

    public Map<String, Integer> getOverallPoints() {
        return overallPoints;
    }

    public Map<String, Integer> getPlayersAnnouncements() {
        return playersAnnouncements;
    }

    public Map<String, Integer> getBombs() {
        return bombs;
    }

    public Map<String, Boolean> getOneTricksTaken() {
        return oneTricksTaken;
    }

    public Map<String, Hand> getPlayersTakenCards() {
        return playersTakenCards;
    }

    public Map<Card, String> getTricks() {
        return trick;
    }

    public List<Card> getStock() {
        return stock;
    }

    public String getDeclarerNickname() {
        return declarerNickname;
    }

    public String getGameWinner() {
        return gameWinner;
    }

    public int getStartingPlayerIndex() {
        return startingPlayerIndex;
    }

    public int getDeckAmount() {
        return deckAmount;
    }

    public int getPlayersAmount() {
        return playersAmount;
    }

    public int getBiasIncrease() {
        return biasIncrease;
    }

    public int getHowManyBombs() {
        return howManyBombs;
    }

    public int getCurrentBid() {
        return currentBid;
    }

    public int getNextBid() {
        return nextBid;
    }

    public int getPointsToAchieve() {
        return pointsToAchieve;
    }

    public int getLastPointsAnnouncement() {
        return lastPointsAnnouncement;
    }

    public int getBarrelValue() {
        return barrelValue;
    }

    public boolean isAdjustWhileBidding() {
        return adjustWhileBidding;
    }

    public boolean isRoundEnded() {
        return roundEnded;
    }

    public boolean isGameEnded() {
        return gameEnded;
    }

    public Suit getCurrentAnnouncement() {
        return currentAnnouncement;
    }

    public Card getFirstCard() {
        return firstCard;
    }

    public Card getSecondCard() {
        return secondCard;
    }

    public int getCardsReceived() {
        return cardsReceived;
    }

    public Map<String, Card> getSentCards() {
        return sentCards;
    }

    public String getWhoseTurn() {
        return whoseTurn;
    }

    public int getTurnIndex() {
        return turnIndex;
    }

    public Map<String, Boolean> getIsOnBarrel() {
        return isOnBarrel;
    }

    public Map<String, Integer> getBoltCount() {
        return boltCount;
    }

    public Map<String, Integer> getOnBarrelCount() {
        return onBarrelCount;
    }

    public Map<String, Integer> getDroppedFromBarrelCount() {
        return droppedFromBarrelCount;
    }

    public int getIndex4Nines() {
        return index4Nines;
    }

    public String getTrickWinner() {
        return trickWinner;
    }

    public String getTextMessage() {
        return textMessage;
    }

    public void setVariant(int variant) {
        this.variant = variant;
    }

    public void setSelectedRules(GameRules selectedRules) {
        this.selectedRules = selectedRules;
    }

    public void setPlayersNicknames(List<String> playersNicknames) {
        this.playersNicknames = playersNicknames;
    }

    public void setPlayersIndexes(Map<String, Integer> playersIndexes) {
        this.playersIndexes = playersIndexes;
    }

    public void setPlayersCards(Map<String, Hand> playersCards) {
        this.playersCards = playersCards;
    }

    public void setBids(Map<String, Integer> bids) {
        this.bids = bids;
    }

    public void setPointsInRound(Map<String, Integer> pointsInRound) {
        this.pointsInRound = pointsInRound;
    }

    public void setOverallPoints(Map<String, Integer> overallPoints) {
        this.overallPoints = overallPoints;
    }

    public void setPlayersAnnouncements(Map<String, Integer> playersAnnouncements) {
        this.playersAnnouncements = playersAnnouncements;
    }

    public void setBombs(Map<String, Integer> bombs) {
        this.bombs = bombs;
    }

    public void setOneTricksTaken(Map<String, Boolean> oneTricksTaken) {
        this.oneTricksTaken = oneTricksTaken;
    }

    public void setPlayersTakenCards(Map<String, Hand> playersTakenCards) {
        this.playersTakenCards = playersTakenCards;
    }

    public void setTricks(Map<Card, String> trick) {
        this.trick = trick;
    }

    public void setStock(List<Card> stock) {
        this.stock = stock;
    }

    public void setDeclarerNickname(String declarerNickname) {
        this.declarerNickname = declarerNickname;
    }

    public void setGameWinner(String gameWinner) {
        this.gameWinner = gameWinner;
    }

    public void setStartingPlayerIndex(int startingPlayerIndex) {
        this.startingPlayerIndex = startingPlayerIndex;
    }

    public void setDeckAmount(int deckAmount) {
        this.deckAmount = deckAmount;
    }

    public void setPlayersAmount(int playersAmount) {
        this.playersAmount = playersAmount;
    }

    public void setBiasIncrease(int biasIncrease) {
        this.biasIncrease = biasIncrease;
    }

    public void setHowManyBombs(int howManyBombs) {
        this.howManyBombs = howManyBombs;
    }

    /**
     * Also derives the next allowed bid, so biasIncrease must be set first: a bid of 110 with a
     * bias of 10 makes nextBid 120.
     */
    public void setCurrentBid(int currentBid) {
        this.currentBid = currentBid;
        this.nextBid = currentBid + biasIncrease;
    }

    public void setNextBid(int nextBid) {
        this.nextBid = nextBid;
    }

    public void setPointsToAchieve(int pointsToAchieve) {
        this.pointsToAchieve = pointsToAchieve;
    }

    public void setLastPointsAnnouncement(int lastPointsAnnouncement) {
        this.lastPointsAnnouncement = lastPointsAnnouncement;
    }

    public void setBarrelValue(int barrelValue) {
        this.barrelValue = barrelValue;
    }

    public void setAdjustWhileBidding(boolean adjustWhileBidding) {
        this.adjustWhileBidding = adjustWhileBidding;
    }

    public void setRoundEnded(boolean roundEnded) {
        this.roundEnded = roundEnded;
    }

    public void setGameEnded(boolean gameEnded) {
        this.gameEnded = gameEnded;
    }

    public void setCurrentAnnouncement(Suit currentAnnouncement) {
        this.currentAnnouncement = currentAnnouncement;
    }

    public void setFirstCard(Card firstCard) {
        this.firstCard = firstCard;
    }

    public void setSecondCard(Card secondCard) {
        this.secondCard = secondCard;
    }

    public void setSentCards(Map<String, Card> sentCards) {
        this.sentCards = sentCards;
    }

    public void setWhoseTurn(String whoseTurn) {
        this.whoseTurn = whoseTurn;
    }

    public void setTurnIndex(int turnIndex) {
        this.turnIndex = turnIndex;
    }

    public void setIndex4Nines(int index4Nines) {
        this.index4Nines = index4Nines;
    }

    public void setTrickWinner(String trickWinner) {
        this.trickWinner = trickWinner;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    /**
     * Appends rather than replaces once a message exists: "a" then "b" leaves "a\nb". Nothing here
     * resets it to null.
     */
    public void setTextMessage(String textMessage) {
        if (null == this.textMessage) {
            this.textMessage = textMessage;
        } else {
            this.textMessage += "\n" + textMessage;
        }
    }

    /**
     * Must run before dealCards, which draws from this deck.
     */
    public void initDeck(int deckAmount) {
        deck = new Deck(deckAmount);
        deck.shuffleDeck();
    }

    /**
     * The nickname list must hold at least three names; any index other than 0, 1 or 2 leaves the
     * new map empty.
     */
    public void initBidding(int startingPlayerIndex) {
        bids = new HashMap<>();
        this.startingPlayerIndex = startingPlayerIndex;
        // The starting player opens with 100, the others have not bid yet
        if (startingPlayerIndex == 0) {
            bids.put(playersNicknames.get(0), 100);
            bids.put(playersNicknames.get(1), -1);
            bids.put(playersNicknames.get(2), -1);
        } else if (startingPlayerIndex == 1) {
            bids.put(playersNicknames.get(0), -1);
            bids.put(playersNicknames.get(1), 100);
            bids.put(playersNicknames.get(2), -1);
        } else if (startingPlayerIndex == 2) {
            bids.put(playersNicknames.get(0), -1);
            bids.put(playersNicknames.get(1), -1);
            bids.put(playersNicknames.get(2), 100);
        }
    }

    /**
     * Only three players are dealt; any other count leaves all three maps new and empty.
     */
    public void dealCards(int playersAmount) {
        playersCards = new HashMap<>();
        stock = new ArrayList<>();
        playersTakenCards = new HashMap<>();
        if (playersAmount == 3) {
            for (String nickname : playersNicknames) {
                playersCards.put(nickname, new Hand());
            }
            // Seven cards per player, one card to the stock after every second round
            for (int round = 0; round < 7; round++) {
                for (String nickname : playersNicknames) {
                    playersCards.get(nickname).addCard(deck.pickFirstCard());
                }
                if (round % 2 != 0) {
                    stock.add(deck.pickFirstCard());
                }
            }
        }
    }

    // Fixed deal that gives the first player four nines
    public void deal4nines() {
        playersCards = new HashMap<>();
        stock = new ArrayList<>();
        playersTakenCards = new HashMap<>();
        for (String nickname : playersNicknames) {
            playersCards.put(nickname, new Hand());
        }
        playersCards.get(playersNicknames.get(0)).addCard(new Card(Shape._9, Suit.clubs));
        playersCards.get(playersNicknames.get(0)).addCard(new Card(Shape._9, Suit.diamonds));
        playersCards.get(playersNicknames.get(0)).addCard(new Card(Shape._9, Suit.hearts));
        playersCards.get(playersNicknames.get(0)).addCard(new Card(Shape._9, Suit.spades));
        playersCards.get(playersNicknames.get(0)).addCard(new Card(Shape._ace, Suit.clubs));
        playersCards.get(playersNicknames.get(0)).addCard(new Card(Shape._ace, Suit.diamonds));
        playersCards.get(playersNicknames.get(0)).addCard(new Card(Shape._ace, Suit.hearts));
        playersCards.get(playersNicknames.get(1)).addCard(new Card(Shape._10, Suit.clubs));
        playersCards.get(playersNicknames.get(1)).addCard(new Card(Shape._10, Suit.diamonds));
        playersCards.get(playersNicknames.get(1)).addCard(new Card(Shape._10, Suit.hearts));
        playersCards.get(playersNicknames.get(1)).addCard(new Card(Shape._10, Suit.spades));
        playersCards.get(playersNicknames.get(1)).addCard(new Card(Shape._king, Suit.clubs));
        playersCards.get(playersNicknames.get(1)).addCard(new Card(Shape._king, Suit.diamonds));
        playersCards.get(playersNicknames.get(1)).addCard(new Card(Shape._king, Suit.hearts));
        playersCards.get(playersNicknames.get(2)).addCard(new Card(Shape._jack, Suit.clubs));
        playersCards.get(playersNicknames.get(2)).addCard(new Card(Shape._jack, Suit.diamonds));
        playersCards.get(playersNicknames.get(2)).addCard(new Card(Shape._jack, Suit.hearts));
        playersCards.get(playersNicknames.get(2)).addCard(new Card(Shape._jack, Suit.spades));
        playersCards.get(playersNicknames.get(2)).addCard(new Card(Shape._queen, Suit.clubs));
        playersCards.get(playersNicknames.get(2)).addCard(new Card(Shape._queen, Suit.diamonds));
        playersCards.get(playersNicknames.get(2)).addCard(new Card(Shape._queen, Suit.hearts));
        stock.add(new Card(Shape._ace, Suit.spades));
        stock.add(new Card(Shape._king, Suit.spades));
        stock.add(new Card(Shape._queen, Suit.spades));
    }

    /**
     * Uses the stored deckAmount and playersAmount, so both fields and the nickname list must be
     * set first.
     */
    public void newGamePlayer1() {
        initDeck(deckAmount);
        dealCards(playersAmount);
    }

    /**
     * Records a card played by the named player. The first card of a trick carries the trump suit
     * as a suit name, or the text "null" for none (Suit.valueOf throws on any other unknown name),
     * and the player's announcement total, which replaces rather than adds to their stored value;
     * points must parse as an integer.
     */
    public void trick(String nickname, Card card, String suit, String points) {
        if (trick.isEmpty() && this.firstCard == null) {
            this.firstCard = card;
            if (!suit.equals("null")) {
                currentAnnouncement = Suit.valueOf(suit);
            }
            playersAnnouncements.put(nickname, Integer.valueOf(points));
        } else if (trick.size() == 1) {
            secondCard = card;
        }
        // If doTrick already set firstCard while the map was empty, the first branch is skipped
        // and the card is only added to the map.
        trick.put(card, nickname);
    }

    // Leading a king or queen of a held pair announces that suit as trump
    public void doTrick(Card card) {
        if (trick.isEmpty() && this.firstCard == null) {
            this.firstCard = card;
            if (myHand.hasPair()) {
                boolean announced = true;
                if (myHand.hasSpadesPair() && (card.equals(new Card(Shape._king, Suit.spades))
                        || card.equals(new Card(Shape._queen, Suit.spades)))) {
                    currentAnnouncement = Suit.spades;
                    lastPointsAnnouncement = 40;
                } else if (myHand.hasClubsPair() && (card.equals(new Card(Shape._king, Suit.clubs))
                        || card.equals(new Card(Shape._queen, Suit.clubs)))) {
                    currentAnnouncement = Suit.clubs;
                    lastPointsAnnouncement = 60;
                } else if (myHand.hasDiamondsPair() && (card.equals(new Card(Shape._king, Suit.diamonds))
                        || card.equals(new Card(Shape._queen, Suit.diamonds)))) {
                    currentAnnouncement = Suit.diamonds;
                    lastPointsAnnouncement = 80;
                } else if (myHand.hasHeartsPair() && (card.equals(new Card(Shape._king, Suit.hearts))
                        || card.equals(new Card(Shape._queen, Suit.hearts)))) {
                    currentAnnouncement = Suit.hearts;
                    lastPointsAnnouncement = 100;
                } else {
                    announced = false;
                }
                if (announced) {
                    // Adds to the existing value, so playersAnnouncements must already hold this
                    // player (setPlayerNickname seeds it with 0); a missing entry fails on
                    // unboxing.
                    playersAnnouncements.put(myNickname,
                            playersAnnouncements.get(myNickname) + lastPointsAnnouncement);
                }
            }
        } else if (trick.size() == 1) {
            secondCard = card;
        }
    }

    // Tells whether the card may be played on the current trick; a lower shape ordinal is a higher card
    public boolean markCards(Card card) {
        if (trick.size() == 1) {
            if (card.getSuit().equals(firstCard.getSuit())) {
                if (myHand.containsHigher(firstCard)) {
                    return card.getShape().ordinal() < firstCard.getShape().ordinal();
                }
                return true;
            }
            if (myHand.containsSuit(firstCard.getSuit())) {
                return false;
            }
            if (currentAnnouncement != null && myHand.containsSuit(currentAnnouncement)) {
                return card.getSuit().equals(currentAnnouncement);
            }
            return true;
        }
        // With two cards down, the first branch covers a second card that trumped the lead:
        // following the led suit in any rank comes first, and otherwise the player must overtrump
        // when the hand reports a higher card of that trump.
        if (trick.size() == 2) {
            if (!secondCard.getSuit().equals(firstCard.getSuit())
                    && secondCard.getSuit().equals(currentAnnouncement)) {
                if (myHand.containsSuit(firstCard.getSuit())) {
                    return card.getSuit().equals(firstCard.getSuit());
                }
                if (myHand.containsSuit(secondCard.getSuit()) && myHand.containsHigher(secondCard)) {
                    return card.getSuit().equals(secondCard.getSuit())
                            && card.getShape().ordinal() < secondCard.getShape().ordinal();
                }
                return true;
            }
            // When both cards so far are of the led suit, a following card must beat both if the
            // hand can beat each; if the second card was a discard, only the lead has to be
            // beaten.
            if (card.getSuit().equals(firstCard.getSuit())) {
                if (secondCard.getSuit().equals(firstCard.getSuit())) {
                    if (myHand.containsHigher(firstCard) && myHand.containsHigher(secondCard)) {
                        return card.getShape().ordinal() < firstCard.getShape().ordinal()
                                && card.getShape().ordinal() < secondCard.getShape().ordinal();
                    }
                    return true;
                }
                if (myHand.containsHigher(firstCard)) {
                    return card.getShape().ordinal() < firstCard.getShape().ordinal();
                }
                return true;
            }
            if (myHand.containsSuit(firstCard.getSuit())) {
                return false;
            }
            if (currentAnnouncement != null && myHand.containsSuit(currentAnnouncement)) {
                return card.getSuit().equals(currentAnnouncement);
            }
        }
        // An empty trick or one with three or more cards accepts any card.
        return true;
    }

    /**
     * Returns the list index of a player holding four nines and no pair, or -1. playersCards is a
     * hash map, so when several hands qualify, which one is found first depends on its iteration
     * order.
     */
    public int check4Nines() {
        for (Map.Entry<String, Hand> entry : playersCards.entrySet()) {
            if (entry.getValue().has4Nines() && !entry.getValue().hasPair()) {
                return getPlayerRealIndex(entry.getKey());
            }
        }
        return -1;
    }

    public void clearAfter3Cards() {
        // Clearing before replacing also empties the old map for any caller still holding it from
        // getTricks.
        trick.clear();
        trick = null;
        trick = Collections.synchronizedSortedMap(new TreeMap<>(new MCardsComparator()));
        firstCard = null;
        secondCard = null;
    }

    /**
     * Overwrites the round points only for players with a taken pile; others keep their current
     * value.
     */
    public void calculateRoundPoints() {
        for (Map.Entry<String, Hand> entry : playersTakenCards.entrySet()) {
            pointsInRound.put(entry.getKey(), entry.getValue().calculatePoints());
        }
    }

    /**
     * Settles the round into overall scores for every player in pointsInRound, treating missing
     * overall, points and announcement values as 0.
     */
    public void addOverallPoints() {
        for (Map.Entry<String, Integer> entry : pointsInRound.entrySet()) {
            Integer overall = overallPoints.get(entry.getKey());
            if (overall == null) {
                overall = 0;
            }
            if (entry.getKey().equals(declarerNickname)) {
                Integer announcements = playersAnnouncements.get(declarerNickname);
                if (announcements == null) {
                    announcements = 0;
                }
                // The declarer's contract is met when taken points plus announcements reach
                // pointsToAchieve; only the contract value, not the points taken, counts toward
                // the score.
                if (pointsInRound.get(declarerNickname) + announcements >= pointsToAchieve) {
                    // Reaching the barrel without reaching 1000 sets the score to exactly
                    // barrelValue: with 820 overall, a 120 contract and a barrel of 880, 940 is
                    // set to 880.
                    if (overall + pointsToAchieve >= barrelValue && overall + pointsToAchieve < 1000) {
                        overallPoints.put(declarerNickname, barrelValue);
                        continue;
                    }
                    if (overall + pointsToAchieve < barrelValue) {
                        overallPoints.put(declarerNickname, overall + pointsToAchieve);
                        continue;
                    }
                    // A total of 1000 or more is set to 1000 and ends the game with the declarer
                    // as winner.
                    if (overall + pointsToAchieve >= 1000) {
                        overallPoints.put(declarerNickname, 1000);
                        gameEnded = true;
                        gameWinner = declarerNickname;
                    }
                    continue;
                }
                // A failed contract subtracts its value, so 300 overall with a 120 contract
                // becomes 180, and scores can go below zero.
                overallPoints.put(declarerNickname, overall - pointsToAchieve);
                continue;
            }
            Integer points = entry.getValue();
            if (points == null) {
                points = 0;
            }
            // Defenders' points are rounded to the nearest ten
            int remainder = points % 10;
            int rounded = points / 10 * 10;
            if (remainder >= 5) {
                rounded += 10;
            }
            Integer announcements = playersAnnouncements.get(entry.getKey());
            if (announcements == null) {
                announcements = 0;
            }
            // Defenders are capped rather than pinned: 850 overall plus 50 with a barrel of 880
            // gives 900, stored as 880, while landing exactly on 880 is kept.
            if (overall + rounded + announcements > barrelValue) {
                overallPoints.put(entry.getKey(), barrelValue);
                continue;
            }
            overallPoints.put(entry.getKey(), overall + rounded + announcements);
        }
    }

    /**
     * Unlike trick, this sets firstCard whenever the map is empty, even if firstCard is already
     * set, and it marks the round ended once the map holds 24 cards.
     */
    public void addToTrick(Card card, String nickname) {
        if (trick.isEmpty()) {
            this.firstCard = card;
        } else if (trick.size() == 1) {
            secondCard = card;
        }
        trick.put(card, nickname);
        if (trick.size() == 24) {
            roundEnded = true;
        }
    }

    /**
     * A second card from the same player replaces the first.
     */
    public void addSentCard(String nickname, Card card) {
        sentCards.put(nickname, card);
    }

    /**
     * Fills placeholder names "Player 1" to "Player n"; setPlayerNickname later swaps in real
     * names by position.
     */
    public void initPlayersNicknames(int playersAmount) {
        playersNicknames = new ArrayList<>(playersAmount);
        for (int i = 1; i <= playersAmount; i++) {
            playersNicknames.add("Player " + i);
        }
    }

    // Resolves the current trick, hands its cards to the winner and returns the winner's nickname
    public String getTrick() {
        Iterator<Map.Entry<Card, String>> iterator = trick.entrySet().iterator();
        Card winningCard = this.firstCard;
        String winner = trick.get(winningCard);
        while (iterator.hasNext()) {
            Map.Entry<Card, String> entry = iterator.next();
            Card card = entry.getKey();
            // A card takes over when it beats the current winner in the same non-trump suit, or
            // when it is trump and the current winner is not, or is a lower trump. With spades led
            // and hearts trump, a higher spade wins, any heart beats any spade, a higher heart
            // beats a lower heart, and an off-suit non-trump card never wins.
            if (card.getSuit().equals(winningCard.getSuit())
                    && card.getShape().ordinal() < winningCard.getShape().ordinal()
                    && !winningCard.getSuit().equals(currentAnnouncement)
                    || card.getSuit().equals(currentAnnouncement)
                    && (!winningCard.getSuit().equals(currentAnnouncement)
                    || winningCard.getSuit().equals(currentAnnouncement)
                    && card.getShape().ordinal() < winningCard.getShape().ordinal())) {
                winningCard = card;
                winner = entry.getValue();
            }
        }
        Hand hand = playersTakenCards.get(winner);
        if (hand == null) {
            hand = new Hand();
        }
        // The trick map is left full here; clearAfter3Cards empties it and resets secondCard.
        for (Card card : trick.keySet()) {
            hand.addCard(card);
        }
        playersTakenCards.put(winner, hand);
        this.firstCard = null;
        int takenCards = 0;
        for (Hand takenHand : playersTakenCards.values()) {
            takenCards += takenHand.getSize();
        }
        calculateRoundPoints();
        // 24 taken cards across all piles means every dealt card has been played, so the round is
        // scored and ended at this point.
        if (takenCards == 24) {
            roundEnded = true;
            addOverallPoints();
        }
        trickWinner = winner;
        return winner;
    }

    public void increaseCardsReceived() {
        cardsReceived++;
    }

    public boolean has4nines() {
        return myHand.has4Nines();
    }

    public boolean has4ninesWithStock() {
        throw new UnsupportedOperationException("Method has4ninesWithStock() is not supported in GamePolishLogic");
    }

    public boolean isLessThan5PointsOnStock() {
        throw new UnsupportedOperationException("Method isLessThan5PointsOnStock() is not supported in GamePolishLogic");
    }

    public boolean isLessThan14PointsOnHand() {
        throw new UnsupportedOperationException("Method isLessThan14PointsOnHand() is not supported in GamePolishLogic");
    }

    /**
     * Renames one slot and seeds the new nickname with zero counters and no barrel in every
     * per-player map, so those maps must already exist; entries under the old name stay in them.
     * myIndex is updated only if setMyNickname already gave this name.
     */
    public void setPlayerNickname(int playerIndex, String nickname) {
        String oldNickname = playersNicknames.get(playerIndex);
        playersNicknames.set(playerIndex, nickname);
        if (myNickname != null && myNickname.equals(nickname)) {
            this.myIndex = playerIndex;
        }
        playersIndexes.put(nickname, playerIndex);
        bombs.put(nickname, 0);
        pointsInRound.put(nickname, 0);
        overallPoints.put(nickname, 0);
        playersAnnouncements.put(nickname, 0);
        isOnBarrel.put(nickname, false);
        boltCount.put(nickname, 0);
        onBarrelCount.put(nickname, 0);
        droppedFromBarrelCount.put(nickname, 0);
        // Moves the hand to the new key; if the old name had no hand, the new key gets null.
        if (playersCards != null) {
            Hand hand = playersCards.get(oldNickname);
            playersCards.remove(oldNickname);
            playersCards.put(nickname, hand);
        }
        // Bids are moved only when the name really changes, since removing the old key would
        // otherwise delete the entry just written.
        if (bids != null && !nickname.equals(oldNickname)) {
            bids.put(nickname, bids.get(oldNickname));
            bids.remove(oldNickname);
        }
    }

    public void incrementMessageId() {
        messageId++;
    }

    public void setMyHand(Hand myHand) {
        this.myHand = myHand;
    }

    public Hand getMyCards() {
        return myHand;
    }

    /**
     * Returns null while no cards have been dealt or decoded.
     */
    public Hand getPlayerHand(int playerIndex) {
        if (playersCards != null) {
            return playersCards.get(playersNicknames.get(playerIndex));
        }
        return null;
    }

    public void removeCard(Card card) {
        myHand.removeCard(card);
        playersCards.get(myNickname).removeCard(card);
    }

    public void setMyNickname(String nickname) {
        this.myNickname = nickname;
    }

    public void setBidding(String nickname, int bid) {
        bids.put(nickname, bid);
    }

    // -1 makes this player the declarer
    public void setDeclarer(int playerIndex) {
        if (playerIndex == -1) {
            declarerNickname = myNickname;
        } else {
            declarerNickname = playersNicknames.get(playerIndex);
        }
        if (declarerNickname.equals(myNickname)) {
            meDeclarer = true;
        }
    }

    public boolean isMeDeclarer() {
        return meDeclarer;
    }

    /**
     * The size check makes this run only while the hand still has its seven dealt cards, so a
     * second call on the resulting ten-card hand adds nothing. The stock list itself is not
     * emptied, and each added card is marked.
     */
    public void takeStock() {
        if (myHand.getSize() == 7) {
            for (Card card : stock) {
                card.setMark(true);
                myHand.addCard(card);
            }
        }
    }

    public int getMyPointsAnnouncements() {
        return playersAnnouncements.get(myNickname);
    }

    public boolean isOneHasThousandPoints() {
        for (Integer points : overallPoints.values()) {
            if (points >= 1000) {
                return true;
            }
        }
        return false;
    }

    /**
     * Resets round state but keeps bids, hands, stock, taken piles and overall scores. The
     * starting player rotates when asked: with three players, index 2 moves to 0.
     */
    public void nextRound(boolean increaseIndex) {
        currentBid = 100;
        pointsToAchieve = 0;
        nextBid = 100 + biasIncrease;
        oneTrickTaken = false;
        meDeclarer = false;
        currentAnnouncement = null;
        lastPointsAnnouncement = 0;
        declarerNickname = null;
        roundEnded = false;
        firstCard = null;
        secondCard = null;
        whoseTurn = "";
        index4Nines = -1;
        if (increaseIndex) {
            startingPlayerIndex = (startingPlayerIndex + 1) % playersAmount;
        }
        sentCards.clear();
        trick.clear();
        trick = null;
        trick = Collections.synchronizedSortedMap(new TreeMap<>(new MCardsComparator()));
        // Round points and announcements are zeroed in place, keeping every player's key so later
        // unboxing reads 0.
        for (Map.Entry<String, Integer> entry : pointsInRound.entrySet()) {
            entry.setValue(0);
        }
        for (Map.Entry<String, Integer> entry : playersAnnouncements.entrySet()) {
            entry.setValue(0);
        }
    }

    public int getMyRealIndex() {
        return getPlayerRealIndex(myNickname);
    }

    public int getPlayerRealIndex(String nickname) {
        return playersNicknames.indexOf(nickname);
    }

    /**
     * Counts only 0 as a pass; -1 (not yet bid) does not count.
     */
    public boolean twoPlayersPassed() {
        int passed = 0;
        for (Integer bid : bids.values()) {
            if (bid == 0) {
                passed++;
            }
        }
        return passed >= 2;
    }

    // Next player after me who has not passed
    public int getNextPlayerIndex() {
        int nextIndex = -1;
        for (int i = 0; i < playersAmount; i++) {
            if (myNickname.equals(playersNicknames.get(i))) {
                for (nextIndex = (i + 1) % playersAmount;
                     bids.get(playersNicknames.get(nextIndex)) == 0;
                     nextIndex = (nextIndex + 1) % playersAmount) {
                }
            }
        }
        return nextIndex;
    }

    /**
     * Ignores passes: with three players and me at index 2 it returns 0, and if my nickname is
     * missing, indexOf gives -1 and the result is 0.
     */
    public int getNextRealPlayerIndex() {
        return (playersNicknames.indexOf(myNickname) + 1) % playersAmount;
    }

    public int getPlayerBid(int i) {
        return bids.get(playersNicknames.get(i));
    }

    /**
     * Returns the lowest index whose bid is not 0; -1 counts as nonzero, so this names the
     * remaining bidder only once the others hold 0.
     */
    public int getDeclarerIndex() {
        for (int i = 0; i < playersAmount; i++) {
            if (bids.get(playersNicknames.get(i)) != 0) {
                return i;
            }
        }
        return -1;
    }

    public Map<String, String> getTemporalPointsPlayer1() {
        Map<String, String> points = new HashMap<>();
        for (Map.Entry<String, Integer> entry : pointsInRound.entrySet()) {
            points.put(entry.getKey(), "0");
        }
        return points;
    }

    /**
     * Each entry is round points plus announcements as text, and the declarer's entry gets the
     * contract appended, for example "85/120"; a declarer must be set and every player must have
     * an announcement entry.
     */
    public Map<String, String> getTemporalPoints() {
        Map<String, String> points = new HashMap<>();
        for (Map.Entry<String, Integer> entry : pointsInRound.entrySet()) {
            int total = entry.getValue() + playersAnnouncements.get(entry.getKey());
            points.put(entry.getKey(), String.valueOf(total));
        }
        points.put(declarerNickname, points.get(declarerNickname) + "/" + pointsToAchieve);
        return points;
    }

    public void removeSentCard(String nickname) {
        sentCards.remove(nickname);
    }

    public int getTrickSize() {
        return trick.size();
    }

    public void setOneTrickTaken(boolean oneTrickTaken) {
        this.oneTrickTaken = oneTrickTaken;
    }

    /**
     * Compares how many bombs this player has used against the allowed number, both kept in step
     * by giveBomb.
     */
    public boolean canDoBomb() {
        return bombs.get(myNickname) < howManyBombs;
    }

    // The other players get 60 points each, capped at the barrel value
    public void giveBomb(String who, int pointsToAchieve) {
        bombs.put(who, bombs.get(who) + 1);
        for (String nickname : overallPoints.keySet()) {
            if (!nickname.equals(who)) {
                overallPoints.put(nickname, overallPoints.get(nickname) + 60);
                if (overallPoints.get(nickname) > barrelValue) {
                    overallPoints.put(nickname, barrelValue);
                }
            }
        }
    }
}

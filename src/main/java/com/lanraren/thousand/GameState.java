/*
 * Captures a snapshot of a card game's state from a GameLogic instance as one value object, for
 * saving or sending. The nested Builder reads every value from the logic once, in its constructor.
 * Most maps, lists and numbers are stored as the getters return them, while hands, taken cards,
 * tricks and sent cards are turned into JSON strings with the supplied Gson. After build(),
 * callers can still set the variant, the rules, the message, the message id and actualTimes
 * through setters. equals, hashCode and toString all cover the full field set, so two snapshots
 * match only when every captured value matches.
 */
package com.lanraren.thousand;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lanraren.thousand.model.Card;
import com.lanraren.thousand.model.GameLogic;
import com.lanraren.thousand.model.Hand;
import com.lanraren.thousand.model.Suit;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GameState implements Serializable {
    /**
     * A fixed serial version keeps the Java-serialized form of this class stable; changing it
     * makes instances written earlier unreadable.
     */
    private static final long serialVersionUID = 6085109450768978655L;

    private int variant;
    private GameRules selectedRules;
    private List<String> playersNicknames;

    /**
     * Holds JSON text of a Map from String to Hand, not the hands themselves; it stays null when
     * the logic had no players' cards at build time.
     */
    private String playersCards;
    private Map<String, Integer> playersIndexes;
    private Map<String, Integer> bids;
    private Map<String, Integer> pointsInRound;
    private Map<String, Integer> overallPoints;
    private Map<String, Integer> playersAnnouncements;
    private Map<String, Integer> bombs;
    private Map<String, Boolean> isOnBarrel;
    private Map<String, Integer> onBarrelCount;
    private Map<String, Integer> droppedFromBarrelCount;
    private Map<String, Integer> boltCount;
    private Map<String, Boolean> oneTricksTaken;

    /**
     * These three fields are JSON strings written by the Builder; tricks holds the logic's tricks
     * map with keys and values swapped.
     */
    private String playersTakenCards;
    private String tricks;
    private String sentCards;
    /**
     * Stored as the list the logic's getter returned; prepare makes no copy of it.
     */
    private List<Card> stock;

    private String declarerNickname;
    private String gameWinner;
    private String whoseTurn;
    private String trickWinner;
    private String textMessage;

    private int startingPlayerIndex;
    private int deckAmount;
    private int playersAmount;
    private int biasIncrease;
    private int howManyBombs;
    private int currentBid;
    private int nextBid;
    private int pointsToAchieve;
    private int lastPointsAnnouncement;
    private int barrelValue;
    private int cardsReceived;
    private int turnIndex;
    private int index4Nines;

    private boolean adjustWhileBidding;
    private boolean roundEnded;
    private boolean gameEnded;

    private Suit currentAnnouncement;

    private Card firstCard;
    private Card secondCard;

    /**
     * message and actualTimes are never filled by the Builder and stay null until their setters
     * are called; messageId, by contrast, is copied from the logic.
     */
    private String message;
    private Map<String, Integer> actualTimes;
    private int messageId;

    /**
     * Compares every field, primitives first because they are cheapest. A snapshot that differs
     * only in messageId or message is therefore not equal. Any field added to the class must also
     * be added here, in hashCode, in toString and in prepare, or two different states could
     * compare equal.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null || getClass() != obj.getClass()) return false;

        GameState gameState = (GameState) obj;

        if (variant != gameState.variant) return false;
        if (startingPlayerIndex != gameState.startingPlayerIndex)
            return false;
        if (deckAmount != gameState.deckAmount) return false;
        if (playersAmount != gameState.playersAmount) return false;
        if (biasIncrease != gameState.biasIncrease) return false;
        if (howManyBombs != gameState.howManyBombs) return false;
        if (currentBid != gameState.currentBid) return false;
        if (nextBid != gameState.nextBid) return false;
        if (pointsToAchieve != gameState.pointsToAchieve) return false;
        if (lastPointsAnnouncement != gameState.lastPointsAnnouncement) return false;
        if (barrelValue != gameState.barrelValue) return false;
        if (cardsReceived != gameState.cardsReceived) return false;
        if (turnIndex != gameState.turnIndex) return false;
        if (index4Nines != gameState.index4Nines) return false;
        if (adjustWhileBidding != gameState.adjustWhileBidding) return false;
        if (roundEnded != gameState.roundEnded) return false;
        if (gameEnded != gameState.gameEnded) return false;
        if (messageId != gameState.messageId) return false;
        // selectedRules is compared by reference with !=, not with equals, so two distinct but
        // equivalent rule objects make the snapshots unequal.
        if (selectedRules != gameState.selectedRules) return false;

        if (playersNicknames != null ? !playersNicknames.equals(gameState.playersNicknames) : gameState.playersNicknames != null)
            return false;

        if (playersCards != null ? !playersCards.equals(gameState.playersCards) : gameState.playersCards != null)
            return false;

        if (playersIndexes != null ? !playersIndexes.equals(gameState.playersIndexes) : gameState.playersIndexes != null)
            return false;

        if (bids != null ? !bids.equals(gameState.bids) : gameState.bids != null)
            return false;

        if (pointsInRound != null ? !pointsInRound.equals(gameState.pointsInRound) : gameState.pointsInRound != null)
            return false;

        if (overallPoints != null ? !overallPoints.equals(gameState.overallPoints) : gameState.overallPoints != null)
            return false;

        if (playersAnnouncements != null ? !playersAnnouncements.equals(gameState.playersAnnouncements) : gameState.playersAnnouncements != null)
            return false;

        if (bombs != null ? !bombs.equals(gameState.bombs) : gameState.bombs != null)
            return false;

        if (isOnBarrel != null ? !isOnBarrel.equals(gameState.isOnBarrel) : gameState.isOnBarrel != null)
            return false;

        if (onBarrelCount != null ? !onBarrelCount.equals(gameState.onBarrelCount) : gameState.onBarrelCount != null)
            return false;

        if (droppedFromBarrelCount != null ? !droppedFromBarrelCount.equals(gameState.droppedFromBarrelCount) : gameState.droppedFromBarrelCount != null)
            return false;

        if (boltCount != null ? !boltCount.equals(gameState.boltCount) : gameState.boltCount != null)
            return false;

        if (oneTricksTaken != null ? !oneTricksTaken.equals(gameState.oneTricksTaken) : gameState.oneTricksTaken != null)
            return false;

        if (playersTakenCards != null ? !playersTakenCards.equals(gameState.playersTakenCards) : gameState.playersTakenCards != null)
            return false;

        if (tricks != null ? !tricks.equals(gameState.tricks) : gameState.tricks != null)
            return false;

        if (sentCards != null ? !sentCards.equals(gameState.sentCards) : gameState.sentCards != null)
            return false;

        if (stock != null ? !stock.equals(gameState.stock) : gameState.stock != null)
            return false;

        if (declarerNickname != null ? !declarerNickname.equals(gameState.declarerNickname) : gameState.declarerNickname != null)
            return false;

        if (gameWinner != null ? !gameWinner.equals(gameState.gameWinner) : gameState.gameWinner != null)
            return false;

        if (whoseTurn != null ? !whoseTurn.equals(gameState.whoseTurn) : gameState.whoseTurn != null)
            return false;

        if (trickWinner != null ? !trickWinner.equals(gameState.trickWinner) : gameState.trickWinner != null)
            return false;

        if (textMessage != null ? !textMessage.equals(gameState.textMessage) : gameState.textMessage != null)
            return false;

        // currentAnnouncement is also compared by reference.
        if (currentAnnouncement != gameState.currentAnnouncement) return false;

        if (firstCard != null ? !firstCard.equals(gameState.firstCard) : gameState.firstCard != null)
            return false;

        if (secondCard != null ? !secondCard.equals(gameState.secondCard) : gameState.secondCard != null)
            return false;

        if (message != null ? !message.equals(gameState.message) : gameState.message != null)
            return false;
        // The last field decides the result directly; both null counts as equal.
        return actualTimes != null ? actualTimes.equals(gameState.actualTimes) : gameState.actualTimes == null;
    }

    /**
     * Null unless setActualTimes was called after build, because prepare never assigns this map.
     */
    public Map<String, Integer> getActualTimes() {
        return actualTimes;
    }

    public int getBarrelValue() {
        return barrelValue;
    }

    public int getBiasIncrease() {
        return biasIncrease;
    }

    /**
     * Can be null: prepare only assigns bids when the logic's bids are non-null, so a null here
     * means the logic had none.
     */
    public Map<String, Integer> getBids() {
        return bids;
    }

    public Map<String, Integer> getBoltCount() {
        return boltCount;
    }

    public Map<String, Integer> getBombs() {
        return bombs;
    }

    public int getCardsReceived() {
        return cardsReceived;
    }

    public Suit getCurrentAnnouncement() {
        return currentAnnouncement;
    }

    public int getCurrentBid() {
        return currentBid;
    }

    public int getDeckAmount() {
        return deckAmount;
    }

    public String getDeclarerNickname() {
        return declarerNickname;
    }

    public Map<String, Integer> getDroppedFromBarrelCount() {
        return droppedFromBarrelCount;
    }

    public Card getFirstCard() {
        return firstCard;
    }

    public String getGameWinner() {
        return gameWinner;
    }

    public int getHowManyBombs() {
        return howManyBombs;
    }

    public int getIndex4Nines() {
        return index4Nines;
    }

    public Map<String, Boolean> getIsOnBarrel() {
        return isOnBarrel;
    }

    public int getLastPointsAnnouncement() {
        return lastPointsAnnouncement;
    }

    /**
     * Set only through setMessage, never by the Builder, so it is null on a freshly built
     * snapshot.
     */
    public String getMessage() {
        return message;
    }

    public int getMessageId() {
        return messageId;
    }

    public int getNextBid() {
        return nextBid;
    }

    public Map<String, Integer> getOnBarrelCount() {
        return onBarrelCount;
    }

    public Map<String, Boolean> getOneTricksTaken() {
        return oneTricksTaken;
    }

    public Map<String, Integer> getOverallPoints() {
        return overallPoints;
    }

    public int getPlayersAmount() {
        return playersAmount;
    }

    public Map<String, Integer> getPlayersAnnouncements() {
        return playersAnnouncements;
    }

    /**
     * Returns the JSON text produced in prepare, not a map; callers must parse it with Gson and a
     * Map from String to Hand type to get hands back.
     */
    public String getPlayersCards() {
        return playersCards;
    }

    public Map<String, Integer> getPlayersIndexes() {
        return playersIndexes;
    }

    public List<String> getPlayersNicknames() {
        return playersNicknames;
    }

    /**
     * JSON of a Map from String to Hand. Unlike playersCards it is serialized without a null
     * check, so a missing map would show up as the JSON text null rather than a Java null.
     */
    public String getPlayersTakenCards() {
        return playersTakenCards;
    }

    public Map<String, Integer> getPointsInRound() {
        return pointsInRound;
    }

    public int getPointsToAchieve() {
        return pointsToAchieve;
    }

    public Card getSecondCard() {
        return secondCard;
    }

    public GameRules getSelectedRules() {
        return selectedRules;
    }

    /**
     * JSON of a Map from String to Card, produced in prepare.
     */
    public String getSentCards() {
        return sentCards;
    }

    public int getStartingPlayerIndex() {
        return startingPlayerIndex;
    }

    /**
     * The live list taken from the logic at build time; prepare makes no copy of it.
     */
    public List<Card> getStock() {
        return stock;
    }

    public String getTextMessage() {
        return textMessage;
    }

    public String getTrickWinner() {
        return trickWinner;
    }

    /**
     * JSON of the inverted tricks map; each key is a value from the logic's map and each value is
     * the matching key.
     */
    public String getTricks() {
        return tricks;
    }

    public int getTurnIndex() {
        return turnIndex;
    }

    public int getVariant() {
        return variant;
    }

    public String getWhoseTurn() {
        return whoseTurn;
    }

    /**
     * Uses the same fields as equals, so equal snapshots always get equal hashes, and folds each
     * one in with the usual multiply-by-31 scheme. Null references add 0 and booleans add 1 or 0.
     * For example, with variant 2 and all later values null or zero, the sum after selectedRules
     * is 31 * 2 + 0 = 62. selectedRules is hashed through hashCode but compared by reference in
     * equals; that stays consistent because identical references always hash alike.
     */
    @Override
    public int hashCode() {
        int result = variant;
        result = 31 * result + (selectedRules != null ? selectedRules.hashCode() : 0);
        result = 31 * result + (playersNicknames != null ? playersNicknames.hashCode() : 0);
        result = 31 * result + (playersCards != null ? playersCards.hashCode() : 0);
        result = 31 * result + (playersIndexes != null ? playersIndexes.hashCode() : 0);
        result = 31 * result + (bids != null ? bids.hashCode() : 0);
        result = 31 * result + (pointsInRound != null ? pointsInRound.hashCode() : 0);
        result = 31 * result + (overallPoints != null ? overallPoints.hashCode() : 0);
        result = 31 * result + (playersAnnouncements != null ? playersAnnouncements.hashCode() : 0);
        result = 31 * result + (bombs != null ? bombs.hashCode() : 0);
        result = 31 * result + (isOnBarrel != null ? isOnBarrel.hashCode() : 0);
        result = 31 * result + (onBarrelCount != null ? onBarrelCount.hashCode() : 0);
        result = 31 * result + (droppedFromBarrelCount != null ? droppedFromBarrelCount.hashCode() : 0);
        result = 31 * result + (boltCount != null ? boltCount.hashCode() : 0);
        result = 31 * result + (oneTricksTaken != null ? oneTricksTaken.hashCode() : 0);
        result = 31 * result + (playersTakenCards != null ? playersTakenCards.hashCode() : 0);
        result = 31 * result + (tricks != null ? tricks.hashCode() : 0);
        result = 31 * result + (sentCards != null ? sentCards.hashCode() : 0);
        result = 31 * result + (stock != null ? stock.hashCode() : 0);
        result = 31 * result + (declarerNickname != null ? declarerNickname.hashCode() : 0);
        result = 31 * result + (gameWinner != null ? gameWinner.hashCode() : 0);
        result = 31 * result + (whoseTurn != null ? whoseTurn.hashCode() : 0);
        result = 31 * result + (trickWinner != null ? trickWinner.hashCode() : 0);
        result = 31 * result + (textMessage != null ? textMessage.hashCode() : 0);
        result = 31 * result + startingPlayerIndex;
        result = 31 * result + deckAmount;
        result = 31 * result + playersAmount;
        result = 31 * result + biasIncrease;
        result = 31 * result + howManyBombs;
        result = 31 * result + currentBid;
        result = 31 * result + nextBid;
        result = 31 * result + pointsToAchieve;
        result = 31 * result + lastPointsAnnouncement;
        result = 31 * result + barrelValue;
        result = 31 * result + cardsReceived;
        result = 31 * result + turnIndex;
        result = 31 * result + index4Nines;
        result = 31 * result + (adjustWhileBidding ? 1 : 0);
        result = 31 * result + (roundEnded ? 1 : 0);
        result = 31 * result + (gameEnded ? 1 : 0);
        result = 31 * result + (currentAnnouncement != null ? currentAnnouncement.hashCode() : 0);
        result = 31 * result + (firstCard != null ? firstCard.hashCode() : 0);
        result = 31 * result + (secondCard != null ? secondCard.hashCode() : 0);
        result = 31 * result + (message != null ? message.hashCode() : 0);
        result = 31 * result + (actualTimes != null ? actualTimes.hashCode() : 0);
        result = 31 * result + messageId;
        return result;
    }

    public boolean isAdjustWhileBidding() {
        return adjustWhileBidding;
    }

    public boolean isGameEnded() {
        return gameEnded;
    }

    public boolean isRoundEnded() {
        return roundEnded;
    }

    public void setActualTimes(Map<String, Integer> actualTimes) {
        this.actualTimes = actualTimes;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    /**
     * Overwrites the rules copied from the logic in prepare; equals compares the new value by
     * reference.
     */
    public void setSelectedRules(GameRules selectedRules) {
        this.selectedRules = selectedRules;
    }

    /**
     * Replaces the variant copied from the logic, which changes both equals and hashCode.
     */
    public void setVariant(int variant) {
        this.variant = variant;
    }

    /**
     * String-typed fields, including the JSON ones, are wrapped in single quotes, so a null one
     * prints as 'null'. Maps, lists, cards and enums-like values print through their own toString.
     */
    @Override
    public String toString() {
        return "GameState{" +
                "variant=" + variant +
                ", selectedRules=" + selectedRules +
                ", playersNicknames=" + playersNicknames +
                ", playersCards='" + playersCards + '\'' +
                ", playersIndexes=" + playersIndexes +
                ", bids=" + bids +
                ", pointsInRound=" + pointsInRound +
                ", overallPoints=" + overallPoints +
                ", playersAnnouncements=" + playersAnnouncements +
                ", bombs=" + bombs +
                ", isOnBarrel=" + isOnBarrel +
                ", onBarrelCount=" + onBarrelCount +
                ", droppedFromBarrelCount=" + droppedFromBarrelCount +
                ", boltCount=" + boltCount +
                ", oneTricksTaken=" + oneTricksTaken +
                ", playersTakenCards='" + playersTakenCards + '\'' +
                ", tricks='" + tricks + '\'' +
                ", sentCards='" + sentCards + '\'' +
                ", stock=" + stock +
                ", declarerNickname='" + declarerNickname + '\'' +
                ", gameWinner='" + gameWinner + '\'' +
                ", whoseTurn='" + whoseTurn + '\'' +
                ", trickWinner='" + trickWinner + '\'' +
                ", textMessage='" + textMessage + '\'' +
                ", startingPlayerIndex=" + startingPlayerIndex +
                ", deckAmount=" + deckAmount +
                ", playersAmount=" + playersAmount +
                ", biasIncrease=" + biasIncrease +
                ", howManyBombs=" + howManyBombs +
                ", currentBid=" + currentBid +
                ", nextBid=" + nextBid +
                ", pointsToAchieve=" + pointsToAchieve +
                ", lastPointsAnnouncement=" + lastPointsAnnouncement +
                ", barrelValue=" + barrelValue +
                ", cardsReceived=" + cardsReceived +
                ", turnIndex=" + turnIndex +
                ", index4Nines=" + index4Nines +
                ", adjustWhileBidding=" + adjustWhileBidding +
                ", roundEnded=" + roundEnded +
                ", gameEnded=" + gameEnded +
                ", currentAnnouncement=" + currentAnnouncement +
                ", firstCard=" + firstCard +
                ", secondCard=" + secondCard +
                ", message='" + message + '\'' +
                ", actualTimes=" + actualTimes +
                ", messageId=" + messageId +
                '}';
    }

    /**
     * The only constructor is private, so code outside the class obtains instances through
     * Builder.
     */
    private GameState() {
    }

    /**
     * Builds exactly one GameState per Builder: prepare runs in the constructor, so the snapshot
     * reflects the logic only at that moment. Changes made to the logic afterwards are not picked
     * up by build.
     */
    public static class Builder implements Serializable {
        /**
         * Target of every assignment in prepare and the object that build returns.
         */
        private GameState gameState;
        private GameLogic gameLogic;
        /**
         * Used only to turn hands, tricks and cards into JSON strings; it must be able to
         * serialize Hand and Card.
         */
        private Gson gson;

        /**
         * gameLogic and gson must be set before prepare runs, because prepare reads both fields
         * straight away.
         */
        public Builder(GameLogic gameLogic, Gson gson) {
            this.gameState = new GameState();
            this.gameLogic = gameLogic;
            this.gson = gson;
            prepare();
        }

        /**
         * Copies each value from the logic into the snapshot, one getter call per field.
         * Collections are assigned as returned, with no copy made here, while four card
         * collections are turned into JSON through a TypeToken so that Gson knows the generic
         * element types.
         */
        private void prepare() {
            gameState.variant = gameLogic.getVariant();
            gameState.selectedRules = gameLogic.getSelectedRules();
            gameState.playersNicknames = gameLogic.getPlayersNicknames();

            // The guard keeps playersCards a Java null when the logic has no cards, instead of
            // storing the JSON text null.
            if (gameLogic.getPlayersCards() != null) {
                Type mapType = new TypeToken<Map<String, Hand>>() {
                }.getType();
                String playersCardsJson = gson.toJson(gameLogic.getPlayersCards(), mapType);
                gameState.playersCards = playersCardsJson;
            }

            gameState.playersIndexes = gameLogic.getPlayersIndexes();

            // When the logic's bids are null, the field stays at its default of null, which gives
            // the same result as an unguarded assignment.
            if (gameLogic.getBids() != null) {
                gameState.bids = gameLogic.getBids();
            }

            gameState.pointsInRound = gameLogic.getPointsInRound();
            gameState.overallPoints = gameLogic.getOverallPoints();
            gameState.playersAnnouncements = gameLogic.getPlayersAnnouncements();
            gameState.bombs = gameLogic.getBombs();
            gameState.oneTricksTaken = gameLogic.getOneTricksTaken();

            // The anonymous TypeToken subclass keeps the generic type Map from String to Hand at
            // runtime; without it Gson would lose the element type.
            Type mapType = new TypeToken<Map<String, Hand>>() {
            }.getType();
            String takenCardsJson = gson.toJson(gameLogic.getPlayersTakenCards(), mapType);
            gameState.playersTakenCards = takenCardsJson;

            mapType = new TypeToken<Map<String, Card>>() {
            }.getType();
            // Tricks are stored with keys and values swapped
            Map<Object, Object> invertedTricks = new HashMap<>();
            // If two entries in the logic's tricks map share a value, only one survives as a key:
            // whichever the iteration visits last overwrites the earlier one.
            for (Map.Entry<?, ?> entry : gameLogic.getTricks().entrySet()) {
                invertedTricks.put(entry.getValue(), entry.getKey());
            }
            // The inverted map is written with a Map from String to Card type, so the original
            // values are expected to be strings and the original keys to be cards.
            String tricksJson = gson.toJson(invertedTricks, mapType);
            gameState.tricks = tricksJson;

            // The stock list and the scalar values below are copied directly, with no conversion.
            gameState.stock = gameLogic.getStock();
            gameState.declarerNickname = gameLogic.getDeclarerNickname();
            gameState.gameWinner = gameLogic.getGameWinner();
            gameState.startingPlayerIndex = gameLogic.getStartingPlayerIndex();
            gameState.deckAmount = gameLogic.getDeckAmount();
            gameState.playersAmount = gameLogic.getPlayersAmount();
            gameState.biasIncrease = gameLogic.getBiasIncrease();
            gameState.howManyBombs = gameLogic.getHowManyBombs();
            gameState.currentBid = gameLogic.getCurrentBid();
            gameState.nextBid = gameLogic.getNextBid();
            gameState.pointsToAchieve = gameLogic.getPointsToAchieve();
            gameState.lastPointsAnnouncement = gameLogic.getLastPointsAnnouncement();
            gameState.barrelValue = gameLogic.getBarrelValue();
            gameState.adjustWhileBidding = gameLogic.isAdjustWhileBidding();
            gameState.roundEnded = gameLogic.isRoundEnded();
            gameState.gameEnded = gameLogic.isGameEnded();
            gameState.currentAnnouncement = gameLogic.getCurrentAnnouncement();
            gameState.firstCard = gameLogic.getFirstCard();
            gameState.secondCard = gameLogic.getSecondCard();

            gameState.cardsReceived = gameLogic.getCardsReceived();

            // The TypeToken is rebuilt with the same type as for tricks; sent cards are serialized
            // as given, with no inversion.
            mapType = new TypeToken<Map<String, Card>>() {
            }.getType();
            String sentCardsJson = gson.toJson(gameLogic.getSentCards(), mapType);
            gameState.sentCards = sentCardsJson;

            gameState.whoseTurn = gameLogic.getWhoseTurn();
            gameState.turnIndex = gameLogic.getTurnIndex();
            gameState.isOnBarrel = gameLogic.getIsOnBarrel();
            gameState.onBarrelCount = gameLogic.getOnBarrelCount();
            gameState.droppedFromBarrelCount = gameLogic.getDroppedFromBarrelCount();
            gameState.boltCount = gameLogic.getBoltCount();
            gameState.index4Nines = gameLogic.getIndex4Nines();

            gameState.trickWinner = gameLogic.getTrickWinner();
            gameState.textMessage = gameLogic.getTextMessage();

            // messageId is taken from the logic, but message and actualTimes are not; callers set
            // those afterwards.
            gameState.messageId = gameLogic.getMessageId();
        }

        /**
         * Returns the same instance on every call, so a second build does not give a fresh
         * snapshot, and setters called on one result affect every reference to it.
         */
        public GameState build() {
            return gameState;
        }
    }
}

/*
 * Runs one client of a multiplayer trick-taking card game on libGDX. It owns the screens, the
 * assets, the GameLogic model and a countdown clock for each player, and it exchanges GameState
 * objects with the other clients through PlayServices. A local action updates gameLogic and then
 * sends a snapshot carrying a "type;body" message built by getGameStateWithMessage. Incoming
 * states are queued by receiveGameState and taken one at a time by the thread started in
 * takeGameStateFromQueue, which rebuilds gameLogic and then, on the render thread, dispatches the
 * message through receiveMessage to a receive handler. The waitForNextMessage flag gates that
 * thread: it is set while a state is being applied and is cleared by the handler that finishes
 * with it.
 */
package com.lanraren.thousand;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.utils.I18NBundle;
import com.badlogic.gdx.utils.Timer;
import com.google.gson.Gson;
import com.lanraren.thousand.model.Card;
import com.lanraren.thousand.model.GameLogic;
import com.lanraren.thousand.model.GamePolishLogic;
import com.lanraren.thousand.model.GameRussianLogic;
import com.lanraren.thousand.model.Hand;
import com.lanraren.thousand.model.Shape;
import com.lanraren.thousand.model.Suit;
import com.lanraren.thousand.model.Variant;
import com.lanraren.thousand.screens.GameplayScreen;
import com.lanraren.thousand.screens.InformationScreen;
import com.lanraren.thousand.screens.MainMenuScreen;
import com.lanraren.thousand.screens.RealTimeScreen;
import com.lanraren.thousand.service.OptionsService;
import com.lanraren.thousand.service.SoundService;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;

/**
 * libGDX Game subclass that every screen receives at construction. PlayServices drives it from
 * outside through receiveGameState, playerDisconnected, youDisconnected, the text-message methods
 * and the profile setters.
 */
public class ThousandGame extends Game {

	/**
	 * Taken when the game object is created. The crash is reported first and then passed on to
	 * this previous handler.
	 */
	private final Thread.UncaughtExceptionHandler previousHandler = Thread.getDefaultUncaughtExceptionHandler();
	/**
	 * Once installed as an uncaught-exception handler, it reports the throwable to playServices
	 * when one is set and then passes the crash to previousHandler, so the earlier crash behaviour
	 * still runs after the report.
	 */
	private Thread.UncaughtExceptionHandler crashHandler = new Thread.UncaughtExceptionHandler() {
		@Override
		public void uncaughtException(Thread thread, Throwable ex) {
			if (playServices != null) {
				playServices.reportCrash(ex);
			}
			previousHandler.uncaughtException(thread, ex);
		}
	};
	/**
	 * Fixed portrait dimensions, 1440 wide by 2560 high, exposed as constants for other classes.
	 */
	public static final int WIDTH = 1440;
	public static final int HEIGHT = 2560;
	/**
	 * Stays POLISH until prepareGameScreen or restoreGame picks a variant. The queue thread can
	 * also replace it when a received state carries other rules.
	 */
	GameRules selectedRules = GameRules.POLISH;
	/**
	 * Shared source for the randomized delays in nextBid (automatic pass) and prepareNexDeal (next
	 * deal).
	 */
	private static Random random = new Random();
	/**
	 * Reads this player's overall total from gameLogic and submits it only when positive, then
	 * adds the win call when winner equals displayName. An entry for displayName must exist,
	 * because the Integer is unboxed into an int.
	 */
	final void addPointsToLeaderboards(String winner) {
		int points = gameLogic.getOverallPoints().get(displayName);
		if(points > 0) {
			playServices.addPoints(points);
		}
		if(winner.equals(displayName)) {
			playServices.addPointsForWin();
		}
	}
	private Assets assets;
	/**
	 * After the trick winner is shown, TrickEndRunnable ends the trick on the render thread.
	 */
	private void allCardsOnTrick(final String winner) {
		showTrickWinner(winner);
		Gdx.app.postRunnable(new TrickEndRunnable(this, winner));
	}
	/**
	 * Bid step set by the variant: 10 under Polish rules and 5 under Russian rules. It is handed
	 * to the GameLogic constructor.
	 */
	private int biasIncrease;
	/**
	 * Applies a "nickname-bid" body from a bidValue message, or a bid replayed locally by a dealer
	 * step. The literal "passed" is stored as 0; any other text must parse as an integer.
	 */
	private void bidValue(String nickname, String bid) {
		if (bid.equals("passed")) {
			gameLogic.setBidding(nickname, 0);
		} else {
			gameLogic.setBidding(nickname, Integer.parseInt(bid));
		}

		// Once two players have passed, the bidding label is left alone, because setMyBid moves on
		// to showStock at that point.
		if (!gameLogic.twoPlayersPassed()) {
			gameplayScreen.setBid(nickname, bid);
		}

		// Releases the queue thread so the next state can be applied.
		waitForNextMessage = false;
	}
	/**
	 * Barrel value set by the variant, 900 for Polish rules and 880 for Russian rules, and passed
	 * to the GameLogic constructor.
	 */
	private int barrelValue;
	/**
	 * Stops and clears every Timer in timers and cancels every PlayerTimerTask. It then replaces
	 * both collections with empty ones, so timeStop and timeStart find empty maps rather than null
	 * after a screen change.
	 */
	private void cancelTimers() {
		if (timers != null) {
			for (Timer timer : timers) {
				timer.stop();
				timer.clear();
			}
		}
		timers = null;
		timers = new ArrayList<Timer>(1);

		if (playersTimerTasks != null) {
			for (PlayerTimerTask ptt : playersTimerTasks.values()) {
				ptt.cancel();
			}
		}

		// After this reset, playersTimerTasks has no entries, so timeStart has nothing to schedule
		// until prepareGameScreen or restoreGame fills it again.
		playersTimerTasks = null;
		playersTimerTasks = new HashMap<>();
	}

	/**
	 * Handles "cardReceived;nickname". The pending sent-card entry for that player is removed from
	 * the model, and only the client whose displayName is the declarer increments the
	 * received-card count.
	 */
	private void cardReceived(String nickname) {
		waitForNextMessage = false;
		gameLogic.removeSentCard(nickname);

		if (gameLogic.getDeclarerNickname().equals(displayName)) {
			gameLogic.increaseCardsReceived();
		}
	}

	/**
	 * Thin pass-throughs used by the screens. Each needs a prepared game, because gameLogic stays
	 * null until prepareGameScreen or restoreGame builds it.
	 */
	public boolean canDoBomb() {
		return gameLogic.canDoBomb();
	}

	public boolean checkIfHaveLessThan14Points() {
		return gameLogic.isLessThan14PointsOnHand();
	}

	public void checkTrick(Card card) {
		gameLogic.doTrick(card);
	}

	/**
	 * Current model. The queue thread replaces it with a new GameLogic.Builder result for every
	 * applied state, so it is volatile, and callers should re-read the field rather than hold a
	 * reference across a state change.
	 */
	volatile GameLogic gameLogic;
	/**
	 * Called from PlayerTimerTask after each tick in timed games. When the player's remaining
	 * seconds reach 0 or below, every clock stops, the game is marked ended, PlayServices is told,
	 * and waitForNextMessage is set to true so the queue thread applies no further state.
	 */
	private void checkTimeElapsed(final String nickname) {
		if (!noTime) {
			if (actualTimes.get(nickname) <= 0) {
				for (PlayerTimerTask ptt : playersTimerTasks.values()) {
					ptt.cancel();
				}

				for (Timer timer : playersTimers.values()) {
					timer.clear();
				}

				timeStop(nickname);
				gameplayScreen.setTime(nickname, "0:00");
				waitForNextMessage = true;
				gameLogic.setGameEnded(true);
				gameplayScreen.setPlaying(false);
				actualTimes.put(nickname, 0);
				playServices.timeElapsed();

				// The local player sees the own-timeout dialog at once. For another player, the
				// dialog is held back while the waiting flag is true.
				if (nickname.equals(displayName)) {
					gameplayScreen.showYourTimeElapsed();
					waiting = true;
				} else {
					// Polls from 0.1 s and then every 0.5 s. The first tick that finds waiting
					// false cancels the task and its timer and sets waiting, so the dialog and the
					// point submission are posted only once.
					final Timer timer = new Timer();
					timer.scheduleTask(new Timer.Task() {
						@Override
						public void run() {
							if (!waiting) {
								this.cancel();
								timer.stop();
								timer.clear();
								waiting = true;
								Gdx.app.postRunnable(new Runnable() {
									@Override
									public void run() {
										gameplayScreen.showOtherPlayerTimeElapsed(nickname, gameLogic.getOverallPoints().get(displayName));
										// Only a positive total is submitted, matching
										// addPointsToLeaderboards.
										int points = gameLogic.getOverallPoints().get(displayName);
										if(points > 0) {
											playServices.addPoints(points);
										}
									}
								});
							}
						}
					}, 0.1f, 0.5f);

				}

			}
		}
	}
	/**
	 * Created in init() during create(). vibrate() reads it, so it must exist before any game
	 * event.
	 */
	OptionsService optionsService;
	/**
	 * Platform bridge for networking, leaderboards, vibration and crash reports. Several methods
	 * dereference it without a null check.
	 */
	PlayServices playServices;
	/**
	 * Set by the constructor, prepareGameScreen or restoreGame. The queue thread discards states
	 * while it is null.
	 */
	GameMode gameMode;
	/**
	 * Requires the i18n asset to be loaded already; create calls this only after finishLoading.
	 */
	private void createBundle() {
		bundle = assets.manager.get("i18n/messages", I18NBundle.class);
	}
	/**
	 * Reset to 0 at bombs, new bidding rounds, trick steps and in the dialog tasks.
	 */
	int confirmations;
	/**
	 * Timer used by DialogTaskOneConf and DialogTaskTwoConf, which stop and clear it when they
	 * run; dispose also stops it.
	 */
	Timer dialogTimer;
	/**
	 * True for the POLISH_NO_TIME and RUSSIAN_NO_TIME variants. Every clock method then skips its
	 * timer work, and actualTimes stays empty for the participants.
	 */
	boolean noTime;
	private int playersAmount;
	private int howManyBombs;
	private int timeForRound;
	/**
	 * Marks the client that deals. It builds hands with newGamePlayer1 and opens bidding.
	 * startNewRound sets it on whichever client starts the next round.
	 */
	boolean player1;
	/**
	 * Volatile because the queue thread reads it; states are held back while it is null.
	 */
	volatile String displayName;
	private List<String> participants;
	private static long SPLASH_MINIMUM_MILLIS = 2000;
	/**
	 * System.nanoTime() value supplied with the last incoming state. Handlers subtract it from the
	 * current time to charge the local player for the seconds that passed before their turn was
	 * shown.
	 */
	private long stopTime;

	/**
	 * Stores the match settings, creates empty clock maps and the one-slot queues, and starts the
	 * queue thread at once. gameLogic is only built later by prepareGameScreen or restoreGame, and
	 * until then the thread discards every state it takes.
	 */
	public ThousandGame(PlayServices playServices, GameMode gameMode, int deckAmount, int variant, int playersAmount, int howManyBombs, int timeForRound, boolean choosePlayer1, String displayName, ArrayList<String> participants) {
		this.playServices = playServices;
		this.gameMode = gameMode;
		this.playersAmount = playersAmount;
		this.howManyBombs = howManyBombs;
		this.timeForRound = timeForRound;
		player1 = choosePlayer1;
		this.displayName = displayName;
		this.participants = participants;
		playersTimers = new HashMap<>();
		playersTimerTasks = new HashMap<>();
		actualTimes = new HashMap<>();
		startTimes = new HashMap<>();
		timers = new ArrayList<>();
		if (messagesQueue == null) {
			// Capacity 1 means receiveGameState blocks its caller until the queue thread has taken
			// the previous state.
			messagesQueue = new ArrayBlockingQueue<>(1);
		}
		if (gameStateQueue == null) {
			gameStateQueue = new ArrayBlockingQueue<>(1);
		}
		takeGameStateFromQueue();
		if (messagesTimer == null) {
			messagesTimer = new Timer();
		}
	}

	/**
	 * Minimal constructor. Every other field is filled later by prepareGameScreen or restoreGame,
	 * which also create the maps, the queues and the answered set.
	 */
	public ThousandGame(PlayServices playServices) {
		this.playServices = playServices;
	}

	/**
	 * Runs the message of the last applied or sent state through receiveMessage again, with a
	 * stopTime of 0.
	 */
	public void continuePlayAndReceiveMessage() {
		receiveMessage(gameState.getMessage(), 0L);
	}

	/**
	 * Continuous rendering is switched off, so a frame is drawn only on input or on
	 * requestRendering; that is why the screen switches below request a frame. Assets load
	 * synchronously through finishLoading, so update() reports completion and the menu screens are
	 * built.
	 */
	@Override
	public void create() {
		if (Gdx.graphics != null) {
			Gdx.graphics.setContinuousRendering(false);
			Gdx.graphics.requestRendering();
		}
		// Must run before any screen exists, because screens and vibrate() use the options and
		// sound services.
		init();
		assets = new Assets();
		assets.load();
		assets.manager.finishLoading();
		if (assets.manager.update()) {
			createBundle();
			mainMenuScreen = new MainMenuScreen(this,playServices,selectedRules);
			realTimeScreen = new RealTimeScreen(this,playServices,selectedRules);
			setScreen(mainMenuScreen);
		}
	}
	/**
	 * Interrupts the queue thread, which makes its blocking take or sleep return and end the
	 * thread. It then stops the dialog timer and all clock timers before Game's own dispose runs.
	 */
	@Override
	public void dispose() {
		playServices.appDisposed();
		if (takeThread != null) {
			takeThread.interrupt();
			takeThread = null;
		}
		if (dialogTimer != null) {
			dialogTimer.stop();
			dialogTimer.clear();
			dialogTimer = null;
		}
		cancelTimers();
		super.dispose();
	}
	/**
	 * Ends a match on this client. The clocks and actualTimes are torn down only in timed games;
	 * the message timer, the timers list, confirmations and the answered set are always reset. The
	 * queue thread and gameLogic stay as they are.
	 */
	public void finishAll() {
		if (!noTime) {
			cancelTimers();
			if (actualTimes != null) {
				actualTimes.clear();
				actualTimes = null;
			}
		}
		if (messagesTimer != null) {
			messagesTimer.stop();
			messagesTimer.clear();
			messagesTimer = null;
		}
		if (timers != null) {
			timers.clear();
		}
		confirmations = 0;

		if (answered3CardsOrNewTrick != null) {
			answered3CardsOrNewTrick.clear();
		}
	}

	/**
	 * Reports true when no game has been built yet, so callers treat "no game" as ended.
	 */
	public boolean gameEnded() {
		if (gameLogic != null) {
			return gameLogic.isGameEnded();
		}
		return true;
	}
	public Assets getAssets() {
		return assets;
	}

	public int getBiasIncrease() {
		return gameLogic.getBiasIncrease();
	}

	public I18NBundle getBundle() {
		return bundle;
	}

	/**
	 * Builds the same snapshot as getGameStateWithMessage and Java-serializes it with
	 * ObjectOutputStream, so GameState must be Serializable. On an IOException the trace is
	 * printed and the zero-length array is returned, so an empty result means failure.
	 */
	private byte[] getBytesFromGameState(String message) {
		gameLogic.incrementMessageId();
		gameState = new GameState.Builder(gameLogic, gson).build();
		gameState.setMessage(message);
		gameState.setActualTimes(actualTimes);
		byte[] bytes = new byte[0];
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try {
				ObjectOutputStream oos = new ObjectOutputStream(bos);
				oos.flush();
				oos.writeObject(gameState);
				oos.close();
				bytes = bos.toByteArray();
			} finally {
				try {
					bos.close();
				} catch (IOException ex) {
					// ignore close exception
					ex.printStackTrace();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bytes;
	}
	/**
	 * Unboxes this player's bid; throws if the bids map has no entry for displayName.
	 */
	public int getCurrentBid() {
		return gameLogic.getBids().get(displayName);
	}
	public String getDisplayName() {
		return displayName;
	}

	public GameMode getGameMode() {
		return gameMode;
	}

	/**
	 * Every outgoing state is built here. The message id is incremented first, so each state sent
	 * carries a new id. The model is then snapshotted through GameState.Builder with gson, and the
	 * message and the current clock map are attached. The result also becomes this.gameState.
	 */
	private GameState getGameStateWithMessage(String message) {
		gameLogic.incrementMessageId();
		gameState = new GameState.Builder(gameLogic, gson).build();
		gameState.setMessage(message);
		gameState.setActualTimes(actualTimes);
		return gameState;
	}
	public Hand getMyCards() {
		return gameLogic.getMyCards();
	}
	public int getMyMaxBid(boolean full) {
		return gameLogic.getMyMaxBid(full);
	}

	public OptionsService getOptionsService() {
		return optionsService;
	}




	/**
	 * Loads a local image file into a new Texture that the caller owns. It must run on the render
	 * thread, since it creates a GL texture; restoreGame calls it from a posted runnable. It
	 * returns null when the file is missing.
	 */
	public Texture getPlayerImage(String name) {
		FileHandle fileHandle = Gdx.files.local(name);
		if (fileHandle.exists()) {
			return new Texture(fileHandle);
		} else {
			return null;
		}
	}

	public int getPlayersAmount() {
		return gameLogic.getPlayersAmount();
	}

	public SoundService getSoundService() {
		return soundService;
	}

	/**
	 * Handles the local player's bomb. It stops every turn marker and clock, resets each clock to
	 * timeForRound in timed games, lets gameLogic apply roundPoints, and redraws the totals and,
	 * under Polish rules, the bomb count. Clearing newRoundStarted lets toNextRound or
	 * prepareNexDeal start the next deal.
	 */
	public void giveBomb(int roundPoints) {
		newRoundStarted = false;
		confirmations = 0;
		offTurns();
		stopAllTimes();
		gameplayScreen.showMeGaveBomb();

		if (!noTime) {
			for (Timer timer : playersTimers.values()) {
				timer.clear();
			}

			resetTimes();
		}

		gameLogic.giveBomb(displayName, roundPoints);
		gameplayScreen.setPoints(gameLogic.getOverallPoints());

		if (selectedRules.equals(GameRules.POLISH)) {
			gameplayScreen.setBombValue(gameLogic.getBombs());
		}
		// Body is "name-points". receiveBomb on the other clients uses only the name part, because
		// the points arrive in the state itself.
		String message = "bomb;" + displayName + "-" + roundPoints;
		playServices.sendGameState(getGameStateWithMessage(message));
	}
	/**
	 * Applies a "hand" body of cards joined by "-". Each card is "X_of_Y" and becomes Shape._X and
	 * Suit.Y. A part without "_of_" or without a matching constant throws, from the array index or
	 * from valueOf.
	 */
	public void hand(final String cards) {
		answered3CardsOrNewTrick.clear();
		final Hand myHand = new Hand();
		String[] cardsArray = cards.split("-");

		for (String card : cardsArray) {
			String[] cardDetails = card.split("_of_");
			Card myCard = new Card(Shape.valueOf("_" + cardDetails[0]), Suit.valueOf(cardDetails[1]));
			myHand.addCard(myCard);
		}

		// Waits for both gameLogic and gameplayScreen, polling from the start and then every 0.5
		// s. The first tick that finds both cancels itself and posts the update to the render
		// thread, which also releases the queue thread.
		final Timer timer = new Timer();
		timer.scheduleTask(new Timer.Task() {
			@Override
			public void run() {
				if (gameLogic != null && gameplayScreen != null) {
					this.cancel();
					timer.stop();
					timer.clear();
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							gameLogic.setMyHand(myHand);
							gameplayScreen.setMyCards(myHand);
							waitForNextMessage = false;
						}
					});
				}
			}
		}, 0, 0.5f);

	}
	/**
	 * Built on first use by setInformationScreen and reused afterwards.
	 */
	private InformationScreen informationScreen;

	public boolean has4nines() {
		return gameLogic.has4nines();
	}
	private void init() {
		initOptionsService();
		initSoundService();
	}
	private void initOptionsService() {
		optionsService = new OptionsService();
	}
	private void initSoundService() {
		soundService = new SoundService();
	}
	/**
	 * Set once a match has been prepared or restored.
	 */
	private boolean startGame;
	public boolean isTrickEmpty() {
		return gameLogic.getTrickSize() == 0;
	}
	/**
	 * Set when the bidding of a fresh deal starts and cleared by bombs and by the stock steps.
	 * toNextRound and prepareNexDeal start a round only while it is false, so a deal is not
	 * started twice.
	 */
	private boolean newRoundStarted;

	public boolean isWaitForNextMessage() {
		return waitForNextMessage;
	}

	public boolean markCards(Card card) {
		return gameLogic.markCards(card);
	}

	/**
	 * Handles "nextBid;value", where value is the bid on offer. It polls every 0.5 s until
	 * gameLogic and my cards exist. A value of 100 or less does nothing. A value within my maximum
	 * opens the bidding dialog; a higher value makes this client pass automatically after a random
	 * delay.
	 */
	private void nextBid(final String value, final long stopTime) {
		System.out.println("in nextBid 1");


		final Timer timer  = new Timer();
		timer.scheduleTask(new Timer.Task() {
			@Override
			public void run() {
				System.out.println("in nextBid 2");
				if (gameLogic == null || gameLogic.getMyCards() == null) {
					return;
				}
				System.out.println("in nextBid 3");
				this.cancel();
				timer.stop();
				timer.clear();

				// A body that is not an integer throws here, inside the timer task.
				final int valueToBid = Integer.parseInt(value);
				int myMaxBid = gameLogic.getMyMaxBid(false);

				if (valueToBid > 100) {
					System.out.println("in nextBid 3");
					if (valueToBid <= myMaxBid) {
						System.out.println("in nextBid 4");
						// Converts nanoseconds to seconds and rounds. For example, 2,600,000,000
						// ns becomes 2.6 s, so 3 seconds are taken from my clock before it
						// restarts.
						Float elapsedTime = (System.nanoTime() - stopTime) / 1000000000f;
						int elapsedSeconds = Math.round(elapsedTime);

						if (!noTime) {
							actualTimes.put(displayName, actualTimes.get(displayName) - elapsedSeconds);
							stopAllTimes();
							timeStart(displayName);
						}

						waitForNextMessage = false;
						gameplayScreen.showBiddingDialog(gameLogic.isAdjustWhileBidding(), gameLogic.getBiasIncrease(), valueToBid, gameLogic.getMyMaxBid(false));
						vibrate();
					} else {
						float delay;
						// nextFloat() is in [0,1), so the delay is between 1 s and just under 4 s
						// before the pass is sent.
						delay = random.nextFloat() * 3 + 1;

						Timer timer = new Timer();

						timer.scheduleTask(new Timer.Task() {
							@Override
							public void run() {
								setMyBid(true,  valueToBid);
								waitForNextMessage = false;
							}
						}, delay);
					}
				}

			}
		}, 0, 0.5f);


	}

	/**
	 * Clears the turn marker for every seat on screen before one is highlighted again.
	 */
	private void offTurns() {
		for (String key : gameLogic.getPlayersNicknames()) {
			gameplayScreen.turn(key, false);
		}
	}
	public void openMenu() {
		playServices.openMenu();
	}
	volatile boolean waitForNextMessage;
	/**
	 * Reads an object serialized by getBytesFromGameState or sendConfirmation. A read failure
	 * prints its trace and returns null, as does any object that is not a GameState or a String,
	 * so callers must handle null.
	 */
	private Object readData(byte[] bytes) {
		Object object = null;
		ByteArrayInputStream bis = new ByteArrayInputStream(bytes);
		ObjectInputStream ois = null;
		try {
			ois = new ObjectInputStream(bis);
			object = ois.readObject();
			// only game states and plain messages are accepted
			if (!(object instanceof GameState) && !(object instanceof String)) {
				object = null;
			}
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} finally {
			if (ois != null) {
				try {
					ois.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return object;
	}
	/**
	 * The body is the seat index holding four nines. Only the client whose real index matches sees
	 * the dialog, and showDialog is passed through to the screen.
	 */
	private void receive4Nines(final String body, boolean showDialog) {
		waitForNextMessage = false;

		if (Integer.parseInt(body) == gameLogic.getMyRealIndex()) {
			gameplayScreen.showAsking4NinesDialog(showDialog);
		}

	}
	/**
	 * Records that nickname answered; it does nothing when the set has not been created yet.
	 */
	private void receiveAnswer3Cards(String nickname) {
		waitForNextMessage = false;

		if (answered3CardsOrNewTrick != null) {
			answered3CardsOrNewTrick.add(nickname);
		}
	}
	private void receiveAnswerNewTrick(String nickname) {
		waitForNextMessage = false;

		if (answered3CardsOrNewTrick != null) {
			answered3CardsOrNewTrick.add(nickname);
		}
	}
	/**
	 * Counterpart of giveBomb on the other clients. The points were already applied through the
	 * received state, so this step only stops the clocks, shows who used the bomb, resets the
	 * clocks in timed games and redraws the totals and, under Polish rules, the bomb count.
	 */
	private void receiveBomb(final String body) {
		newRoundStarted = false;
		waitForNextMessage = false;
		confirmations = 0;
		offTurns();
		stopAllTimes();
		String playerNickname = body.split("-")[0];
		gameplayScreen.showPlayerGaveBomb(playerNickname);

		if (!noTime) {
			for (Timer timer : playersTimers.values()) {
				timer.clear();
			}

			resetTimes();
		}

		gameplayScreen.setPoints(gameLogic.getOverallPoints());

		if (selectedRules.equals(GameRules.POLISH)) {
			gameplayScreen.setBombValue(gameLogic.getBombs());
		}
	}
	private Gson gson = new Gson();
	/**
	 * Handles "gaveUp;nickname" only while a game is running, so a repeated surrender is ignored.
	 * The local player's positive total is submitted, the dialog is posted to the render thread,
	 * and all clocks stop.
	 */
	private void receiveGaveUp(final String body) {
		waitForNextMessage = false;

		if (gameLogic != null && !gameLogic.isGameEnded() ) {
			if (gameLogic != null) {
				gameLogic.setGameEnded(true);
			}

			if (playServices != null) {
				Integer points = gameLogic.getOverallPoints().get(displayName);
				if (points != null) {
					if (points > 0) {
						playServices.addPoints(points);
					}
				}
			}

			if (gameplayScreen != null && Gdx.graphics != null) {
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						gameplayScreen.setPlaying(false);
						gameplayScreen.showPlayerGaveUp(body, gameLogic.getOverallPoints().get(displayName));
					}
				});
			}

			stopAllTimes();
		}
	}
	/**
	 * The three new-deal notices share this shape: they release the queue thread, show who asked
	 * for a redeal and, in timed games, put every clock back to full time.
	 */
	private void receiveNewDeal4Nines(String nickname) {
		waitForNextMessage = false;

		gameplayScreen.showInfo4NineDialog(nickname);

		if (!noTime) {
			stopAllTimes();
			resetTimes();
		}
	}
	private void receiveNewDealLessThan14Points(String nickname) {
		waitForNextMessage = false;

		gameplayScreen.showInfoLessThan14PointsDialog(nickname);

		if (!noTime) {
			stopAllTimes();
			resetTimes();
		}
	}

	private void receiveNewDealLessThan5() {
		waitForNextMessage = false;

		gameplayScreen.showInfoLessThan5Dialog();

		if (!noTime) {
			stopAllTimes();
			resetTimes();
		}
	}
	/**
	 * Only the dealer reacts. It clears the four-nines marker, gives the turn to the next seat,
	 * starts that seat's clock and offers my bid plus biasIncrease, the same steps as the dealer
	 * branch of playWith4NinesFromHand.
	 */
	private void receivePlayWith4NinesFromHand() {
		waitForNextMessage = false;

		if (!player1) {
			return;
		}

		gameLogic.setIndex4Nines(-1);
		if (player1) {
			gameLogic.setTurnIndex(gameLogic.getNextRealPlayerIndex());
			gameLogic.setWhoseTurn(gameLogic.getPlayersNicknames().get(gameLogic.getNextRealPlayerIndex()));
			offTurns();
			stopAllTimes();
			timeStart(gameLogic.getPlayersNicknames().get(gameLogic.getNextRealPlayerIndex()));
			waitForNextMessage = false;
			gameplayScreen.turn(gameLogic.getPlayersNicknames().get(gameLogic.getNextRealPlayerIndex()), true);
			String message = "nextBid;" + (gameLogic.getPlayerBid(gameLogic.getMyRealIndex()) + gameLogic.getBiasIncrease());
			playServices.sendGameState(getGameStateWithMessage(message));
		}
	}

	/**
	 * The body is "nickname-points", for example "p1-120". It sets 120 as the target, clears p1's
	 * bid label and redraws the round points.
	 */
	private void receivePointsToAchieve(String body) {
		waitForNextMessage = false;

		String[] details = body.split("-");
		gameLogic.setPointsToAchieve(Integer.parseInt(details[1]));
		gameplayScreen.setBid(details[0],"");
		gameplayScreen.setRoundPoints(gameLogic.getTemporalPoints());
	}
	/**
	 * The body is "nickname/seconds", for example "p2/125". It stores 125 and shows "2:05", since
	 * 125 / 60 = 2 and 125 % 60 = 5 is padded to "05". Untimed games ignore it.
	 */
	private void receiveSendTime(String body) {
		if (!noTime) {
			waitForNextMessage = false;
			String[] details = body.split("/");
			String nickname = details[0];
			int time = Integer.parseInt(details[1]);
			actualTimes.put(nickname, time);
			int timeS = actualTimes.get(nickname);
			String min = "" + timeS / 60;
			int sec = timeS % 60;
			String paddedSec = sec == 0 ? "00" : (sec > 0 && sec < 10 ? "0" + sec : "" + sec);
			gameplayScreen.setTime(nickname, min + ":" + paddedSec);
		}
	}
	/**
	 * The body starts "sender-card", so data[1] is the card. It is marked and added to my hand,
	 * and the sender is shown passing it. Under Russian rules the new hand is then checked for
	 * four nines, without the asking flag, and otherwise for fewer than 14 points.
	 */
	private void receiveSentCard(final String body) {
		String[] data = body.split("-");
		String[] cardDetails = data[1].split("_of_");
		Card card = new Card(Shape.valueOf("_" + cardDetails[0]), Suit.valueOf(cardDetails[1]));
		card.setMark(true);
		gameLogic.getMyCards().addCard(card);
		gameplayScreen.receiveSentCard(data[0], card);

		if (selectedRules.equals(GameRules.RUSSIAN)) {
			if (gameLogic.has4nines()) {
				receive4Nines(gameLogic.getMyRealIndex() + "", false);
			} else if (gameLogic.isLessThan14PointsOnHand()){
				gameplayScreen.showAskingLessThan14PointsDialog();
			}
		}
	}

	/**
	 * Parses "-"-joined "X_of_Y" cards, as in hand(), and replaces the model's stock with them.
	 */
	private void receiveStock(String body) {
		List<Card> stock = new ArrayList<>();
		String[] data = body.split("-");

		for (String cardData : data) {
			String[] details = cardData.split("_of_");
			Card card = new Card(Shape.valueOf("_" + details[0]), Suit.valueOf(details[1]));
			stock.add(card);
		}
		gameLogic.setStock(stock);

		waitForNextMessage = false;
	}

	/**
	 * Remote counterpart of checkTimeElapsed: another client reported that nickname ran out of
	 * time. Clocks stop and the game ends. Because waitForNextMessage is left true, no further
	 * state is applied. The other clients submit their positive total before their dialog.
	 */
	private void receiveTimeElapsed(String nickname) {
		if (!noTime) {
			waitForNextMessage = false;

			for (PlayerTimerTask ptt : playersTimerTasks.values()) {
				ptt.cancel();
			}

			for (Timer timer : playersTimers.values()) {
				timer.clear();
			}

			waitForNextMessage = true;
			gameLogic.setGameEnded(true);
			gameplayScreen.setPlaying(false);
			actualTimes.put(nickname, 0);

			if (nickname.equals(displayName)) {

				gameplayScreen.showYourTimeElapsed();
			} else {
				int points = gameLogic.getOverallPoints().get(displayName);

				if (points > 0) {
					playServices.addPoints(points);
				}

				gameplayScreen.showOtherPlayerTimeElapsed(nickname, gameLogic.getOverallPoints().get(displayName));
			}

			timeStop(nickname);
			gameplayScreen.setTime(nickname, "0:00");
		}
	}

	/**
	 * The body follows sendCardToTrick's layout: player, card, announcement, announcement points,
	 * points just announced and next turn index, at positions 0 to 5 after splitting on "-".
	 */
	private void receiveTrick(String body, final long stopTime) {
		String[] data = body.split("-");
		String[] cardDetails = data[1].split("_of_");
		Card card = new Card(Shape.valueOf("_" + cardDetails[0]), Suit.valueOf(cardDetails[1]));

		// If the model holds more than one card beyond what the screen shows, the screen has
		// missed a card, so every trick card is redrawn. For example, with 3 in the model and 1 on
		// screen, all 3 are drawn; otherwise only the new card is.
		if (gameLogic.getTrickSize() > gameplayScreen.getTricksSize() + 1) {
			Set<Card> keysCards = gameLogic.getTricks().keySet();

			for (Card card2 : keysCards) {
				String value = gameLogic.getTricks().get(card2);
				gameplayScreen.showTrickCard(value, card2);
			}
		} else {
			gameplayScreen.showTrickCard(data[0], card);
		}

		gameplayScreen.addPointsForAnnouncement(data[0], Integer.parseInt(data[4]));

		// The third card ends the trick. The flag stops the end-of-trick sequence from being
		// started a second time for the same trick.
		if (gameLogic.getTrickSize() == 3  && !blockAllCardsOnTrick) {
			blockAllCardsOnTrick = true;
			allCardsOnTrick(gameLogic.getTrickWinner());
		} else {
			// After the first or second card, data[5] is the next seat. If it is mine, and the
			// screen shows fewer than three trick cards and the round is still open, my clock is
			// charged the delay since stopTime and the card dialog opens; otherwise the clock of
			// the model's turn seat starts.
			if (gameLogic.getTrickSize() == 1) {
				sendConfirmation();
				if (Integer.parseInt(data[5]) == gameLogic.getMyRealIndex()) {
					if (gameplayScreen.getTricksSize() >= 3 || gameLogic.isRoundEnded()) {
						return;
					}
					if (!noTime) {
						Float elapsedTime = (System.nanoTime() - stopTime) / 1000000000f;
						int elapsedSeconds = Math.round(elapsedTime);
						actualTimes.put(displayName, actualTimes.get(displayName) - elapsedSeconds);
						stopAllTimes();
						timeStart(displayName);
					}
					waitForNextMessage = false;
					gameplayScreen.showSelectCardDialog(0.2f, true, true);
				} else {
					stopAllTimes();
					timeStart(gameLogic.getPlayersNicknames().get(gameLogic.getTurnIndex()));
					waitForNextMessage = false;
				}
			} else if (gameLogic.getTrickSize() == 2) {
				confirmations = 0;

				if (Integer.parseInt(data[5]) == gameLogic.getMyRealIndex()) {
					if (gameplayScreen.getTricksSize() >= 3 || gameLogic.isRoundEnded()) {
						return;
					}

					if (!noTime) {
						Float elapsedTime = (System.nanoTime() - stopTime) / 1000000000f;
						int elapsedSeconds = Math.round(elapsedTime);
						actualTimes.put(displayName, actualTimes.get(displayName) - elapsedSeconds);
						stopAllTimes();
						timeStart(displayName);
					}

					waitForNextMessage = false;
					gameplayScreen.showSelectCardDialog(0.2f, true, true);
				} else {
					stopAllTimes();
					timeStart(gameLogic.getPlayersNicknames().get(gameLogic.getTurnIndex()));
					waitForNextMessage = false;
				}
			}
		}
	}

	private void requestImages() {
		if (playServices != null) {
			playServices.requestForPlayersImagesRealTime();
		}
	}

	/**
	 * Gives every player in actualTimes the full timeForRound, zeroes each start time so the next
	 * tick counts from scratch, and redraws every clock. For example, 180 shows "3:00".
	 */
	final void resetTimes() {
		Set<String> keyset = actualTimes.keySet();

		for (String key : keyset) {
			actualTimes.put(key, timeForRound);
			startTimes.put(displayName, 0L);

			for (String key2 : startTimes.keySet()) {
				startTimes.put(key2, 0L);
			}

			int timeS = actualTimes.get(key);
			String min = "" + timeS / 60;
			int sec = timeS % 60;
			String paddedSec = sec == 0 ? "00" : (sec > 0 && sec < 10 ? "0" + sec : "" + sec);
			gameplayScreen.setTime(key, min + ":" + paddedSec);
		}
	}

	public void restartApp() {
		if (playServices != null) {
			playServices.restartApp();
		}
	}

	/**
	 * Restores a real-time match for three players from a variant and the participant order. It
	 * uses fixed 180 s clocks, clears the dealer flag, recreates all per-match state, and then
	 * builds the model, screen, nicknames, clocks and images on the render thread. Unlike
	 * prepareGameScreen it does not deal or open bidding; the game state arrives through the
	 * queue.
	 */
	public void restoreGame(final Variant variant, final List<String> participants) {
		gameMode = GameMode.REAL_TIME;
		playersAmount = 3;
		howManyBombs = 1;
		timeForRound = 180;
		player1 = false;
		this.participants = participants;

		waitForNextMessage = false;
		waiting = false;
		confirmations = 0;
		playersTimers = new HashMap<>();
		playersTimerTasks = new HashMap<>();
		actualTimes = new HashMap<>();
		startTimes = new HashMap<>();
		timers = new ArrayList<>();
		answered3CardsOrNewTrick = new HashSet<>();

		if (messagesQueue == null) {
			messagesQueue = new ArrayBlockingQueue<>(1);
		}

		if (gameStateQueue == null) {
			gameStateQueue = new ArrayBlockingQueue<>(1);
		}

		if (messagesTimer == null) {
			messagesTimer = new Timer();
		}

		if (Gdx.graphics != null) {
			Gdx.graphics.requestRendering();
		}

		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				System.out.println("variant 1 = " + String.valueOf(variant));
				// Polish rules use bias 10, barrel 900 and one bomb. Russian rules use bias 5,
				// barrel 880, no bombs and true as the last constructor argument. The NO_TIME
				// variants use the same numbers and also set noTime. The deck size here is 24.
				switch (variant) {
					case POLISH:
						selectedRules = GameRules.POLISH;
						biasIncrease = 10;
						barrelValue = 900;
						howManyBombs = 1;
						gameLogic = new GamePolishLogic(variant.getVariant(), selectedRules, 24, playersAmount, biasIncrease, howManyBombs, barrelValue, false);
						break;
					case RUSSIAN:
						selectedRules = GameRules.RUSSIAN;
						biasIncrease = 5;
						barrelValue = 880;
						howManyBombs = 0;
						gameLogic = new GameRussianLogic(variant.getVariant(), selectedRules, 24, playersAmount, biasIncrease, howManyBombs, barrelValue, true);
						break;
					case POLISH_NO_TIME:
						noTime = true;
						selectedRules = GameRules.POLISH;
						biasIncrease = 10;
						barrelValue = 900;
						howManyBombs = 1;
						gameLogic = new GamePolishLogic(variant.getVariant(), selectedRules, 24, playersAmount, biasIncrease, howManyBombs, barrelValue, false);
						break;
					case RUSSIAN_NO_TIME:
						noTime = true;
						selectedRules = GameRules.RUSSIAN;
						biasIncrease = 5;
						barrelValue = 880;
						howManyBombs = 0;
						gameLogic = new GameRussianLogic(variant.getVariant(), selectedRules, 24, playersAmount, biasIncrease, howManyBombs, barrelValue, true);
						break;
				}

				if (player1) {
					gameLogic.newGamePlayer1();
				}

				gameplayScreen = new GameplayScreen(ThousandGame.this, selectedRules);
				setScreen(gameplayScreen);

				gameLogic.setMyNickname(displayName);

				for (int i = 0; i < participants.size(); i++) {
					gameLogic.setPlayerNickname(i, participants.get(i));

					if (!noTime) {
						actualTimes.put(participants.get(i), timeForRound);
						playersTimers.put(participants.get(i), new Timer());
						playersTimerTasks.put(participants.get(i), new PlayerTimerTask(participants.get(i)));
					}
				}

				if (getDisplayName() != null) {
					gameplayScreen.setNickname(0, getDisplayName());
				}

				// Seat 0 shows me, and seats 1 and 2 show the others in order after me. With
				// participants [a, b, c] and me as b, seat 1 shows c and seat 2 shows a.
				if (participants.size() == 3) {
					if (participants.get(0).equals(displayName)) {
						gameplayScreen.setNickname(1, gameLogic.getPlayersNicknames().get(1));
						gameplayScreen.setNickname(2, gameLogic.getPlayersNicknames().get(2));
					} else if (participants.get(1).equals(displayName)) {
						gameplayScreen.setNickname(1, gameLogic.getPlayersNicknames().get(2));
						gameplayScreen.setNickname(2, gameLogic.getPlayersNicknames().get(0));
					} else if (participants.get(2).equals(displayName)) {
						gameplayScreen.setNickname(1, gameLogic.getPlayersNicknames().get(0));
						gameplayScreen.setNickname(2, gameLogic.getPlayersNicknames().get(1));
					}
				} else if (participants.size() == 2) {
					if (participants.get(0).equals(displayName)) {
						gameplayScreen.setNickname(1, gameLogic.getPlayersNicknames().get(1));
						gameplayScreen.setNickname(2, gameLogic.getPlayersNicknames().get(2));
					}
				}

				// Every clock starts full. For example, 180 s shows "3:00" and 75 s shows "1:15".
				if (!noTime) {
					String min = "" + (timeForRound / 60);
					int sec = timeForRound % 60;
					String paddedSec = sec == 0 ? "00" : (sec > 0 && sec < 10 ? "0" + sec : "" + sec);

					for (String nickname: gameLogic.getPlayersNicknames()) {
						gameplayScreen.setTime(nickname, min + ":" + paddedSec);
					}
				}

				gameplayScreen.setPoints(gameLogic.getOverallPoints());

				startGame = true;
				newRoundStarted = true;
				// Looks for "<nickname>.png" in local storage for each participant and shows it
				// when the file exists.
				for (String nickname : participants) {
					Texture image = getPlayerImage(nickname + ".png");
					sendPlayerImage(nickname, image);
				}

				// Starts the queue thread again only if it is not alive, then lets PlayServices
				// attach its listeners.
				takeGameStateFromQueue();

				if (playServices != null) {
					playServices.setListeners();
				}
			}
		});
	}

	/**
	 * The local player keeps a hand with four nines. The dealer resumes bidding itself, with the
	 * next seat and my bid plus biasIncrease. Any other client sends
	 * "PlayWith4NinesFromHand;blank", so the dealer does the same in
	 * receivePlayWith4NinesFromHand.
	 */
	public void playWith4NinesFromHand() {
		gameLogic.setIndex4Nines(-1);

		if (player1) {
			gameLogic.setTurnIndex(gameLogic.getNextRealPlayerIndex());
			gameLogic.setWhoseTurn(gameLogic.getPlayersNicknames().get(gameLogic.getNextRealPlayerIndex()));
			offTurns();
			stopAllTimes();
			timeStart(gameLogic.getPlayersNicknames().get(gameLogic.getNextRealPlayerIndex()));
			waitForNextMessage = false;
			gameplayScreen.turn(gameLogic.getPlayersNicknames().get(gameLogic.getNextRealPlayerIndex()), true);
			String message = "nextBid;" + (gameLogic.getPlayerBid(gameLogic.getMyRealIndex()) + gameLogic.getBiasIncrease());
			playServices.sendGameState(getGameStateWithMessage(message));
		} else {
			playServices.sendGameState(getGameStateWithMessage("PlayWith4NinesFromHand;blank"));
		}
	}

	/**
	 * Same shape as receiveGaveUp but with the disconnect dialog. It acts only while a game is
	 * running, submits a positive total, posts the dialog when a render loop exists, and stops the
	 * clocks.
	 */
	public void playerDisconnected(final String playerNickname) {
		waitForNextMessage = false;

		if (gameLogic != null && !gameLogic.isGameEnded() ) {
			if (gameLogic != null) {
				gameLogic.setGameEnded(true);
			}

			if (playServices != null) {
				Integer points = gameLogic.getOverallPoints().get(displayName);
				if (points != null) {
					if (points > 0) {
						playServices.addPoints(points);
					}
				}
			}

			if (gameplayScreen != null && Gdx.graphics != null) {
				if (Gdx.app != null) {
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							gameplayScreen.setPlaying(false);
							gameplayScreen.showPlayerDisconnected(playerNickname, gameLogic.getOverallPoints().get(displayName));
						}
					});
				}
			}

			stopAllTimes();
		}
	}

	/**
	 * Starts a new match. It stores the settings, recreates all per-match state, and then, on the
	 * render thread, builds the variant's model, screen, nicknames and clocks, opens bidding at
	 * seat 0 and tells PlayServices the game started. The dealer then runs its opening steps 3 s
	 * later.
	 */
	public void prepareGameScreen(final GameMode gameMode, final Variant variant, final int deckAmount, final int playersAmount, final int howManyBombs, final int timeForRound, final boolean choosePlayer1, final String displayName, final List<String> participants) {
		this.gameMode = gameMode;
		this.playersAmount = playersAmount;
		this.howManyBombs = howManyBombs;
		this.timeForRound = timeForRound;
		player1 = choosePlayer1;
		this.displayName = displayName;
		this.participants = participants;
		waitForNextMessage = false;
		waiting = false;
		confirmations = 0;
		playersTimers = new HashMap<>();
		playersTimerTasks = new HashMap<>();
		actualTimes = new HashMap<>();
		startTimes = new HashMap<>();
		timers = new ArrayList<>();
		answered3CardsOrNewTrick = new HashSet<>();

		if (messagesQueue == null) {
			messagesQueue = new ArrayBlockingQueue<>(1);
		}

		if (gameStateQueue == null) {
			gameStateQueue = new ArrayBlockingQueue<>(1);
		}

		if (messagesTimer == null) {
			messagesTimer = new Timer();
		}

		if (Gdx.graphics != null) {
			Gdx.graphics.requestRendering();
		}

		Gdx.app.postRunnable(new Runnable() {
			@Override
			public void run() {
				System.out.println("variant 2 = " + String.valueOf(variant));
				// Same rule table as restoreGame, but with the caller's deckAmount and the passed
				// playersAmount.
				switch (variant) {
					case POLISH:
						selectedRules = GameRules.POLISH;
						biasIncrease = 10;
						barrelValue = 900;
						// The field is qualified because the howManyBombs parameter shadows it;
						// the variant's bomb count replaces the value passed in.
						ThousandGame.this.howManyBombs = 1;
						gameLogic = new GamePolishLogic(variant.getVariant(), selectedRules, deckAmount, playersAmount, biasIncrease, ThousandGame.this.howManyBombs, barrelValue, false);
						break;
					case RUSSIAN:
						selectedRules = GameRules.RUSSIAN;
						biasIncrease = 5;
						barrelValue = 880;
						ThousandGame.this.howManyBombs = 0;
						gameLogic = new GameRussianLogic(variant.getVariant(), selectedRules, deckAmount, playersAmount, biasIncrease, ThousandGame.this.howManyBombs, barrelValue, true);
						break;
					case POLISH_NO_TIME:
						noTime = true;
						selectedRules = GameRules.POLISH;
						biasIncrease = 10;
						barrelValue = 900;
						ThousandGame.this.howManyBombs = 1;
						gameLogic = new GamePolishLogic(variant.getVariant(), selectedRules, deckAmount, playersAmount, biasIncrease, ThousandGame.this.howManyBombs, barrelValue, false);
						break;
					case RUSSIAN_NO_TIME:
						noTime = true;
						selectedRules = GameRules.RUSSIAN;
						biasIncrease = 5;
						barrelValue = 880;
						ThousandGame.this.howManyBombs = 0;
						gameLogic = new GameRussianLogic(variant.getVariant(), selectedRules, deckAmount, playersAmount, biasIncrease, ThousandGame.this.howManyBombs, barrelValue, true);
						break;
				}

				// Only the dealer builds the deal, before the screen exists, so the hands are
				// ready for the delayed task below.
				if (choosePlayer1) {
					gameLogic.newGamePlayer1();
				}

				gameplayScreen = new GameplayScreen(ThousandGame.this, selectedRules);
				setScreen(gameplayScreen);
				requestImages();
				gameLogic.setMyNickname(displayName);

				for (int i = 0; i < participants.size(); i++) {
					gameLogic.setPlayerNickname(i, participants.get(i));

					if (!noTime) {
						actualTimes.put(participants.get(i), timeForRound);
						playersTimers.put(participants.get(i), new Timer());
						playersTimerTasks.put(participants.get(i), new PlayerTimerTask(participants.get(i)));
					}
				}

				if (getDisplayName() != null) {
					gameplayScreen.setNickname(0, getDisplayName());
				}

				if (participants.size() == 3) {
					if (participants.get(0).equals(displayName)) {
						gameplayScreen.setNickname(1, gameLogic.getPlayersNicknames().get(1));
						gameplayScreen.setNickname(2, gameLogic.getPlayersNicknames().get(2));
					} else if (participants.get(1).equals(displayName)) {
						gameplayScreen.setNickname(1, gameLogic.getPlayersNicknames().get(2));
						gameplayScreen.setNickname(2, gameLogic.getPlayersNicknames().get(0));
					} else if (participants.get(2).equals(displayName)) {
						gameplayScreen.setNickname(1, gameLogic.getPlayersNicknames().get(0));
						gameplayScreen.setNickname(2, gameLogic.getPlayersNicknames().get(1));
					}
				} else if (participants.size() == 2) {
					if (participants.get(0).equals(displayName)) {
						gameplayScreen.setNickname(1, gameLogic.getPlayersNicknames().get(1));
						gameplayScreen.setNickname(2, gameLogic.getPlayersNicknames().get(2));
					}
				}

				if (!noTime) {
					String min = "" + (timeForRound / 60);
					int sec = timeForRound % 60;
					String paddedSec = sec == 0 ? "00" : (sec > 0 && sec < 10 ? "0" + sec : "" + sec);

					for (String nickname: gameLogic.getPlayersNicknames()) {
						gameplayScreen.setTime(nickname, min + ":" + paddedSec);
					}
				}

				gameplayScreen.setPoints(gameLogic.getOverallPoints());
				// Bidding opens at seat 0.
				gameLogic.initBidding(0);

				if (playServices != null) {
					playServices.startGame();
				}

				startGame = true;
				newRoundStarted = true;
				takeGameStateFromQueue();

				if (playServices != null) {
					playServices.setListeners();
				}

				// One-shot task: 3 s delay, no interval and repeat count 0, so it runs once.
				if (choosePlayer1) {
					Timer timer = new Timer();
					timer.scheduleTask(new Timer.Task() {
						@Override
						public void run() {
							if (choosePlayer1) {
								gameLogic.setMyHand(gameLogic.getPlayerHand(gameLogic.getMyRealIndex()));
								gameplayScreen.setMyCards(getMyCards());

								if (playServices != null) {
									for (int i = 1; i < getPlayersAmount(); i++) {
									}
								}
							}

							if (choosePlayer1) {
								// Seat 0's bid from the deal is recorded as if it had been
								// received, which also clears waitForNextMessage.
								bidValue(gameLogic.getPlayersNicknames().get(0), gameLogic.getPlayerBid(0) + "");
							}

							if (playServices != null && choosePlayer1) {
								// check4Nines gives the seat holding four nines, or -1 when there
								// is none.
								int index4Nines = gameLogic.check4Nines();
								gameLogic.setIndex4Nines(index4Nines);

								// Four nines halt bidding. If the holder is me, the dialog opens;
								// either way every client gets "4nines;index" and the turn is not
								// passed on.
								if (index4Nines != -1) {
									if (index4Nines == gameLogic.getMyRealIndex()) {
										receive4Nines(gameLogic.getMyRealIndex() + "", true);
										String message = "4nines;" + index4Nines;
										playServices.sendGameState(getGameStateWithMessage(message));
									} else {
										String message = "4nines;" + index4Nines;
										playServices.sendGameState(getGameStateWithMessage(message));
									}
									return;
								}

								// Otherwise seat 1 bids next, and the offer is seat 0's bid plus
								// biasIncrease, for example 100 + 10 = 110 under Polish rules.
								int turnIndex = 1;
								stopAllTimes();
								timeStart(gameLogic.getPlayersNicknames().get(turnIndex));
								waitForNextMessage = false;

								gameLogic.setTurnIndex(turnIndex);
								gameLogic.setWhoseTurn(gameLogic.getPlayersNicknames().get(turnIndex));
								gameplayScreen.turn(gameLogic.getPlayersNicknames().get(turnIndex), true);
								String message = "nextBid;" + (gameLogic.getPlayerBid(0) + gameLogic.getBiasIncrease());
								playServices.sendGameState(getGameStateWithMessage(message));
							}
						}
					}, 3f, 0, 0);
				}
			}
		});
	}

	/**
	 * Starts the next deal after a random delay of 0 to just under 3 s, which is nextFloat() plus
	 * 0, 1 or 2. Only the seat after the current starting seat acts, and only if no round has
	 * started. For example, starting index 2 gives (2 + 1) % 3 = 0, so seat 0 starts it.
	 */
	public void prepareNexDeal() {
		float delay = random.nextFloat() + random.nextInt(3);
		Timer timer = new Timer();
		timer.scheduleTask(new Timer.Task() {
			@Override
			public void run() {
				if ((gameLogic.getStartingPlayerIndex() + 1) % 3 == gameLogic.getMyRealIndex()) {
					if (!newRoundStarted) {
						startNewRound("true-blank");
					}
				}
			}
		}, delay);
	}

	/**
	 * Forwards to the screen on the render thread when a game screen exists.
	 */
	public void reEnter() {
		if (gameplayScreen != null) {
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					gameplayScreen.reEnter();
				}
			});
		}
	}

	/**
	 * Stores the receive timestamp only; the bytes are not read here.
	 */
	public void receiveData(byte[] bytes, long stopTime) {
		this.stopTime = stopTime;
	}

	/**
	 * Entry point for incoming states. A null state, or one equal to the state last sent or
	 * applied, is dropped. The timestamp is stored before the blocking put, so handlers charge the
	 * clock from the moment of receipt.
	 */
	public void receiveGameState(GameState gameState, final long stopTime) {
		if (gameState != null && !gameState.equals(this.gameState)) {
			this.stopTime = stopTime;
			try {
				if (messagesQueue != null) {
					// Blocks while the single slot is full. If the thread is interrupted, the
					// trace is printed and the state is lost.
					messagesQueue.put(gameState);
				} else {
					messagesQueue = new ArrayBlockingQueue<>(1);
					messagesQueue.put(gameState);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Dispatches a "type;body" message. For example, "bidValue;p2-120" calls bidValue("p2",
	 * "120"). A message must contain ";" and a body, or indexing dataContent[1] throws. Unknown
	 * types fall through without effect.
	 */
	public void receiveMessage(String content, long stopTime) {
		System.out.println("in receiveMessage");
		String[] dataContent = content.split(";");
		String typ = dataContent[0];
		String message = dataContent[1];
		String[] details;
		switch (typ) {
			case "4nines":
				receive4Nines(message, true);
				break;
			case "NewDeal4Nines":
				receiveNewDeal4Nines(message);
				break;
			case "NewDealLessThan5":
				receiveNewDealLessThan5();
				break;
			case "NewDealLessThan14Points":
				receiveNewDealLessThan14Points(message);
				break;
			case "PlayWith4NinesFromHand":
				receivePlayWith4NinesFromHand();
				break;
			case "bidValue":
				details = message.split("-");
				bidValue(details[0], details[1]);
				break;
			case "bomb":
				receiveBomb(message);
				break;
			case "cardReceived":
				cardReceived(message);
				break;
			case "gaveUp":
				receiveGaveUp(message);
				break;
			case "hand":
				hand(message);
				break;
			case "nextBid":
				nextBid(message, stopTime);
				break;
			case "nextRound":
				startNewRound(message);
				break;
			case "pointsToAchieve":
				receivePointsToAchieve(message);
				break;
			case "sendCard":
				receiveSentCard(message);
				break;
			case "sendTime":
				receiveSendTime(message);
				break;
			case "sendStock":
				receiveStock(message);
				break;
			case "sendTrick":
				receiveTrick(message, stopTime);
				break;
			case "showStock":
				stock(message, stopTime);
				break;
			// Text messages travel through receiveTextMessage and receiveOthersTextMessage
			// instead, so this type does nothing here.
			case "textMessage":
				break;
			case "timeElapsed":
				receiveTimeElapsed(message);
				break;
			// A timeStart naming this client is ignored; local handlers start my clock themselves
			// after charging the delay since stopTime.
			case "timeStart":
				if (!message.equals(displayName)) {
					timeStart(message);
				}
				break;
			case "timeStop":
				timeStop(message);
				break;
			case "answer3Cards":
				receiveAnswer3Cards(message);
				break;
			case "answerNewTrick":
				receiveAnswerNewTrick(message);
				break;
			case "playerDisconnected":
				playerDisconnected(message);
				break;
		}
	}

	/**
	 * Posts the screen update to the render thread when a libGDX app exists, and otherwise calls
	 * the screen directly; the same holds for receiveTextMessage.
	 */
	public void receiveOthersTextMessage(final String textMessages) {
		if (gameplayScreen != null) {
			if (Gdx.app != null) {
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						gameplayScreen.addOthersTextMessage(textMessages);
					}
				});
			} else {
				gameplayScreen.addOthersTextMessage(textMessages);
			}
		}
	}

	public void receiveTextMessage(final String textMessages) {
		if (gameplayScreen != null) {
			if (Gdx.app != null) {
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						gameplayScreen.addTextMessage(textMessages);
					}
				});
			} else {
				gameplayScreen.addTextMessage(textMessages);
			}
		}
	}

	/**
	 * Releases the queue thread after the back action has been handed to PlayServices.
	 */
	public void releaseOnBackPressed() {
		playServices.releaseOnBackPressed();
		waitForNextMessage = false;
	}

	public void removeCard(Card card) {
		gameLogic.removeCard(card);
	}

	/**
	 * Redeals the current round. The dealer advances the model with nextRound(false), deals again,
	 * opens bidding at the current starting seat and resets the screen. After 3 s, on the render
	 * thread, it takes its hand and repeats the dealer's opening steps from prepareGameScreen.
	 */
	public void repeatDealing() {
		if (player1) {
			gameLogic.setIndex4Nines(-1);
			gameLogic.nextRound(false);
			gameLogic.newGamePlayer1();

			gameLogic.initBidding(gameLogic.getStartingPlayerIndex());

			gameplayScreen.nextRound();
		}

		Timer timer = new Timer();
		timer.scheduleTask(new Timer.Task() {
			@Override
			public void run() {
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						if (player1) {
							gameLogic.setMyHand(gameLogic.getPlayerHand(gameLogic.getMyRealIndex()));
							gameplayScreen.setMyCards(getMyCards());
						}

						if (player1) {
							bidValue(gameLogic.getPlayersNicknames().get(gameLogic.getMyRealIndex()), gameLogic.getPlayerBid(gameLogic.getMyRealIndex()) + "");
						}

						if (playServices != null && player1) {
							int index4Nines = gameLogic.check4Nines();
							gameLogic.setIndex4Nines(index4Nines);

							if (index4Nines != -1) {
								if (index4Nines == gameLogic.getMyRealIndex()) {
									receive4Nines(gameLogic.getMyRealIndex() + "", true);
									String message = "4nines;" + index4Nines;
									playServices.sendGameState(getGameStateWithMessage(message));
								} else {
									String message = "4nines;" + index4Nines;
									playServices.sendGameState(getGameStateWithMessage(message));
								}
								return;
							}

							// Here the next bidder is the seat after mine, wrapping around: with
							// three players, seat 2 is followed by (2 + 1) % 3 = 0.
							int turnIndex = (gameLogic.getMyRealIndex() + 1) % playersAmount;
							stopAllTimes();
							timeStart(gameLogic.getPlayersNicknames().get(turnIndex));
							waitForNextMessage = false;

							gameLogic.setTurnIndex(turnIndex);
							gameLogic.setWhoseTurn(gameLogic.getPlayersNicknames().get(turnIndex));
							gameplayScreen.turn(gameLogic.getPlayersNicknames().get(turnIndex), true);
							String message = "nextBid;" + (gameLogic.getPlayerBid(gameLogic.getMyRealIndex()) + gameLogic.getBiasIncrease());
							playServices.sendGameState(getGameStateWithMessage(message));
						}
					}
				});
			}
		}, 3, 0, 0);
	}
	/**
	 * Local side of a redeal request: in timed games the clocks go back to full time, and the
	 * request dialog opens. The TurnBased methods below broadcast the matching request.
	 */
	public void requestForNewDeal4Nines() {
		if (!noTime) {
			stopAllTimes();
			resetTimes();
		}

		gameplayScreen.showMeRequestedRepeatDeal4Nines();
	}

	/**
	 * Broadcasts "NewDeal4Nines;me" and releases the queue thread so the answer can be applied.
	 */
	public void requestForNewDeal4NinesTurnBased() {
		waitForNextMessage = false;
		String message = "NewDeal4Nines;" + displayName;
		playServices.sendGameState(getGameStateWithMessage(message));
		return;
	}

	public void requestForNewDealLessThan14Points() {
		if (!noTime) {
			stopAllTimes();
			resetTimes();
		}

		gameplayScreen.showMeRequestedRepeatDeal();
	}

	public void requestForNewDealLessThan5() {
		if (!noTime) {
			stopAllTimes();
			resetTimes();
		}

		gameplayScreen.showMeRequestedRepeatDeal();
	}

	public void requestForNewDealLessThan5TurnBased() {
		waitForNextMessage = false;
		String message = "NewDealLessThan5;" + displayName;
		playServices.sendGameState(getGameStateWithMessage(message));
	}

	public void requestNewDealLessThan14TurnBased() {
		waitForNextMessage = false;
		String message = "NewDealLessThan14Points;" + displayName;
		playServices.sendGameState(getGameStateWithMessage(message));
	}
	private RealTimeScreen realTimeScreen;

	/**
	 * Gives a card from my hand to nickname. The card leaves my hand, is marked, and is sent as
	 * "sendCard;me-card-to-nickname". It is then added to that player's hand in the local model.
	 */
	public void sendCardToPlayer(String nickname, Card card) {
		removeCard(card);
		card.setMark(true);
		// The sent-card entry exists only while the outgoing state is built, and is removed right
		// after sending.
		gameLogic.addSentCard(nickname, card);
		String message = "sendCard;" + displayName + "-" + card + "-to-" + nickname;
		playServices.sendGameState(getGameStateWithMessage(message));
		gameLogic.removeSentCard(nickname);
		Hand removedCards = gameLogic.getPlayersCards().get(nickname);
		removedCards.addCard(card);
	}
	/**
	 * Plays my card. A new Card with the same shape and suit goes into the trick, with the current
	 * announcement (or "null") and my announcement points, and the original leaves my hand. The
	 * outgoing message fields are the ones receiveTrick reads by position.
	 */
	public void sendCardToTrick(Card card){
		Card trickCard = new Card(card.getShape(),card.getSuit());
		stopAllTimes();
		offTurns();

		gameplayScreen.addAnnouncementImage(gameLogic.getCurrentAnnouncement());
		// Read and then reset to 0, so the points just announced are shown and sent only once.
		int lastPointsAnnouncement = gameLogic.getLastPointsAnnouncement();
		gameplayScreen.addPointsForAnnouncement(displayName, lastPointsAnnouncement);
		gameLogic.setLastPointsAnnouncement(0);

		if (gameLogic.getCurrentAnnouncement() != null) {
			gameLogic.trick(displayName, trickCard, gameLogic.getCurrentAnnouncement().toString(), gameLogic.getMyPointsAnnouncements() + "");
		} else {
			gameLogic.trick(displayName, trickCard, "null", gameLogic.getMyPointsAnnouncements() + "");
		}

		removeCard(card);
		confirmations = 0;

		// On the third card the model resolves the trick, the winner gets the turn, the state is
		// broadcast, and the trick-end sequence runs here as well. On an earlier card the next
		// seat gets the turn and its clock starts.
		if (gameLogic.getTrickSize() == 3) {
			String trickWinner = gameLogic.getTrick();
			gameplayScreen.setRoundPoints(gameLogic.getTemporalPoints());
			int turnIndex = gameLogic.getPlayerRealIndex(trickWinner);
			gameLogic.setTurnIndex(turnIndex);
			gameLogic.setWhoseTurn(gameLogic.getPlayersNicknames().get(turnIndex));
			gameplayScreen.turn(gameLogic.getPlayersNicknames().get(turnIndex), true);
			String message = "sendTrick;" + displayName + "-" + trickCard + "-" + gameLogic.getCurrentAnnouncement() + "-" + gameLogic.getMyPointsAnnouncements() + "-" + lastPointsAnnouncement + "-" + turnIndex;
			playServices.sendGameState(getGameStateWithMessage(message));
			allCardsOnTrick(trickWinner);
		} else {
			int turnIndex = gameLogic.getNextRealPlayerIndex();
			gameLogic.setTurnIndex(turnIndex);
			gameLogic.setWhoseTurn(gameLogic.getPlayersNicknames().get(turnIndex));
			gameplayScreen.turn(gameLogic.getPlayersNicknames().get(turnIndex), true);


			stopAllTimes();
			timeStart(gameLogic.getPlayersNicknames().get(turnIndex));
			waitForNextMessage = false;

			String message = "sendTrick;" + displayName + "-" + trickCard + "-" + gameLogic.getCurrentAnnouncement() + "-" + gameLogic.getMyPointsAnnouncements() + "-" + lastPointsAnnouncement + "-" + turnIndex ;
			playServices.sendGameState(getGameStateWithMessage(message));
		}
	}
	/**
	 * Serializes "confirmation;blank" the same way getBytesFromGameState serializes states; an
	 * IOException leaves the array empty.
	 */
	public void sendConfirmation() {
		byte[] bytes = new byte[0];
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			try {
				ObjectOutputStream oos = new ObjectOutputStream(bos);
				oos.flush();
				oos.writeObject("confirmation;blank");
				oos.close();
				bytes = bos.toByteArray();
			} finally {
				try {
					bos.close();
				} catch (IOException ex) {
					// ignore close exception
					ex.printStackTrace();
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Broadcasts "gaveUp;me", then tells PlayServices the local player gave up.
	 */
	public void sendGaveUp() {
		playServices.sendGameState(getGameStateWithMessage("gaveUp;" + displayName));
		playServices.gaveUp();
	}
	public void sendMyTextMessage(String textMessage) {
	}
	/**
	 * Ignores a null texture, which getPlayerImage returns for a missing file.
	 */
	public void sendPlayerImage(String displayName, Texture image) {
		if (image != null) {
			gameplayScreen.setPlayerImage(displayName, image);
		}
	}

	public void sendTextMessage(String nickname, String textMessage) {
		playServices.sendTextMessage(nickname, textMessage);
	}

	/**
	 * Besides relabelling seat 0, this releases the queue thread's wait on a null displayName.
	 */
	public void setDisplayName(String displayName) {
		this.displayName = displayName;

		if (gameplayScreen != null && Gdx.app != null) {
			Gdx.app.postRunnable(new Runnable() {
				@Override
				public void run() {
					gameplayScreen.setNickname(0, getDisplayName());
				}
			});
		}
	}
	/**
	 * When a render loop exists, the switch is posted to it; otherwise it runs directly. Either
	 * way the clocks are cancelled, the queue thread is released, and the screen is reused or
	 * created once. A frame is requested because continuous rendering is off. setMainMenuScreen
	 * and setRealTimeScreen follow the same pattern.
	 */
	public void setInformationScreen() {
		if (Gdx.graphics != null) {
			if (Gdx.app != null) {
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						cancelTimers();
						waitForNextMessage = false;

						if (informationScreen != null) {
							setScreen(informationScreen);
						} else {
							informationScreen = new InformationScreen(ThousandGame.this, playServices, selectedRules);
							setScreen(informationScreen);
						}
					}
				});
			} else {
				cancelTimers();
				waitForNextMessage = false;

				if (informationScreen != null) {
					setScreen(informationScreen);
				} else {
					informationScreen = new InformationScreen(ThousandGame.this, playServices, selectedRules);
					setScreen(informationScreen);
				}
			}

			Gdx.graphics.requestRendering();
		}
	}
	public void setLoggedIn(boolean loggedIn) {
		if (mainMenuScreen != null) {
			mainMenuScreen.setLoggedIn(loggedIn);
		}
	}

	/**
	 * Same pattern as setInformationScreen, for the main menu.
	 */
	public void setMainMenuScreen() {
		if (Gdx.graphics != null) {
			if (Gdx.app != null) {
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						cancelTimers();
						waitForNextMessage = false;

						if (mainMenuScreen != null) {
							setScreen(mainMenuScreen);
						} else {
							mainMenuScreen = new MainMenuScreen(ThousandGame.this, playServices, selectedRules);
							setScreen(mainMenuScreen);
						}
					}
				});
			} else {
				cancelTimers();
				waitForNextMessage = false;

				if (mainMenuScreen != null) {
					setScreen(mainMenuScreen);
				} else {
					mainMenuScreen = new MainMenuScreen(ThousandGame.this, playServices, selectedRules);
					setScreen(mainMenuScreen);
				}
			}

			Gdx.graphics.requestRendering();
		}
	}

	/**
	 * Local bid. A true bidValue means a pass, stored as 0 and shown as "passed", and bid is
	 * ignored. Otherwise bid becomes both my bid and the current bid. My clock stops first.
	 */
	public void setMyBid(boolean bidValue, int bid) {
		timeStop(displayName);

		if (bidValue) {
			gameLogic.setBidding(getDisplayName(), 0);
			gameplayScreen.setBid(displayName, "passed");
		} else {
			gameLogic.setBidding(getDisplayName(), bid);
			gameLogic.setCurrentBid(bid);
		}

		// With two passes, bidding ends and showStock reveals the stock to the declarer. Otherwise
		// the next seat gets the turn and its clock, and the model's next bid value is offered.
		if (gameLogic.twoPlayersPassed()) {
			showStock(gameLogic.getDeclarerIndex());
		} else {
			int index = gameLogic.getNextPlayerIndex();
			stopAllTimes();
			timeStart(gameLogic.getPlayersNicknames().get(index));
			waitForNextMessage = false;

			gameLogic.setTurnIndex(index);
			gameLogic.setWhoseTurn(gameLogic.getPlayersNicknames().get(index));
			gameplayScreen.turn(gameLogic.getPlayersNicknames().get(index), true);

			String message = "nextBid;" + gameLogic.getNextBid();
			playServices.sendGameState(getGameStateWithMessage(message));
		}

	}

	/**
	 * Same seat rotation as in prepareGameScreen. With two participants, only the one other seat
	 * is filled.
	 */
	private void setNicknamesShowing() {
		if (participants.size() == 2) {
			if (participants.get(0).equals(displayName)) {
				gameplayScreen.setNickname(1, gameLogic.getPlayersNicknames().get(1));
			} else if (participants.get(1).equals(displayName)) {
				gameplayScreen.setNickname(2, gameLogic.getPlayersNicknames().get(0));
			}
		} else if (participants.size() == 3) {
			if (participants.get(0).equals(displayName)) {
				gameplayScreen.setNickname(1, gameLogic.getPlayersNicknames().get(1));
				gameplayScreen.setNickname(2, gameLogic.getPlayersNicknames().get(2));
			} else if (participants.get(1).equals(displayName)) {
				gameplayScreen.setNickname(1, gameLogic.getPlayersNicknames().get(2));
				gameplayScreen.setNickname(2, gameLogic.getPlayersNicknames().get(0));
			} else if (participants.get(2).equals(displayName)) {
				gameplayScreen.setNickname(1, gameLogic.getPlayersNicknames().get(0));
				gameplayScreen.setNickname(2, gameLogic.getPlayersNicknames().get(1));
			}
		}
	}

	/**
	 * Local counterpart of receivePointsToAchieve: sets my target, clears my bid label and redraws
	 * the round points.
	 */
	public void setPointsToAchieve(int bid) {
		gameLogic.setPointsToAchieve(bid);
		gameplayScreen.setBid(displayName, "");
		gameplayScreen.setRoundPoints(gameLogic.getTemporalPoints());
	}

	public void setProfileImage(Texture image) {
		if (mainMenuScreen != null) {
			mainMenuScreen.setProfileImage(image);
		}
	}

	public void setProfileNickname(String displayName) {
		if (mainMenuScreen != null) {
			mainMenuScreen.setProfileNickname(displayName);
		}
	}

	public void setRealTimeScreen() {
		if (Gdx.graphics != null) {
			if (Gdx.app != null) {
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						cancelTimers();
						waitForNextMessage = false;

						if (realTimeScreen != null) {
							setScreen(realTimeScreen);
						} else {
							realTimeScreen = new RealTimeScreen(ThousandGame.this, playServices, selectedRules);
							setScreen(realTimeScreen);
						}
					}
				});
			} else {
				cancelTimers();
				waitForNextMessage = false;

				if (realTimeScreen != null) {
					setScreen(realTimeScreen);
				} else {
					realTimeScreen = new RealTimeScreen(ThousandGame.this, playServices, selectedRules);
					setScreen(realTimeScreen);
				}
			}

			Gdx.graphics.requestRendering();
		}
	}

	public void setWaitForNextMessage(boolean waitForNextMessage) {
		this.waitForNextMessage = waitForNextMessage;
	}

	public void setWaiting(boolean waiting) {
		this.waiting = waiting;
	}
	public void showGiveUpDialog() {
		if (gameplayScreen != null) {
			gameplayScreen.showGiveUpDialog();
		}
	}
	public void showOptionsDialog() {
		gameplayScreen.showOptionsDialog();
	}

	/**
	 * Ends bidding on the client that made the last bid. The declarer gets the turn, the stock is
	 * shown and broadcast, and the declarer's clock starts.
	 */
	private void showStock(int declarerIndex) {
		newRoundStarted = false;
		gameLogic.setDeclarer(declarerIndex);
		gameplayScreen.showStock(gameLogic.getStock());
		offTurns();
		gameLogic.setTurnIndex(declarerIndex);
		gameLogic.setWhoseTurn(gameLogic.getPlayersNicknames().get(declarerIndex));
		gameplayScreen.turn(gameLogic.getPlayersNicknames().get(declarerIndex), true);
		// The body is the declarer's seat index, which stock() parses on the other clients.
		String message = "showStock;" + declarerIndex;
		playServices.sendGameState(getGameStateWithMessage(message));
		stopAllTimes();
		timeStart(gameLogic.getDeclarerNickname());
		waitForNextMessage = false;

		if (gameLogic.isMeDeclarer()) {
			vibrate();

			if (selectedRules.equals(GameRules.RUSSIAN)) {
				if (gameLogic.isLessThan5PointsOnStock()) {
					gameplayScreen.showAskingLessThan5Dialog();
				} else {
					gameplayScreen.showTakeStockButton();
				}
			} else {
				gameplayScreen.showTakeStockButton();
			}
		} else {
			stopMyTime();
		}
	}

	/**
	 * Chooses the own-win or other-player winner display by comparing with displayName.
	 */
	private void showTrickWinner(String winnerNickname) {
		if (winnerNickname.equals(displayName)) {
			gameplayScreen.showMeTrickWinner();
		} else {
			gameplayScreen.showTrickWinner(winnerNickname);
		}
	}

	/**
	 * Starts the next round with this client as dealer. Bid labels are cleared except mine, a new
	 * deal is made, bidding opens at my seat, and my hand and my bid from the deal are applied.
	 * Four nines are then checked as in the dealer steps of prepareGameScreen. If there are none,
	 * the next seat bids at my bid plus biasIncrease.
	 */
	private void startNewRound(String message) {
		waitForNextMessage = false;
		String[] messageDetails = message.split("-");
		// The first "-" part, as in "true-blank", decides the argument to nextRound.
		// Boolean(String) is true only for "true", ignoring case.
		Boolean jestNowaRozdawka = new Boolean(messageDetails[0]);
		// From here on this client is the dealer for the round it starts.
		player1 = true;
		gameLogic.nextRound(jestNowaRozdawka);

		for (String nickName : gameLogic.getPlayersNicknames()) {
			gameplayScreen.setBid(nickName, "");
		}

		gameplayScreen.setBid(gameLogic.getPlayersNicknames().get(gameLogic.getMyRealIndex()), gameLogic.getPlayerBid(gameLogic.getMyRealIndex()) + "");
		gameplayScreen.setRoundPoints(gameLogic.getTemporalPoints());
		gameLogic.newGamePlayer1();
		gameLogic.initBidding(gameLogic.getMyRealIndex());
		gameLogic.setMyHand(gameLogic.getPlayerHand(gameLogic.getMyRealIndex()));
		gameplayScreen.setMyCards(getMyCards());

		bidValue(gameLogic.getPlayersNicknames().get(gameLogic.getMyRealIndex()), gameLogic.getPlayerBid(gameLogic.getMyRealIndex()) + "");

		// The next seat is read before the four-nines check, so the turn it gives is the one used
		// once bidding goes on.
		int turnIndex = gameLogic.getNextRealPlayerIndex();
		int index4Nines = gameLogic.check4Nines();
		gameLogic.setIndex4Nines(index4Nines);

		if (index4Nines != -1) {
			if (index4Nines == gameLogic.getMyRealIndex()) {
				receive4Nines(gameLogic.getMyRealIndex() + "", true);
				String message2 = "4nines;" + index4Nines;
				playServices.sendGameState(getGameStateWithMessage(message2));
			} else {
				String message2 = "4nines;" + index4Nines;
				playServices.sendGameState(getGameStateWithMessage(message2));
			}
			return;
		}

		stopAllTimes();
		timeStart(gameLogic.getPlayersNicknames().get(turnIndex));
		waitForNextMessage = false;

		gameLogic.setTurnIndex(turnIndex);
		gameLogic.setWhoseTurn(gameLogic.getPlayersNicknames().get(turnIndex));
		gameplayScreen.turn(gameLogic.getPlayersNicknames().get(turnIndex), true);
		String message2 = "nextBid;" + (gameLogic.getPlayerBid(gameLogic.getMyRealIndex()) + gameLogic.getBiasIncrease());
		playServices.sendGameState(getGameStateWithMessage(message2));
	}

	private void stock(String declarerIndex, long stopTime) {
		newRoundStarted = false;
		waitForNextMessage = false;
		gameplayScreen.showStock(gameLogic.getStock());
		gameLogic.setDeclarer(Integer.parseInt(declarerIndex));

		if (gameLogic.isMeDeclarer() && !noTime) {
			Float elapsedTime = (System.nanoTime() - stopTime) / 1000000000f;
			int elapsedSeconds = Math.round(elapsedTime);
			actualTimes.put(displayName, actualTimes.get(displayName) - elapsedSeconds);
		}

		stopAllTimes();
		timeStart(gameLogic.getDeclarerNickname());
		waitForNextMessage = false;

		if (gameLogic.isMeDeclarer()) {
			vibrate();

			if (selectedRules.equals(GameRules.RUSSIAN)) {
				if (gameLogic.isLessThan5PointsOnStock()) {
					gameplayScreen.showAskingLessThan5Dialog();
				} else {
					gameplayScreen.showTakeStockButton();
				}
			} else {
				gameplayScreen.showTakeStockButton();
			}
		} else {
			stopMyTime();
		}
	}

	/**
	 * Stops every player's clock and clears their turn markers, but only in timed games; untimed
	 * games skip the whole loop.
	 */
	final void stopAllTimes() {
		if (!noTime) {
			for (String nickname : gameLogic.getPlayersNicknames()) {
				timeStop(nickname);
			}
		}
	}

	/**
	 * Stops the local player's clock and clears their turn marker.
	 */
	public void stopMyTime() {
		timeStop(displayName);
	}
	/**
	 * The single consumer thread for messagesQueue. dispose interrupts it, and
	 * takeGameStateFromQueue starts a new one only when it is null or dead.
	 */
	private Thread takeThread;
	private Thread takeGameStateThread;
	/**
	 * Starts the one consumer thread that applies incoming game states in order, unless it is
	 * already running; an interrupt ends it. Each state taken from the queue is applied only when
	 * waitForNextMessage is false and displayName is set. Otherwise it is put back and the thread
	 * sleeps 1 s before trying again. The handlers reached from receiveMessage clear
	 * waitForNextMessage again, so only one state is handled at a time.
	 */
	public void takeGameStateFromQueue() {
		if (takeThread != null && takeThread.isAlive()) {
			return;
		}
		takeThread = new Thread(new Runnable() {
			@Override
			public void run() {
				while(true) {
					GameState gameState = null;
					System.out.println("before take");
					try {
						// Blocks until a state arrives; an interrupt ends the thread.
						gameState = messagesQueue.take();
					} catch (InterruptedException e) {
						e.printStackTrace();
						return;
					}
					System.out.println("waitForNextMessage = " + waitForNextMessage);
					if (waitForNextMessage || displayName == null) {
						System.out.println("in wait");
						try {
							// A held-back state is put back only if the queue is empty. If
							// receiveGameState filled the slot meanwhile, the held state is
							// dropped and the newer one is handled instead.
							if (messagesQueue.isEmpty()) {
								messagesQueue.put(gameState);
							}
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
							return;
						}
						System.out.println("after sleep");
						continue;
					}
					System.out.println("no wait");
					// A state that arrives before a match exists is discarded, not retried.
					if (gameMode == null || gameLogic == null || gameState == null) {
						continue;
					}
					// Set before the model is rebuilt, so no second state starts until a handler
					// clears it.
					waitForNextMessage = true;
					ThousandGame.this.gameState = gameState;
					// The sender's clock map replaces the local one as a whole.
					actualTimes = gameState.getActualTimes();
					// The new model combines the previous model with the received state under the
					// current rules.
					gameLogic = new GameLogic.Builder(gameLogic, ThousandGame.this.gameState, selectedRules, gson).build();
					// Screen updates and message handlers run on the render thread, while this
					// thread goes back to take and is held by the flag set above.
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							// If the sender plays under other rules, a screen for those rules
							// replaces the current one before anything is drawn.
							if (!selectedRules.equals(ThousandGame.this.gameState.getSelectedRules())) {
								selectedRules = ThousandGame.this.gameState.getSelectedRules();
								gameplayScreen = new GameplayScreen(ThousandGame.this, selectedRules);
								setScreen(gameplayScreen);
							}

							gameLogic.setMyNickname(displayName);

							// My hand is taken from the state only when it holds one for my seat.
							if (gameLogic.getPlayerHand(gameLogic.getPlayerRealIndex(displayName)) != null) {
								gameLogic.setMyHand(gameLogic.getPlayerHand(gameLogic.getPlayerRealIndex(displayName)));
							}

							// Whether the state hands the turn to me is fixed here, before any
							// handler changes the model.
							boolean myTurnFinal = displayName.equals(gameLogic.getPlayersNicknames().get(gameLogic.getTurnIndex()));
							String message = ThousandGame.this.gameState.getMessage();
							gameplayScreen.removeCards();
							gameplayScreen.setMyCards(getMyCards());
							setNicknamesShowing();
							gameplayScreen.setRoundPoints(gameLogic.getTemporalPoints());
							gameplayScreen.addAnnouncementImage(gameLogic.getCurrentAnnouncement());

							if (selectedRules.equals(GameRules.RUSSIAN)) {
								gameplayScreen.setBarrel(gameLogic.getDroppedFromBarrelCount());
								gameplayScreen.setBolt(gameLogic.getBoltCount());
							}

							gameplayScreen.setPoints(gameLogic.getOverallPoints());
							if (selectedRules.equals(GameRules.POLISH)) {
								gameplayScreen.setBombValue(gameLogic.getBombs());
							}

							// A positive target means bidding is over, so the stock and bid labels
							// are cleared. During bidding the labels show each bid: a positive
							// number as is, 0 as "passed" and a negative value as blank.
							if (gameLogic.getPointsToAchieve() > 0) {
								gameplayScreen.removeStock();

								if (gameLogic.getBids() != null) {
									for (Map.Entry<String, Integer> entry : gameLogic.getBids().entrySet()) {
										gameplayScreen.setBid(entry.getKey(), "");
									}
								}
							} else {
								if (gameLogic.getBids() != null) {
									for (Map.Entry<String, Integer> entry : gameLogic.getBids().entrySet()) {
										if (entry.getValue() > 0) {
											gameplayScreen.setBid(entry.getKey(), entry.getValue() + "");
										} else if (entry.getValue() == 0) {
											gameplayScreen.setBid(entry.getKey(), "passed");
										} else {
											gameplayScreen.setBid(entry.getKey(), "");
										}
									}
								}

								// A new bidding round gets fresh stock cards on screen.
								if (message.startsWith("nextBid;")) {
									gameplayScreen.removeStock();
									gameplayScreen.initStockCards();
								}
							}

							offTurns();
							gameplayScreen.turn(gameLogic.getPlayersNicknames().get(gameLogic.getTurnIndex()), true);
							stopAllTimes();
							timeStart(gameLogic.getPlayersNicknames().get(gameLogic.getTurnIndex()));

							System.out.println("message = " + message);
							System.out.println("myTurnFinal = " + myTurnFinal);

							// A nextBid state marks the start of fresh bidding, which blocks
							// toNextRound and prepareNexDeal.
							if (message.startsWith("nextBid;")) {
								newRoundStarted = true;
								confirmations = 0;
							}

							// The player whose turn the state gives handles every message type.
							// Other clients react only to the listed types; for any other type
							// they just release the queue thread.
							if (myTurnFinal) {
								receiveMessage(message, stopTime);
							} else {
								if (message.startsWith("bidValue;")
										|| message.startsWith("showStock;")
										|| message.startsWith("pointsToAchieve;")
										|| message.startsWith("bomb;")
										|| message.startsWith("cardReceived;")
										|| message.startsWith("NewDeal4Nines;")
										|| message.startsWith("NewDealLessThan5;")
										|| message.startsWith("NewDealLessThan14Points;")
										) {
									receiveMessage(message, stopTime);
								} else if (message.startsWith("sendCard;")) {
									// For "sendCard;a-card-to-b", only b handles it, with "-to-b"
									// removed. Every other client just releases the queue thread,
									// and each client drops its own sent-card record.
									String[] details = message.split("-to-");

									if (details[1].equals(displayName)) {
										receiveMessage(details[0], stopTime);
									} else {
										waitForNextMessage = false;
									}

									gameLogic.removeSentCard(displayName);
								} else if (message.startsWith("sendTrick;")) {
									receiveMessage(message, stopTime);
								} else if (message.startsWith("gaveUp;") ||
										message.startsWith("4nines;") ||
										message.startsWith("PlayWith4NinesFromHand")) {
									receiveMessage(message, stopTime);
								}
								else {
									waitForNextMessage = false;
								}
							}
						}
					});
				}
			}
		});
		takeThread.start();
	}

	public void takeStock() {
		gameLogic.takeStock();
	}

	public void toMainMenu() {
		finishAll();
		playServices.toMainMenu();
	}

	/**
	 * Same seat rule as prepareNexDeal, but with a fixed 0.5 s delay and confirmations reset
	 * before the new round starts. For example, starting index 1 gives (1 + 1) % 3 = 2.
	 */
	final void toNextRound() {
		if ((gameLogic.getStartingPlayerIndex() + 1) % 3 == gameLogic.getMyRealIndex()) {
			if (!newRoundStarted) {
				final Timer timer = new Timer();
				timer.scheduleTask(new Timer.Task() {
					@Override
					public void run() {
						this.cancel();
						timer.stop();
						timer.clear();
						confirmations = 0;
						startNewRound("true-blank");
					}
				}, 0.5f);
			}
		}
	}
	/**
	 * Created together with the queues and stopped in finishAll.
	 */
	private Timer messagesTimer;

	/**
	 * Stops the clock and then starts it again, so a player never has two ticking tasks, and
	 * highlights the player's turn. In timed games the task runs after 1 s and then every 1 s.
	 */
	final void timeStart(final String nickname) {
		timeStop(nickname);

		if (gameplayScreen != null) {
			gameplayScreen.turn(nickname, true);
		}

		if (!noTime) {
			if (playersTimers != null && playersTimers.get(nickname) != null) {
				// timeStop has just zeroed the start time, so the first tick only records it and
				// counting begins from that tick.
				playersTimers.get(nickname).scheduleTask(playersTimerTasks.get(nickname), 1, 1);
			}
		}
	}

	/**
	 * Always clears the turn marker. In timed games it also cancels the player's task, clears
	 * their timer and zeroes their start time.
	 */
	private void timeStop(String nickname) {
		if (gameplayScreen != null) {
			gameplayScreen.turn(nickname, false);
		}

		if (!noTime) {
			if (playersTimerTasks != null && playersTimerTasks.get(nickname) != null) {
				playersTimerTasks.get(nickname).cancel();
			}

			if (playersTimers != null && playersTimers.get(nickname) != null) {
				playersTimers.get(nickname).clear();
			}

			if (startTimes != null) {
				startTimes.put(nickname, 0L);
			}
		}
	}
	/**
	 * Vibrates only when vibration is enabled in the options.
	 */
	public void vibrate() {
		if (optionsService.isVibrations()) {
			playServices.vibrate();
		}
	}
	/**
	 * While true, the deferred other-player timeout dialog in checkTimeElapsed keeps polling
	 * instead of showing.
	 */
	private boolean waiting;
	/**
	 * Unlike playerDisconnected, it leaves waitForNextMessage true so no further states are
	 * applied, and it submits no points. It acts only while a game is running.
	 */
	public void youDisconnected() {
		waitForNextMessage = true;

		if (gameLogic != null && !gameLogic.isGameEnded() ) {
			if (gameLogic != null) {
				gameLogic.setGameEnded(true);
			}

			if (gameplayScreen != null && Gdx.graphics != null) {
				if (Gdx.app != null) {
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							gameplayScreen.setPlaying(false);
							gameplayScreen.showYouDisconnected();
						}
					});
				}
			}

			stopAllTimes();
		}
	}
	/**
	 * Set by receiveTrick when it handles the third card of a trick.
	 */
	boolean blockAllCardsOnTrick = false;
	/**
	 * One-slot queue between receiveGameState, the producer, and the queue thread, the consumer.
	 */
	private ArrayBlockingQueue<GameState> messagesQueue;
	private BlockingQueue<GameState> gameStateQueue;
	private Map<String, PlayerTimerTask> playersTimerTasks;
	/**
	 * Seconds left per nickname. It is volatile because the queue thread replaces the map with the
	 * one carried by each applied state.
	 */
	private volatile Map<String, Integer> actualTimes;
	/**
	 * System.nanoTime() of each player's last tick; 0 means the clock has just started and nothing
	 * is charged yet.
	 */
	private Map<String, Long> startTimes;
	private List<Timer> timers;
	/**
	 * One Timer per participant in timed games, filled by prepareGameScreen or restoreGame.
	 */
	Map<String, Timer> playersTimers;
	SoundService soundService;

	private NextPlayerTask nextPlayerTask;

	private Timer nextPlayerTimer;
	/**
	 * Last state sent or applied. receiveGameState compares against it, and
	 * continuePlayAndReceiveMessage replays its message.
	 */
	private volatile GameState gameState;

	/**
	 * Nicknames that have answered, cleared for each new hand.
	 */
	private Set<String> answered3CardsOrNewTrick;

	private I18NBundle bundle;

	private MainMenuScreen mainMenuScreen;

	GameplayScreen gameplayScreen;

	/**
	 * One-shot dialog tasks on dialogTimer. Each resets confirmations and opens the card dialog,
	 * with 0 as the first argument here and 0.5f in DialogTaskTwoConf, then cancels itself and
	 * stops and clears dialogTimer.
	 */
	private class DialogTaskOneConf extends Timer.Task {
		@Override
		public void run() {
			confirmations = 0;
			gameplayScreen.showSelectCardDialog(0, true, true);
			this.cancel();
			dialogTimer.stop();
			dialogTimer.clear();
		}
	}

	private class DialogTaskTwoConf extends Timer.Task {
		@Override
		public void run() {
			confirmations = 0;
			gameplayScreen.showSelectCardDialog(0.5f, true, true);
			this.cancel();
			dialogTimer.stop();
			dialogTimer.clear();
		}
	}

	/**
	 * Resets confirmations and clears the dealer flag.
	 */
	private class NextPlayerTask extends Timer.Task {
		@Override
		public void run() {
			confirmations = 0;
			player1 = false;
			nextPlayerTask = null;
			nextPlayerTimer = null;
			this.cancel();
			nextPlayerTask.cancel();
			nextPlayerTimer.stop();
			nextPlayerTimer.clear();
		}
	}

	/**
	 * One clock tick for one player. It subtracts the rounded seconds since the previous tick from
	 * actualTimes, redraws the clock, checks for a timeout and records the current time. For
	 * example, with 180 left and a tick 1.02 s later, 179 remains and "2:59" is shown.
	 */
	private class PlayerTimerTask extends Timer.Task {
		private String nickname;

		public PlayerTimerTask(String nickname) {
			this.nickname = nickname;
		}

		@Override
		public void run() {
			long currentNanoTime = System.nanoTime();
			Long startTime = startTimes.get(nickname);

			// A start time of 0, set by timeStop or resetTimes, means the clock has just started
			// again, so this tick charges nothing.
			if (startTime != null && startTime != 0) {
				Float elapsedTime = (currentNanoTime - startTime) / 1000000000f;
				int elapsedSeconds = Math.round(elapsedTime);
				int time = actualTimes.get(nickname);
				time -= elapsedSeconds;
				actualTimes.put(nickname, time);
				String min = (time / 60) + "";
				int sec = (time % 60);
				String paddedSec = sec == 0 ? "00" : (sec > 0 && sec < 10 ? ("0" + sec) : sec + "");
				gameplayScreen.setTime(nickname, min + ":" + paddedSec);
				checkTimeElapsed(nickname);
			}

			// Stored after each tick, so each tick charges only the time since the previous one.
			startTimes.put(nickname, System.nanoTime());
		}
	}
}

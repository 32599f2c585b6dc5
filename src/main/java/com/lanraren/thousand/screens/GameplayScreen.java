/*
 * Runs the in-game screen of a trick-taking card game on a libGDX Stage. It lays out the
 * background, player boards, stock, the local hand and trick cards, and opens modal prompts whose
 * buttons call back into the game object (bids, card plays, card exchange, new-deal requests). The
 * game drives the screen through the public show and set methods. The shared dialog and label
 * fields are rebuilt by initDialog and initLabel, which remove the previous instance first, while
 * cards, cardListeners, selectedCard, cardsSent, firstCardGivenNickname and forExchange connect
 * hand taps to the trick button and to the two-card exchange. init must run before the other
 * methods because it creates the boards, stock, trick map and suit icons they use, and timer
 * callbacks hand their stage work to Gdx.app.postRunnable so it runs on the render thread.
 */
package com.lanraren.thousand.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.ui.CheckBox;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Timer;
import com.lanraren.thousand.GameMode;
import com.lanraren.thousand.GameRules;
import com.lanraren.thousand.ThousandGame;
import com.lanraren.thousand.model.Card;
import com.lanraren.thousand.model.Hand;
import com.lanraren.thousand.model.Shape;
import com.lanraren.thousand.model.Suit;
import com.lanraren.thousand.ui.CardImage;
import com.lanraren.thousand.ui.GameButton;
import com.lanraren.thousand.ui.GameDialog;
import com.lanraren.thousand.ui.GameLabel;
import com.lanraren.thousand.ui.IClickCallback;
import com.lanraren.thousand.ui.MyTextButtonStyle;
import com.lanraren.thousand.ui.MyTextLabelStyle;
import com.lanraren.thousand.ui.PlayerBoard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class GameplayScreen extends AbstractScreen {

	/**
	 * Size shared by every dialog built here; showInfo4NineDialog and
	 * showMeRequestedRepeatDeal4Nines use half of the height (275).
	 */
	public static final int DIALOG_HEIGHT = 550;
	public static final int DIALOG_WIDTH = 800;

	/**
	 * True while a tap on a hand card should offer the trick button. It is set by the play button,
	 * by the delayed part of showSelectCardDialog and by setPlaying, and cleared once the trick
	 * button plays a card.
	 */
	private boolean playing;

	private Image bgImg;

	/**
	 * Trick card images keyed by the nickname of the player who played them, so a player has at
	 * most one entry. getTricksSize and tricksNicknames read it, and removeTricks and
	 * removeTrickCards empty it.
	 */
	private Map<String, Image> tricksImages;

	/**
	 * Actors for the local hand, rebuilt by setMyCards from the game's Hand. It is null after
	 * removeCards until the next setMyCards, and showSelectCardDialog and showTrickCard iterate
	 * it, so a hand must be set first.
	 */
	private List<CardImage> cards;

	/**
	 * Listeners on the currently playable hand cards, created by showSelectCardDialog.
	 * removeOtherCardActive iterates it whenever a card is tapped, so it must be non-null by then.
	 */
	private List<MCardListener> cardListeners;

	/**
	 * One board per seat, created in init with its seat index; board 0 supplies the nickname used
	 * for the local player's own trick cards.
	 */
	private List<PlayerBoard> playersBoards;

	/**
	 * Copy of the last tapped hand card. The trick button and the avatar listeners of the exchange
	 * read it, and both set it back to null once the card is played or sent.
	 */
	private CardImage selectedCard;

	/**
	 * Last card found playable by showSelectCardDialog; when it is the only playable card it is
	 * played without a tap.
	 */
	private CardImage availableCard;

	private static Random random = new Random();

	/**
	 * True from turnOnPlayerImagesListeners until the exchange ends; while set, tapping a hand
	 * card prompts for an opponent's avatar, and the four-nines No button uses it to continue the
	 * exchange flow.
	 */
	private boolean forExchange;

	/**
	 * Listeners placed on opponents' avatars for the exchange. Each one removes itself from its
	 * avatar after use; nextRound only empties this list.
	 */
	private List<ClickListener> playersImagesListeners;

	/**
	 * Stock actors: three face-down backs from initStockCards or face-up cards from showStock.
	 * showTakeStockButton animates them only when exactly three are present.
	 */
	private List<CardImage> stockCards;

	/**
	 * Cards given away in the current exchange; at 2 the exchange ends and the decision flow
	 * starts.
	 */
	private int cardsSent;

	/**
	 * Opponent who received the first exchange card, so showExchangeDialog leaves that avatar
	 * still while the other one blinks; empty when no card has been given yet.
	 */
	private String firstCardGivenNickname = "";

	/**
	 * Shared prompt box and text, replaced by initDialog and initLabel and hidden by
	 * removeDialogAndLabel. Dialogs built from local actors do not use these fields.
	 */
	private GameDialog dialog;
	private GameLabel label;

	/**
	 * Yes and No buttons of the new-deal prompts, rebuilt by initYesButton and initNoButton each
	 * time a prompt opens.
	 */
	private GameButton noButton;
	private GameButton yesButton;

	/**
	 * Button that takes the stock, built by showTakeStockButton and removed on tap or after the
	 * five-second timeout.
	 */
	private GameButton takeStockButton;

	/**
	 * Return button of both the chat overlay and the options dialog; whichever opens last owns the
	 * field.
	 */
	private GameButton returnButton;

	/**
	 * Step buttons that lower or raise newValue in the bidding and decision dialogs.
	 */
	private GameButton minusButton;
	private GameButton plusButton;

	/**
	 * Buttons that confirm or pass a bid in showBiddingDialog.
	 */
	private GameButton bidButton;
	private GameButton passButton;

	/**
	 * Buttons of the decision dialog: play the contract, or give up the deal (bomb) with a caption
	 * chosen by the rules.
	 */
	private GameButton playButton;
	private GameButton bombButton;

	/**
	 * Button that plays selectedCard to the trick, rebuilt by showTrickButton on each card tap.
	 */
	private GameButton trickButton;

	/**
	 * Value being edited by the plus and minus buttons; each bidding or decision dialog resets it
	 * to its starting value.
	 */
	private int newValue;

	/**
	 * Seconds left in the four-nines countdown; every path that closes that prompt puts it back to
	 * 15.
	 */
	private int timeToChoose = 15;

	/**
	 * Chat widgets: the icon that opens the overlay, the transcript label inside a vertically
	 * scrolling pane, and the button that asks for a new line.
	 */
	private Image messageImage;
	private GameLabel messageLabel;
	private ScrollPane messageScroll;
	private GameButton writeMessageButton;

	private GameButton restartAppButton;

	private Image optionsImage;

	/**
	 * One suit icon per suit, all at the same spot; addAnnouncementImage puts one on the stage at
	 * a time.
	 */
	private Map<Suit, Image> announcementsImages;

	/**
	 * The four nines shown by the nine-related info dialogs; fadeAwayInfo4NinesImages removes
	 * them, so one of those dialogs must have filled the list first.
	 */
	private List<Image> ninesImages;

	/**
	 * Only passes game and rules to the base screen; the actors are built in init.
	 */
	public GameplayScreen(ThousandGame game, GameRules rules) {
		super(game, rules);
	}

	/**
	 * Fades the four nines out over 0.5 s and then removes all of them from the stage.
	 */
	private void fadeAwayInfo4NinesImages() {
		SequenceAction sequenceAction = Actions.sequence();
		sequenceAction.addAction(Actions.fadeOut(0.5f));
		// Runs after the fade because it is the second step of the sequence; it removes every nine
		// image, not only the actor running it.
		sequenceAction.addAction(new Action() {
			@Override
			public boolean act(float delta) {
				for (Image fourNineImage : ninesImages) {
					fourNineImage.remove();
				}
				return false;
			}
		});

		for (Image fourNineImage : ninesImages) {
			fourNineImage.addAction(sequenceAction);
		}
	}

	/**
	 * Linear search of the boards by nickname; returns null when no board matches, and showPodium
	 * passes the result straight into new Image.
	 */
	private Texture getPlayerTexture(String nickname) {
		for (PlayerBoard playersBoard : playersBoards) {
			if (playersBoard.getPlayerNickname().equals(nickname))
				return playersBoard.getTexture();
		}

		return null;
	}

	/**
	 * Creates the four suit icons at (72, 1280) without adding them; addAnnouncementImage shows
	 * one.
	 */
	private void initAnnouncementImages() {
		announcementsImages = new HashMap<>();
		announcementsImages.put(Suit.hearts, new Image(game.getAssets().manager.get("img/hearts.png", Texture.class)));
		announcementsImages.put(Suit.diamonds, new Image(game.getAssets().manager.get("img/diamonds.png", Texture.class)));
		announcementsImages.put(Suit.clubs, new Image(game.getAssets().manager.get("img/clubs.png", Texture.class)));
		announcementsImages.put(Suit.spades, new Image(game.getAssets().manager.get("img/spades.png", Texture.class)));
		for (Image value : announcementsImages.values()) {
			value.setPosition(72, 1280);
		}
	}

	/**
	 * Added first in init so every later actor draws above it, because the stage draws actors in
	 * the order they were added.
	 */
	private void initBg() {
		bgImg = new Image(game.getAssets().manager.get("img/bg.png", Texture.class));
		stage.addActor(bgImg);
	}

	/**
	 * Removes every trick card at once with no animation, unlike removeTricks, and empties the map
	 * so the next trick starts fresh.
	 */
	public void removeTrickCards() {
		for (Image image : tricksImages.values()) {
			image.remove();
		}
		tricksImages.clear();
	}

	/**
	 * Lower-left button of the bidding dialog. Its position is derived from the dialog, so
	 * initDialog must run first: with the dialog at (350, 900) it lands at x = 385, y = 945.
	 */
	private void initBidButton() {
		// Removes the old actor before creating a new one, so opening the dialog again does not
		// leave a stale button on the stage.
		if (bidButton != null) bidButton.remove();
		String caption = game.getBundle().get("bid");
		// Horizontal factors 1.1 and 2.2 put the two bottom buttons at x = 385 and x = 770 for a
		// dialog at x = 350.
		int x = (int) (dialog.getX() * 1.1f);
		int y = (int) (dialog.getY() * 1.05d);
		MyTextButtonStyle gameTextButtonStyle = new MyTextButtonStyle(game, "generated-fonts/80_font80.fnt",
				Color.BLACK,
				game.getAssets().manager.get("img/small_button_up.png", Texture.class),
				game.getAssets().manager.get("img/small_button_down.png", Texture.class));

		// Passes no callback here; the dialog that opens adds its own with addIClickCallback.
		bidButton = new GameButton(caption, 350, 200, x, y, gameTextButtonStyle, null);

		// Same tint as the other action buttons; the button stays hidden until the dialog makes it
		// visible.
		bidButton.setColor(Color.valueOf("2A51A0"));
		bidButton.setVisible(false);
		stage.addActor(bidButton);
	}

	/**
	 * Lower-right button of the decision dialog, at (770, 945) for a dialog at (350, 900); created
	 * with an empty caption that showDecisionDialog sets according to the rules.
	 */
	private void initBombButton() {
		if (bombButton != null) bombButton.remove();
		String caption = "";
		int x = (int) (dialog.getX() * 2.2f);
		int y = (int) (dialog.getY() * 1.05d);
		MyTextButtonStyle gameTextButtonStyle = new MyTextButtonStyle(game, "generated-fonts/80_font80.fnt",
				Color.BLACK,
				game.getAssets().manager.get("img/small_button_up.png", Texture.class),
				game.getAssets().manager.get("img/small_button_down.png", Texture.class));

		bombButton = new GameButton(caption, 350, 200, x, y, gameTextButtonStyle, null);

		bombButton.setColor(Color.valueOf("2A51A0"));
		bombButton.setVisible(false);
		stage.addActor(bombButton);
	}

	/**
	 * Rebuilds the shared prompt box at (350, 900), translucent and hidden; each caller makes it
	 * visible and may resize or move it.
	 */
	private void initDialog() {
		// Removes the previous box so only one shared dialog is ever on the stage.
		if (dialog != null) dialog.remove();
		dialog = new GameDialog(game.getAssets().manager.get("img/dialog.png", Texture.class));
		dialog.setPosition(250 + 100, 900);
		dialog.setSize(DIALOG_WIDTH, DIALOG_HEIGHT);
		dialog.setColor(255, 255, 255, 0.4f);
		dialog.setVisible(false);
		stage.addActor(dialog);
	}

	/**
	 * Rebuilds the shared label over the current dialog. A size of 80 selects the 80 font and any
	 * other value the 60 font. Bounds are read from the dialog, so initDialog, and any move of the
	 * dialog, must come first.
	 */
	private void initLabel(int size, Color color) {
		if (label != null) label.remove();

		if (size == 80)
			label = new GameLabel("", (int) (dialog.getX() * 1.7f), (int) (dialog.getY() * 1.7f),
					new MyTextLabelStyle(game.getAssets().manager.get("generated-fonts/80_font80.fnt", BitmapFont.class), color));
		else if (size == 60)
			label = new GameLabel("", (int) (dialog.getX() * 1.7f), (int) (dialog.getY() * 1.7f),
					new MyTextLabelStyle(game.getAssets().manager.get("generated-fonts/60_font60.fnt", BitmapFont.class), color));
		else
			label = new GameLabel("", (int) (dialog.getX() * 1.7f), (int) (dialog.getY() * 1.7f),
					new MyTextLabelStyle(game.getAssets().manager.get("generated-fonts/60_font60.fnt", BitmapFont.class), color));

		// Overrides the constructor's position: the label covers the dialog minus 10 in each size,
		// and callers then raise its y to fit buttons below the text.
		label.setBounds(dialog.getX(), dialog.getY(), dialog.getWidth() - 10f, dialog.getHeight() - 10f);
		label.setAlignment(Align.center);
		label.setWrap(true);
		label.setVisible(false);
		stage.addActor(label);
	}

	/**
	 * Builds the chat widgets, leaving the pane and write button off the stage until the icon is
	 * tapped. The transcript label is new and empty each time, so callers that rebuild the chat
	 * save its text first and restore it afterwards.
	 */
	private void initMessageButton() {
		if (messageImage != null) messageImage.remove();

		messageLabel = new GameLabel("", 144, 1920, new MyTextLabelStyle(game.getAssets().manager.get("generated-fonts/60_font60.fnt", BitmapFont.class), Color.WHITE));
		messageLabel.setWrap(true);
		messageLabel.layout();
		// Only vertical scrolling is allowed, so wrapped lines grow the pane downwards instead of
		// sideways.
		messageScroll = new ScrollPane(messageLabel);
		messageScroll.setPosition(72, 640);
		messageScroll.setSize(1296, 1792);
		messageScroll.setScrollingDisabled(true, false);

		writeMessageButton = new GameButton(game.getBundle().get("writeMessage"), 600, 200, 72,
				384,
				new MyTextButtonStyle(game, "generated-fonts/80_font80.fnt", Color.WHITE,
						game.getAssets().manager.get("img/button_up.png", Texture.class),
						game.getAssets().manager.get("img/button_down.png", Texture.class)),
				new IClickCallback() {
					@Override
					public void onClick() {
						// Opens the platform's text input; the message is added and sent only in
						// input, and canceling does nothing.
						Gdx.input.getTextInput(new Input.TextInputListener() {
							@Override
							public void input(String text) {
								// Keeps at most 140 characters: a 200-character entry keeps its
								// first 140, and anything shorter is left unchanged.
								text = text.length() > 140 ? text.substring(0, 140) : text;
								text = game.getDisplayName() + ": " + text;
								// Appends the new line, with the sender's display name, below the
								// existing transcript.
								messageLabel.setText(messageLabel.getText() + "\n" + text);
								// The pane is laid out before getMaxY is read, so the scroll
								// position reaches the newly added bottom line.
								messageScroll.layout();
								messageScroll.layout();
								messageScroll.setScrollY(messageScroll.getMaxY());
								// Sends both the full transcript and the single new line.
								game.sendTextMessage(messageLabel.getText().toString(), text);
							}

							@Override
							public void canceled() {

							}
						}, game.getBundle().get("writeMessage"), "", "");
					}
				});
		writeMessageButton.setColor(Color.valueOf("2A51A0"));

		// Starts with the plain icon; the red variant appears when a message arrives while the
		// chat is closed.
		setMessageImage(game.getAssets().manager.get("img/message.png", Texture.class));
	}

	/**
	 * Step buttons sit above the bid and pass buttons: with the dialog at (350, 900), minus lands
	 * at (385, 1233) and plus at (910, 1233), on either side of the value label.
	 */
	private void initMinusButton() {
		if (minusButton != null) minusButton.remove();
		String caption = "-";
		int x = (int) (dialog.getX() * 1.1f);
		int y = (int) (dialog.getY() * 1.37d);
		MyTextButtonStyle gameTextButtonStyle = new MyTextButtonStyle(game, "generated-fonts/80_font80.fnt",
				Color.BLACK,
				game.getAssets().manager.get("img/small_button_up.png", Texture.class),
				game.getAssets().manager.get("img/small_button_down.png", Texture.class));

		minusButton = new GameButton(caption, 200, 200, x, y, gameTextButtonStyle, null);

		minusButton.setColor(Color.valueOf("2A51A0"));
		minusButton.setVisible(false);
		stage.addActor(minusButton);
	}

	private void initNoButton() {
		if (noButton != null) noButton.remove();
		String caption = game.getBundle().get("no");
		int x = (int) (dialog.getX() * 2.2f);
		int y = (int) (dialog.getY() * 1.05d);
		MyTextButtonStyle gameTextButtonStyle = new MyTextButtonStyle(game, "generated-fonts/80_font80.fnt",
				Color.BLACK,
				game.getAssets().manager.get("img/small_button_up.png", Texture.class),
				game.getAssets().manager.get("img/small_button_down.png", Texture.class));

		noButton = new GameButton(caption, 350, 200, x, y, gameTextButtonStyle, null);

		noButton.setColor(Color.valueOf("2A51A0"));
		noButton.setVisible(false);
		stage.addActor(noButton);
	}

	/**
	 * Options icon in the top-right corner at (1296, 2432); releasing a touch on it calls
	 * game.openMenu.
	 */
	private void initOptionsButton() {
		if (optionsImage != null) optionsImage.remove();
		optionsImage = new Image(game.getAssets().manager.get("img/options.png", Texture.class));
		optionsImage.setSize(100, 100);
		optionsImage.setPosition(1296, 2432);
		optionsImage.addListener(new ClickListener() {
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				game.openMenu();
				super.touchUp(event, x, y, pointer, button);
			}
		});
		stage.addActor(optionsImage);
	}

	private void initPassButton() {
		if (passButton != null) passButton.remove();
		String caption = game.getBundle().get("pass");
		int x = (int) (dialog.getX() * 2.2f);
		int y = (int) (dialog.getY() * 1.05d);
		MyTextButtonStyle gameTextButtonStyle = new MyTextButtonStyle(game, "generated-fonts/80_font80.fnt",
				Color.BLACK,
				game.getAssets().manager.get("img/small_button_up.png", Texture.class),
				game.getAssets().manager.get("img/small_button_down.png", Texture.class));

		passButton = new GameButton(caption, 350, 200, x, y, gameTextButtonStyle, null);

		passButton.setColor(Color.valueOf("2A51A0"));
		passButton.setVisible(false);
		stage.addActor(passButton);
	}

	private void initPlayButton() {
		if (playButton != null) playButton.remove();
		String caption = game.getBundle().get("play");
		int x = (int) (dialog.getX() * 1.1f);
		int y = (int) (dialog.getY() * 1.05d);
		MyTextButtonStyle gameTextButtonStyle = new MyTextButtonStyle(game, "generated-fonts/80_font80.fnt",
				Color.BLACK,
				game.getAssets().manager.get("img/small_button_up.png", Texture.class),
				game.getAssets().manager.get("img/small_button_down.png", Texture.class));

		playButton = new GameButton(caption, 350, 200, x, y, gameTextButtonStyle, null);

		playButton.setColor(Color.valueOf("2A51A0"));
		playButton.setVisible(false);
		stage.addActor(playButton);
	}

	/**
	 * Order matters: the background goes first so it draws underneath, and the trick map and
	 * listener list are created last because nextRound and showTrickCard rely on them existing.
	 */
	@Override
	protected void init() { // odpowiada za inicjalizacje wszystkich elementow GUI dla danego ekranu
		initBg();
		initMessageButton();
		initRestartAppButton();
		initOptionsButton();
		initPlayersBoards();
		initStockCards();
		initAnnouncementImages();

		// Created here rather than per round; removeTricks later replaces the map with a new one.
		tricksImages = new HashMap<>();
		playersImagesListeners = new ArrayList<>();
	}

	/**
	 * One board per player count reported by the game; board i gets seat index i, and
	 * showTrickCard uses that index to choose where a card starts.
	 */
	private void initPlayersBoards() {
		playersBoards = new ArrayList<>();
		for (int i = 0; i < game.getPlayersAmount(); i++) {
			playersBoards.add(new PlayerBoard(game, stage, i, selectedRules));
		}
	}

	private void initRestartAppButton() {
	}

	private void initPlusButton() {
		if (plusButton != null) plusButton.remove();
		String caption = "+";
		int x = (int) (dialog.getX() * 2.6f);
		int y = (int) (dialog.getY() * 1.37d);
		MyTextButtonStyle gameTextButtonStyle = new MyTextButtonStyle(game, "generated-fonts/80_font80.fnt",
				Color.BLACK,
				game.getAssets().manager.get("img/small_button_up.png", Texture.class),
				game.getAssets().manager.get("img/small_button_down.png", Texture.class));

		plusButton = new GameButton(caption, 200, 200, x, y, gameTextButtonStyle, null);

		plusButton.setColor(Color.valueOf("2A51A0"));
		plusButton.setVisible(false);
		stage.addActor(plusButton);
	}

	private void initYesButton() {
		if (yesButton != null) yesButton.remove();
		String caption = game.getBundle().get("yes");
		int x = (int) (dialog.getX() * 1.1f);
		int y = (int) (dialog.getY() * 1.05d);
		MyTextButtonStyle gameTextButtonStyle = new MyTextButtonStyle(game, "generated-fonts/80_font80.fnt",
				Color.BLACK,
				game.getAssets().manager.get("img/small_button_up.png", Texture.class),
				game.getAssets().manager.get("img/small_button_down.png", Texture.class));

		yesButton = new GameButton(caption, 350, 200, x, y, gameTextButtonStyle, null);

		yesButton.setColor(Color.valueOf("2A51A0"));
		yesButton.setVisible(false);
		stage.addActor(yesButton);
	}

	/**
	 * Creates a new list of three red backs from x = 250, each spaced card width plus 15 apart, at
	 * y = 1500. The previous list is dropped without removing its actors, so removeStock must run
	 * before it, as in nextRound.
	 */
	public void initStockCards() {
		stockCards = new ArrayList<>();
		int x = 250;
		for (int i = 0; i < 3; i++) {
			CardImage cardImage = new CardImage(null, game.getAssets().manager.get("img/card_back_red.png", Texture.class));
			cardImage.setPosition(x, 1500);
			stockCards.add(cardImage);
			stage.addActor(cardImage);
			x += cardImage.getWidth() + 15;
		}
	}

	/**
	 * Resets everything tied to a single deal while keeping scores, boards and chat.
	 */
	public void nextRound() {
		System.out.println("nextRound()");

		// Clears the exchange counters so the next exchange starts with both opponents eligible.
		cardsSent = 0;
		firstCardGivenNickname = "";

		// All per-round actors are removed before initStockCards, because that method replaces the
		// stock list.
		removeDialogAndLabel();
		removeStock();
		removeTrickCards();
		removePlayersBids();
		removeTrickButton();
		removeBiddingButtons();
		removeYesNoButtons();
		removeTakeStockButtons();
		removeAnnouncementImage();
		initStockCards();

		// Only the list is cleared; the listeners have already been removed from the avatars as
		// they were used.
		playersImagesListeners.clear();

		// Stops any exchange blinking left over from an interrupted round.
		if (playersBoards != null) {
			for (PlayerBoard playersBoard : playersBoards) {
				playersBoard.turnOffBlinking();
			}
		}
	}

	/**
	 * Builds a blocking notice from local actors, so the shared dialog fields stay untouched; a
	 * tap on the shade, the box or the text goes to the main menu.
	 */
	public void reEnter() {
		Image whiteBg = new Image(game.getAssets().manager.get("img/white_bg.png", Texture.class));
		// White texture tinted black at half alpha, giving a dark shade over the whole stage.
		whiteBg.setColor(0, 0, 0, 0.5f);
		stage.addActor(whiteBg);
		whiteBg.addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				game.toMainMenu();
				return super.touchDown(event, x, y, pointer, button);
			}
		});

		GameDialog dialog = new GameDialog(game.getAssets().manager.get("img/dialog.png", Texture.class));
		dialog.setPosition(250 + 100, 900);
		dialog.setSize(DIALOG_WIDTH, DIALOG_HEIGHT);
		stage.addActor(dialog);

		dialog.addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				game.toMainMenu();
				return super.touchDown(event, x, y, pointer, button);
			}
		});

		GameLabel label = new GameLabel("", (int) (dialog.getX() * 1.7f), (int) (dialog.getY() * 1.7f),
				new MyTextLabelStyle(game.getAssets().manager.get("generated-fonts/80_font80.fnt", BitmapFont.class), Color.BLACK));
		label.setBounds(dialog.getX(), dialog.getY(), dialog.getWidth() - 10f, dialog.getHeight() - 10f);
		label.setAlignment(Align.center);
		label.setWrap(true);
		stage.addActor(label);

		// Raises the text by one fifteenth of the height, about 36.7 for a 550-high box.
		label.setBounds(dialog.getX(), dialog.getY() + dialog.getHeight() / 15f, dialog.getWidth() - 10f, dialog.getHeight() - 10f);
		label.setText(game.getBundle().get("reEnter"));
		label.validate();
		label.addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				game.toMainMenu();
				return super.touchDown(event, x, y, pointer, button);
			}
		});
	}

	/**
	 * Removes the bidding actors from the stage but keeps the field references; the init methods
	 * remove them again before rebuilding.
	 */
	private void removeBiddingButtons() {
		if (minusButton != null) {
			minusButton.remove();
		}

		if (plusButton != null) {
			plusButton.remove();
		}

		if (bidButton != null) {
			bidButton.remove();
		}

		if (passButton != null) {
			passButton.remove();
		}
	}

	/**
	 * Returns every playable card to its original height before the tapped card is raised.
	 */
	private void removeOtherCardActive() {
		for (MCardListener mCardListener : cardListeners) {
			mCardListener.inactive();
		}
	}

	/**
	 * Clears the bid text on every board at the start of a round.
	 */
	private void removePlayersBids() {
		for (PlayerBoard playersBoard : playersBoards) {
			playersBoard.setBid("");
		}
	}

	/**
	 * Also removes plus and minus, because the decision dialog shares those step buttons with the
	 * bidding dialog.
	 */
	private void removeTakeStockButtons() {
		if (playButton != null) {
			playButton.remove();
		}

		if (bombButton != null) {
			bombButton.remove();
		}

		if (plusButton != null) {
			plusButton.remove();
		}

		if (minusButton != null) {
			minusButton.remove();
		}
	}

	private void removeTrickButton() {
		if (trickButton != null) {
			trickButton.remove();
		}
	}

	/**
	 * Removes both prompt buttons; the fields keep their references.
	 */
	private void removeYesNoButtons() {
		if (yesButton != null) {
			yesButton.remove();
		}

		if (noButton != null) {
			noButton.remove();
		}
	}

	/**
	 * Puts the chat icon at (72, 2432). Tapping it opens the overlay: the wait flag is set, the
	 * shade, pane and write button are added, and a return button closes them. The pane is
	 * scrolled to the bottom so the newest line is visible.
	 */
	private void setMessageImage(Texture texture) {
		messageImage = new Image(texture);
		messageImage.setSize(150, 100);
		messageImage.setPosition(72, 2432);
		messageImage.addListener(new ClickListener() {
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				// The wait flag stays set while the chat is open and is cleared by the return
				// button.
				game.setWaitForNextMessage(true);
				inChat = true;
				// Swaps the icon back to the plain one, which clears the red unread marker set by
				// the message methods.
				messageImage.remove();
				setMessageImage(game.getAssets().manager.get("img/message.png", Texture.class));

				// A darker shade (alpha 0.8) than the other overlays, so the transcript stays
				// readable over the table.
				Image whiteBg = new Image(game.getAssets().manager.get("img/white_bg.png", Texture.class));
				whiteBg.setColor(0, 0, 0, 0.8f);
				stage.addActor(whiteBg);

				stage.addActor(messageScroll);
				messageScroll.setScrollY(messageScroll.getMaxY());
				stage.addActor(writeMessageButton);

				// Placed beside the write button at x = 792, y = 384; its callback removes each
				// overlay actor that is not null.
				returnButton = new GameButton(game.getBundle().get("returnToGame"), 600, 200, 792,
						384,
						new MyTextButtonStyle(game, "generated-fonts/80_font80.fnt", Color.WHITE,
								game.getAssets().manager.get("img/button_up.png", Texture.class),
								game.getAssets().manager.get("img/button_down.png", Texture.class)),
						new IClickCallback() {
							@Override
							public void onClick() {
								if (returnButton != null)
									returnButton.remove();
								if (messageScroll != null)
									messageScroll.remove();
								if (writeMessageButton != null)
									writeMessageButton.remove();
								if (whiteBg != null)
									whiteBg.remove();
								// The inChat accessor reports false again once the overlay is
								// closed.
								inChat = false;
								game.releaseOnBackPressed();
								game.setWaitForNextMessage(false);
							}
						});
				returnButton.setColor(Color.valueOf("2A51A0"));
				stage.addActor(returnButton);
				super.touchUp(event, x, y, pointer, button);
			}
		});
		stage.addActor(messageImage);
	}

	/**
	 * Points the player at the avatars: every opponent board is set blinking except the one
	 * already given a card. For example, before any card both opponents blink; after a card goes
	 * to B only C blinks.
	 */
	private void showExchangeDialog() {
		if (label != null)
			label.setText(game.getBundle().get("tapImage"));

		// Skips the local player's own board and any board that is already blinking.
		for (PlayerBoard playersBoard : playersBoards) {
			if (!playersBoard.getPlayerNickname().equals(game.getDisplayName())) {
				if (!playersBoard.getPlayerNickname().equals(firstCardGivenNickname)) {
					if (!playersBoard.isBlinkingTurnedOn()) {
						playersBoard.turnOnBlinking();
					}
				}
			}
		}
	}

	/**
	 * Creates the trick button, but it is added to the stage only when a card is selected, so
	 * without a selection nothing appears.
	 */
	private void showTrickButton() {
		removeDialogAndLabel();
		// Drops any earlier trick button so a second tap on a card leaves only one button.
		if (trickButton != null) {
			trickButton.remove();
			trickButton = null;
		}
		trickButton = new GameButton(game.getBundle().get("trick"), 700, 350, 400,
				1000,
				new MyTextButtonStyle(game, "generated-fonts/80_font80.fnt", Color.BLACK,
						game.getAssets().manager.get("img/trick_button_up.png", Texture.class),
						game.getAssets().manager.get("img/trick_button_down.png", Texture.class)),
				new IClickCallback() {
					@Override
					public void onClick() {
						// The click does nothing without a selection.
						if (selectedCard != null) {
							// Rebuilds a fresh Card from the selected card's shape and suit names.
							Card card = new Card(Shape.valueOf(selectedCard.getCard().getShape().toString()),
									Suit.valueOf(selectedCard.getCard().getSuit().toString()));
							selectedCard = null;
							playing = false;
							game.checkTrick(card);
							// Runs before setMyCards because showTrickCard looks up the played
							// card in the current hand to start its animation from that card's
							// position and size.
							showTrickCard(playersBoards.get(0).getPlayerNickname(), card);
							game.sendCardToTrick(card);
							// Redraws the hand from the game's copy so the played card disappears
							// from the row.
							setMyCards(game.getMyCards());

							// Fades the button out over 0.5 s and then removes it.
							SequenceAction sequenceAction = Actions.sequence();
							sequenceAction.addAction(Actions.fadeOut(0.5f));
							sequenceAction.addAction(new Action() {
								@Override
								public boolean act(float delta) {
									trickButton.remove();
									return false;
								}
							});

							trickButton.addAction(sequenceAction);
						}
					}
				});
		// Without a selected card the button is built but never shown.
		if (selectedCard != null)
			stage.addActor(trickButton);
	}

	/**
	 * Starts the exchange: forExchange is set and a one-shot listener goes on each opponent's
	 * avatar. Tapping an avatar with a card selected gives that card to that opponent. After two
	 * cards the flow moves to the new-deal offers or the decision dialog; after one it asks for
	 * the next card.
	 */
	private void turnOnPlayerImagesListeners() {
		forExchange = true;
		// The local player's own board is skipped, so cards can only go to opponents.
		for (final PlayerBoard playersBoard : playersBoards) {
			if (!playersBoard.getPlayerNickname().equals(game.getDisplayName())) {
				ClickListener clickListener = new ClickListener() {
					// Captured when the listener is created, so the nickname stays fixed for that
					// avatar.
					final String playerNickname = playersBoard.getPlayerNickname();

					@Override
					public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
						// A tap with no card selected is passed on to the base listener and sends
						// nothing.
						if (selectedCard != null) {
							for (final CardImage card : cards) {
								if (card.getCard().equals(selectedCard.getCard())) {
									// The flying copy is built from the card's deck texture, so
									// img/deck/<card>.png must already be loaded.
									final Image sentCardImage = new Image(game.getAssets().manager.get("img/deck/" + card.getCard().toString() + ".png", Texture.class));
									sentCardImage.setPosition(card.getX(), card.getY());
									sentCardImage.setSize(card.getWidth(), card.getHeight());
									// Flies the copy from the hand card to the centre of the
									// avatar while shrinking it to 1 by 1 over 1 s, then removes
									// the copy.
									sentCardImage.addAction(Actions.sequence(Actions.parallel(Actions.moveTo(playersBoard.getImage().getX() + playersBoard.getImage().getWidth() / 2,
											playersBoard.getImage().getY() + playersBoard.getImage().getHeight() / 2, 1), Actions.sizeTo(1, 1, 1)),
											Actions.run(new Runnable() {
												@Override
												public void run() {
													sentCardImage.remove();
												}
											})));

									stage.addActor(sentCardImage);
									break;
								}
							}
							// Remembered so showExchangeDialog no longer blinks this opponent for
							// the second card.
							firstCardGivenNickname = playerNickname;

							removeDialogAndLabel();

							// Stops all blinking; showSelectCardDialog and a later card tap
							// restart it for the remaining opponent.
							for (PlayerBoard playersBoard : playersBoards) {
								playersBoard.turnOffBlinking();
							}

							// Counts this card; the check below ends the exchange on the second
							// card.
							++cardsSent;
							Card card = new Card(Shape.valueOf(selectedCard.getCard().getShape().toString()),
									Suit.valueOf(selectedCard.getCard().getSuit().toString()));
							game.sendCardToPlayer(playerNickname, card);
							// Each avatar accepts one card, so the second card has to go to the
							// other opponent.
							playersBoard.getImage().removeListener(this);
							// Clearing the selection before the hand is redrawn stops a further
							// tap from sending the same card again.
							selectedCard = null;
							setMyCards(game.getMyCards());

							// With two cards given, Russian rules offer a new deal first for fewer
							// than 14 points, then for four nines, before the decision dialog.
							// Other rules go straight to the decision dialog.
							if (cardsSent >= 2) {

								removeDialogAndLabel();

								// In the offer branches the exchange state is left set; the
								// less-than-14 No button and the four-nines No button reset it.
								if (selectedRules.equals(GameRules.RUSSIAN)) {
									if (game.checkIfHaveLessThan14Points()) {
										showAskingLessThan14PointsDialog();
									} else if (game.has4nines()) {
										showAsking4NinesDialog(false);
									} else {
										showDecisionDialog(game.canDoBomb(), true, game.getBiasIncrease(), game.getCurrentBid(), game.getMyMaxBid(true));

										firstCardGivenNickname = "";
										cardsSent = 0;
										forExchange = false;
									}
								} else {
									showDecisionDialog(game.canDoBomb(), true, game.getBiasIncrease(), game.getCurrentBid(), game.getMyMaxBid(true));

									firstCardGivenNickname = "";
									cardsSent = 0;
									forExchange = false;
								}
							} else {
								// One card given: prompts for the next card while listeners stay
								// on the remaining avatar.
								showSelectCardDialog(0, false, false);
							}
						}
						// Always hands the event to the base listener, whether or not a card was
						// sent.
						return super.touchDown(event, x, y, pointer, button);
					}
				};

				// Kept in the list so nextRound can forget the set; the avatar holds the actual
				// registration.
				playersImagesListeners.add(clickListener);
				playersBoard.getImage().addListener(clickListener);
			}
		}
	}

	/**
	 * Advances every actor's actions once per frame; render calls it before drawing.
	 */
	private void update() {
		if (stage != null)
			stage.act();
	}

	/**
	 * Shows the icon for the announced suit. Any previous icon is removed first so only one is on
	 * screen, and a null suit leaves the current icon as it is.
	 */
	public void addAnnouncementImage(Suit suit) {
		if (suit != null) {
			removeAnnouncementImage();
			switch (suit) {
				case hearts: {
					stage.addActor(announcementsImages.get(Suit.hearts));
				}
				break;
				case diamonds: {
					stage.addActor(announcementsImages.get(Suit.diamonds));
				}
				break;
				case clubs: {
					stage.addActor(announcementsImages.get(Suit.clubs));
				}
				break;
				case spades: {
					stage.addActor(announcementsImages.get(Suit.spades));
				}
				break;
			}
		}
	}

	/**
	 * Appends another player's line followed by a blank line. If the chat pane is not on the
	 * stage, the icon is swapped for the red one to mark an unread message.
	 */
	public void addOthersTextMessage(String text) {
		if (messageLabel != null) {
			if (text != null) {
				messageLabel.setText(messageLabel.getText() + "\n" + text + "\n");
				// The pane is on the stage only while the chat overlay is open, so this test tells
				// whether the player can see the new line.
				if (!stage.getActors().contains(messageScroll, false)) {
					messageImage.remove();
					setMessageImage(game.getAssets().manager.get("img/message_red.png", Texture.class));
				}
			}
		}
	}

	/**
	 * Adds announcement points to the first number of the player's round points. For example
	 * "40/120" plus 100 becomes "140/120", and "40" plus 20 becomes "60"; text that is not a
	 * number makes parseInt throw.
	 */
	public void addPointsForAnnouncement(String nickname, int points) {
		for (PlayerBoard playersBoard : playersBoards) {
			if (playersBoard.getPlayerNickname().equals(nickname)) {
				if (playersBoard.getRoundPointsValue().contains("/")) {
					String[] roundPoints = playersBoard.getRoundPointsValue().split("/");
					playersBoard.setRoundPoints((Integer.parseInt(roundPoints[0]) + points) + "/" + roundPoints[1]);
				} else {
					playersBoard.setRoundPoints(Integer.parseInt(playersBoard.getRoundPointsValue()) + points + "");
				}
			}
		}
	}

	/**
	 * Replaces the whole transcript with the given text, and marks the icon red when the chat is
	 * closed, as addOthersTextMessage does.
	 */
	public void addTextMessage(String text) {
		if (messageLabel != null) {
			if (text != null) {
				messageLabel.setText(text + "\n");
				if (!stage.getActors().contains(messageScroll, false)) {
					messageImage.remove();
					setMessageImage(game.getAssets().manager.get("img/message_red.png", Texture.class));
				}
			}
		}
	}

	/**
	 * Each board disposes its own resources before the base screen is disposed.
	 */
	@Override
	public void dispose() {
		for (PlayerBoard playersBoard : playersBoards) {
			playersBoard.dispose();
		}
		super.dispose();
	}

	/**
	 * Number of players with a card in the current trick, since each player has one map entry.
	 */
	public int getTricksSize() {
		return tricksImages.size();
	}

	/**
	 * True while the chat overlay is open; set and cleared by the chat icon and its return button.
	 */
	private boolean inChat = false;

	public boolean inChat() {
		return inChat;
	}

	/**
	 * The base render runs first; then actors are advanced and the stage is drawn between begin
	 * and end of spriteBatch.
	 */
	@Override
	public void render(float delta) {
		super.render(delta);

		update();

		spriteBatch.begin();
		stage.draw();
		spriteBatch.end();
	}

	/**
	 * Gives each board the value whose key matches its nickname; boards with no entry keep their
	 * old value. setBolt and setBombValue follow the same pattern.
	 */
	public void setBarrel(Map<String, Integer> barrels) {
		for (PlayerBoard playersBoard : playersBoards) {
			for (Map.Entry<String, Integer> entry : barrels.entrySet()) {
				if (playersBoard.getPlayerNickname().equals(entry.getKey()))
					playersBoard.setBarrelValue(entry.getValue());
			}
		}
	}

	/**
	 * Sets the bid text on the first board with that nickname; the literal "passed" is swapped for
	 * the localised word from the bundle.
	 */
	public void setBid(String playerName, String bid) {
		for (int i = 0; i < playersBoards.size(); i++) {
			if (playersBoards.get(i).getPlayerNickname().equals(playerName)) {
				if (bid.equals("passed"))
					playersBoards.get(i).setBid(game.getBundle().get("passed"));
				else
					playersBoards.get(i).setBid(bid);
				break;
			}
		}
	}

	public void setBolt(Map<String, Integer> bolts) {
		for (PlayerBoard playersBoard : playersBoards) {
			for (Map.Entry<String, Integer> entry : bolts.entrySet()) {
				if (playersBoard.getPlayerNickname().equals(entry.getKey()))
					playersBoard.setBoltValue(entry.getValue());
			}
		}
	}

	public void setBombValue(Map<String, Integer> bombValue) {
		for (PlayerBoard playersBoard : playersBoards) {
			for (Map.Entry<String, Integer> entry : bombValue.entrySet()) {
				if (playersBoard.getPlayerNickname().equals(entry.getKey()))
					playersBoard.setBombValue(entry.getValue());
			}
		}
	}

	/**
	 * Rebuilds the hand as 250 by 363 cards at y = 400, spacing them by hand size: 2 to 5 cards
	 * step 270, 6 step 215, 7 step 180, 8 step 155, 9 step 135, any other size 120. Ten cards
	 * start at x = 50, 170, up to 1130. A null hand leaves the current cards in place.
	 */
	public void setMyCards(Hand hand) {
		if (hand != null) {
			// Old actors and their listeners go first, so cards and cardListeners never point at
			// both hands.
			removeCards();
			cards = new ArrayList<>();
			int handSize = hand.getSize();
			int x = 50;
			final int y = 400;
			for (final Card card : hand) {
				CardImage cardImage = new CardImage(card, game.getAssets().manager.get("img/deck/" + card.toString() + ".png", Texture.class));
				cardImage.setSize(250, 363);
				cardImage.setPosition(x, y);
				// Cards the game has marked are tinted gold only while the colours option is on.
				if (card.isMark() && game.getOptionsService().isColors()) {
					cardImage.setColor(Color.GOLD);
				}
				cards.add(cardImage);
				stage.addActor(cardImage);

				// A single card also falls to the last branch, though the step has no effect with
				// one card.
				if (handSize == 2 || handSize == 3 || handSize == 4 || handSize == 5)
					x += 270;
				else if (handSize == 6)
					x += 215;
				else if (handSize == 7)
					x += 180;
				else if (handSize == 8)
					x += 155;
				else if (handSize == 9)
					x += 135;
				else
					x += 120;
			}
		}
	}

	/**
	 * Uses the index directly, so it must be below the number of boards.
	 */
	public void setNickname(int index, String nickname) {
		playersBoards.get(index).setNickname(nickname);
	}

	public void setPlayerImage(String nickname, Texture texture) {
		for (int i = 0; i < playersBoards.size(); i++) {
			if (playersBoards.get(i).getPlayerNickname().equals(nickname)) {
				playersBoards.get(i).setImage(texture);
				break;
			}
		}
	}

	public void setPlaying(boolean playing) {
		this.playing = playing;
	}

	/**
	 * Boards whose nickname is missing from the map keep their score.
	 */
	public void setPoints(Map<String, Integer> map) {

		for (PlayerBoard playersBoard : playersBoards) {
			if (map.get(playersBoard.getPlayerNickname()) != null)
				playersBoard.setScore(map.get(playersBoard.getPlayerNickname()));
		}
	}

	public void setRoundPoints(Map<String, String> map) {
		for (PlayerBoard playersBoard : playersBoards) {
			for (Map.Entry<String, String> entry : map.entrySet()) {
				if (playersBoard.getPlayerNickname().equals(entry.getKey())) {
					playersBoard.setRoundPoints(entry.getValue());
				}
			}
		}
	}

	/**
	 * Updates every board with that nickname, not only the first.
	 */
	public void setTime(String nickname, String time) {
		for (PlayerBoard playersBoard : playersBoards) {
			if (playersBoard.getPlayerNickname().equals(nickname)) {
				playersBoard.setTime(time);
			}
		}
	}

	/**
	 * Offers a new deal for four nines. fromHand is true when the player holds them in hand; only
	 * then does a 15-second countdown run, and the wait flag is set only when fromHand is false.
	 * Yes asks the game for a new deal; No, or the timeout, keeps playing.
	 */
	public void showAsking4NinesDialog(final boolean fromHand) {
		game.setWaitForNextMessage(!fromHand);

		initDialog();
		dialog.setVisible(true);
		dialog.setSize(DIALOG_WIDTH, DIALOG_HEIGHT);
		dialog.validate();

		initLabel(60, Color.BLACK);
		label.setVisible(true);
		// Raises the text by 550 / 3.5, about 157, leaving space for the buttons below.
		label.setBounds(dialog.getX(), dialog.getY() + dialog.getHeight() / 3.5f, dialog.getWidth() - 10f, dialog.getHeight() - 10f);
		label.setText(game.getBundle().get("4nines"));
		label.validate();

		// A private timer per prompt, so stopping it on a click does not affect other scheduled
		// tasks.
		final Timer timer = new Timer();

		initYesButton();
		// Both request methods are called in turn; the timer is stopped and cleared first so a
		// tick cannot fire after the prompt closes.
		yesButton.addIClickCallback(new IClickCallback() {
			@Override
			public void onClick() {
				timer.stop();
				timer.clear();
				timeToChoose = 15;
				removeYesNoButtons();
				removeDialogAndLabel();
				game.requestForNewDeal4Nines();
				game.setWaitForNextMessage(false);
				game.requestForNewDeal4NinesTurnBased();
			}
		});
		initNoButton();
		// Decline path: stops the local player's clock, then either plays on with the nines from
		// hand or, during an exchange, continues as described below.
		noButton.addIClickCallback(new IClickCallback() {
			@Override
			public void onClick() {
				timer.stop();
				timer.clear();
				timeToChoose = 15;
				removeYesNoButtons();
				removeDialogAndLabel();
				game.setWaitForNextMessage(false);
				game.stopMyTime();
				if (fromHand)
					game.playWith4NinesFromHand();
				else if (forExchange) {
					// The declarer declining here, with both exchange cards given, goes on to the
					// decision as after the less-than-14 offer; a defender who has just received a
					// card only closes the offer.
					showDecisionDialog(game.canDoBomb(), true, game.getBiasIncrease(), game.getCurrentBid(), game.getMyMaxBid(true));

					firstCardGivenNickname = "";
					cardsSent = 0;
					forExchange = false;
				}
			}
		});

		// Without fromHand the prompt waits for a click with no timeout.
		if (fromHand) {
			// counts down the time left to choose, once per second
			timer.scheduleTask(new Timer.Task() {
				@Override
				public void run() {
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							// Sets the same wait flag value as at the start of the prompt.
							game.setWaitForNextMessage(!fromHand);
							// The task runs 16 times, at 0 to 15 s. Runs at 0 to 14 s show 15 down
							// to 1 and decrement; the run at 15 s finds 0 and declines as the No
							// button does for fromHand.
							if (timeToChoose == 0) {
								timer.stop();
								timer.clear();
								timeToChoose = 15;
								removeYesNoButtons();
								removeDialogAndLabel();
								game.setWaitForNextMessage(false);
								game.stopMyTime();
								if (fromHand)
									game.playWith4NinesFromHand();
								return;
							}
							// Shows the value before decrementing it, so the first tick reads 15.
							label.setText(game.getBundle().get("4nines") + " " + timeToChoose--);
							label.validate();
						}
					});
				}
			}, 0, 1, 15);
		}

		// The buttons are shown last, after their callbacks and the optional countdown are in
		// place.
		yesButton.setVisible(true);
		noButton.setVisible(true);
	}

	/**
	 * Offers a new deal when the hand has fewer than 14 points; reached from the exchange under
	 * Russian rules. No moves on to the decision dialog.
	 */
	public void showAskingLessThan14PointsDialog() {
		game.setWaitForNextMessage(true);

		initDialog();
		dialog.setVisible(true);
		dialog.setSize(DIALOG_WIDTH, DIALOG_HEIGHT);
		dialog.validate();

		initLabel(60, Color.BLACK);
		label.setVisible(true);
		// Raises the text by a quarter of the height, 137.5, above the buttons.
		label.setBounds(dialog.getX(), dialog.getY() + dialog.getHeight() / 4, dialog.getWidth() - 10f, dialog.getHeight() - 10f);
		label.setText(game.getBundle().get("lessThan14Points"));
		label.validate();

		// Created for the Yes and No callbacks to clear and stop.
		final Timer timer = new Timer();

		initYesButton();
		// Yes asks the game for a new deal in both forms and clears the wait flag between the two
		// calls.
		yesButton.addIClickCallback(new IClickCallback() {
			@Override
			public void onClick() {
				timer.clear();
				timeToChoose = 15;
				removeYesNoButtons();
				removeDialogAndLabel();
				game.requestForNewDealLessThan14Points();
				game.setWaitForNextMessage(false);
				game.requestNewDealLessThan14TurnBased();
			}
		});
		initNoButton();
		noButton.addIClickCallback(new IClickCallback() {
			@Override
			public void onClick() {
				timer.stop();
				timer.clear();
				timeToChoose = 15;
				removeYesNoButtons();
				removeDialogAndLabel();
				game.setWaitForNextMessage(false);
				// Declining continues as if the exchange had just finished: the decision dialog
				// opens and the exchange state is reset.
				showDecisionDialog(game.canDoBomb(), true, game.getBiasIncrease(), game.getCurrentBid(), game.getMyMaxBid(true));

				firstCardGivenNickname = "";
				cardsSent = 0;
				forExchange = false;
			}
		});

		yesButton.setVisible(true);
		noButton.setVisible(true);
	}

	/**
	 * Offers a new deal; Yes requests it and No shows the take-stock button. Either answer first
	 * closes the prompt and waits one second before acting.
	 */
	public void showAskingLessThan5Dialog() {
		game.setWaitForNextMessage(true);

		initDialog();
		dialog.setVisible(true);
		dialog.setSize(DIALOG_WIDTH, DIALOG_HEIGHT);
		dialog.validate();

		initLabel(60, Color.BLACK);
		label.setVisible(true);
		label.setBounds(dialog.getX(), dialog.getY() + dialog.getHeight() / 4, dialog.getWidth() - 10f, dialog.getHeight() - 10f);
		label.setText(game.getBundle().get("lessThan5"));
		label.validate();

		// Both callbacks also reset timeToChoose, which this prompt does not count down.
		initYesButton();
		yesButton.addIClickCallback(new IClickCallback() {
			@Override
			public void onClick() {
				timeToChoose = 15;
				removeYesNoButtons();
				removeDialogAndLabel();

				// A one-shot timer with a 1-second delay, whose work is posted to the render
				// thread.
				Timer timer = new Timer();
				timer.scheduleTask(new Timer.Task() {
					@Override
					public void run() {
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								game.requestForNewDealLessThan5();
								game.setWaitForNextMessage(false);
								game.requestForNewDealLessThan5TurnBased();
							}
						});
					}
				}, 1);
			}
		});
		initNoButton();
		noButton.addIClickCallback(new IClickCallback() {
			@Override
			public void onClick() {
				timeToChoose = 15;
				removeYesNoButtons();
				removeDialogAndLabel();

				Timer timer = new Timer();
				timer.scheduleTask(new Timer.Task() {
					@Override
					public void run() {
						Gdx.app.postRunnable(new Runnable() {
							@Override
							public void run() {
								// Declining leads into taking the stock, which starts the
								// exchange.
								showTakeStockButton();
							}
						});
					}
				}, 1);
			}
		});

		yesButton.setVisible(true);
		noButton.setVisible(true);
	}

	/**
	 * Lets the player raise a bid in steps of biasIncrease between valueToBid and maxValueToBid.
	 * For example, with 110, 10 and 130: plus gives 120 (minus appears), plus gives 130 (plus
	 * hides), minus gives 120 (plus returns). Minus starts hidden and plus is shown only when
	 * canAdjust is true.
	 */
	public void showBiddingDialog(final boolean canAdjust, final int biasIncrease, final int valueToBid, final int maxValueToBid) {
		// Every open starts from the offered value, discarding any value left from an earlier
		// dialog.
		newValue = valueToBid;

		System.out.println("showBiddingDialog");

		initDialog();
		dialog.setVisible(true);
		dialog.setSize(DIALOG_WIDTH, DIALOG_HEIGHT);
		dialog.validate();

		initLabel(80, Color.BLACK);
		label.setVisible(true);
		label.setBounds(dialog.getX(), dialog.getY() + dialog.getHeight() / 3.5f, dialog.getWidth() - 10f, dialog.getHeight() - 10f);
		label.setText("" + valueToBid);
		label.validate();

		initMinusButton();
		// Minus lowers the value only while it is above the start, hides itself at the start, and
		// shows plus again while below the maximum.
		minusButton.addIClickCallback(new IClickCallback() {
			@Override
			public void onClick() {
				if (canAdjust) {
					if (newValue > valueToBid) {
						newValue -= biasIncrease;
						label.setText("" + newValue);
					}

					if (newValue == valueToBid) {
						minusButton.setVisible(false);
					}

					if (newValue < maxValueToBid) {
						plusButton.setVisible(true);
					}
				}
			}
		});

		initPlusButton();
		// Plus raises the value only while below the maximum, shows minus once above the start,
		// and hides itself at the maximum.
		plusButton.addIClickCallback(new IClickCallback() {
			@Override
			public void onClick() {
				if (canAdjust) {
					if (newValue < maxValueToBid) {
						newValue += biasIncrease;
						label.setText("" + newValue);

						if (newValue > valueToBid)
							minusButton.setVisible(true);

						if (newValue >= maxValueToBid) {
							plusButton.setVisible(false);
						}
					}
				}
			}
		});

		initBidButton();
		// Shows the bid on the local board before reporting it to the game, then closes the
		// dialog.
		bidButton.addIClickCallback(new IClickCallback() {
			@Override
			public void onClick() {
				setBid(game.getDisplayName(), "" + newValue);
				game.setMyBid(false, newValue);
				removeBiddingButtons();
				removeDialogAndLabel();
			}
		});

		initPassButton();
		passButton.addIClickCallback(new IClickCallback() {
			@Override
			public void onClick() {
				setBid(game.getDisplayName(), game.getBundle().get("passed"));
				// Passing still reports newValue, with the pass flag set to true.
				game.setMyBid(true, newValue);
				removeBiddingButtons();
				removeDialogAndLabel();
			}
		});

		// Step buttons start hidden; minus becomes visible only after the first plus.
		if (canAdjust)
			plusButton.setVisible(true);
		passButton.setVisible(true);
		bidButton.setVisible(true);
	}

	/**
	 * Lets the declarer choose the contract value and play, or give up the deal when canDoBomb is
	 * true. Play records the value and asks for the first card; the bomb button hands valueToBid
	 * to the game.
	 */
	public void showDecisionDialog(final boolean canDoBomb, final boolean canAdjust, final int biasIncrease, final int valueToBid, final int maxValueToBid) {
		newValue = valueToBid;

		initDialog();
		dialog.setVisible(true);
		dialog.setSize(DIALOG_WIDTH, DIALOG_HEIGHT);
		dialog.validate();

		initLabel(80, Color.BLACK);
		label.setVisible(true);
		label.setBounds(dialog.getX(), dialog.getY() + dialog.getHeight() / 3.5f, dialog.getWidth() - 10f, dialog.getHeight() - 10f);
		label.setText("" + valueToBid);
		label.validate();

		initMinusButton();
		// Minus follows the same rules as in the bidding dialog.
		minusButton.addIClickCallback(new IClickCallback() {
			@Override
			public void onClick() {
				if (canAdjust) {
					if (newValue > valueToBid) {
						newValue -= biasIncrease;
						label.setText("" + newValue);
					}

					if (newValue == valueToBid) {
						minusButton.setVisible(false);
					}

					if (newValue < maxValueToBid) {
						plusButton.setVisible(true);
					}
				}
			}
		});

		initPlusButton();
		plusButton.addIClickCallback(new IClickCallback() {
			@Override
			public void onClick() {
				if (canAdjust) {
					// Adds without checking the maximum first, then hides itself once the value
					// reaches or passes it. With 100, step 10 and maximum 120: 110, then 120 and
					// plus hides.
					newValue += biasIncrease;
					label.setText("" + newValue);

					if (newValue > valueToBid)
						minusButton.setVisible(true);

					if (newValue >= maxValueToBid) {
						plusButton.setVisible(false);
					}
				}
			}
		});

		initPlayButton();
		// Playing sets the points to reach and opens the card prompt with playing = true, so a
		// tapped card then offers the trick button.
		playButton.addIClickCallback(new IClickCallback() {
			@Override
			public void onClick() {
				playing = true;
				removeTakeStockButtons();
				removeDialogAndLabel();
				game.setPointsToAchieve(newValue);
				showSelectCardDialog(0, true, false);
			}
		});

		// Button caption key by rules: Russian uses "rospisat", Polish and any other rules use
		// "bomb".
		String bombKey = "bomb";
		if (selectedRules.equals(GameRules.POLISH)) {
			bombKey = "bomb";
		} else if (selectedRules.equals(GameRules.RUSSIAN)) {
			bombKey = "rospisat";
		}

		initBombButton();
		bombButton.setNewText(game.getBundle().get(bombKey));
		bombButton.validate();
		bombButton.addIClickCallback(new IClickCallback() {
			@Override
			public void onClick() {
				removeTakeStockButtons();
				removeDialogAndLabel();
				// Passes the opening value, not any value raised with plus.
				game.giveBomb(valueToBid);
			}
		});

		// Plus is offered only when there is room to raise.
		if (canAdjust && valueToBid < maxValueToBid)
			plusButton.setVisible(true);

		if (canDoBomb)
			bombButton.setVisible(true);
		else {
			// Without a bomb option the play button moves to x = 350 * 1.6 = 560, nearer the
			// middle of the dialog.
			playButton.setX((int) (dialog.getX() * 1.6f));
		}

		playButton.setVisible(true);
	}

	/**
	 * End-of-game message: clears any action buttons and shows white text; tapping the text goes
	 * to the main menu.
	 */
	public void showGameWinner(String playerName) {
		removeBiddingButtons();
		removeTakeStockButtons();
		removeYesNoButtons();
		removeTrickButton();

		// The box stays hidden but is moved to (350, 700) before initLabel, so the label is placed
		// from that position.
		initDialog();
		dialog.setVisible(false);
		dialog.setSize(DIALOG_WIDTH, DIALOG_HEIGHT);
		dialog.setPosition(350, 700);
		dialog.validate();

		dialog.addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				game.toMainMenu();
				return super.touchDown(event, x, y, pointer, button);
			}
		});

		initLabel(80, Color.WHITE);
		label.setVisible(true);
		// Text raised by 55 (height / 10) from the dialog's y of 700.
		label.setBounds(dialog.getX(), dialog.getY() + dialog.getHeight() / 10f, dialog.getWidth() - 10f, dialog.getHeight() - 10f);
		label.setText(game.getBundle().get("gameWinner") + " " + playerName + "!");
		label.validate();

		label.addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				game.toMainMenu();
				return super.touchDown(event, x, y, pointer, button);
			}
		});
	}

	/**
	 * Built from local actors, the dialog included, so removeDialogAndLabel leaves them alone. Each
	 * button removes all five actors itself.
	 */
	public void showGiveUpDialog() {
		// A darker shade (alpha 0.7) marks this as a blocking question.
		Texture white = game.getAssets().manager.get("img/white_bg.png", Texture.class);
		Image whiteImg = new Image(white);
		whiteImg.setColor(0, 0, 0, 0.7f);
		stage.addActor(whiteImg);

		Texture dialogTexture = game.getAssets().manager.get("img/dialog.png", Texture.class);
		GameDialog dialog = new GameDialog(dialogTexture);
		dialog.setPosition(250 + 100, 900);
		dialog.setSize(DIALOG_WIDTH, DIALOG_HEIGHT);
		stage.addActor(dialog);

		int x = (int) (dialog.getX() * 1.7f);
		int y = (int) (dialog.getY() * 1.7f);
		BitmapFont font = game.getAssets().manager.get("generated-fonts/80_font80.fnt", BitmapFont.class);
		MyTextLabelStyle myTextLabelStyle = new MyTextLabelStyle(font, Color.BLACK);
		GameLabel l = new GameLabel("", x, y, myTextLabelStyle);
		l.setBounds(dialog.getX(), dialog.getY(), dialog.getWidth() - 10f, dialog.getHeight() - 10f);
		l.setAlignment(Align.center);
		l.setWrap(true);
		stage.addActor(l);

		// Text raised by a quarter of the height so it sits above the Yes and No buttons at y =
		// 945.
		l.setBounds(dialog.getX(), dialog.getY() + dialog.getHeight() / 4f, dialog.getWidth() - 10f, dialog.getHeight() - 10f);
		l.setText(game.getBundle().get("giveUp"));
		l.validate();

		final GameButton yesBtn = new GameButton(game.getBundle().get("yes"), 350, 200, (int) (dialog.getX() * 1.1f), (int) (dialog.getY() * 1.05d),
				new MyTextButtonStyle(game, "generated-fonts/80_font80.fnt", Color.BLACK,
						game.getAssets().manager.get("img/small_button_up.png", Texture.class),
						game.getAssets().manager.get("img/small_button_down.png", Texture.class)),
				null);
		yesBtn.setColor(Color.valueOf("2A51A0"));
		stage.addActor(yesBtn);

		final GameButton noBtn = new GameButton(game.getBundle().get("no"), 350, 200, (int) (dialog.getX() * 2.2f), (int) (dialog.getY() * 1.05d),
				new MyTextButtonStyle(game, "generated-fonts/80_font80.fnt", Color.BLACK,
						game.getAssets().manager.get("img/small_button_up.png", Texture.class),
						game.getAssets().manager.get("img/small_button_down.png", Texture.class)),
				null);
		noBtn.setColor(Color.valueOf("2A51A0"));
		stage.addActor(noBtn);

		// Confirming reports the surrender before leaving for the main menu.
		yesBtn.addIClickCallback(new IClickCallback() {
			@Override
			public void onClick() {
				yesBtn.remove();
				noBtn.remove();
				l.remove();
				dialog.remove();
				whiteImg.remove();
				game.sendGaveUp();
				game.toMainMenu();
			}
		});

		// Cancelling only closes the question and calls game.releaseOnBackPressed.
		noBtn.addIClickCallback(new IClickCallback() {
			@Override
			public void onClick() {
				yesBtn.remove();
				noBtn.remove();
				dialog.remove();
				l.remove();
				whiteImg.remove();
				game.releaseOnBackPressed();
			}
		});
	}

	/**
	 * Announces that another player showed four nines. The four cards appear under a half-height
	 * box, and after 5 seconds the notice closes and the game repeats the deal.
	 */
	public void showInfo4NineDialog(final String nickname) {
		game.setWaitForNextMessage(true);

		initDialog();
		dialog.setVisible(true);
		// Half height (275), which leaves room for the row of nines.
		dialog.setSize(DIALOG_WIDTH, DIALOG_HEIGHT / 2);
		dialog.validate();

		initLabel(60, Color.BLACK);
		label.setVisible(true);
		label.setBounds(dialog.getX(), dialog.getY(), dialog.getWidth() - 10f, dialog.getHeight() - 10f);
		label.setText(nickname + " " + game.getBundle().get("4ninesInfo"));
		label.validate();

		// Replaces the list, so fadeAwayInfo4NinesImages removes only these four.
		ninesImages = new ArrayList<>();
		String[] card = {"9_of_hearts", "9_of_diamonds", "9_of_clubs", "9_of_spades"};
		// Four 207 by 300 cards spaced 227 apart: x = 273.6, 500.6, 727.6 and 954.6, all at y =
		// 1177.6.
		float x = 273.6f;
		for (int i = 0; i < 4; i++) {
			Image cardImage = new Image(game.getAssets().manager.get("img/deck/" + card[i] + ".png", Texture.class));
			cardImage.setSize(207, 300);
			cardImage.setPosition(x, 1177.6f);
			ninesImages.add(cardImage);
			stage.addActor(cardImage);
			x += cardImage.getWidth() + 20;
		}

		// One-shot task 5 seconds later; its work runs on the render thread.
		Timer timer = new Timer();
		timer.scheduleTask(new Timer.Task() {
			@Override
			public void run() {
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						fadeAwayInfo4NinesImages();
						removeDialogAndLabel();
						game.setWaitForNextMessage(false);
						game.repeatDealing();
						// In turn-based games under Russian rules the trick cards on the table are
						// also cleared.
						if (game.getGameMode().equals(GameMode.TURN_BASED) && selectedRules.equals(GameRules.RUSSIAN)) {
							removeTrickCards();
						}
					}
				});
			}
		}, 5);
	}

	/**
	 * Same 5-second notice and repeated deal as showInfo4NineDialog, without the cards.
	 */
	public void showInfoLessThan14PointsDialog(String nickname) {
		game.setWaitForNextMessage(true);

		initDialog();
		dialog.setVisible(true);
		dialog.setSize(DIALOG_WIDTH, DIALOG_HEIGHT);
		dialog.validate();

		initLabel(60, Color.BLACK);
		label.setVisible(true);
		label.setBounds(dialog.getX(), dialog.getY(), dialog.getWidth() - 10f, dialog.getHeight() - 10f);
		label.setText(nickname + " " + game.getBundle().get("lessThan14PointsInfo"));
		label.validate();

		// After 5 seconds: close the notice, clear the wait flag, repeat the deal.
		Timer timer = new Timer();
		timer.scheduleTask(new Timer.Task() {
			@Override
			public void run() {
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						removeDialogAndLabel();
						game.setWaitForNextMessage(false);
						game.repeatDealing();
						if (game.getGameMode().equals(GameMode.TURN_BASED) && selectedRules.equals(GameRules.RUSSIAN)) {
							removeTrickCards();
						}
					}
				});
			}
		}, 5);
	}

	/**
	 * Same 5-second notice and repeated deal for the fewer-than-5 case.
	 */
	public void showInfoLessThan5Dialog() {
		game.setWaitForNextMessage(true);

		initDialog();
		dialog.setVisible(true);
		dialog.setSize(DIALOG_WIDTH, DIALOG_HEIGHT);
		dialog.validate();

		initLabel(60, Color.BLACK);
		label.setVisible(true);
		label.setBounds(dialog.getX(), dialog.getY(), dialog.getWidth() - 10f, dialog.getHeight() - 10f);
		label.setText(game.getBundle().get("lessThan5Info"));
		label.validate();

		Timer timer = new Timer();
		timer.scheduleTask(new Timer.Task() {
			@Override
			public void run() {
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						removeDialogAndLabel();
						game.setWaitForNextMessage(false);
						game.repeatDealing();
						// This case also removes the stock in turn-based games under Russian
						// rules.
						if (game.getGameMode().equals(GameMode.TURN_BASED) && selectedRules.equals(GameRules.RUSSIAN)) {
							removeTrickCards();
							removeStock();
						}
					}
				});
			}
		}, 5);
	}

	/**
	 * Confirms the local player's own bomb with local actors, then removes them after 5 seconds
	 * and asks the game to prepare the next deal.
	 */
	public void showMeGaveBomb() {
		Texture white = game.getAssets().manager.get("img/white_bg.png", Texture.class);
		Image whiteImg = new Image(white);
		whiteImg.setColor(0, 0, 0, 0.5f);
		stage.addActor(whiteImg);

		Texture dialogTexture = game.getAssets().manager.get("img/dialog.png", Texture.class);
		GameDialog dialog = new GameDialog(dialogTexture);
		dialog.setPosition(250 + 100, 900);
		dialog.setSize(DIALOG_WIDTH, DIALOG_HEIGHT);
		stage.addActor(dialog);

		int x = (int) (dialog.getX() * 1.7f);
		int y = (int) (dialog.getY() * 1.7f);
		BitmapFont font = game.getAssets().manager.get("generated-fonts/80_font80.fnt", BitmapFont.class);
		MyTextLabelStyle myTextLabelStyle = new MyTextLabelStyle(font, Color.BLACK);
		GameLabel l = new GameLabel("", x, y, myTextLabelStyle);
		// Text raised by one seventh of the height, about 78.6.
		l.setBounds(dialog.getX(), dialog.getY() + dialog.getHeight() / 7f, dialog.getWidth() - 10f, dialog.getHeight() - 10f);
		l.setAlignment(Align.center);
		l.setWrap(true);
		stage.addActor(l);

		// Message key by rules: "youGaveRospisat" for Russian, "youGaveBomb" otherwise.
		String gaveBombKey = "youGaveBomb";
		if (selectedRules.equals(GameRules.POLISH)) {
			gaveBombKey = "youGaveBomb";
		} else if (selectedRules.equals(GameRules.RUSSIAN)) {
			gaveBombKey = "youGaveRospisat";
		}

		l.setText(game.getBundle().get(gaveBombKey) + "!");
		l.validate();

		// The local actors are captured by the task, which removes them before prepareNexDeal
		// runs.
		Timer timer = new Timer();
		timer.scheduleTask(new Timer.Task() {
			@Override
			public void run() {
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						l.remove();
						dialog.remove();
						whiteImg.remove();

						game.prepareNexDeal();
					}
				});
			}
		}, 5);
	}

	/**
	 * Tells the local player their new-deal request went through; after 5 seconds the exchange
	 * counters are reset and the deal is repeated.
	 */
	public void showMeRequestedRepeatDeal() {
		game.setWaitForNextMessage(true);

		initDialog();
		dialog.setVisible(true);
		dialog.setSize(DIALOG_WIDTH, DIALOG_HEIGHT);
		dialog.validate();

		initLabel(80, Color.BLACK);
		label.setVisible(true);
		label.setBounds(dialog.getX(), dialog.getY(), dialog.getWidth() - 10f, dialog.getHeight() - 10f);
		label.setText(game.getBundle().get("repeatDeal"));
		label.validate();

		Timer timer = new Timer();
		timer.scheduleTask(new Timer.Task() {
			@Override
			public void run() {
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						removeDialogAndLabel();
						// Resets here because the repeated deal starts a new exchange.
						cardsSent = 0;
						firstCardGivenNickname = "";
						game.setWaitForNextMessage(false);
						game.repeatDealing();
					}
				});
			}
		}, 5);
	}

	/**
	 * Like showMeRequestedRepeatDeal, also showing the four nines in a half-height box.
	 */
	public void showMeRequestedRepeatDeal4Nines() {
		game.setWaitForNextMessage(true);

		initDialog();
		dialog.setVisible(true);
		dialog.setSize(DIALOG_WIDTH, DIALOG_HEIGHT / 2);
		dialog.validate();

		initLabel(60, Color.BLACK);
		label.setVisible(true);
		label.setBounds(dialog.getX(), dialog.getY(), dialog.getWidth() - 10f, dialog.getHeight() - 10f);
		label.setText(game.getBundle().get("repeatDeal"));
		label.validate();

		ninesImages = new ArrayList<>();
		String[] card = {"9_of_hearts", "9_of_diamonds", "9_of_clubs", "9_of_spades"};
		float x = 273.6f;
		for (int i = 0; i < 4; i++) {
			Image cardImage = new Image(game.getAssets().manager.get("img/deck/" + card[i] + ".png", Texture.class));
			cardImage.setSize(207, 300);
			cardImage.setPosition(x, 1177.6f);
			ninesImages.add(cardImage);
			stage.addActor(cardImage);
			x += cardImage.getWidth() + 20;
		}

		Timer timer = new Timer();
		timer.scheduleTask(new Timer.Task() {
			@Override
			public void run() {
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						// Nines fade out while the notice closes and the counters reset before the
						// deal repeats.
						fadeAwayInfo4NinesImages();
						removeDialogAndLabel();
						cardsSent = 0;
						firstCardGivenNickname = "";
						game.setWaitForNextMessage(false);
						game.repeatDealing();
					}
				});
			}
		}, 5);
	}

	/**
	 * Announces the local player took the trick; it has no timer, so it stays until
	 * removeDialogAndLabel or the next dialog replaces it.
	 */
	public void showMeTrickWinner() {
		initDialog();
		dialog.setVisible(true);
		dialog.setSize(DIALOG_WIDTH, DIALOG_HEIGHT);
		dialog.validate();

		initLabel(80, Color.BLACK);
		label.setVisible(true);
		label.setBounds(dialog.getX(), dialog.getY(), dialog.getWidth() - 10f, dialog.getHeight() - 10f);
		label.setText(game.getBundle().get("meTakesCards") + "!");
		label.validate();
	}

	/**
	 * Options overlay with three checkboxes that start in the saved state; the return button
	 * closes it and saves all three choices.
	 */
	public void showOptionsDialog() {

		Texture white = game.getAssets().manager.get("img/white_bg.png", Texture.class);
		Image whiteImg = new Image(white);
		whiteImg.setColor(0, 0, 0, 0.7f);
		stage.addActor(whiteImg);

		Texture dialogTexture = game.getAssets().manager.get("img/dialog.png", Texture.class);
		GameDialog dialog = new GameDialog(dialogTexture);
		// The box at (250, 900) is hidden and used only to place the controls: checkboxes at y =
		// 1615, 1395 and 1175, return button at (330, 900).
		dialog.setPosition(250, 900);
		dialog.setSize(DIALOG_WIDTH, DIALOG_HEIGHT);
		// Still added to the stage, so the return callback can remove it.
		dialog.setVisible(false);
		stage.addActor(dialog);

		CheckBox.CheckBoxStyle checkBoxStyle = new CheckBox.CheckBoxStyle(
				new TextureRegionDrawable(new TextureRegion(game.getAssets().manager.get("img/checkbox_off.png", Texture.class))),
				new TextureRegionDrawable(new TextureRegion(game.getAssets().manager.get("img/checkbox_on.png", Texture.class))),
				game.getAssets().manager.get("generated-fonts/80_font80.fnt", BitmapFont.class),
				Color.WHITE);

		final CheckBox vibrationsCheckBox = new CheckBox(" " + game.getBundle().get("vibrations"), checkBoxStyle);
		// Heights of 1.3, 0.9 and 0.5 times the dialog height stack the boxes from top to bottom.
		vibrationsCheckBox.setPosition(dialog.getX(), dialog.getY() + dialog.getHeight() * 1.3f);
		vibrationsCheckBox.getCells().get(0).size(150, 150);
		// toggle switches the box on when the saved option is set, since a new CheckBox starts
		// unchecked.
		if (game.getOptionsService().isVibrations())
			vibrationsCheckBox.toggle();
		stage.addActor(vibrationsCheckBox);

		final CheckBox fanfaresCheckBox = new CheckBox(" " + game.getBundle().get("sound"), checkBoxStyle);
		fanfaresCheckBox.setPosition(dialog.getX(), dialog.getY() + dialog.getHeight() * 0.9f);
		fanfaresCheckBox.getCells().get(0).size(150, 150);
		if (game.getOptionsService().isSounds())
			fanfaresCheckBox.toggle();
		stage.addActor(fanfaresCheckBox);

		final CheckBox colorsCheckBox = new CheckBox(" " + game.getBundle().get("colors"), checkBoxStyle);
		colorsCheckBox.setPosition(dialog.getX(), dialog.getY() + dialog.getHeight() * 0.5f);
		colorsCheckBox.getCells().get(0).size(150, 150);
		if (game.getOptionsService().isColors())
			colorsCheckBox.toggle();
		stage.addActor(colorsCheckBox);

		// Shares the returnButton field with the chat overlay and sets it to null when closed.
		returnButton = new GameButton(game.getBundle().get("returnToGame"), 830, 250,
				(int) (dialog.getX() + dialog.getWidth() * 0.1f), (int) dialog.getY(),
				new MyTextButtonStyle(game, "generated-fonts/80_font80.fnt", Color.WHITE,
						game.getAssets().manager.get("img/button_up.png", Texture.class),
						game.getAssets().manager.get("img/button_down.png", Texture.class)),
				new IClickCallback() {
					@Override
					public void onClick() {
						vibrationsCheckBox.remove();
						fanfaresCheckBox.remove();
						colorsCheckBox.remove();
						returnButton.remove();
						returnButton = null;
						dialog.remove();
						whiteImg.remove();
						game.releaseOnBackPressed();
						// Options are read from the boxes after they leave the stage, then stored
						// and saved together.
						game.getOptionsService().setVibrations(vibrationsCheckBox.isChecked());
						game.getOptionsService().setSounds(fanfaresCheckBox.isChecked());
						game.getOptionsService().setColors(colorsCheckBox.isChecked());
						game.getOptionsService().saveCurrentGameOptions();
					}
				});
		returnButton.setColor(Color.valueOf("2A51A0"));

		stage.addActor(returnButton);
	}

	/**
	 * End notice after another player ran out of time. The score line appears only for a positive
	 * score, and a tap on the shade, box, text or table background goes to the main menu.
	 */
	public void showOtherPlayerTimeElapsed(String nickname, int score) {
		Texture white = game.getAssets().manager.get("img/white_bg.png", Texture.class);
		Image whiteImg = new Image(white);
		whiteImg.setColor(0, 0, 0, 0.5f);
		stage.addActor(whiteImg);

		// The shade catches taps too, so any touch leaves the game.
		whiteImg.addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				game.toMainMenu();
				return super.touchDown(event, x, y, pointer, button);
			}
		});

		initDialog();
		// Fully opaque, unlike the translucent prompts.
		dialog.setColor(255, 255, 255, 1);
		dialog.setVisible(true);
		dialog.setSize(DIALOG_WIDTH, DIALOG_HEIGHT);
		dialog.validate();

		dialog.addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				game.toMainMenu();
				return super.touchDown(event, x, y, pointer, button);
			}
		});

		initLabel(80, Color.BLACK);
		label.setVisible(true);
		label.setBounds(dialog.getX(), dialog.getY() + dialog.getHeight() / 10f, dialog.getWidth() - 10f, dialog.getHeight() - 10f);

		// With score 0 the message ends after the exclamation mark with no score part.
		label.setText(nickname + " " + game.getBundle().get("playerTimeElapsed") + "! " + (score > 0 ? game.getBundle().get("youScored") + " " + score + " " + game.getBundle().get("points") + "!" : ""));
		label.validate();

		label.addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				game.toMainMenu();
				return super.touchDown(event, x, y, pointer, button);
			}
		});

		// Adds a main-menu listener to the background as well.
		bgImg.addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				game.toMainMenu();
				return super.touchDown(event, x, y, pointer, button);
			}
		});

		// The transcript is read before initMessageButton replaces the label with an empty one,
		// then written into the new label, so the chat history survives the rebuild.
		com.badlogic.gdx.utils.StringBuilder messageLabelText = messageLabel.getText();
		initMessageButton();
		messageLabel.setText(messageLabelText);

		game.setWaitForNextMessage(false);
	}

	/**
	 * Disconnect notice built from local actors; the score part appears only when score is above
	 * 0, and any tap on it goes to the main menu.
	 */
	public void showPlayerDisconnected(String nickname, int score) {
		Texture white = game.getAssets().manager.get("img/white_bg.png", Texture.class);
		Image whiteImg = new Image(white);
		whiteImg.setColor(0, 0, 0, 0.5f);
		stage.addActor(whiteImg);

		whiteImg.addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				game.toMainMenu();
				return super.touchDown(event, x, y, pointer, button);
			}
		});

		Texture dialogTexture = game.getAssets().manager.get("img/dialog.png", Texture.class);
		GameDialog dialog = new GameDialog(dialogTexture);
		dialog.setPosition(250 + 100, 900);
		dialog.setSize(DIALOG_WIDTH, DIALOG_HEIGHT);
		stage.addActor(dialog);

		dialog.addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				game.toMainMenu();
				return super.touchDown(event, x, y, pointer, button);
			}
		});

		int x = (int) (dialog.getX() * 1.7f);
		int y = (int) (dialog.getY() * 1.7f);
		BitmapFont font = game.getAssets().manager.get("generated-fonts/80_font80.fnt", BitmapFont.class);
		MyTextLabelStyle myTextLabelStyle = new MyTextLabelStyle(font, Color.BLACK);
		GameLabel l = new GameLabel("", x, y, myTextLabelStyle);
		l.setBounds(dialog.getX(), dialog.getY(), dialog.getWidth() - 10f, dialog.getHeight() - 10f);
		l.setAlignment(Align.center);
		l.setWrap(true);
		stage.addActor(l);

		l.setBounds(dialog.getX(), dialog.getY() + dialog.getHeight() / 15f, dialog.getWidth() - 10f, dialog.getHeight() - 10f);
		// Joins the score part with ". " rather than "! " as the other end notices do.
		l.setText(nickname + " " + game.getBundle().get("playerDisconnected") + (score > 0 ? ". " + game.getBundle().get("youScored") + " " + score + " " + game.getBundle().get("points") + "!" : ""));
		l.validate();

		l.addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				game.toMainMenu();
				return super.touchDown(event, x, y, pointer, button);
			}
		});

		// Keeps the chat history while the chat widgets are rebuilt, as in
		// showOtherPlayerTimeElapsed.
		com.badlogic.gdx.utils.StringBuilder messageLabelText = messageLabel.getText();
		initMessageButton();
		messageLabel.setText(messageLabelText);

		game.setWaitForNextMessage(false);
	}

	/**
	 * Tells the player another player gave a bomb. The text shows a fixed 60 points; after 5
	 * seconds the local actors are removed and the next deal is prepared.
	 */
	public void showPlayerGaveBomb(String playerName) {
		Texture white = game.getAssets().manager.get("img/white_bg.png", Texture.class);
		Image whiteImg = new Image(white);
		whiteImg.setColor(0, 0, 0, 0.5f);
		stage.addActor(whiteImg);

		Texture dialogTexture = game.getAssets().manager.get("img/dialog.png", Texture.class);
		GameDialog dialog = new GameDialog(dialogTexture);
		dialog.setPosition(250 + 100, 900);
		dialog.setSize(DIALOG_WIDTH, DIALOG_HEIGHT);
		stage.addActor(dialog);

		int x = (int) (dialog.getX() * 1.7f);
		int y = (int) (dialog.getY() * 1.7f);
		BitmapFont font = game.getAssets().manager.get("generated-fonts/80_font80.fnt", BitmapFont.class);
		MyTextLabelStyle myTextLabelStyle = new MyTextLabelStyle(font, Color.BLACK);
		GameLabel l = new GameLabel("", x, y, myTextLabelStyle);
		l.setBounds(dialog.getX(), dialog.getY() + dialog.getHeight() / 7f, dialog.getWidth() - 10f, dialog.getHeight() - 10f);
		l.setAlignment(Align.center);
		l.setWrap(true);
		stage.addActor(l);

		String gaveBombKey = "playerGaveBomb";
		if (selectedRules.equals(GameRules.POLISH)) {
			gaveBombKey = "playerGaveBomb";
		} else if (selectedRules.equals(GameRules.RUSSIAN)) {
			gaveBombKey = "playerGaveRospisat";
		}

		// Message key by rules: "playerGaveRospisat" for Russian, "playerGaveBomb" otherwise.
		l.setText(playerName + " " + game.getBundle().get(gaveBombKey) + "! " + game.getBundle().get("youScored") + " " + 60 + " " + game.getBundle().get("points") + "!");
		l.validate();

		Timer timer = new Timer();
		timer.scheduleTask(new Timer.Task() {
			@Override
			public void run() {
				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						l.remove();
						dialog.remove();
						whiteImg.remove();

						game.prepareNexDeal();
					}
				});
			}
		}, 5);
	}

	/**
	 * Notice that a player gave up; a tap on any of its parts goes to the main menu.
	 */
	public void showPlayerGaveUp(String playerName, int score) {
		Texture white = game.getAssets().manager.get("img/white_bg.png", Texture.class);
		Image whiteImg = new Image(white);
		whiteImg.setColor(0, 0, 0, 0.5f);
		stage.addActor(whiteImg);

		whiteImg.addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				game.toMainMenu();
				return super.touchDown(event, x, y, pointer, button);
			}
		});

		Texture dialogTexture = game.getAssets().manager.get("img/dialog.png", Texture.class);
		GameDialog dialog = new GameDialog(dialogTexture);
		dialog.setPosition(250 + 100, 900);
		dialog.setSize(DIALOG_WIDTH, DIALOG_HEIGHT);
		stage.addActor(dialog);

		dialog.addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				game.toMainMenu();
				return super.touchDown(event, x, y, pointer, button);
			}
		});

		int x = (int) (dialog.getX() * 1.7f);
		int y = (int) (dialog.getY() * 1.7f);
		BitmapFont font = game.getAssets().manager.get("generated-fonts/80_font80.fnt", BitmapFont.class);
		MyTextLabelStyle myTextLabelStyle = new MyTextLabelStyle(font, Color.BLACK);
		GameLabel l = new GameLabel("", x, y, myTextLabelStyle);

		l.setAlignment(Align.center);
		l.setWrap(true);

		// Text and bounds are set before the label joins the stage; the score part appears only
		// for a positive score.
		l.setBounds(dialog.getX(), dialog.getY() + dialog.getHeight() / 10f, dialog.getWidth() - 10f, dialog.getHeight() - 10f);
		l.setText(playerName + " " + game.getBundle().get("gaveUp") + "! " + (score > 0 ? game.getBundle().get("youScored") + " " + score + " " + game.getBundle().get("points") + "!" : ""));
		stage.addActor(l);
		l.validate();

		l.addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				game.toMainMenu();
				return super.touchDown(event, x, y, pointer, button);
			}
		});

		// Keeps the chat history while the chat widgets are rebuilt.
		com.badlogic.gdx.utils.StringBuilder messageLabelText = messageLabel.getText();
		initMessageButton();
		messageLabel.setText(messageLabelText);

		game.setWaitForNextMessage(false);
	}

	/**
	 * Shows the top three scores on a podium with avatars and wreaths. players must hold at least
	 * three entries, since next() is called three times. Tapping any podium actor goes to the main
	 * menu.
	 */
	public void showPodium(Map<String, Integer> players) {
		removeBiddingButtons();
		removeTakeStockButtons();
		removeYesNoButtons();
		removeTrickButton();

		Image whiteImg = new Image(game.getAssets().manager.get("img/white_bg.png", Texture.class));
		whiteImg.setColor(0, 0, 0, 0.5f);
		stage.addActor(whiteImg);

		whiteImg.addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				game.toMainMenu();
				return super.touchDown(event, x, y, pointer, button);
			}
		});

		// Scores are sorted from highest to lowest, so the iterator returns first, second and
		// third place.
		List<Integer> scores = new ArrayList<>();
		scores.addAll(players.values());
		Collections.sort(scores, Collections.reverseOrder());
		Iterator<Integer> iterator = scores.iterator();

		GameLabel goldPlace = new GameLabel("1", 705, 2022, new MyTextLabelStyle(game.getAssets().manager.get("generated-fonts/80_font80.fnt", BitmapFont.class), Color.WHITE));
		stage.addActor(goldPlace);

		// Each name is the first player, in map iteration order, with the matching score who is
		// not already placed, so tied players take separate places.
		Integer bestScore = iterator.next();
		String firstName = "";
		GameLabel bestScoreLabel = new GameLabel(bestScore + "", 619, 1510, new MyTextLabelStyle(game.getAssets().manager.get("generated-fonts/80_font80.fnt", BitmapFont.class), Color.WHITE));
		stage.addActor(bestScoreLabel);
		// With {A: 500, B: 500, C: 300}, first place goes to whichever 500 entry the map yields
		// first.
		for (Map.Entry<String, Integer> entry : players.entrySet()) {
			if (entry.getValue().equals(bestScore)) {
				firstName = entry.getKey();
				break;
			}
		}

		// The board texture for the name; it is null when the name matches no board.
		Image goldImage = new Image(getPlayerTexture(firstName));
		goldImage.setSize(250, 250);
		goldImage.setPosition(604, 1740);
		stage.addActor(goldImage);

		goldImage.addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				game.toMainMenu();
				return super.touchDown(event, x, y, pointer, button);
			}
		});

		Image goldWreathImage = new Image(game.getAssets().manager.get("img/gold_laurel_wreath.png", Texture.class));
		goldWreathImage.setPosition(475, 1612);
		stage.addActor(goldWreathImage);

		goldWreathImage.addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				game.toMainMenu();
				return super.touchDown(event, x, y, pointer, button);
			}
		});

		GameLabel silverPlace = new GameLabel("2", 302, 1689, new MyTextLabelStyle(game.getAssets().manager.get("generated-fonts/80_font80.fnt", BitmapFont.class), Color.WHITE));
		stage.addActor(silverPlace);

		// Second place skips the first-place name, so the other 500 player in the example lands
		// here.
		Integer middleScore = iterator.next();
		GameLabel middleScoreLabel = new GameLabel(middleScore + "", 244, 1177, new MyTextLabelStyle(game.getAssets().manager.get("generated-fonts/80_font80.fnt", BitmapFont.class), Color.WHITE));
		stage.addActor(middleScoreLabel);
		String secondName = "";
		// Requires a different name from first place, even when the scores are equal.
		for (Map.Entry<String, Integer> entry : players.entrySet()) {
			if (entry.getValue().equals(middleScore) && !entry.getKey().equals(firstName)) {
				secondName = entry.getKey();
				break;
			}
		}

		Image silverImage = new Image(getPlayerTexture(secondName));
		silverImage.setSize(250, 250);
		silverImage.setPosition(201, 1408);
		stage.addActor(silverImage);

		silverImage.addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				game.toMainMenu();
				return super.touchDown(event, x, y, pointer, button);
			}
		});

		Image silverWreathImage = new Image(game.getAssets().manager.get("img/silver_laurel_wreath.png", Texture.class));
		silverWreathImage.setPosition(72, 1280);
		stage.addActor(silverWreathImage);

		silverWreathImage.addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				game.toMainMenu();
				return super.touchDown(event, x, y, pointer, button);
			}
		});

		GameLabel brownPlace = new GameLabel("3", 1094, 1689, new MyTextLabelStyle(game.getAssets().manager.get("generated-fonts/80_font80.fnt", BitmapFont.class), Color.WHITE));
		stage.addActor(brownPlace);

		// Third place skips both names already shown.
		Integer worstScore = iterator.next();
		GameLabel worstScoreLabel = new GameLabel(worstScore + "", 1036, 1177, new MyTextLabelStyle(game.getAssets().manager.get("generated-fonts/80_font80.fnt", BitmapFont.class), Color.WHITE));
		stage.addActor(worstScoreLabel);
		String thirdName = "";
		// Requires a name different from first and second place.
		for (Map.Entry<String, Integer> entry : players.entrySet()) {
			if (entry.getValue().equals(worstScore) && !entry.getKey().equals(firstName) && !entry.getKey().equals(secondName)) {
				thirdName = entry.getKey();
				break;
			}
		}

		Image brownImage = new Image(getPlayerTexture(thirdName));
		brownImage.setSize(250, 250);
		brownImage.setPosition(993, 1408);
		stage.addActor(brownImage);

		brownImage.addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				game.toMainMenu();
				return super.touchDown(event, x, y, pointer, button);
			}
		});

		Image brownWreathImage = new Image(game.getAssets().manager.get("img/brown_laurel_wreath.png", Texture.class));
		brownWreathImage.setPosition(864, 1280);
		stage.addActor(brownWreathImage);

		brownWreathImage.addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				game.toMainMenu();
				return super.touchDown(event, x, y, pointer, button);
			}
		});

		// Keeps the chat history while the chat widgets are rebuilt.
		com.badlogic.gdx.utils.StringBuilder messageLabelText = messageLabel.getText();
		initMessageButton();
		messageLabel.setText(messageLabelText);

		game.setWaitForNextMessage(false);
	}

	/**
	 * Makes the playable hand cards tappable. One playable card is played automatically after 0.5
	 * s. Otherwise, after delay seconds, the "select card" prompt opens, the playing flag is set
	 * and the device vibrates if asked.
	 */
	public void showSelectCardDialog(float delay, final boolean playing, final boolean vibrate) {
		removeDialogAndLabel();

		// Detaches the listeners of the previous call before new ones are created.
		for (CardImage card : cards) {
			card.removeMListener();
		}

		// Each old listener loses its card, so any reference still held does nothing.
		if (cardListeners != null) {
			for (MCardListener mCardListener : cardListeners) {
				mCardListener.destroy();
			}
			cardListeners.clear();
			cardListeners = null;
		}

		cardListeners = new ArrayList<>();

		// Counts the cards the game allows; only this count chooses between the automatic play and
		// the prompt.
		int availableCardsAmount = 0;
		// With cards already in the trick, unplayable cards get a border.
		if (!game.isTrickEmpty()) {
			for (final CardImage card : cards) {
				// markCards is asked about each card once, and the last playable card found is
				// kept.
				if (game.markCards(card.getCard())) {
					availableCard = card;
					++availableCardsAmount;

					MCardListener mCardListener = new MCardListener(card);
					card.setMListener(mCardListener);
					cardListeners.add(mCardListener);
				} else {
					card.onBorder();
				}
			}
		} else {
			// Leading a trick: no borders are drawn, only listeners on playable cards.
			for (final CardImage card : cards) {
				if (game.markCards(card.getCard())) {
					availableCard = card;
					++availableCardsAmount;

					MCardListener mCardListener = new MCardListener(card);
					card.setMListener(mCardListener);
					cardListeners.add(mCardListener);
				}
			}
		}

		// a single playable card is played automatically
		if (availableCardsAmount == 1) {
			// The game checks the card at once, but showing and sending it waits 0.5 s.
			game.checkTrick(availableCard.getCard());
			// Uses the shared timer; the posted work plays the card, removes it from the game's
			// hand and redraws the row.
			Timer.schedule(new Timer.Task() {
				@Override
				public void run() {
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							showTrickCard(playersBoards.get(0).getPlayerNickname(), availableCard.getCard());
							game.sendCardToTrick(availableCard.getCard());
							game.removeCard(availableCard.getCard());
							setMyCards(game.getMyCards());
							availableCard = null;
						}
					});
				}
			}, 0.5f);
		} else {
			// Waits delay seconds before prompting; the exchange passes 0.5 so the prompt follows
			// the card animation.
			Timer.schedule(new Timer.Task() {
				@Override
				public void run() {
					Gdx.app.postRunnable(new Runnable() {
						@Override
						public void run() {
							initDialog();
							dialog.setVisible(true);
							dialog.setSize(DIALOG_WIDTH, DIALOG_HEIGHT);
							dialog.validate();

							initLabel(80, Color.BLACK);
							label.setVisible(true);
							label.setBounds(dialog.getX(), dialog.getY() + dialog.getHeight() / 7f, dialog.getWidth() - 10f, dialog.getHeight() - 10f);
							label.setText(game.getBundle().get("selectCard"));
							label.validate();
							// Sets the outer field from the parameter of the same name, so a tap
							// offers the trick button only when playing is true.
							GameplayScreen.this.playing = playing;

							if (vibrate)
								game.vibrate();
						}
					});
				}
			}, delay);
		}

	}

	/**
	 * Replaces the stock backs with the given cards face up, 300 by 427, at x = 250, 565 and 880
	 * and y = 1500; a null list just clears the stock.
	 */
	public void showStock(List<Card> trick) {
		// Removal keeps the list object, so the new cards are added to the same list.
		removeStock();
		if (trick != null) {
			int x = 250;
			for (Card card : trick) {
				CardImage cardImage = new CardImage(null, game.getAssets().manager.get("img/deck/" + card.toString() + ".png", Texture.class));
				cardImage.setSize(300, 427);
				cardImage.setPosition(x, 1500);
				stockCards.add(cardImage);
				stage.addActor(cardImage);
				x += cardImage.getWidth() + 15;
			}
		}
	}

	/**
	 * Shows the take-stock button and also takes the stock after 5 seconds. Both paths fly the
	 * three stock cards into the hand; after the animation the game takes the stock, the hand is
	 * redrawn, the exchange begins and the card prompt opens.
	 */
	public void showTakeStockButton() {
		// The wait flag stays set until the stock has been taken on either path.
		game.setWaitForNextMessage(true);
		removeDialogAndLabel();

		// Shared by both paths: a tap stops it, and the automatic task stops it itself.
		final Timer timer = new Timer();

		takeStockButton = new GameButton(game.getBundle().get("takeStock"), 500, 300, 480, 1100,
				new MyTextButtonStyle(game, "generated-fonts/80_font80.fnt", Color.BLACK,
						game.getAssets().manager.get("img/small_button_up.png", Texture.class),
						game.getAssets().manager.get("img/small_button_down.png", Texture.class)),
				new IClickCallback() {
					@Override
					public void onClick() {
						// Stopping the timer first stops the automatic path from taking the stock
						// a second time.
						timer.stop();
						timer.clear();

						takeStockButton.remove();
						// Nothing is animated or taken unless exactly three stock cards are
						// present.
						if (stockCards.size() == 3) {
							stockCards.get(0).addAction(Actions.parallel(Actions.moveTo(720, 512, 1), Actions.sizeTo(250, 363, 1)));
							stockCards.get(1).addAction(Actions.parallel(Actions.moveTo(720, 512, 1), Actions.sizeTo(250, 363, 1)));
							// Only the third card carries the follow-up step; all three take 1 s,
							// so it runs once they have all arrived at (720, 512) at hand-card
							// size.
							stockCards.get(2).addAction(new SequenceAction(Actions.parallel(Actions.moveTo(720, 512, 1), Actions.sizeTo(250, 363, 1)),
									Actions.run(new Runnable() {
										@Override
										public void run() {
											Gdx.app.postRunnable(new Runnable() {
												@Override
												public void run() {
													// Removes the stock actors before asking the game to
													// take the cards, then redraws the hand that now
													// includes them.
													removeStock();
													game.takeStock();
													setMyCards(game.getMyCards());
													for (CardImage stock : stockCards) {
														stock.getCard().setMark(false);
													}
													// The exchange starts before the card prompt, so
													// tapping a card then asks for an avatar.
													turnOnPlayerImagesListeners();
													showSelectCardDialog(0.5f, false, false);
													game.setWaitForNextMessage(false);
												}
											});
										}
									})));
						}
					}
				});

		// takes the stock automatically when the player does not tap in time
		timer.scheduleTask(new Timer.Task() {
			@Override
			public void run() {
				// The timer is stopped before the posted work runs, so the task takes the stock
				// only once.
				timer.stop();
				timer.clear();

				Gdx.app.postRunnable(new Runnable() {
					@Override
					public void run() {
						takeStockButton.remove();
						// Same as the tap path, except the cards fly to (576, 384).
						if (stockCards.size() == 3) {
							stockCards.get(0).addAction(Actions.parallel(Actions.moveTo(576, 384, 1), Actions.sizeTo(250, 363, 1)));
							stockCards.get(1).addAction(Actions.parallel(Actions.moveTo(576, 384, 1), Actions.sizeTo(250, 363, 1)));
							stockCards.get(2).addAction(new SequenceAction(Actions.parallel(Actions.moveTo(576, 384, 1), Actions.sizeTo(250, 363, 1)),
									Actions.run(new Runnable() {
										@Override
										public void run() {
											Gdx.app.postRunnable(new Runnable() {
												@Override
												public void run() {
													removeStock();
													game.takeStock();
													setMyCards(game.getMyCards());
													turnOnPlayerImagesListeners();
													showSelectCardDialog(0.5f, false, false);
													game.setWaitForNextMessage(false);
												}
											});
										}
									})));
						}
					}
				});
			}
		}, 5);

		// Added last, after the timeout is already scheduled.
		stage.addActor(takeStockButton);
	}

	/**
	 * Puts a played card on the table. The first card of a trick is tinted gold when the colours
	 * option is on. The local player's card starts from its place in the hand and others' cards
	 * from 30 by 43 at the centre of their avatar; all grow to 300 by 427 at the board's trick
	 * spot over 0.5 s.
	 */
	public void showTrickCard(String nickname, final Card card) {
		final Image trickImg = new Image(game.getAssets().manager.get("img/deck/" + card.toString() + ".png", Texture.class));

		// An empty map means this card leads the trick, which is when the gold tint applies.
		if (tricksImages != null) {
			if (tricksImages.size() == 0 && game.getOptionsService().isColors())
				trickImg.setColor(Color.GOLD);
		} else {
			if (game.getOptionsService().isColors())
				trickImg.setColor(Color.GOLD);
		}
		for (PlayerBoard playersBoard : playersBoards) {
			if (playersBoard.getPlayerNickname().equals(nickname)) {
				// Seat 0 is the local player; the card must still be in cards, so this runs before
				// the hand is redrawn.
				if (playersBoard.getPlayerIndex() == 0) {
					// The image keeps its default position if the card is no longer in the hand.
					for (CardImage cardImage : cards) {
						if (cardImage.getCard().equals(card)) {
							trickImg.setPosition(cardImage.getX(), cardImage.getY());
							trickImg.setSize(cardImage.getWidth(), cardImage.getHeight());
							break;
						}
					}
					// The player's previous card image is taken off the stage before this one
					// replaces it in the map.
					Image oldCard = tricksImages.get(nickname);
					if (oldCard != null) {
						oldCard.remove();
						tricksImages.remove(oldCard);
					}
					tricksImages.put(nickname, trickImg);
					stage.addActor(trickImg);
				} else if (playersBoard.getPlayerIndex() == 1) {
					trickImg.setPosition(playersBoard.getImage().getX() + playersBoard.getImage().getImageWidth() / 2, playersBoard.getImage().getY() + playersBoard.getImage().getImageHeight() / 2);
					trickImg.setSize(30, 43);
					Image oldCard = tricksImages.get(nickname);
					if (oldCard != null) {
						oldCard.remove();
						tricksImages.remove(oldCard);
					}
					tricksImages.put(nickname, trickImg);
					stage.addActor(trickImg);
				} else if (playersBoard.getPlayerIndex() == 2) {
					trickImg.setPosition(playersBoard.getImage().getX() + playersBoard.getImage().getImageWidth() / 2, playersBoard.getImage().getY() + playersBoard.getImage().getImageHeight() / 2);
					trickImg.setSize(30, 43);
					Image oldCard = tricksImages.get(nickname);
					if (oldCard != null) {
						oldCard.remove();
						tricksImages.remove(oldCard);
					}
					tricksImages.put(nickname, trickImg);
					stage.addActor(trickImg);
				}
				// Runs for any board with a matching nickname; the final run step does nothing.
				trickImg.addAction(Actions.sequence(Actions.parallel(Actions.sizeTo(300, 427, 0.5f), Actions.moveTo(playersBoard.getXTrick(), playersBoard.getYTrick(), 0.5f)), Actions.run(new Runnable() {
					@Override
					public void run() {
					}
				})));
			}
		}
	}

	/**
	 * Names the trick winner in the shared dialog; it stays until the next dialog or
	 * removeDialogAndLabel.
	 */
	public void showTrickWinner(String name) {
		initDialog();
		dialog.setVisible(true);
		dialog.setSize(DIALOG_WIDTH, DIALOG_HEIGHT);
		dialog.validate();

		initLabel(80, Color.BLACK);
		label.setVisible(true);
		label.setBounds(dialog.getX(), dialog.getY(), dialog.getWidth() - 10f, dialog.getHeight() - 10f);
		label.setText(name + " " + game.getBundle().get("takesCards") + "!");
		label.validate();
	}

	/**
	 * Local player's win message in white text; the box stays hidden at (350, 700) and tapping the
	 * text goes to the main menu.
	 */
	public void showWinningMessage() {
		initDialog();
		dialog.setVisible(false);
		dialog.setSize(DIALOG_WIDTH, DIALOG_HEIGHT);
		dialog.setPosition(350, 700);
		dialog.validate();

		dialog.addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				game.toMainMenu();
				return super.touchDown(event, x, y, pointer, button);
			}
		});

		initLabel(80, Color.WHITE);
		label.setVisible(true);
		label.setBounds(dialog.getX(), dialog.getY() + dialog.getHeight() / 10f, dialog.getWidth() - 10f, dialog.getHeight() - 10f);
		label.setText(game.getBundle().get("winningMessage") + "! " + game.getBundle().get("congrats") + "!");
		label.validate();

		label.addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				game.toMainMenu();
				return super.touchDown(event, x, y, pointer, button);
			}
		});
	}

	/**
	 * Disconnect notice for the local player, built from local actors; any tap goes to the main
	 * menu.
	 */
	public void showYouDisconnected() {
		Texture white = game.getAssets().manager.get("img/white_bg.png", Texture.class);
		Image whiteImg = new Image(white);
		whiteImg.setColor(0, 0, 0, 0.5f);
		stage.addActor(whiteImg);

		whiteImg.addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				game.toMainMenu();
				return super.touchDown(event, x, y, pointer, button);
			}
		});

		Texture dialogTexture = game.getAssets().manager.get("img/dialog.png", Texture.class);
		GameDialog dialog = new GameDialog(dialogTexture);
		dialog.setPosition(250 + 100, 900);
		dialog.setSize(DIALOG_WIDTH, DIALOG_HEIGHT);
		stage.addActor(dialog);

		dialog.addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				game.toMainMenu();
				return super.touchDown(event, x, y, pointer, button);
			}
		});

		int x = (int) (dialog.getX() * 1.7f);
		int y = (int) (dialog.getY() * 1.7f);
		BitmapFont font = game.getAssets().manager.get("generated-fonts/80_font80.fnt", BitmapFont.class);
		MyTextLabelStyle myTextLabelStyle = new MyTextLabelStyle(font, Color.BLACK);
		GameLabel l = new GameLabel("", x, y, myTextLabelStyle);
		l.setBounds(dialog.getX(), dialog.getY(), dialog.getWidth() - 10f, dialog.getHeight() - 10f);
		l.setAlignment(Align.center);
		l.setWrap(true);
		stage.addActor(l);

		l.setBounds(dialog.getX(), dialog.getY() + dialog.getHeight() / 15f, dialog.getWidth() - 10f, dialog.getHeight() - 10f);
		l.setText(game.getBundle().get("youDisconnected"));
		l.validate();

		l.addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				game.toMainMenu();
				return super.touchDown(event, x, y, pointer, button);
			}
		});
	}

	/**
	 * End notice when the local player's time runs out. Action buttons are cleared first, then a
	 * shade, an opaque box and the text appear, and taps on any of them or on the background go to
	 * the main menu.
	 */
	public void showYourTimeElapsed() {
		removeBiddingButtons();
		removeTakeStockButtons();
		removeYesNoButtons();
		removeTrickButton();

		Texture white = game.getAssets().manager.get("img/white_bg.png", Texture.class);
		Image whiteImg = new Image(white);
		whiteImg.setColor(0, 0, 0, 0.5f);
		stage.addActor(whiteImg);

		whiteImg.addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				game.toMainMenu();
				return super.touchDown(event, x, y, pointer, button);
			}
		});

		initDialog();
		dialog.setColor(255, 255, 255, 1);
		dialog.setVisible(true);
		dialog.setSize(DIALOG_WIDTH, DIALOG_HEIGHT);
		dialog.validate();

		dialog.addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				game.toMainMenu();
				return super.touchDown(event, x, y, pointer, button);
			}
		});

		initLabel(80, Color.BLACK);
		label.setVisible(true);
		label.setBounds(dialog.getX(), dialog.getY() + dialog.getHeight() / 7f, dialog.getWidth() - 10f, dialog.getHeight() - 10f);
		label.setText(game.getBundle().get("yourTimeElapsed"));
		label.validate();

		label.addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				game.toMainMenu();
				return super.touchDown(event, x, y, pointer, button);
			}
		});

		bgImg.addListener(new ClickListener() {
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				game.toMainMenu();
				return super.touchDown(event, x, y, pointer, button);
			}
		});

		// Keeps the chat history while the chat widgets are rebuilt.
		com.badlogic.gdx.utils.StringBuilder messageLabelText = messageLabel.getText();
		initMessageButton();
		messageLabel.setText(messageLabelText);

		game.setWaitForNextMessage(false);
	}

	/**
	 * Returns the map's key view, which follows later changes to that map; removeTricks later
	 * swaps in a new map that the view does not follow.
	 */
	public Set<String> tricksNicknames() {
		return tricksImages.keySet();
	}

	/**
	 * Starts the turn on the first board with that nickname; other boards are left alone.
	 */
	public void turn(String playerName, boolean animate) {
		for (PlayerBoard playersBoard : playersBoards) {
			if (playerName.equals(playersBoard.getPlayerNickname())) {
				playersBoard.turn(animate);
				break;
			}
		}
	}

	/**
	 * A card given by the declarer flies from their avatar into this hand, which is redrawn with
	 * the card marked.
	 */
	public void receiveSentCard(String nickname, Card card) {
		for (PlayerBoard playersBoard : playersBoards) {
			if (playersBoard.getPlayerNickname().equals(nickname)) {
				Image cardImage = new Image(game.getAssets().manager.get("img/deck/" + card.toString() + ".png", Texture.class));
				cardImage.setPosition(playersBoard.getImage().getX(), playersBoard.getImage().getY());
				cardImage.setSize(1, 1);
				// Grows from 1 by 1 at the avatar to 250 by 363 at (720, 400) over 1 s, then
				// removes itself.
				cardImage.addAction(Actions.sequence(Actions.parallel(Actions.moveTo(720, 400, 1), Actions.sizeTo(250, 363, 1)), Actions.removeActor()));
				stage.addActor(cardImage);
				break;
			}
		}
		// The hand is redrawn even when no board matches the nickname, and the wait flag is
		// cleared.
		setMyCards(game.getMyCards());
		game.setWaitForNextMessage(false);
	}

	/**
	 * Removes every suit icon; all four stay in the map for later use.
	 */
	public void removeAnnouncementImage() {
		for (Image value : announcementsImages.values()) {
			value.remove();
		}
	}

	/**
	 * Detaches each listener before removing each card, then sets cards to null; setMyCards must
	 * run before methods that iterate the hand.
	 */
	public void removeCards() {
		if (cards != null) {
			for (CardImage card : cards) {
				card.removeMListener();
				card.remove();
			}
			cards = null;
		}
	}

	/**
	 * Removes whichever shared dialog and label exist; actors of dialogs built from local
	 * variables are not affected.
	 */
	public void removeDialogAndLabel() {
		if (label != null)
			label.remove();
		if (dialog != null)
			dialog.remove();
	}

	/**
	 * Empties the list without replacing it, so showStock can add to the same list.
	 */
	public void removeStock() {
		for (CardImage cardImage : stockCards) {
			cardImage.remove();
		}
		stockCards.clear();
	}

	/**
	 * Flies each trick card to the centre of the winner's avatar while shrinking it to 1 by 1 over
	 * 0.5 s, then fades it over 0.5 s. After that every trick image is removed and the map is
	 * replaced with a new one.
	 */
	public void removeTricks(String winner) {
		// Stays (0, 0) when no board matches the winner.
		float x = 0;
		float y = 0;
		for (PlayerBoard playersBoard : playersBoards) {
			if (playersBoard.getPlayerNickname().equals(winner)) {
				x = playersBoard.getImage().getX() + playersBoard.getImage().getWidth() / 2;
				y = playersBoard.getImage().getY() + playersBoard.getImage().getHeight() / 2;
				break;
			}
		}

		// The fade and the removal step run only after the flight finishes, because the same
		// sequence comes after the move in each card's action.
		SequenceAction sequenceAction = Actions.sequence();
		sequenceAction.addAction(Actions.fadeOut(0.5f));
		sequenceAction.addAction(new Action() {
			@Override
			public boolean act(float delta) {
				for (Image cardImage : tricksImages.values()) {
					cardImage.remove();
				}
				tricksImages.clear();
				tricksImages = new HashMap<>();
				return false;
			}
		});

		// Actions are added to the current values only; the map is cleared later, inside the
		// action.
		for (Image cardImage : tricksImages.values()) {
			cardImage.addAction(Actions.sequence(Actions.parallel(Actions.moveTo(x, y, 0.5f), Actions.sizeTo(1, 1, 0.5f)), sequenceAction));
		}
	}

	/**
	 * Click handler for one playable hand card. It remembers the card's starting height so
	 * inactive can lower it again, and on touch it lowers the other cards, raises this one and
	 * records the selection.
	 */
	private class MCardListener extends ClickListener {

		/**
		 * Height at the time the listener was created, 400 for a hand laid out by setMyCards.
		 */
		private float oldY;
		private CardImage cardImage;

		public MCardListener(CardImage cardImage) {
			this.cardImage = cardImage;
			// Read once here, so it must be created after the card has been positioned.
			this.oldY = cardImage.getY();
		}

		/**
		 * Copies the card into selectedCard and raises it by 100, for example from 400 to 500. It
		 * then offers the trick button while playing, or the exchange prompt while forExchange is
		 * set.
		 */
		private void active() {
			if (cardImage != null)
			{
				// Stores a copy, so selectedCard survives setMyCards replacing the card actors.
				selectedCard = new CardImage(cardImage);
				// Raised after removeOtherCardActive has lowered every card, so only this card is
				// up.
				cardImage.setY(cardImage.getY() + 100);
				if (playing && selectedCard != null)
					showTrickButton();

				if (forExchange)
				{
					showExchangeDialog();
				}
			}
		}

		/**
		 * Drops the card, so active does nothing if this listener is touched later.
		 */
		public void destroy() {
			cardImage = null;
		}

		/**
		 * Restores the height saved at construction.
		 */
		public void inactive() {
			cardImage.setY(oldY);
		}

		/**
		 * Order matters: the old trick button goes first, then every card is lowered, then this
		 * card is raised and a new button is built.
		 */
		@Override
		public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {

			// Removing first means a tap while no play is expected leaves no trick button behind.
			removeTrickButton();

			// Every card, including this one, returns to its resting height before active raises
			// this one.
			removeOtherCardActive();
			active();

			return super.touchDown(event, x, y, pointer, button);
		}
	}
}

/*
 * Main menu that builds navigation buttons and a login area, then shows the PlayServices sign-in
 * state. The base constructor calls init, which adds the background and all buttons with log-in
 * and log-out both hidden. The constructor then adds the profile picture and nickname if
 * PlayServices supplies them, and finally calls setLoggedIn with the current connection state.
 * setLoggedIn defers its visibility changes to the render thread and shows either log-in or
 * log-out; the profile actors are visible together with the log-out button. Every PlayServices use
 * except those in the log-in and log-out callbacks is guarded against null.
 */
package com.lanraren.thousand.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.lanraren.thousand.GameRules;
import com.lanraren.thousand.PlayServices;
import com.lanraren.thousand.ThousandGame;
import com.lanraren.thousand.ui.GameButton;
import com.lanraren.thousand.ui.GameLabel;
import com.lanraren.thousand.ui.IClickCallback;
import com.lanraren.thousand.ui.MyTextButtonStyle;
import com.lanraren.thousand.ui.MyTextLabelStyle;

public class MainMenuScreen extends AbstractScreen {

	private GameButton leaderboardsButton;
	private GameButton achievementsButton;
	private GameButton consentsButton;
	private GameButton realTimeButton;
	private GameButton logInButton;
	private GameButton logOutButton;
	private Image profileImage;
	private GameLabel profileLabel;
	private Image bgImg;
	private PlayServices playServices;

	public MainMenuScreen(ThousandGame game, PlayServices playServices, GameRules selectedRules) {
		super(game, selectedRules);
		this.playServices = playServices;
		// Profile actors are created before checkConnection so the runnable posted by setLoggedIn
		// finds them and can set their visibility. When playServices is null none of the three
		// calls does anything, and both login buttons stay hidden.
		checkProfileImage();
		checkProfileNickname();
		checkConnection();
	}

	private void checkConnection() {
		if (playServices != null) {
			setLoggedIn(playServices.isConnected());
		}
	}

	private void checkProfileImage() {
		if (playServices != null) {
			Texture texture = playServices.getProfileTexture();
			if (texture != null) {
				setProfileImage(texture);
			}
		}
	}

	private void checkProfileNickname() {
		if (playServices != null) {
			String nickname = playServices.getProfileNickname();
			if (nickname != null) {
				setProfileNickname(nickname);
			}
		}
	}

	private void initBg() {
		bgImg = new Image(game.getAssets().manager.get("img/menu_bg.png", Texture.class));
		stage.addActor(bgImg);
	}

	private void initButtons() {
		logInButton = new GameButton(game.getBundle().get("logIn"), 350, 200, 72, 2176,
				new MyTextButtonStyle(game, "generated-fonts/60_font60.fnt", Color.BLACK,
						game.getAssets().manager.get("img/small_button_up.png", Texture.class),
						game.getAssets().manager.get("img/small_button_down.png", Texture.class)),
				new IClickCallback() {

					@Override
					public void onClick() {
						// isConnected is read right after logIn returns. If sign-in finishes
						// later, the log-in button stays visible until setLoggedIn is called
						// again.
						playServices.logIn();
						setLoggedIn(playServices.isConnected());
					}

				});
		// Hidden until setLoggedIn decides. It shares all numeric arguments with the log-out
		// button, and visibility decides which of the two is shown.
		logInButton.setVisible(false);
		stage.addActor(logInButton);

		logOutButton = new GameButton(game.getBundle().get("logOut"), 350, 200, 72, 2176,
				new MyTextButtonStyle(game, "generated-fonts/60_font60.fnt", Color.BLACK,
						game.getAssets().manager.get("img/small_button_up.png", Texture.class),
						game.getAssets().manager.get("img/small_button_down.png", Texture.class)),
				new IClickCallback() {

					@Override
					public void onClick() {
						playServices.logOut();
						// Sets the logged-out state directly instead of asking isConnected.
						setLoggedIn(false);
					}

				});
		logOutButton.setVisible(false);
		stage.addActor(logOutButton);

		realTimeButton = new GameButton(game.getBundle().get("online"), 1150, 300, 144, 1536,
				new MyTextButtonStyle(game, "generated-fonts/80_font80.fnt", Color.BLACK,
						game.getAssets().manager.get("img/button_up.png", Texture.class),
						game.getAssets().manager.get("img/button_down.png", Texture.class)),
				new IClickCallback() {

					@Override
					public void onClick() {
						// The screen switch runs before the event call, and it still happens when
						// playServices is null.
						game.setRealTimeScreen();
						if (playServices != null) {
							playServices.realTimeEvent();
						}
					}
				});
		stage.addActor(realTimeButton);

		leaderboardsButton = new GameButton(game.getBundle().get("leaderboards"), 1150, 300, 144, 1152,
				new MyTextButtonStyle(game, "generated-fonts/80_font80.fnt", Color.BLACK,
						game.getAssets().manager.get("img/button_up.png", Texture.class),
						game.getAssets().manager.get("img/button_down.png", Texture.class)),
				new IClickCallback() {

					@Override
					public void onClick() {
						if (playServices != null) {
							playServices.leaderboards();
						}
					}
				});
		stage.addActor(leaderboardsButton);

		achievementsButton = new GameButton(game.getBundle().get("achievements"), 1150, 300, 144, 768,
				new MyTextButtonStyle(game, "generated-fonts/80_font80.fnt", Color.BLACK,
						game.getAssets().manager.get("img/button_up.png", Texture.class),
						game.getAssets().manager.get("img/button_down.png", Texture.class)),
				new IClickCallback() {

					@Override
					public void onClick() {
						if (playServices != null) {
							playServices.achievements();
						}
					}
				});
		stage.addActor(achievementsButton);

		// Despite its field name, this button carries the "information" bundle text and opens the
		// information screen.
		consentsButton = new GameButton(game.getBundle().get("information"), 1150, 300, 144, 384,
				new MyTextButtonStyle(game, "generated-fonts/80_font80.fnt", Color.BLACK,
						game.getAssets().manager.get("img/button_up.png", Texture.class),
						game.getAssets().manager.get("img/button_down.png", Texture.class)),
				new IClickCallback() {

					@Override
					public void onClick() {
						game.setInformationScreen();
					}
				});
		stage.addActor(consentsButton);
	}

	private void update() {
		if (stage != null) {
			stage.act();
		}
	}

	@Override
	protected void init() {
		initBg();
		initButtons();
	}

	@Override
	public void render(float delta) {
		super.render(delta);
		update();

		spriteBatch.begin();
		stage.draw();
		spriteBatch.end();
	}

	public void setLoggedIn(final boolean loggedIn) {
		if (Gdx.app != null) {
			// The visibility changes run later on the render thread through postRunnable. When
			// Gdx.app is null the call does nothing.
			Gdx.app.postRunnable(new Runnable() {

				@Override
				public void run() {
					if (loggedIn) {
						logInButton.setVisible(false);
						// After each visibility change, validate asks the button to lay itself out
						// again if needed.
						logInButton.validate();
						logOutButton.setVisible(true);
						logOutButton.validate();
						// The profile actors may not exist when PlayServices gave no texture or
						// nickname, so they are checked for null.
						if (profileImage != null) {
							profileImage.setVisible(true);
						}
						if (profileLabel != null) {
							profileLabel.setVisible(true);
						}
					} else {
						logInButton.setVisible(true);
						logInButton.validate();
						logOutButton.setVisible(false);
						logOutButton.validate();
						if (profileImage != null) {
							profileImage.setVisible(false);
						}
						if (profileLabel != null) {
							profileLabel.setVisible(false);
						}
					}
				}
			});
		}
	}

	public void setProfileImage(Texture profileTexture) {
		if (profileImage != null) {
			// Removing the old actor from the stage before replacing it keeps repeated calls from
			// stacking pictures.
			profileImage.remove();
			profileImage = null;
		}
		// A new Image starts visible, so after this call the picture shows whatever the login
		// state until setLoggedIn runs again. In the constructor, checkConnection follows and sets
		// it.
		profileImage = new Image(profileTexture);
		profileImage.setSize(300, 300);
		profileImage.setPosition(576, 2099);
		stage.addActor(profileImage);
	}

	public void setProfileNickname(String nickname) {
		// Nothing is created when Gdx.graphics is null, and profileLabel is left as it was.
		if (Gdx.graphics != null) {
			if (profileLabel != null) {
				profileLabel.remove();
				profileLabel = null;
			}
			profileLabel = new GameLabel(nickname, 72, 1920,
					new MyTextLabelStyle(game.getAssets().manager.get("generated-fonts/80_font80.fnt", BitmapFont.class),
							Color.WHITE));
			// setBounds repeats the position given to the constructor and sets a 1300 by 200 box
			// in which the nickname is centered.
			profileLabel.setBounds(72, 1920, 1300, 200);
			profileLabel.setAlignment(Align.center);
			stage.addActor(profileLabel);
		}
	}

}

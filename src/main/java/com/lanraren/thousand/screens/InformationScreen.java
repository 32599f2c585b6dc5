/*
 * Shows the menu background and two buttons that pass consent and privacy requests to the
 * PlayServices object. The base constructor builds the actors through init, and render advances
 * and draws the stage each frame.
 */
package com.lanraren.thousand.screens;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.lanraren.thousand.GameRules;
import com.lanraren.thousand.PlayServices;
import com.lanraren.thousand.ThousandGame;
import com.lanraren.thousand.ui.GameButton;
import com.lanraren.thousand.ui.IClickCallback;
import com.lanraren.thousand.ui.MyTextButtonStyle;

public class InformationScreen extends AbstractScreen {

	private Image bgImg;
	private GameButton privacyButton;
	private GameButton consentsButton;
	private PlayServices playServices;

	public InformationScreen(ThousandGame game, PlayServices playServices, GameRules selectedRules) {
		super(game, selectedRules);
		this.playServices = playServices;
	}

	private void initBg() {
		bgImg = new Image(game.getAssets().manager.get("img/menu_bg.png", Texture.class));
		// Added before the buttons, so it is drawn behind them.
		stage.addActor(bgImg);
	}

	private void initButtons() {
		// Both buttons use the same style and the same numeric arguments except the last, 1536
		// here and 1152 for the privacy button.
		consentsButton = new GameButton(game.getBundle().get("consents"), 1150, 300, 144, 1536,
				new MyTextButtonStyle(game, "generated-fonts/80_font80.fnt", Color.BLACK,
						game.getAssets().manager.get("img/button_up.png", Texture.class),
						game.getAssets().manager.get("img/button_down.png", Texture.class)),
				new IClickCallback() {

					@Override
					public void onClick() {
						// playServices is read when the button is clicked. init runs before the
						// constructor assigns it, so reading it during init would find null.
						playServices.consents();
					}

				});
		stage.addActor(consentsButton);

		privacyButton = new GameButton(game.getBundle().get("privacy"), 1150, 300, 144, 1152,
				new MyTextButtonStyle(game, "generated-fonts/80_font80.fnt", Color.BLACK,
						game.getAssets().manager.get("img/button_up.png", Texture.class),
						game.getAssets().manager.get("img/button_down.png", Texture.class)),
				new IClickCallback() {

					@Override
					public void onClick() {
						playServices.privacy();
					}
				});
		stage.addActor(privacyButton);
	}

	private void update() {
		if (stage != null) {
			// Advances actor actions before the draw below, so changes show in the same frame.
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

}

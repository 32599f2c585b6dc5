/*
 * Offers two ways to start a real-time match, an invite or a quick game, and passes the chosen
 * rule set to PlayServices. Each main button opens an overlay made of a full background image, a
 * wrapped white label and rule buttons. These are all held in fields so that any overlay button,
 * or hide(), can remove the whole set. The invite overlay offers Polish, Polish without time and
 * Russian; the quick game overlay offers Polish and Russian. A pressed rule button tears the
 * overlay down first and then makes the PlayServices call; render advances the stage and then
 * draws it each frame.
 */
package com.lanraren.thousand.screens;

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

public class RealTimeScreen extends AbstractScreen {

    /**
     * May be null; every call on it below is guarded, so without it the rule buttons only close
     * the overlay.
     */
    private PlayServices playServices;

    public RealTimeScreen(ThousandGame game, PlayServices playServices, GameRules rules) {
        super(game, rules);
        this.playServices = playServices;
    }

    private GameButton inviteButton;

    private Image bgImg;

    private GameButton quickGameButton;

    /**
     * One shared label; initLabel replaces it each time an overlay opens.
     */
    private GameLabel label;

    /**
     * Reassigned by whichever dialog opened last, and the click callbacks read these fields, so
     * they always remove the actors of the latest dialog.
     */
    private GameButton polishButton;
    private GameButton russianButton;

    private GameButton backRulesButton;
    private GameButton backButton;
    /**
     * Only the invite dialog creates this button, so it stays null until that dialog has been
     * opened once; hide() checks for that.
     */
    private GameButton polishNoTimeButton;

    /**
     * Overlay backdrop, created anew each time a dialog opens and removed together with that
     * dialog's buttons.
     */
    private Image rulesBg;

    @Override
    protected void init() {
        // The background goes in first because the stage draws actors in the order they were
        // added, so the buttons appear on top of it.
        initBg();
        initButtons();
    }

    private void initBg() {
        bgImg = new Image(game.getAssets().manager.get("img/menu_bg.png", Texture.class));
        stage.addActor(bgImg);
    }

    private void initButtons() {

        // Opens the rules overlay in invite mode; this button stays on the stage underneath the
        // overlay.
        inviteButton = new GameButton(game.getBundle().get("invite"), 1150, 300, 144, 1152,
                new MyTextButtonStyle(
                        game,
                        "generated-fonts/80_font80.fnt",
                        Color.BLACK,
                        game.getAssets().manager.get("img/button_up.png", Texture.class),
                        game.getAssets().manager.get("img/button_down.png", Texture.class)
                ), new IClickCallback() {
            @Override
            public void onClick() {
                showRulesDialogInvite();
            }
        });

        stage.addActor(inviteButton);

        quickGameButton = new GameButton(game.getBundle().get("quickGame"), 1150, 300, 144, 1536,
                new MyTextButtonStyle(
                        game,
                        "generated-fonts/80_font80.fnt",
                        Color.BLACK,
                        game.getAssets().manager.get("img/button_up.png", Texture.class),
                        game.getAssets().manager.get("img/button_down.png", Texture.class)
                ), new IClickCallback() {
            @Override
            public void onClick() {
                showRulesDialogQuickGame();
            }
        });

        stage.addActor(quickGameButton);

        backButton = new GameButton("<", 350, 200, 144, 384,
                new MyTextButtonStyle(
                        game,
                        "generated-fonts/80_font80.fnt",
                        Color.BLACK,
                        game.getAssets().manager.get("img/small_button_up.png", Texture.class),
                        game.getAssets().manager.get("img/small_button_down.png", Texture.class)
                ), new IClickCallback() {
            @Override
            public void onClick() {
                // Leaves this screen, which triggers hide() and removes any overlay actors still
                // present.
                game.setMainMenuScreen();
            }
        });

        stage.addActor(backButton);
    }

    /**
     * Builds a new hidden label, removing the previous one first so repeated dialogs never leave
     * two labels on the stage. fontNumber picks the font: 80 gives the 80 font, while 60 and any
     * other value fall back to the 60 font; for example initLabel(100, c) yields the 60 font. The
     * caller must make the label visible and set its text.
     */
    private void initLabel(int fontNumber, Color color) {
        if (label != null) {
            label.remove();
        }

        switch (fontNumber) {
            case 60: {
                label = new GameLabel("", 300, 1500, new MyTextLabelStyle(
                        game.getAssets().manager.get("generated-fonts/60_font60.fnt", BitmapFont.class),
                        color));
                break;
            }
            case 80: {
                label = new GameLabel("", 300, 1500, new MyTextLabelStyle(
                        game.getAssets().manager.get("generated-fonts/80_font80.fnt", BitmapFont.class),
                        color));
                break;
            }
            default: {
                label = new GameLabel("", 300, 1500, new MyTextLabelStyle(
                        game.getAssets().manager.get("generated-fonts/60_font60.fnt", BitmapFont.class),
                        color));
                break;
            }
        }

        // A fixed 800 by 400 box with centred, wrapped text, so long translated strings break into
        // lines instead of running past the box.
        label.setBounds(300, 1500, 800, 400);
        label.setAlignment(Align.center);
        label.setWrap(true);
        label.setVisible(false);

        stage.addActor(label);
    }

    private void showRulesDialogInvite() {
        // Added after the menu buttons, so it is drawn over them and covers the main menu while
        // the overlay is open.
        rulesBg = new Image(game.getAssets().manager.get("img/menu_bg.png", Texture.class));
        stage.addActor(rulesBg);

        initLabel(80, Color.WHITE);

        label.setVisible(true);
        // Moved from the 1500 set in initLabel up to 2000; the quick game dialog keeps 1500.
        label.setPosition(300, 2000);
        label.setText(game.getBundle().get("selectRules"));
        // Forces layout now, so the wrapped text is measured with the new string before the first
        // draw.
        label.validate();

        polishButton = new GameButton(game.getBundle().get("polish"), 1150, 300, 144, 1536,
                new MyTextButtonStyle(
                        game,
                        "generated-fonts/80_font80.fnt",
                        Color.BLACK,
                        game.getAssets().manager.get("img/button_up.png", Texture.class),
                        game.getAssets().manager.get("img/button_down.png", Texture.class)
                ), new IClickCallback() {
            @Override
            public void onClick() {

                // All overlay actors are removed before PlayServices is contacted, so the screen
                // is back to its main buttons when the request is made.
                polishButton.remove();
                polishNoTimeButton.remove();
                russianButton.remove();
                backRulesButton.remove();
                label.remove();
                rulesBg.remove();

                if (playServices != null) {
                    // Timed Polish invite; the no-time button below calls inviteNoTimeRealTime
                    // with the same rules instead.
                    playServices.inviteRealTime(GameRules.POLISH);
                }

            }
        });

        stage.addActor(polishButton);

        polishNoTimeButton = new GameButton(game.getBundle().get("polishNoTime"), 1150, 300, 144, 1152,
                new MyTextButtonStyle(
                        game,
                        "generated-fonts/80_font80.fnt",
                        Color.BLACK,
                        game.getAssets().manager.get("img/button_up.png", Texture.class),
                        game.getAssets().manager.get("img/button_down.png", Texture.class)
                ), new IClickCallback() {
            @Override
            public void onClick() {

                polishButton.remove();
                polishNoTimeButton.remove();
                russianButton.remove();
                backRulesButton.remove();
                label.remove();
                rulesBg.remove();

                if (playServices != null) {
                    playServices.inviteNoTimeRealTime(GameRules.POLISH);
                }

            }
        });

        stage.addActor(polishNoTimeButton);

        russianButton = new GameButton(game.getBundle().get("russian"), 1150, 300, 144, 768,
                new MyTextButtonStyle(
                        game,
                        "generated-fonts/80_font80.fnt",
                        Color.BLACK,
                        game.getAssets().manager.get("img/button_up.png", Texture.class),
                        game.getAssets().manager.get("img/button_down.png", Texture.class)
                ), new IClickCallback() {
            @Override
            public void onClick() {

                polishButton.remove();
                polishNoTimeButton.remove();
                russianButton.remove();
                backRulesButton.remove();
                label.remove();
                rulesBg.remove();

                if (playServices != null) {
                    playServices.inviteRealTime(GameRules.RUSSIAN);
                }
            }
        });

        stage.addActor(russianButton);

        // Dismisses the overlay without any PlayServices call.
        backRulesButton = new GameButton("<", 350, 200, 144, 384,
                new MyTextButtonStyle(
                        game,
                        "generated-fonts/80_font80.fnt",
                        Color.BLACK,
                        game.getAssets().manager.get("img/small_button_up.png", Texture.class),
                        game.getAssets().manager.get("img/small_button_down.png", Texture.class)
                ), new IClickCallback() {
            @Override
            public void onClick() {

                polishButton.remove();
                polishNoTimeButton.remove();
                russianButton.remove();
                backRulesButton.remove();
                label.remove();
                rulesBg.remove();

            }
        });

        stage.addActor(backRulesButton);
    }

    /**
     * Builds the same overlay as the invite dialog, but with only Polish and Russian buttons, and
     * both route to quickGameRealTime.
     */
    private void showRulesDialogQuickGame() {
        rulesBg = new Image(game.getAssets().manager.get("img/menu_bg.png", Texture.class));
        stage.addActor(rulesBg);

        initLabel(80, Color.WHITE);

        label.setVisible(true);
        label.setPosition(300, 1500);
        label.setText(game.getBundle().get("selectRules"));
        label.validate();

        polishButton = new GameButton(game.getBundle().get("polish"), 1150, 300, 144, 1152,
                new MyTextButtonStyle(
                        game,
                        "generated-fonts/80_font80.fnt",
                        Color.BLACK,
                        game.getAssets().manager.get("img/button_up.png", Texture.class),
                        game.getAssets().manager.get("img/button_down.png", Texture.class)
                ), new IClickCallback() {
            @Override
            public void onClick() {

                // polishNoTimeButton is left alone here, as this dialog never adds it.
                polishButton.remove();
                russianButton.remove();
                backRulesButton.remove();
                label.remove();
                rulesBg.remove();

                if (playServices != null) {
                    playServices.quickGameRealTime(GameRules.POLISH);
                }

            }
        });

        stage.addActor(polishButton);

        russianButton = new GameButton(game.getBundle().get("russian"), 1150, 300, 144, 768,
                new MyTextButtonStyle(
                        game,
                        "generated-fonts/80_font80.fnt",
                        Color.BLACK,
                        game.getAssets().manager.get("img/button_up.png", Texture.class),
                        game.getAssets().manager.get("img/button_down.png", Texture.class)
                ), new IClickCallback() {
            @Override
            public void onClick() {

                polishButton.remove();
                russianButton.remove();
                backRulesButton.remove();
                label.remove();
                rulesBg.remove();

                if (playServices != null) {
                    playServices.quickGameRealTime(GameRules.RUSSIAN);
                }
            }
        });

        stage.addActor(russianButton);

        backRulesButton = new GameButton("<", 350, 200, 144, 384,
                new MyTextButtonStyle(
                        game,
                        "generated-fonts/80_font80.fnt",
                        Color.BLACK,
                        game.getAssets().manager.get("img/small_button_up.png", Texture.class),
                        game.getAssets().manager.get("img/small_button_down.png", Texture.class)
                ), new IClickCallback() {
            @Override
            public void onClick() {

                polishButton.remove();
                russianButton.remove();
                backRulesButton.remove();
                label.remove();
                rulesBg.remove();

            }
        });

        stage.addActor(backRulesButton);
    }

    /**
     * stage.act() with no argument advances actor actions by the frame time that Gdx.graphics
     * reports, not by render's delta; the null check covers a stage that has not been created yet.
     */
    private void update() {
        if (null != stage)
            stage.act();
    }

    @Override
    public void render(float delta) {
        // Base rendering runs first; then actors are updated and drawn, so each frame shows the
        // state after this frame's act.
        super.render(delta);
        update();

        spriteBatch.begin();
        stage.draw();
        spriteBatch.end();
    }

    /**
     * Removes any overlay actors still on the stage when the screen is left, so coming back shows
     * no half-open dialog. Each field is checked because it stays null until a dialog has been
     * opened.
     */
    @Override
    public void hide() {

        if (null != polishButton)
            polishButton.remove();
        if (null != polishNoTimeButton)
            polishNoTimeButton.remove();
        if (null != russianButton)
            russianButton.remove();
        if (null != backRulesButton)
            backRulesButton.remove();
        if (null != polishButton)
            polishButton.remove();
        if (null != label)
            label.remove();
        if (null != rulesBg)
            rulesBg.remove();

        super.hide();
    }
}

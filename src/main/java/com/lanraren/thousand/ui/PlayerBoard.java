/*
 * Builds and updates one player's panel on a shared Stage: picture, nickname, score, bid, round
 * points, time text, rule-specific counters and a border shown on that player's turn. The
 * constructor's init creates every actor once, places it by playerIndex and adds it to the stage.
 * The public setters later change label text, while setImage and setScore replace actors outright.
 * Blinking runs on the board's own Timer, which fades whichever picture is current every 1.5
 * seconds until it is turned off.
 */
package com.lanraren.thousand.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Timer;
import com.lanraren.thousand.GameRules;
import com.lanraren.thousand.ThousandGame;

public class PlayerBoard {
    /**
     * Barrel and bolt actors exist only under RUSSIAN rules and bomb actors only under POLISH
     * rules; under any other rules these fields stay null.
     */
    private Image barrelImage;
    private GameLabel barrelLabel;
    /**
     * Turn border; initBg replaces it on each call, and turn toggles only the current instance.
     */
    private Image bg;
    private GameLabel bid;
    /**
     * Keeps turnOnBlinking from scheduling a second repeating task while one is active.
     */
    private boolean blinkingTurnedOn;
    private Image boltImage;
    private GameLabel boltLabel;
    private Image bombImage;
    private GameLabel bombLabel;
    private Image image;
    private GameLabel nicknameLabel;
    private String playerNickname;
    private GameLabel roundPointsLabel;
    private GameLabel score;
    /**
     * Texture behind image; setImage and dispose free it unless the asset manager holds it.
     */
    private Texture texture;
    private GameLabel timeLabel;
    /**
     * Each board has its own Timer, so clear() in turnOffBlinking cancels only this board's blink
     * task.
     */
    private Timer timer;
    /**
     * Per-player point returned by getXTrick and getYTrick; setImagePosition and initBg write the
     * same values for a given index.
     */
    private int xTrick;
    private int yTrick;
    /**
     * The constructor overwrites this; positions exist only for 0, 1 and 2, and any other index
     * leaves each switch-built actor unset.
     */
    private int playerIndex = -1;
    private ThousandGame game;
    private Stage stage;
    private GameRules selectedRules;

    public PlayerBoard(ThousandGame game, Stage stage, int playerIndex, GameRules selectedRules) {
        this.game = game;
        this.stage = stage;
        this.playerIndex = playerIndex;
        this.selectedRules = selectedRules;

        init();
    }

    private void init() {
        timer = new Timer();

        // Order matters: initTime reads the picture's height, so initImage must run first, and the
        // border is added last so the stage draws it above the actors added before it.
        initNicknameLabel();
        initImage();
        initScore();
        initBid();
        // RUSSIAN puts the barrel where POLISH puts the bomb and adds a bolt beside it; other
        // rules get neither counter.
        if (selectedRules.equals(GameRules.POLISH)) {
            initBomb();
        } else if (selectedRules.equals(GameRules.RUSSIAN)) {
            initBarrel();
            initBolt();
        }
        initRoundPoints();
        initTime();
        initBg(false);
    }

    private void initBarrel() {
        barrelImage = new Image(game.getAssets().manager.get("img/barrel.png", Texture.class));
        barrelImage.setSize(46, 55);
        // For seat 0 the icon sits at (1195, 967) and its count at (1252, 960); the bolt pair is
        // 101 pixels further right.
        switch (playerIndex) {
            case 0:
                barrelImage.setPosition(915 + 280, 645 + 322);
                barrelLabel = new GameLabel("0", 1252, 960,
                        new MyTextLabelStyle(game.getAssets().manager.get("generated-fonts/54_font54.fnt", BitmapFont.class), Color.BLACK));
                break;
            case 1:
                barrelImage.setPosition(331, 2145);
                barrelLabel = new GameLabel("0", 388, 2137,
                        new MyTextLabelStyle(game.getAssets().manager.get("generated-fonts/54_font54.fnt", BitmapFont.class), Color.BLACK));
                break;
            case 2:
                barrelImage.setPosition(907 + 43, 2145);
                barrelLabel = new GameLabel("0", 1008, 2137,
                        new MyTextLabelStyle(game.getAssets().manager.get("generated-fonts/54_font54.fnt", BitmapFont.class), Color.BLACK));
                break;
        }
        stage.addActor(barrelImage);
        stage.addActor(barrelLabel);
    }

    private void initBg(boolean visible) {

        // Removing the previous border keeps one border on the stage across repeated calls, such
        // as those from setImage.
        if (bg != null) {
            bg.remove();
            bg = null;
        }
        bg = new Image(game.getAssets().manager.get("img/border.png", Texture.class));
        // setImage passes the old border's visibility, so a turn marker that is showing stays on
        // across a picture change.
        bg.setVisible(visible);
        switch (playerIndex) {
            case 0:
                bg.setPosition(43, 384 + 512);
                xTrick = 565;
                yTrick = 1285;
                break;
            case 1:
                bg.setPosition(43, 2048);
                xTrick = 250;
                yTrick = 1500;
                break;
            case 2:
                bg.setPosition(1152, 2048);
                xTrick = 880;
                yTrick = 1500;
                break;
        }
        stage.addActor(bg);
    }

    private void initBid() {
        // Starts empty until setBid fills it; seats 1 and 2 share y 1971 and differ only in x.
        switch (playerIndex) {
            case 0:
                bid = new GameLabel("", 321 + 327, 771 + 48, new MyTextLabelStyle(game.getAssets().manager.get("generated-fonts/60_font60.fnt", BitmapFont.class), Color.BLACK));
                break;
            case 1:
                bid = new GameLabel("", 288 + 43, 1971, new MyTextLabelStyle(game.getAssets().manager.get("generated-fonts/60_font60.fnt", BitmapFont.class), Color.BLACK));
                break;
            case 2:
                bid = new GameLabel("", 907 + 43, 1971, new MyTextLabelStyle(game.getAssets().manager.get("generated-fonts/60_font60.fnt", BitmapFont.class), Color.BLACK));
                break;
        }
        stage.addActor(bid);
    }

    private void initBolt() {
        boltImage = new Image(game.getAssets().manager.get("img/bolt.png", Texture.class));
        boltImage.setSize(46, 55);
        switch (playerIndex) {
            case 0:
                boltImage.setPosition(915 + 381, 645 + 322);
                boltLabel = new GameLabel("0", 1353, 960,
                        new MyTextLabelStyle(game.getAssets().manager.get("generated-fonts/54_font54.fnt", BitmapFont.class), Color.BLACK));
                break;
            case 1:
                boltImage.setPosition(389 + 43, 2145);
                boltLabel = new GameLabel("0", 489, 2137,
                        new MyTextLabelStyle(game.getAssets().manager.get("generated-fonts/54_font54.fnt", BitmapFont.class), Color.BLACK));
                break;
            case 2:
                boltImage.setPosition(1008 + 43, 2145);
                boltLabel = new GameLabel("0", 1108, 2137,
                        new MyTextLabelStyle(game.getAssets().manager.get("generated-fonts/54_font54.fnt", BitmapFont.class), Color.BLACK));
                break;
        }
        stage.addActor(boltImage);
        stage.addActor(boltLabel);
    }

    private void initBomb() {
        bombImage = new Image(game.getAssets().manager.get("img/bomb.png", Texture.class));
        // Uses the same spots as the RUSSIAN barrel, with a 50x50 icon instead of 46x55.
        bombImage.setSize(50, 50);
        switch (playerIndex) {
            case 0:
                bombImage.setPosition(915 + 280, 645 + 322);
                bombLabel = new GameLabel("0", 1252, 960,
                        new MyTextLabelStyle(game.getAssets().manager.get("generated-fonts/54_font54.fnt", BitmapFont.class), Color.BLACK));
                break;
            case 1:
                bombImage.setPosition(331, 2145);
                bombLabel = new GameLabel("0", 388, 2137,
                        new MyTextLabelStyle(game.getAssets().manager.get("generated-fonts/54_font54.fnt", BitmapFont.class), Color.BLACK));
                break;
            case 2:
                bombImage.setPosition(907 + 43, 2145);
                bombLabel = new GameLabel("0", 1008, 2137,
                        new MyTextLabelStyle(game.getAssets().manager.get("generated-fonts/54_font54.fnt", BitmapFont.class), Color.BLACK));
                break;
        }
        stage.addActor(bombImage);
        stage.addActor(bombLabel);
    }

    private void initImage() {
        // Starts with the blank picture at its natural size; because the asset manager holds that
        // texture, dispose and setImage leave it alone.
        texture = game.getAssets().manager.get("img/blank_image.png", Texture.class);
        image = new Image(texture);
        setImagePosition();
        stage.addActor(image);
    }

    private void initNicknameLabel() {
        // The default name is the bundle's "player" word plus the 1-based seat, so index 2 gets
        // the word followed by " 3".
        switch (playerIndex) {
            case 0:
                playerNickname = game.getBundle().get("player") + " 1";
                nicknameLabel = new GameLabel(playerNickname, 43, 819, new MyTextLabelStyle(game.getAssets().manager.get("generated-fonts/54_font54.fnt", BitmapFont.class), Color.BLACK));
                // The wider bounds centre the name in a box of this width instead of the text's own
                // width.
                nicknameLabel.setAlignment(Align.center);
                nicknameLabel.setBounds(43.2f, nicknameLabel.getY(), 460.8f, nicknameLabel.getHeight());
                break;
            case 1:
                playerNickname = game.getBundle().get("player") + " 2";
                nicknameLabel = new GameLabel(playerNickname, 43, 2304, new MyTextLabelStyle(game.getAssets().manager.get("generated-fonts/54_font54.fnt", BitmapFont.class), Color.BLACK));
                nicknameLabel.setAlignment(Align.center);
                nicknameLabel.setBounds(43.2f, nicknameLabel.getY(), 648f, nicknameLabel.getHeight());
                break;
            case 2:
                playerNickname = game.getBundle().get("player") + " 3";
                nicknameLabel = new GameLabel(playerNickname, 1152, 2304, new MyTextLabelStyle(game.getAssets().manager.get("generated-fonts/54_font54.fnt", BitmapFont.class), Color.BLACK));
                nicknameLabel.setAlignment(Align.center);
                // setBounds replaces the constructor's x of 1152 with 748.8, so the 648-wide box
                // centres the name at 1072.8.
                nicknameLabel.setBounds(748.8f, nicknameLabel.getY(), 648f, nicknameLabel.getHeight());
                break;
        }
        stage.addActor(nicknameLabel);
    }

    private void initRoundPoints() {
        // Starts at "0"; getRoundPointsValue reads this text back.
        switch (playerIndex) {
            case 0:
                roundPointsLabel = new GameLabel("0", 915 + 280, 870, new MyTextLabelStyle(game.getAssets().manager.get("generated-fonts/54_font54.fnt", BitmapFont.class), Color.BLACK));
                break;
            case 1:
                roundPointsLabel = new GameLabel("0", 288 + 43, 2048, new MyTextLabelStyle(game.getAssets().manager.get("generated-fonts/54_font54.fnt", BitmapFont.class), Color.BLACK));
                break;
            case 2:
                roundPointsLabel = new GameLabel("0", 907 + 43, 2048, new MyTextLabelStyle(game.getAssets().manager.get("generated-fonts/54_font54.fnt", BitmapFont.class), Color.BLACK));
                break;
        }
        stage.addActor(roundPointsLabel);
    }

    private void initScore() {
        // Created black; under RUSSIAN rules setScore later replaces this label and keeps only its
        // position.
        switch (playerIndex) {
            case 0:
                score = new GameLabel("0", 915 + 280, 645 + 404, new MyTextLabelStyle(game.getAssets().manager.get("generated-fonts/60_font60.fnt", BitmapFont.class), Color.BLACK));
                break;
            case 1:
                score = new GameLabel("0", 288 + 43, 2227, new MyTextLabelStyle(game.getAssets().manager.get("generated-fonts/60_font60.fnt", BitmapFont.class), Color.BLACK));
                break;
            case 2:
                score = new GameLabel("0", 907 + 43, 2227, new MyTextLabelStyle(game.getAssets().manager.get("generated-fonts/60_font60.fnt", BitmapFont.class), Color.BLACK));
                break;
        }
        stage.addActor(score);
    }

    private void initTime() {
        switch (playerIndex) {
            case 0:
                // Seat 0's y depends on the picture's height at this moment: a 250-pixel texture
                // gives 250 + 947.2 = 1197.2, truncated to 1197, and a later setImage does not
                // move it.
                timeLabel = new GameLabel("", 115, (int) (image.getHeight() + 947.2f), new MyTextLabelStyle(game.getAssets().manager.get("generated-fonts/54_font54.fnt", BitmapFont.class), Color.BLACK));
                break;
            case 1:
                timeLabel = new GameLabel("", 43 + 72, 1996, new MyTextLabelStyle(game.getAssets().manager.get("generated-fonts/54_font54.fnt", BitmapFont.class), Color.BLACK));
                break;
            case 2:
                timeLabel = new GameLabel("", 1152 + 72, 1996, new MyTextLabelStyle(game.getAssets().manager.get("generated-fonts/54_font54.fnt", BitmapFont.class), Color.BLACK));
                break;
        }
        stage.addActor(timeLabel);
    }

    private void setImagePosition() {
        // Called by initImage and again after each setImage; it also rewrites xTrick and yTrick
        // with the values initBg sets.
        switch (playerIndex) {
            case 0:
                image.setPosition(43, 896);
                xTrick = 565;
                yTrick = 1285;
                break;
            case 1:
                image.setPosition(43, 2048);
                xTrick = 250;
                yTrick = 1500;
                break;
            case 2:
                image.setPosition(1152, 2048);
                xTrick = 880;
                yTrick = 1500;
                break;
        }
    }

    public void dispose() {
        // Disposes only the current picture texture, unless the asset manager owns it; the labels
        // and the other images are not touched.
        if (!game.getAssets().manager.containsAsset(texture)) {
            texture.dispose();
        }
    }

    public Image getImage() {
        return image;
    }

    public int getPlayerIndex() {
        return playerIndex;
    }

    public String getPlayerNickname() {
        return playerNickname;
    }

    public String getRoundPointsValue() {
        // Returns the text setRoundPoints last set, or "0" if it was never called.
        return roundPointsLabel.getText().toString();
    }

    public Texture getTexture() {
        return texture;
    }

    public int getXTrick() {
        return xTrick;
    }

    public int getYTrick() {
        return yTrick;
    }

    public boolean isBlinkingTurnedOn() {
        return blinkingTurnedOn;
    }

    public void setBarrelValue(int barrelValue) {
        // Usable only under RUSSIAN rules; elsewhere barrelLabel is null.
        barrelLabel.setText(barrelValue + "");
    }

    public void setBid(String b) {
        bid.setText(b);
    }

    public void setBoltValue(int boltValue) {
        // Usable only under RUSSIAN rules; elsewhere boltLabel is null.
        boltLabel.setText(boltValue + "");
    }

    public void setBombValue(int bombValue) {
        // Usable only under POLISH rules; elsewhere bombLabel is null.
        bombLabel.setText(bombValue + "");
    }

    public void setImage(Texture texture) {
        // Disposes the old texture before the swap, unless the asset manager owns it. Unlike
        // initImage, the new picture is fixed at 250x250.
        if (!game.getAssets().manager.containsAsset(this.texture)) {
            this.texture.dispose();
        }
        this.texture = null;
        this.texture = texture;
        // The old actor leaves the stage and a new Image is built, so a reference taken earlier
        // from getImage points to a detached actor.
        image.remove();
        image = null;
        image = new Image(texture);
        image.setSize(250, 250);
        setImagePosition();
        stage.addActor(image);
        // Rebuilding the border adds it after the new picture, which keeps it drawn on top, and
        // keeps its current visibility.
        initBg(bg.isVisible());
    }

    public void setNickname(String nickname) {
        // Default names "Gracz N" (7 characters) and "Player N" (8 characters) are relabelled with
        // the bundle word and their last character, so "Player 2" becomes the word plus " 2";
        // nickname must not be null.
        if ((nickname.length() == 7 && nickname.startsWith("Gracz ")) || (nickname.length() == 8 && nickname.startsWith("Player "))) {
            playerNickname = game.getBundle().get("player") + " " + nickname.substring(nickname.length() - 1);
            nicknameLabel.setText(playerNickname);
        } else {
            playerNickname = nickname;

            // Any other name is stored whole but shown cut to 15 characters plus "..", so a
            // 20-character name displays as 17 characters.
            if (nickname.length() > 15) {
                nicknameLabel.setText(nickname.substring(0, 15) + "..");
            } else {
                nicknameLabel.setText(nickname);
            }
        }
    }

    public void setRoundPoints(String rp) {
        roundPointsLabel.setText(rp);
    }

    public void setScore(int sc) {

        // Under RUSSIAN rules the colour comes from a fresh style: the old label is removed and a
        // new one is made at its position, FIREBRICK from 880 up and black below (880 shows
        // FIREBRICK, 879 black), and it is added last, above earlier actors.
        if (selectedRules.equals(GameRules.RUSSIAN)) {
            int tempX = (int) score.getX();
            int tempY = (int) score.getY();

            score.remove();
            score = null;

            if (sc >= 880) {
                score = new GameLabel(sc + "", tempX, tempY, new MyTextLabelStyle(game.getAssets().manager.get("generated-fonts/60_font60.fnt", BitmapFont.class), Color.FIREBRICK));
            } else {
                score = new GameLabel(sc + "", tempX, tempY, new MyTextLabelStyle(game.getAssets().manager.get("generated-fonts/60_font60.fnt", BitmapFont.class), Color.BLACK));
            }

            stage.addActor(score);
        } else {
            score.setText(sc + "");
        }
    }

    public void setTime(String time) {
        timeLabel.setText(time);
    }

    public void turn(boolean onOff) {
        // Shows or hides the current border only; a border rebuilt by initBg copies this
        // visibility.
        bg.setVisible(onOff);
        bg.validate();
    }

    public void turnOffBlinking() {
        // clear() drops the repeating task, but a fade already added to the picture still plays
        // out and ends at full alpha.
        blinkingTurnedOn = false;
        timer.clear();
    }

    public void turnOnBlinking() {
        // The flag makes a second call a no-op while blinking is on.
        if (!blinkingTurnedOn) {
            blinkingTurnedOn = true;
            // Runs at once and then every 1.5 seconds; each run adds a 1.4-second fade to alpha
            // 0.1 and back, so one fade ends before the next starts.
            timer.scheduleTask(new Timer.Task() {
                @Override
                public void run() {

                    // The task reads the image field each time it runs, so after setImage the new
                    // picture blinks.
                    image.addAction(
                            Actions.sequence(
                                    Actions.alpha(0.1f, 0.7f),
                                    Actions.alpha(1, 0.7f)
                            ));

                }
            }, 0, 1.5f);
        }
    }
}

/*
 * Builds a text button style from two whole textures, each wrapped as a drawable for the up and
 * pressed states, plus a font and text colour; the marker interface lets GameButton accept it.
 */
package com.lanraren.thousand.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.lanraren.thousand.ThousandGame;

public class MyTextButtonStyle extends TextButton.TextButtonStyle implements AbstractButtonStyle {

    public MyTextButtonStyle(final ThousandGame myGdxGame, final String font, final Color fontColor, final Texture up, final Texture down) {
        this.up = new TextureRegionDrawable(new TextureRegion(up));
        this.down = new TextureRegionDrawable(new TextureRegion(down));
        // The font must already be loaded in the game's asset manager under this path, or get
        // throws.
        this.font = myGdxGame.getAssets().manager.get(font, BitmapFont.class);
        this.fontColor = fontColor;
    }

}

/*
 * Builds a text button style whose up and pressed drawables are named regions of a texture atlas,
 * plus a font from the asset manager and a text colour; it implements the marker interface so
 * GameButton accepts it.
 */
package com.lanraren.thousand.ui;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.ui.Skin;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.lanraren.thousand.ThousandGame;

public class MyTextButtonStyleAtlas extends TextButton.TextButtonStyle implements AbstractButtonStyle {

    public MyTextButtonStyleAtlas(final ThousandGame myGdxGame, final String font, final Color fontColor, final String atlasName, final String upName, final String downName) {
        // Each construction loads the atlas file anew from internal storage; Skin.getDrawable
        // throws if a region name is missing.
        final TextureAtlas atlas = new TextureAtlas(Gdx.files.internal(atlasName));
        final Skin skin = new Skin(atlas);

        this.up = skin.getDrawable(upName);
        this.down = skin.getDrawable(downName);

        this.font = myGdxGame.getAssets().manager.get(font, BitmapFont.class);
        this.fontColor = fontColor;
    }

}

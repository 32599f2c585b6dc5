package com.lanraren.thousand.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

/**
 * Label style made from a font and a font colour.
 */
public class MyTextLabelStyle extends Label.LabelStyle {

    public MyTextLabelStyle(BitmapFont font, Color color) {
        super(font, color);
    }
}

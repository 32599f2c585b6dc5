/*
 * Shows a texture as a plain image actor; its addListener override passes straight to Image and
 * changes nothing.
 */
package com.lanraren.thousand.ui;

import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.ui.Image;

public class GameDialog extends Image {

    public GameDialog(Texture texture) {
        super(texture);
    }

    @Override
    public boolean addListener(EventListener listener) {
        return super.addListener(listener);
    }
}

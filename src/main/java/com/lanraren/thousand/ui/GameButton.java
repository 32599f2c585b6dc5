/*
 * Builds a sized, positioned text button whose label wraps within the button width and which runs
 * click callbacks. The constructor applies size and position, then attaches a listener for the
 * given callback. addIClickCallback stacks further listeners, so every registered non-null
 * callback runs on each release.
 */
package com.lanraren.thousand.ui;

import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.ui.TextButton;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;

public class GameButton extends TextButton {

    public GameButton(String text, int width, int height, int x, int y, final AbstractButtonStyle style, final IClickCallback callback) {
        // style must be a TextButtonStyle, such as MyTextButtonStyle or MyTextButtonStyleAtlas, or
        // this cast throws ClassCastException.
        super(text, (TextButtonStyle) style);
        init(width, height, x, y, callback);
    }

    private void init(int width, int height, int x, int y, final IClickCallback callback) {
        setWidth(width);
        setHeight(height);
        setX(x);
        setY(y);

        // fix align text in button
        getLabelCell().width(getWidth());
        getLabel().setWrap(true);
        invalidate();

        addListener(new ClickListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (callback != null) {
                    callback.onClick();
                }
                super.touchUp(event, x, y, pointer, button);
            }
        });
    }

    public void addIClickCallback(final IClickCallback callback) {
        addListener(new ClickListener() {
            @Override
            public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
                if (callback != null) {
                    callback.onClick();
                }
                super.touchUp(event, x, y, pointer, button);
            }
        });
    }

    public void setNewText(String text) {
        setText(text);
    }

}

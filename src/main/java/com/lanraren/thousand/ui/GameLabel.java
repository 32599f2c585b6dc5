/*
 * Creates a Label with the given style at integer coordinates kept in final fields and applied by
 * init. Later moves through setX or setY leave those fields unchanged. addListener only delegates
 * to Label.
 */
package com.lanraren.thousand.ui;

import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

/**
 * Label positioned once at construction.
 */
public class GameLabel extends Label {

    private final int x;
    private final int y;

    public GameLabel(String text, int x, int y, final MyTextLabelStyle style) {
        super(text, style);
        this.x = x;
        this.y = y;
        init();
    }

    private void init() {
        setX(x);
        setY(y);
    }

    @Override
    public boolean addListener(EventListener listener) {
        return super.addListener(listener);
    }
}

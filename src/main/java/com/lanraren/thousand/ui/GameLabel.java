package com.lanraren.thousand.ui;

import com.badlogic.gdx.scenes.scene2d.EventListener;
import com.badlogic.gdx.scenes.scene2d.ui.Label;

/**
 * Label positioned once at construction. The fields named width and height hold the x and y given.
 */
public class GameLabel extends Label {

    private final int width;
    private final int height;

    public GameLabel(String text, int x, int y, final MyTextLabelStyle style) {
        super(text, style);
        this.width = x;
        this.height = y;
        init();
    }

    private void init() {
        setX(width);
        setY(height);
    }

    @Override
    public boolean addListener(EventListener listener) {
        // Only delegates; behaviour matches Label.
        return super.addListener(listener);
    }
}

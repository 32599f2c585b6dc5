/*
 * Shows a playing card as a texture image that carries its Card model, with a grey tint as the
 * highlight and one tracked click listener. setMListener records and attaches the listener so
 * removeMListener can detach it. remove detaches that listener and clears both references before
 * taking the actor off its parent.
 */
package com.lanraren.thousand.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.lanraren.thousand.model.Card;
import com.lanraren.thousand.model.Shape;
import com.lanraren.thousand.model.Suit;

public class CardImage extends Image {

    private Card card;
    private ClickListener listener;

    public CardImage(Card card, Texture texture){
        super(texture);
        this.card = card;
    }

    public CardImage(CardImage cardImage){
        if (cardImage != null && cardImage.getCard() != null) {
            // Copies only the card, rebuilt from its shape and suit names; no texture is given,
            // and a null source or card leaves card null.
            this.card = new Card(Shape.valueOf(cardImage.getCard().getShape().toString()), Suit.valueOf(cardImage.getCard().getSuit().toString()));
        }
    }

    public Card getCard() {
        return card;
    }

    public void offBorder() {
        setColor(Color.WHITE);
    }

    public void onBorder() {
        setColor(Color.GRAY);
    }

    @Override
    public boolean remove() {
        removeMListener();
        card = null;
        listener = null;

        return super.remove();
    }

    public void removeMListener() {
        if (listener != null) {
            this.removeListener(listener);
        }
    }

    public void setMListener(ClickListener listener) {
        this.listener = listener;
        addListener(listener);
    }
}

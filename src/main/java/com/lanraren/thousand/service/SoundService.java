/*
 * Loads the single well-done sound through Gdx.audio when constructed and plays it on each
 * playWellDone call.
 */
package com.lanraren.thousand.service;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Sound;

public class SoundService {

    private Sound wellDone;

    public SoundService() {
        init();
    }

    private void init() {
        wellDone = Gdx.audio.newSound(Gdx.files.internal("sounds/well_done.ogg"));
    }

    public void playWellDone() {
        wellDone.play();
    }

}

/*
 * Keeps the vibration, sound and colour switches in memory and stores them in a libGDX Preferences
 * store. The constructor loads all three, and each defaults to true when it was never saved.
 * Setters change only the in-memory value, while saveCurrentGameOptions writes all three and
 * flushes.
 */
package com.lanraren.thousand.service;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

public class OptionsService {

    public static final String GAME_PREFS = "com.lanraren.thousand.prefs";
    public static final String GAME_VIBRATIONS = "com.lanraren.thousand.prefs.vibrations";
    public static final String GAME_SOUNDS = "com.lanraren.thousand.prefs.sounds";
    public static final String GAME_COLORS = "com.lanraren.thousand.prefs.colors";

    private Preferences prefs;

    private boolean vibrations;
    private boolean sounds;
    private boolean colors;

    public OptionsService() {
        init();
    }

    private void init() {
        Application app = Gdx.app;
        // Preferences are only available once the application is running
        if (app != null) {
            // The store is named GAME_PREFS; when Gdx.app is null, prefs stays null and all three
            // flags keep Java's default of false.
            prefs = app.getPreferences(GAME_PREFS);
            loadVibrations();
            loadSounds();
            loadColors();
        }
    }

    private void loadColors() {
        colors = prefs.getBoolean(GAME_COLORS, true);
    }

    private void loadSounds() {
        sounds = prefs.getBoolean(GAME_SOUNDS, true);
    }

    private void loadVibrations() {
        vibrations = prefs.getBoolean(GAME_VIBRATIONS, true);
    }

    public boolean isColors() {
        return colors;
    }

    public boolean isSounds() {
        return sounds;
    }

    public boolean isVibrations() {
        return vibrations;
    }

    /**
     * Needs prefs, so it only works on an instance built while Gdx.app was set; flush is what
     * commits the puts to storage.
     */
    public void saveCurrentGameOptions() {
        prefs.putBoolean(OptionsService.GAME_VIBRATIONS, vibrations);
        prefs.putBoolean(OptionsService.GAME_SOUNDS, sounds);
        prefs.putBoolean(OptionsService.GAME_COLORS, colors);

        prefs.flush();
    }

    public void setColors(boolean colors) {
        this.colors = colors;
    }

    public void setSounds(boolean sounds) {
        this.sounds = sounds;
    }

    public void setVibrations(boolean vibrations) {
        this.vibrations = vibrations;
    }
}

/*
 * Base for the game's scene2d screens. The constructor builds an orthographic camera, a stage on a
 * stretch viewport of the game's fixed width and height, and a sprite batch, then calls init so a
 * subclass can add its actors. Subclasses extend render after calling super.render, and show sends
 * input to the stage.
 */
package com.lanraren.thousand.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.utils.viewport.StretchViewport;
import com.lanraren.thousand.GameRules;
import com.lanraren.thousand.ThousandGame;

public abstract class AbstractScreen implements Screen {

    protected OrthographicCamera camera;
    protected ThousandGame game;
    protected Stage stage;
    protected SpriteBatch spriteBatch;
    protected GameRules selectedRules;

    public AbstractScreen(ThousandGame game, GameRules selectedRules) {
        this.game = game;
        this.selectedRules = selectedRules;
        createCamera();
        StretchViewport viewport = new StretchViewport(ThousandGame.WIDTH, ThousandGame.HEIGHT, camera);
        stage = new Stage(viewport);
        spriteBatch = new SpriteBatch();
        // init runs inside this constructor, before any subclass constructor body, so fields a
        // subclass assigns after super(...) are still null while init runs.
        init();
    }

    private void clearScreen() {
        Gdx.gl.glClearColor(0, 0, 0, 0);
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);
    }

    private void createCamera() {
        camera = new OrthographicCamera();
        camera.setToOrtho(false, ThousandGame.WIDTH, ThousandGame.HEIGHT);
        camera.update();
    }

    protected abstract void init();

    @Override
    public void dispose() {
        // Releases the stage and batch made in the constructor.
        stage.dispose();
        spriteBatch.dispose();
    }

    @Override
    public void hide() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void render(float delta) {
        // Clears to black each frame before the subclass draws, then passes the camera matrix to
        // the batch.
        clearScreen();
        camera.update();
        spriteBatch.setProjectionMatrix(camera.combined);
    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void resume() {
    }

    @Override
    public void show() {
        // Without this the stage's buttons receive no touch events.
        if (Gdx.input != null && stage != null) {
            Gdx.input.setInputProcessor(stage);
        }
    }

}

/*
 * Base for libgdx screens of game G: on construction each screen becomes the input processor and
 * catches the Back and Menu keys, so the most recently built screen gets all input. keyDown(int)
 * counts repeats of the same key in one shared KeyCode and passes it to keyDown(KeyCode), the hook
 * subclasses override; every other input and lifecycle callback does nothing and returns false.
 */
package com.mw.libgdxgeneral;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;

/**
 * A screen of game G that takes the input itself. Key presses reach keyDown(KeyCode), which
 * counts the key-down events of a key held down: count 1 is the first press.
 */
public abstract class GameScreen<G extends Game> implements Screen, InputProcessor {
	public final G game;
	/**
	 * One object reused for every event, so a subclass must read key and count during the call
	 * instead of keeping it.
	 */
	private final KeyCode keyCode = new KeyCode();

	public class KeyCode {
		public int key;
		public int count;
	}

	public GameScreen(G game) {
		this.game = game;
		Gdx.input.setInputProcessor(this);
		Gdx.input.setCatchBackKey(true);
		Gdx.input.setCatchMenuKey(true);
	}

	public boolean keyDown(KeyCode code) {
		return false;
	}

	@Override
	public boolean keyDown(int keycode) {
		// Counting restarts when the key differs or after keyUp set count to 0; A down, A down
		// gives count 2, then keyUp and A down gives 1.
		if (keyCode.key == keycode && keyCode.count > 0) {
			keyCode.count++;
		} else {
			keyCode.key = keycode;
			keyCode.count = 1;
		}
		return keyDown(keyCode);
	}

	@Override
	public boolean keyUp(int keycode) {
		keyCode.count = 0;
		return false;
	}

	@Override
	public boolean keyTyped(char character) {
		return false;
	}

	@Override
	public boolean touchDown(int screenX, int screenY, int pointer, int button) {
		return false;
	}

	@Override
	public boolean touchUp(int screenX, int screenY, int pointer, int button) {
		return false;
	}

	@Override
	public boolean touchDragged(int screenX, int screenY, int pointer) {
		return false;
	}

	@Override
	public boolean mouseMoved(int screenX, int screenY) {
		return false;
	}

	@Override
	public boolean scrolled(int amount) {
		return false;
	}

	@Override
	public void resize(int width, int height) {
	}

	@Override
	public void show() {
	}

	@Override
	public void hide() {
	}

	@Override
	public void pause() {
	}

	@Override
	public void resume() {
	}

	@Override
	public void dispose() {
	}
}

/*
 * Entry point of the libGDX game: create sets up the shared asset manager and sprite batch and
 * opens the menu screen. resize computes a letterboxed viewport that keeps the virtual 720 by 1280
 * area at its aspect ratio, and render applies that viewport before drawing the current screen.
 * GoogleServices comes in through the constructor and a PlatformResolver through the static
 * setter.
 */
package com.elritix.defragger;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.assets.AssetManager;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.math.Vector2;

public class Defragger extends Game {

/**
 * 9:16, matching Constants.ASPECT_RATIO.
 */
private static final float ASPECT_RATIO = 9/16f;
	private static PlatformResolver _resolver = null;
	public GoogleServices googleServices;
	private AssetManager _assetManager = null;

	public SpriteBatch batch = null;

	private Rectangle _viewport = null;
	private Screen _currentScreen = null;

	public Defragger(GoogleServices googleServices) {
		this.googleServices = googleServices;
	}

	@Override
	public void create() {
		// Keeps the back key from closing the app so screens can handle it.
		Gdx.input.setCatchBackKey(true);

		_assetManager = new AssetManager();
		batch = new SpriteBatch();

		setScreen(new MenuScreen(this));

	}

	@Override
	public void dispose() {
		_assetManager.dispose();
		batch.dispose();
	}

	@Override
	public void render() {
		// Uses the rectangle from resize, which libGDX calls before the first render.
		Gdx.gl.glViewport((int)_viewport.x, (int)_viewport.y, (int)_viewport.width, (int)_viewport.height);
		super.render();
	}

	@Override
	public void resize(int width, int height) {
		// Scaling depends on which ratio is smaller
		float scaling, newWidth, newHeight;
		float ratio = width / (float) height;
		Vector2 crop = new Vector2(0f, 0f);

		// A screen wider than 9:16 fits the height and centres with side bars: 1440 by 1920 gives
		// scale 1.5 and crop.x = (1440 - 1080) / 2 = 180. A narrower one fits the width and splits
		// the spare height top and bottom.
		if(ratio > ASPECT_RATIO) {
			scaling = height/(float) Constants.VIRTUAL_HEIGHT;
			crop.x = (width - Constants.VIRTUAL_WIDTH*scaling)/2f;
		}
		else if(ratio < ASPECT_RATIO) {
			scaling = width/(float) Constants.VIRTUAL_WIDTH;
			crop.y = (height - Constants.VIRTUAL_HEIGHT*scaling)/2f;
		}
		else {
			scaling = width/(float) Constants.VIRTUAL_WIDTH;
		}

		newWidth = Constants.VIRTUAL_WIDTH*scaling;
		newHeight = Constants.VIRTUAL_HEIGHT*scaling;

		_viewport = new Rectangle(crop.x, crop.y, newWidth, newHeight);
		super.resize(width, height);
	}

	public void setScreen(Screen screen) {
		_currentScreen = screen;
		super.setScreen(screen);
	}

	public AssetManager getAssetManager() {
		return _assetManager;
	}


	public static PlatformResolver getPlatformResolver() {
		return _resolver;
	}

	public static void setPlatformResolver(PlatformResolver resolver) {
		_resolver = resolver;
	}
}

/*
 * Draws a short text that drifts 10 units toward lower y and fades out over a set duration, with a
 * shadow copy offset by 4 units drawn first; the owner calls draw each frame until isFinished.
 */
package com.elritix.defragger;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Vector2;

public class FloatingScore {

	private BitmapFont _font;
	private String _text;
	private Color _frontColor, _backColor;
	private Vector2 _pos;
	private Vector2 _currentPos;
	private float _duration;
	private float _time;
	private Defragger _game;

	public FloatingScore(Defragger game, float duration, BitmapFont font, String text, float xPos, float yPos) {
		// Colours are copied so changing their alpha leaves the shared constants untouched.
		_frontColor = Color.WHITE.cpy();
		_backColor = ThemeNormal.SHADOW.cpy();
		_game = game;
		_duration = duration;
		_font = font;
		_text = text;
		_pos = new Vector2(xPos, yPos);
		_currentPos = Vector2.Zero.cpy();
		_time =	0.0f;
	}

	public void draw() {
		SpriteBatch batch = _game.batch;
		
		_time += Gdx.graphics.getDeltaTime();
		// Halfway through a 1-second duration p is 0.5, so the text sits 5 units below its start
		// at half opacity. p is clamped to 0 only after the position is computed.
		float p = 1 - (_time/_duration);
		_currentPos.x = _pos.x;
		_currentPos.y = _pos.y - (1-p)*10;
		
		if (p < 0) p = 0;
		
		_backColor.a = p;
		_frontColor.a = p;
		
		_font.setColor(_backColor);
		_font.draw(batch, _text, (int)_currentPos.x + 4, (int)_currentPos.y + 4);
		
		_font.setColor(_frontColor);
		_font.draw(batch, _text, (int)_currentPos.x, (int)_currentPos.y);
	}

	public boolean isFinished() {
		return (_time >= _duration);
	}

}

package com.elritix.defragger.desktop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.freetype.FreeTypeFontGenerator;
import com.elritix.defragger.PlatformResolver;

import java.util.Locale;

/**
 * Desktop fonts, language and formatting.
 */
public class DesktopResolver implements PlatformResolver {

	/**
	 * The screens pass the bitmap font's name first and the TrueType file second; the font is built
	 * from the TrueType file, flipped for their y-down cameras.
	 */
	@Override
	public BitmapFont loadFont(String filename, String characters, int textureSizePercent) {
		FreeTypeFontGenerator generator = new FreeTypeFontGenerator(Gdx.files.internal(characters));
		FreeTypeFontGenerator.FreeTypeFontParameter parameter = new FreeTypeFontGenerator.FreeTypeFontParameter();
		parameter.size = textureSizePercent / 2;
		parameter.flip = true;
		BitmapFont font = generator.generateFont(parameter);
		generator.dispose();
		return font;
	}

	@Override
	public String getDefaultLanguage() {
		return Locale.getDefault().getLanguage();
	}

	@Override
	public String format(String string, Object... args) {
		return String.format(string, args);
	}
}

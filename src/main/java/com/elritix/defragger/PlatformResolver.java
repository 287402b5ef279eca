/*
 * Platform hooks for loading a bitmap font with a given character set and texture size, reporting
 * the default language, and formatting strings; Defragger stores one statically.
 */
package com.elritix.defragger;

import com.badlogic.gdx.graphics.g2d.BitmapFont;

public interface PlatformResolver {
	public BitmapFont loadFont(String filename, String characters, int textureSizePercent);
	public String getDefaultLanguage();
	public String format(String string, Object... args);
}

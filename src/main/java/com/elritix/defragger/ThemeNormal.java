/*
 * Defines the normal theme's colours as public static libGDX Color values, each channel written as
 * a 0–255 value divided by 255f to fit Color's 0–1 range.
 */
package com.elritix.defragger;

import com.badlogic.gdx.graphics.Color;

public class ThemeNormal {

	/**
	 * A single channel value, about 0.118, rather than a Color.
	 */
	public static float BACKGROUND_RGB = 30f/255f;
	
	/**
	 * SHADOW is black at 20% alpha; every other colour here is fully opaque.
	 */
	public static Color
	SHADOW = new Color(0,0,0,0.2f),
	
	TAP_LINE = new Color(1,1,1,1),
	
	
	
	BLUE = new Color(51f/255f, 114f/255f, 232f/255f, 1),
	GREEN = new Color(78f/255f, 209f/255f, 103f/255f, 1),
	RED = new Color(216f/255f, 80f/255f, 64f/255f, 1),
	GRAY = new Color(229f/255f, 229f/255f, 229f/255f, 1),
	PURPLE = new Color(197f/255f, 160f/255f, 238f/255f, 1),
	PINK = new Color(222f/255f, 140f/255f, 208f/255f, 1),
	YELLOW = new Color(244f/255f, 202f/255f, 102f/255f, 1),
	ORANGE = new Color(218f/255f, 107f/255f, 0f/255f, 1);
	
}

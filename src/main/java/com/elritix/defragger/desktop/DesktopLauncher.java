package com.elritix.defragger.desktop;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.backends.lwjgl3.DefaultLwjgl3Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Input;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Window;
import com.elritix.defragger.Defragger;
import com.elritix.defragger.Strings;
import org.lwjgl.glfw.GLFW;

/**
 * Desktop start: a 9:16 window running the game, with Escape as the back key.
 */
public class DesktopLauncher {

	public static void main(String[] args) {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle(Strings.DEFRAGGER);
		config.setWindowedMode(450, 800);
		start(config);
	}

	/**
	 * Opens the game with the given window settings and runs it until it quits.
	 */
	public static void start(Lwjgl3ApplicationConfiguration config) {
		Defragger.setPlatformResolver(new DesktopResolver());
		new Lwjgl3Application(new Defragger(new DesktopGoogleServices()), config) {
			@Override
			public Lwjgl3Input createInput(Lwjgl3Window window) {
				return new DefaultLwjgl3Input(window) {
					@Override
					public int getGdxKeyCode(int lwjglKeyCode) {
						return lwjglKeyCode == GLFW.GLFW_KEY_ESCAPE ? Input.Keys.BACK : super.getGdxKeyCode(lwjglKeyCode);
					}
				};
			}
		};
	}
}

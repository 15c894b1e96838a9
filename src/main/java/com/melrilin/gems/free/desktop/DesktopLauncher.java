/*
 * Starts the game on the desktop: createConfig sets up a window titled "Gems" at 540 by 960
 * pixels, and main hands a GameApp backed by a DesktopSession to an Lwjgl3Application with that
 * configuration.
 */
package com.melrilin.gems.free.desktop;

import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;

import app.core.GameApp;
import app.desktop.DesktopSession;

/**
 * Starts the game on libGDX's desktop backend in a portrait window. Run it from the project root:
 * the game's files are internal files, found on the class path (src/main/assets).
 */
public class DesktopLauncher {

	public static Lwjgl3ApplicationConfiguration createConfig() {
		Lwjgl3ApplicationConfiguration config = new Lwjgl3ApplicationConfiguration();
		config.setTitle("Gems");
		config.setWindowedMode(540, 960);
		return config;
	}

	public static void main(String[] args) {
		new Lwjgl3Application(new GameApp(new DesktopSession()), createConfig());
	}
}

/*
 * Launches the desktop game with DesktopLauncher's configuration, lets it render 30 frames, then
 * has it exit and checks the count. The Lwjgl3Application constructor runs the window loop and
 * returns only after exit, so the assertion sees the final count.
 */
package com.melrilin.gems.free.desktop;

import static org.junit.Assert.assertEquals;

import app.core.GameApp;
import app.desktop.DesktopSession;
import com.badlogic.gdx.Files;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3Application;
import com.badlogic.gdx.backends.lwjgl3.Lwjgl3ApplicationConfiguration;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Needs a display: run under xvfb-run.
 */
public class DesktopLauncherTest {

    @Rule
    public final TemporaryFolder home = new TemporaryFolder();

    @Test
    public void rendersTheGameInItsWindowAndCloses() {
        // An array lets the anonymous subclass change a count that the test reads after the loop.
        final int[] frames = {0};
        GameApp game = new GameApp(new DesktopSession()) {
            @Override
            public void render() {
                super.render();
                if (++frames[0] == 30) Gdx.app.exit();
            }

            // Closing saves the game to the working directory; the player's save there is left alone.
            @Override
            public void pause() {
            }
        };
        Lwjgl3ApplicationConfiguration config = DesktopLauncher.createConfig();
        // Preferences go to a temporary folder rather than the user's preferences directory.
        config.setPreferencesConfig(home.getRoot().getPath() + "/", Files.FileType.Absolute);

        new Lwjgl3Application(game, config);

        assertEquals(30, frames[0]);
    }
}

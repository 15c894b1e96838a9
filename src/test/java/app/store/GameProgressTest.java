/*
 * Plays a level and a booster purchase through the game's store singletons, exits, then starts a
 * second headless application on the same preferences folder and reads everything back. start()
 * nulls the private static instance field of each of the three stores by reflection before
 * initializing them. The second start therefore builds new store objects from the saved files
 * instead of reusing the ones that did the writing.
 */
package app.store;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import app.match3.LevelIndex;
import app.match3.LevelManager;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import java.nio.file.Paths;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Progress written through the game's own calls and read back by a second start of the game,
 * whose preferences come from the same files in a temporary folder.
 */
public class GameProgressTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /** Starts the headless backend on the folder and loads the stores as GameApp.create does. */
    private HeadlessApplication start() throws Exception {
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        // A rate of -1 keeps the backend from stepping frames on its own; only its preferences and
        // Gdx.app are used.
        config.updatesPerSecond = -1;
        // Preferences live under the user's home, so the folder is given relative to it.
        config.preferencesDirectory = Paths.get(System.getProperty("user.home")).relativize(folder.getRoot().toPath()) + "/";
        HeadlessApplication app = new HeadlessApplication(new ApplicationAdapter() {
        }, config);
        // Without this reset, the second start would read the same objects that wrote the values,
        // and the test would prove nothing about the files.
        for (Class<?> store : new Class<?>[] {GameSettings.class, GameProgress.class, GameBonusData.class}) {
            java.lang.reflect.Field instance = store.getDeclaredField("instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        GameSettings.initialize();
        GameProgress.initialize();
        GameBonusData.initialize();
        return app;
    }

    @Test
    public void starsUnlockedLevelsCoinsAndBoostersAreSavedAndReadBack() throws Exception {
        HeadlessApplication app = start();
        // A first level won with 2 stars (result 2 keeps the stars), a hammer bought for 50 of the
        // 100 starting coins, 30 coins earned and one of the two starting colour boosters used.
        new LevelManager().finishLevel(new LevelIndex(0), 500, 2, true, 2);
        GameBonusData bonus = GameBonusData.getInstance();
        // Starting coins 100, minus 50 for the hammer, plus 30 earned gives the 80 checked after
        // the restart. Booster 11 reads 3 after this single purchase.
        assertTrue(bonus.buyBooster(11));
        bonus.addCoins(30);
        assertTrue(bonus.useBooster(12));
        app.exit();

        app = start();
        GameProgress progress = GameProgress.getInstance();
        LevelRecord first = progress.getLevel("i001");
        assertEquals(2, first.getStars());
        assertEquals(500, first.getBestScore());
        // Winning level index 0 unlocks only the next level, i002, which also becomes the last
        // level; i003 stays locked.
        assertTrue(progress.isLevelUnlocked("i002", new LevelIndex(1)));
        assertFalse(progress.isLevelUnlocked("i003", new LevelIndex(2)));
        assertEquals("i002", progress.getLastLevel());
        bonus = GameBonusData.getInstance();
        assertEquals(80, bonus.getCoins());
        assertEquals(3, bonus.getBoosterCount(11));
        assertEquals(1, bonus.getBoosterCount(12));
        app.exit();
    }
}

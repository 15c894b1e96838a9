/*
 * Loads the text table under a headless game, then checks that ids 0 to 120 resolve and 121 does
 * not, that the listed ids carry a %1 placeholder, and that formatString fills that placeholder
 * in.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;

import org.junit.Test;

import com.badlogic.gdx.ApplicationAdapter;

import app.testing.HeadlessGame;

public class TextManagerTest {

	@Test
	public void readsTheEnglishStringsWithTheirPlaceholders() {
		HeadlessGame game = new HeadlessGame(new ApplicationAdapter() {
		}, 1080, 1920);
		// With no session there is no saved language, which selects English.
		GameContext context = (GameContext) Proxy.newProxyInstance(GameContext.class.getClassLoader(),
				new Class[] {GameContext.class}, (proxy, method, args) -> null);
		TextManager texts = TextManager.getInstance(context);
		for (int id = 0; id < 121; id++) {
			assertNotNull("string " + id, texts.getString(id));
		}
		assertNull(texts.getString(121));
		for (int id : new int[] {3, 24, 57, 60, 63, 85, 87, 88, 90, 95, 98, 112}) {
			assertTrue("string " + id + " takes a value", texts.getString(id).contains("%1"));
		}
		// Formatting string 24 with "7" must give exactly "Level 7", which pins both the English
		// wording and the substitution of %1.
		assertEquals("Level 7", texts.formatString(24, "7"));
		game.dispose();
	}
}

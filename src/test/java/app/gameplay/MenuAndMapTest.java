/*
 * Drives the main menu and the level map of a fresh GameApp on a headless 1920 x 1080 game,
 * clicking widgets found in the screens' private groups through reflection. Each test checks the
 * screen that opens, the settings or coin totals, and what was written to the saved preferences.
 * Dialogs are handled after fixed time advances so they have finished sliding. One test serves a
 * JSON file from a local HTTP server and points RemoteConfig at it through a system property,
 * which it clears afterwards.
 */
package app.gameplay;

import static app.testing.WidgetTree.button;
import static app.testing.WidgetTree.centre;
import static app.testing.WidgetTree.children;
import static app.testing.WidgetTree.click;
import static app.testing.WidgetTree.clickable;
import static app.testing.WidgetTree.field;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.badlogic.gdx.utils.Array;
import com.sun.net.httpserver.HttpServer;

import app.ads.RemoteConfig;
import app.core.GameApp;
import app.desktop.DesktopSession;
import app.match3.LevelManager;
import app.store.GameBonusData;
import app.store.GameProgress;
import app.store.GameSettings;
import app.store.HelpData;
import app.testing.HeadlessGame;
import app.widget.AlignedWidget;
import app.widget.Group;
import app.widget.PageSlider;
import app.widget.Panel;
import app.widget.TextLabel;
import app.widget.ToggleImage;

/**
 * The player's jobs on the main menu and the level map, through GameApp on the headless backend
 * (1920x1080, so world units are pixels).
 */
public class MenuAndMapTest {

	private GameApp app;
	private HeadlessGame game;

	@Before
	public void start() throws Exception {
		// The save file is removed before each start, so progress from earlier runs does not
		// change which levels are open.
		new File("game5new.dat").delete();
		app = new GameApp(new DesktopSession());
		game = new HeadlessGame(app, 1920, 1080);
		game.frames(10);
	}

	@After
	public void stop() throws Exception {
		game.dispose();
	}

	private BaseScreen screen() {
		return field(app, GameApp.class, "currentScreen");
	}

	private Group menu() {
		return field(screen(), MainMenuScreen.class, "menuGroup");
	}

	private Group map() {
		return field(screen(), MenuScreen.class, "root");
	}

	private void openMap() {
		app.setScreen("map");
		game.frames(10);
	}

	/** Clicks a button of the top dialog once it has slid in, and waits for the dialog to close. */
	private void answer(AlignedWidget button) {
		click(game, screen().getTopDialog(), button);
		// 0.7 seconds is enough for the dialog to close before the next assertion.
		game.advance(0.7f);
	}

	@Test
	public void menuStartButtonOpensTheMap() {
		assertTrue(screen() instanceof MainMenuScreen);
		AlignedWidget start = null;
		for (AlignedWidget w : clickable(menu())) {
			// The last clickable with a TargetActionListener is taken as the start button.
			if (w.getClickListener() instanceof BaseScreen.TargetActionListener) start = w;
		}
		click(game, menu(), start);
		game.frames(10);

		assertNotNull("sounds and music are loaded", app.getResources().getMusic(0));
		assertTrue(screen() instanceof MenuScreen);
		// The first page of the map strip must hold 12 children.
		assertEquals(12, children(children(field(screen(), MenuScreen.class, "pageList")).first()).size);
	}

	@Test
	public void rateIconAsksOnlineOnceRatingIsDue() {
		GameSettings.getInstance().setRateGame(1, true);
		openMap();
		// Going to the map and back rebuilds the menu, so the icons reflect that a rating is due.
		app.setScreen("menu");
		game.frames(10);
		Array<AlignedWidget> icons = clickable(children(menu()).get(1));
		assertEquals(4, icons.size);
		// The last of the four icons in the menu's second child must open a dialog.
		click(game, menu(), icons.peek());
		assertNotNull(screen().getTopDialog());
	}

	@Test
	public void soundAndMusicTogglesChangeAndKeepTheSettings() {
		Array<AlignedWidget> toggles = new Array<>();
		for (AlignedWidget w : clickable(menu())) {
			// ToggleImages are collected in tree order: the first is sound, the second music.
			if (w instanceof ToggleImage) toggles.add(w);
		}
		click(game, menu(), toggles.get(0));
		click(game, menu(), toggles.get(1));

		assertFalse(GameSettings.getInstance().isSound());
		assertFalse(GameSettings.getInstance().isMusic());
		// Defaults opposite to the expected values make a missing saved key fail the check.
		assertFalse(game.saved("mainpref").getBoolean("sound", true));
		assertFalse(game.saved("mainpref").getBoolean("music", true));

		click(game, menu(), toggles.get(0));
		assertTrue(game.saved("mainpref").getBoolean("sound", false));
	}

	@Test
	public void mapShowsTheUnlockedLevelsAndPagesOn() {
		GameSettings.getInstance().setBonus2018(true, true);
		LevelManager.clearLevel(25);
		openMap();
		MenuScreen screen = (MenuScreen) screen();
		Group strip = (Group) children(field(screen, MenuScreen.class, "pageList")).first();
		// Levels 1 to 26 can be opened: all of the first page, six of the second, none after.
		assertEquals(20, clickable(children(strip).get(0)).size);
		assertEquals(6, clickable(children(strip).get(1)).size);
		assertEquals(0, clickable(children(strip).get(2)).size);

		AlignedWidget level1 = clickable(children(strip).get(0)).first();
		AlignedWidget level21 = clickable(children(strip).get(1)).first();
		float[] firstTile = centre(map(), level1);
		Group pageNav = (Group) children(map()).peek();
		AlignedWidget next = clickable(pageNav).get(2);
		click(game, map(), next);
		game.advance(1);

		// After one page step, level 21 must sit where level 1 was, within one unit, so one step
		// moves by exactly a page.
		assertArrayEquals(firstTile, centre(map(), level21), 1);
		assertEquals(1, ((PageSlider) field(screen, MenuScreen.class, "pageList")).getPageIndex());

		// A swipe to the left moves on one more page.
		game.drag(1500, 700, 900, 700, 6);
		game.advance(1);
		assertArrayEquals(firstTile, centre(map(), children(children(strip).get(2)).first()), 1);

		click(game, map(), level21);
		assertEquals("i021", GameProgress.getInstance().getLastLevel());
	}

	@Test
	public void freeCoinsGiveOneHundredOncePerFourHours() {
		openMap();
		AlignedWidget freeCoins = field(screen(), MenuScreen.class, "freeCoinsButton");
		int coins = GameBonusData.getInstance().getCoins();
		click(game, map(), freeCoins);
		game.advance(0.7f);
		answer(clickable(screen().getTopDialog()).first());

		assertEquals(coins + 100, GameBonusData.getInstance().getCoins());
		assertEquals(coins + 100, game.saved("gamebonus2").getInteger("coins", 0));
		// The wait time starts near four hours: 4 × 3600 − 10 = 14390 seconds leaves ten seconds
		// for time used by the test.
		assertTrue(GameBonusData.getInstance().getBonusSeconds() > 4 * 3600 - 10);

		click(game, map(), freeCoins);
		game.advance(0.7f);
		// A second claim within the wait shows no dialog and adds no coins.
		assertNull(screen().getTopDialog());
		assertEquals(coins + 100, GameBonusData.getInstance().getCoins());
	}

	@Test
	public void coinShopOffersThePacksAndABuyEndsInBillingNotReady() {
		openMap();
		int coins = GameBonusData.getInstance().getCoins();
		click(game, map(), field(screen(), MenuScreen.class, "coinBadge"));
		game.advance(0.7f);
		AlignedWidget buy = button(screen().getTopDialog(), "$ 0.99");
		assertNotNull(buy);
		answer(buy);

		boolean notReady = false;
		for (AlignedWidget w : children(screen().getTopDialog())) {
			// Any label in the dialog showing string 13 is enough; the flag is ORed over all
			// children.
			notReady |= w instanceof TextLabel && screen().getString(13).equals(field(w, TextLabel.class, "text"));
		}
		assertTrue(notReady);
		assertEquals(coins, GameBonusData.getInstance().getCoins());
	}

	@Test
	public void supportCodesListedInTheServedFileGiveTheirCoins() throws Exception {
		byte[] ids = "{\"array\":[\"abcd1234_0_500\"]}".getBytes("UTF-8");
		// Port 0 lets the system pick a free port on loopback, and the URL is built from the port
		// actually bound.
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.createContext("/ids.json", exchange -> {
			exchange.sendResponseHeaders(200, ids.length);
			exchange.getResponseBody().write(ids);
			exchange.close();
		});
		server.start();
		System.setProperty(RemoteConfig.URL_PROPERTY, "http://localhost:" + server.getAddress().getPort() + "/");
		try {
			HelpData.getInstance().setInitKey("abcd", true);
			openMap();
			for (int i = 0; i < 3; i++) {
				// The key button is clicked three times before the code dialog is expected.
				click(game, map(), field(screen(), MenuScreen.class, "keyButton"));
			}
			game.advance(0.7f);
			// Polls for up to 200 rounds of 10 ms and one frame while the session settings report
			// enabled, giving the download time to finish.
			for (int i = 0; i < 200 && app.getSession().getSettings().isEnabled(); i++) {
				Thread.sleep(10);
				game.frames(1);
			}
			int coins = GameBonusData.getInstance().getCoins();
			Panel dialog = screen().getTopDialog();
			for (int digit : new int[] {5, 6, 7, 8, 1, 2, 3}) {
				click(game, dialog, keypad(dialog, digit));
			}
			// Seven digits add nothing; the eighth digit completes the code, and the 500 coins
			// from the served entry are added.
			assertEquals(coins, GameBonusData.getInstance().getCoins());
			click(game, dialog, keypad(dialog, 4));
			assertEquals(coins + 500, GameBonusData.getInstance().getCoins());
		} finally {
			// Cleared in finally, so later tests never reach the stopped server.
			System.clearProperty(RemoteConfig.URL_PROPERTY);
			server.stop(0);
		}
	}

	private static AlignedWidget keypad(Panel dialog, int digit) {
		for (AlignedWidget w : clickable(dialog)) {
			// A key is found by its z order, which is expected to equal its digit; null when no
			// key has it.
			if (w.getZOrder() == digit) return w;
		}
		return null;
	}

	@Test
	public void difficultyIsKeptOnlyAfterConfirming() {
		openMap();
		int before = GameSettings.getInstance().getDifficulty();
		// The first round cancels with string 9 and the second confirms with string 10, so the
		// kept value is checked both ways.
		for (boolean confirm : new boolean[] {false, true}) {
			AlignedWidget choice = children(map()).get(2);
			click(game, map(), choice);
			game.advance(0.7f);
			Panel dialog = screen().getTopDialog();
			// The three modes sit in one row; the close button is above them.
			AlignedWidget easy = null, close = null;
			for (AlignedWidget w : clickable(dialog)) {
				// The leftmost clickable is taken as easy, and the one with the smallest y centre
				// as close.
				if (easy == null || centre(dialog, w)[0] < centre(dialog, easy)[0]) easy = w;
				if (close == null || centre(dialog, w)[1] < centre(dialog, close)[1]) close = w;
			}
			click(game, dialog, easy);
			// Picking a mode alone changes nothing; the choice only takes effect after the close
			// and the confirm dialog.
			assertEquals(before, GameSettings.getInstance().getDifficulty());
			answer(close);
			answer(button(screen().getTopDialog(), screen().getString(confirm ? 10 : 9)));
			assertEquals(confirm ? 0 : before, GameSettings.getInstance().getDifficulty());
			// In the cancel round, "before" as the default lets a key that was never written pass,
			// since nothing should have been saved.
			assertEquals(confirm ? 0 : before, game.saved("mainpref").getInteger("diff", before));
		}
	}
}

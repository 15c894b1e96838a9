/*
 * Loads the game's real asset files into an AssetStore on a fresh headless game per test, with
 * every GL call answered by HeadlessGame's proxy, and disposes both afterwards. The first test
 * repeats the screens' loading order twice with different backgrounds. It checks every region,
 * patch and font index the screens read, and that the second run reuses the loaded atlases and
 * fonts. The second test has SoundManager load through a GameContext proxy that answers only with
 * the store, while an audio mock decodes the start of each requested file.
 */
package assets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.audio.Music;
import com.badlogic.gdx.audio.Sound;
import com.badlogic.gdx.backends.headless.mock.audio.MockAudio;
import com.badlogic.gdx.backends.lwjgl3.audio.OggInputStream;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Texture;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import app.core.FontAsset;
import app.core.GameContext;
import app.core.SoundManager;
import app.store.GameSettings;
import app.testing.HeadlessGame;
import res.Backgrounds;

public class AssetStoreTest {

	private HeadlessGame game;
	private AssetStore store;

	@Before
	public void setUp() {
		game = new HeadlessGame(new ApplicationAdapter() {
		}, 1080, 1920);
		store = new AssetStore();
	}

	@After
	public void tearDown() {
		store.dispose();
		game.dispose();
	}

	/** The loading calls of BaseScreen.loadBackground and runStep 1 to 5, with MenuScreen's extra mapping in step 1. */
	private void runSteps(int background) {
		store.loadTexture(0, "data/backgrounds/" + Backgrounds.paths[background]);
		// The background texture goes into texture slot 0 and region 0 before any atlas is read.
		store.setTextureRegion(0, 0);
		store.loadAtlas(0);
		// This range over atlas 0 is MenuScreen's extra mapping; the same range appears again as
		// the first row of the table below.
		store.loadRegions(0, 31, 0);
		store.loadFont(0);
		store.loadFont(1);
		// Every atlas is loaded before any of the ranges below is mapped from it.
		for (int atlas : new int[] {0, 6, 10, 11, 12, 13, 14, 3, 1, 4, 5, 7, 8, 9}) {
			store.loadAtlas(atlas);
		}
		// Each row is {first, end, atlas}, so {182, 232, 6} maps 50 regions from atlas 6. The rows
		// join without gaps from 0 to 327, the region count checked in the test.
		int[][] ranges = {{0, 31, 0}, {182, 232, 6}, {148, 182, 14}, {289, 308, 10}, {308, 327, 11}, {251, 270, 12},
				{270, 289, 13}, {39, 112, 3}, {112, 120, 4}, {120, 148, 5}, {232, 237, 7}, {237, 240, 8}, {240, 251, 9},
				{31, 39, 1}};
		for (int[] range : ranges) {
			store.loadRegions(range[0], range[1], range[2]);
		}
		// Loads patches 0 to 15, the 16 that the test checks.
		store.loadPatches(0, 16);
	}

	@Test
	public void loadsEveryRegionPatchAndFontTheScreensUse() {
		runSteps(0);
		for (int i = 0; i < 327; i++) {
			TextureAtlas.AtlasRegion region = store.getRegion(i);
			assertNotNull("region " + i, region);
			assertTrue("region " + i + " has a size", region.getRegionWidth() > 0 && region.getRegionHeight() > 0);
			assertTrue("region " + i + " is flipped for the y-down camera", region.isFlipY());
		}
		// Atlas 0's mapping leaves region 0 to the background.
		assertEquals(480, store.getRegion(0).getRegionHeight());
		// Region 128 falls in atlas 5's range of 120 to 148.
		assertEquals(151f / 60f, (float) store.getRegion(128).getRegionWidth() / store.getRegion(128).getRegionHeight(), 0.01f);
		for (int i = 0; i < 16; i++) {
			assertNotNull("patch " + i, store.getPatch(i));
		}
		for (int i = 0; i < 2; i++) {
			assertNotNull("font " + i, store.getFontAsset(i).getFont());
		}

		// A screen switch runs the steps again: loaded files are kept, a new background replaces slot 0.
		TextureAtlas atlas = store.getAtlas(0);
		FontAsset font = store.getFontAsset(0);
		Texture background = store.getRegion(0).getTexture();
		// The last background index gives slot 0 a new texture, while every other load should be
		// served from what the store already holds.
		runSteps(Backgrounds.paths.length - 1);
		assertSame(atlas, store.getAtlas(0));
		assertSame(font, store.getFontAsset(0));
		// Region 1 is the very "r1" region object of the kept atlas, not a new one.
		assertSame(atlas.findRegion("r1"), store.getRegion(1));
		assertNotSame(background, store.getRegion(0).getTexture());
	}

	@Test
	public void loadsEverySoundAndTrackSoundManagerNamesFromOggFiles() {
		final List<String> read = new ArrayList<>();
		// Gdx.audio is replaced after the headless game is built, so this mock sees every file
		// SoundManager asks for.
		Gdx.audio = new MockAudio() {
			@Override
			public Sound newSound(FileHandle file) {
				read.add(decode(file));
				return super.newSound(file);
			}

			@Override
			public Music newMusic(FileHandle file) {
				read.add(decode(file));
				return super.newMusic(file);
			}
		};
		GameContext context = (GameContext) Proxy.newProxyInstance(GameContext.class.getClassLoader(),
				new Class[] {GameContext.class}, (proxy, method, args) -> method.getName().equals("getResources") ? store : null);
		// HeadlessGame leaves every store unset and this test runs no game create, so GameSettings
		// is initialized here.
		GameSettings.initialize();
		SoundManager sounds = new SoundManager(context);
		sounds.initMusic(true);
		for (int i = 0; i < 4; i++) {
			sounds.loadMusic(i);
		}
		for (int i = 0; i < 27; i++) {
			assertNotNull("sound " + i, store.getSound(i));
		}
		for (int i = 0; i < 4; i++) {
			assertNotNull("music " + i, store.getMusic(i));
		}
		// 31 decoded files are the 27 sounds plus the 4 tracks, so each file was opened exactly
		// once.
		assertEquals(31, read.size());
		assertTrue(read.contains("data/sounds/coins.ogg"));
		assertTrue(read.contains("data/music/menu.ogg"));
	}

	private static String decode(FileHandle file) {
		// The file must be real Ogg data: its header must give channels and a sample rate, and
		// reading into 256 bytes must produce samples.
		OggInputStream ogg = new OggInputStream(file.read());
		byte[] samples = new byte[256];
		assertTrue(file.path() + " decodes", ogg.getChannels() > 0 && ogg.getSampleRate() > 0 && ogg.read(samples) > 0);
		ogg.close();
		return file.path();
	}
}

/*
 * The constructor builds the whole test game: a headless application for Gdx.app and the
 * preferences directory, then Gdx.gl, Gdx.graphics and Gdx.input replaced by anonymous objects
 * that read this instance's fields, then the listener's create and resize. Tests then drive the
 * game only through frames, advance, click and drag, which set the touch fields and step render.
 * saved reads back what the stores wrote, and dispose comes last.
 */
package app.testing;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.HeadlessPreferences;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.backends.headless.mock.input.MockInput;
import com.badlogic.gdx.graphics.GL20;

import app.store.GameBonusData;
import app.store.GameProgress;
import app.store.GameSettings;
import app.store.HelpData;

/**
 * Test driver: runs an ApplicationListener on libGDX's headless backend one frame per call, with a
 * GL20 stand-in and a scripted first pointer. The screen is width x height pixels; with a short
 * side of 1080 the game's world units equal pixels, so touches are given in world units.
 * Preferences go to a fresh directory under the user's home, removed by dispose(). The game's stores
 * are singletons: each game starts without them, and dispose() drops them, so none writes to a
 * directory it has removed.
 */
public class HeadlessGame {

	/** Delta time that every frame reports, in seconds. */
	public static final float FRAME = 1f / 30f;

	public final ApplicationListener app;
	/**
	 * System.nanoTime gives each instance its own directory name, so games created one after
	 * another do not share preferences.
	 */
	private final String prefsDir = ".prefs-test-" + System.nanoTime() + "/";
	private int touchX, touchY;
	/**
	 * touched holds for every frame of a press. justTouched is set on the press and cleared after
	 * the first rendered frame.
	 */
	private boolean touched, justTouched;

	public HeadlessGame(ApplicationListener app, final int width, final int height) {
		HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
		// A negative rate makes the backend's own thread run no frames: frames are stepped here.
		config.updatesPerSecond = -1;
		config.preferencesDirectory = prefsDir;
		new HeadlessApplication(new ApplicationAdapter() {
		}, config);
		// These assignments follow the HeadlessApplication constructor, which installs its own
		// graphics and input into Gdx; doing them earlier would let it overwrite them.
		Gdx.gl = Gdx.gl20 = gl();
		Gdx.graphics = new MockGraphics() {
			@Override public int getWidth() { return width; }
			@Override public int getHeight() { return height; }
			@Override public int getBackBufferWidth() { return width; }
			@Override public int getBackBufferHeight() { return height; }
			// Every frame reports FRAME, so time-based game code advances by the same amount per
			// render regardless of wall-clock time.
			@Override public float getDeltaTime() { return FRAME; }
			@Override public GL20 getGL20() { return Gdx.gl20; }
		};
		Gdx.input = new MockInput() {
			@Override public int getX() { return touchX; }
			@Override public int getX(int pointer) { return touchX; }
			@Override public int getY() { return touchY; }
			@Override public int getY(int pointer) { return touchY; }
			@Override public boolean isTouched() { return touched; }
			// Only pointer 0 can be down. Other pointers read as untouched but report the same
			// coordinates.
			@Override public boolean isTouched(int pointer) { return pointer == 0 && touched; }
			@Override public boolean justTouched() { return justTouched; }
		};
		this.app = app;
		// Runs before create, so nothing left over from an earlier game is in place when the
		// listener starts.
		clearStores();
		app.create();
		app.resize(width, height);
	}

	/** GL20 whose glCreate and glGen calls give 1 and whose compile and link status is 1. */
	public static GL20 gl() {
		return (GL20) Proxy.newProxyInstance(GL20.class.getClassLoader(), new Class[] {GL20.class}, (proxy, m, args) -> {
			String name = m.getName();
			Class<?> type = m.getReturnType();
			// Calls whose names start with glCreate or glGen return 1 where they return anything,
			// so shader, program and object handles look non-zero.
			if (name.startsWith("glCreate") || name.startsWith("glGen")) return 1;
			// Writing 1 into the result buffer makes shader compile checks and program link checks
			// pass. Other queries leave the buffer as it was.
			if ((name.equals("glGetShaderiv") || name.equals("glGetProgramiv"))
					&& ((Integer) args[1] == GL20.GL_COMPILE_STATUS || (Integer) args[1] == GL20.GL_LINK_STATUS)) {
				((IntBuffer) args[2]).put(0, 1);
			}
			// All remaining calls get a default value chosen by their return type: zero, false, an
			// empty string, or null for objects and void.
			if (type == String.class) return "";
			if (type == int.class) return 0;
			if (type == boolean.class) return false;
			if (type == float.class) return 0f;
			return null;
		});
	}

	/** Steps frames; as in the backend's own loop, each first runs what was posted to Gdx.app. */
	public void frames(int count) {
		for (int i = 0; i < count; i++) {
			((HeadlessApplication) Gdx.app).executeRunnables();
			app.render();
			// Cleared after the render, so justTouched is true for exactly one frame per press.
			justTouched = false;
		}
	}

	/** Steps frames for the given time in seconds. */
	public void advance(float seconds) {
		// Rounds up to whole frames: advance(0.05f) steps 2 frames, since 0.05 / (1/30) = 1.5.
		frames((int) Math.ceil(seconds / FRAME));
	}

	/** Presses at (x, y) for one frame and releases there in the next. */
	public void click(float x, float y) {
		// With zero steps, drag presses for one frame and releases in the next, both at the same
		// point.
		drag(x, y, x, y, 0);
	}

	/** Presses at (x0, y0), moves to (x1, y1) in the given number of frames and releases. */
	public void drag(float x0, float y0, float x1, float y1, int steps) {
		touchX = (int) x0;
		touchY = (int) y0;
		// The press frame sees justTouched; the movement frames see only touched.
		touched = justTouched = true;
		frames(1);
		for (int i = 1; i <= steps; i++) {
			// Linear interpolation that reaches (x1, y1) exactly when i equals steps. With steps =
			// 4 going from x 0 to 100, the frames see 25, 50, 75 and 100; the int casts drop
			// fractions.
			touchX = (int) (x0 + (x1 - x0) * i / steps);
			touchY = (int) (y0 + (y1 - y0) * i / steps);
			frames(1);
		}
		// The release frame keeps the last coordinates, so the release is reported where the drag
		// ended.
		touched = false;
		frames(1);
	}

	/** The stored preferences of that name, read afresh from their file. */
	public Preferences saved(String name) {
		return new HeadlessPreferences(name, prefsDir);
	}

	public void dispose() {
		clearStores();
		// Gdx.files.external resolves prefsDir under the same home-based root that
		// HeadlessPreferences writes to, so this removes the files the stores wrote.
		Gdx.files.external(prefsDir).deleteDirectory();
	}

	/**
	 * Sets each store's private static instance field to null. A missing field becomes an
	 * IllegalStateException, so a renamed field makes every test fail at once.
	 */
	private static void clearStores() {
		for (Class<?> store : new Class<?>[] {GameProgress.class, GameSettings.class, GameBonusData.class, HelpData.class}) {
			try {
				Field f = store.getDeclaredField("instance");
				f.setAccessible(true);
				f.set(null, null);
			} catch (ReflectiveOperationException e) {
				throw new IllegalStateException(e);
			}
		}
	}
}

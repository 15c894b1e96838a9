/*
 * Runs the libGDX application loop. create builds shared services and three named screens, and
 * each render frame advances tweens, then draws a background and the current screen in one
 * SpriteBatch pass. A change requested through setScreen is only stored in pendingScreen and takes
 * effect after the batch ends. On pause the current screen's name and state go to a local file;
 * create and resume read that file back, select the saved screen and delete the file. resize fixes
 * the shorter world side at 1080 units, and the static world sizes are read through the getters.
 */
package app.core;

import com.badlogic.gdx.ApplicationListener;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.HashMap;

import app.gameplay.BaseScreen;
import app.gameplay.GameScreen;
import app.gameplay.MainMenuScreen;
import app.gameplay.MenuScreen;
import app.match3.ActorAccessor;
import app.match3.LevelManager;
import app.match3.Sprite;
import app.store.GameBonusData;
import app.store.GameProgress;
import app.store.GameSettings;
import app.widget.AlignedWidget;
import app.widget.TextLabel;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenManager;

import app.assets.Assets;
import assets.AssetStore;

public class GameApp implements ApplicationListener, GameContext, MessageListener {

  private GameSession platform;

  /**
   * Maps the keys "game", "menu" and "map" to screen instances; switchScreen casts the "game"
   * entry to GameScreen, so that key must stay registered.
   */
  private HashMap screens;

  /**
   * Last screen that had focus.
   */
  private BaseScreen previousScreen;

  /**
   * Current screen.
   */
  private BaseScreen currentScreen;

  /**
   * Next screen to be activated.
   */
  private BaseScreen pendingScreen;

  private TextManager strings;

  private AssetStore resources;

  private LevelManager levelManager;

  private OrthographicCamera camera;

  private SpriteBatch batch;

  private SoundManager soundManager;

  private TweenManager tweenManager;

  private TextLabel hint;

  private boolean levelFinished;

  /**
   * Static, so every reader through the getters sees the sizes from the most recent resize.
   */
  private static float worldWidth;

  private static float worldHeight;

  private static float worldLongSide;

  /**
   * Seconds left before updateCountdown sends a message once; zero or less means no countdown is
   * running.
   */
  public static float countdown;

  public static long startTime;

  public static long loadTime;

  private long lastTouchTime;

  private int[] buffer;

  private int cursor;

  private int lastCursor;

  private int frameDrawCount;

  public static long timeMarkA;
  public static long timeMarkB;
  public static long timeMarkY;
  public static long timeMarkZ;

  /**
   * Registers this object as purchase listener only when the session exposes billing; other
   * methods call getSession without a null check.
   */
  public GameApp(final GameSession platform) {
    this.platform = platform;
    if (platform != null && platform.getBilling() != null) {
      platform.getBilling().setPurchaseListener(this);
    }
  }

  private void registerScreen(final String key, BaseScreen screen) {
    getSession().getStage();
    screens.put(key, screen);
  }

  /**
   * File layout is a UTF screen name followed by whatever that screen's writeState emits; loadSave
   * reads it back in the same order. Any exception is printed and the save is skipped.
   */
  private void saveGame() {
    if (currentScreen != null) {
      try {
        final FileHandle file = Gdx.files.local("game5new.dat");
        final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        final DataOutputStream out = new DataOutputStream(buffer);
        out.writeUTF(currentScreen.getScreenName());
        GameUtil.log("save game=" + currentScreen.getScreenName());
        currentScreen.writeState(out);
        file.writeBytes(buffer.toByteArray(), false);
        out.close();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
  }

  /**
   * Fires only on the frame that crosses zero: with 0.01 left and delta 0.016 the value becomes
   * -0.006 and a message goes out, and later frames fail the countdown > 0 test. Messages are sent
   * only while a GameScreen is current.
   */
  private void updateCountdown(final float delta) {
    if (countdown > 0) {
      countdown -= delta;
      if (countdown < 0) {
        if (BoardCell.isSupportBuild()) {
          if (currentScreen instanceof GameScreen) {
            getSession().sendMessage(null, "Support", null, null);
          }
        } else {
          if (currentScreen instanceof GameScreen) {
            getSession().sendMessage(null, "TESTSCORE", getSession().getDeviceInfo(), null);
          }
        }
      }
    }
  }

  /**
   * Runs after batch.end, so a screen requested while rendering switches at the end of that frame.
   * Dialogs of the replaced screen are disposed on the following call, because previousScreen is
   * set only during the switch.
   */
  private void switchScreen() {
    if (previousScreen != null && previousScreen != currentScreen) {
      previousScreen.disposeDialogs();
      previousScreen = null;
    }

    // switch scenes if needed
    if (pendingScreen != null) {
      if (currentScreen != null) {
        currentScreen.pause();
      }

      // Input is detached so the outgoing screen gets no events; the incoming screen's resume
      // presumably installs its own processor.
      Gdx.input.setInputProcessor(null);
      previousScreen = currentScreen;

      currentScreen = pendingScreen;
      currentScreen.resetState();
      final GameScreen gameScreen = (GameScreen) screens.get("game");
      // Leaving for any screen other than the game clears the game screen's restored flag; the
      // music flag differs for the game screen and the rest.
      if (pendingScreen != gameScreen) {
        gameScreen.setRestored(false);
        soundManager.playMusic(true);
      } else {
        soundManager.playMusic(false);
      }
      pendingScreen = null;

      currentScreen.resume();
    }
  }

  private void deleteSave() {
    try {
      final FileHandle file = Gdx.files.local("game5new.dat");
      if (file.exists()) {
        file.delete();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  private void createScreens() {
    screens = new HashMap();

    registerScreen("game", new GameScreen(this, "game"));
    registerScreen("menu", new MainMenuScreen(this, "menu"));
    registerScreen("map", new MenuScreen(this, "map"));

    currentScreen = null;

    // A saved screen takes precedence; the menu is shown only when no save could be read.
    if (!loadSave()) {
      setScreen("menu");
    }
  }

  /**
   * Returns true once a save has been read and its screen requested, even if the name matched no
   * registered screen, in which case setScreen clears the pending choice. The file is deleted
   * after a successful read, so each save is restored at most once.
   */
  private boolean loadSave() {
    boolean result = false;
    try {
      final FileHandle file = Gdx.files.local("game5new.dat");
      if (file.exists()) {
        final ByteArrayInputStream buffer = new ByteArrayInputStream(file.readBytes());
        final DataInputStream in = new DataInputStream(buffer);
        final String screenName = in.readUTF();
        final BaseScreen screen = (BaseScreen) screens.get(screenName);
        if (screen != null) {
          screen.readState(in);
        }
        in.close();
        setScreen(screenName);
        result = true;
        deleteSave();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
    return result;
  }

  /**
   * Built once and kept afterwards; render calls this only after font asset 0 is available.
   */
  private void createHint() {
    if (hint == null) {
      hint = new TextLabel(resources.getFontAsset(0));
      hint.setText(strings.getString(0));
      hint.setSize(1.6f, 1.6f);
      hint.setAnchor(18);
      hint.setColor(Color.WHITE);
    }
  }

  @Override
  public void create() {
    // The input buffer and cursors start empty at each create.
    buffer = new int[128];
    cursor = 0;
    lastCursor = 0;

    camera = new OrthographicCamera();
    batch = new SpriteBatch();
    GameProgress.initialize();
    GameSettings.initialize();
    GameBonusData.initialize();

    levelManager = new LevelManager();
    strings = TextManager.getInstance(this);

    resources = new AssetStore();

    // ActorAccessor fills up to four values (SHADER_COLOR), one more than the library makes room for by default.
    Tween.setCombinedAttributesLimit(4);
    Tween.registerAccessor(Sprite.class, new ActorAccessor());

    soundManager = new SoundManager(this);

    tweenManager = new TweenManager();
    // Screens are created last, since their constructors and the save restore may use the services
    // set up above.
    createScreens();
    lastTouchTime = System.currentTimeMillis();
  }

  @Override
  public void dispose() {
    batch.dispose();
    resources.dispose();
  }

  @Override
  public void onMessage(final int messageCode, final Object data) {
    // Codes 3, 4 and 5 all queue the same sound; any other code is ignored.
    switch (messageCode) {
    case 3:
    case 4:
    case 5:
      if (soundManager != null) {
        soundManager.queueSound(20);
      }
      break;

    }
  }

  @Override
  public void renderWorld(final Camera camera, final SpriteBatch batch, final float delta) {
    if (hint != null) {
      hint.setPosition(getWorldWidth() / 2, getWorldHeight() / 2);
      if (getBatch() != null) {
        hint.drawWidget(camera, batch, delta, null, 0, 0);
      }
    }
  }

  @Override
  public void pause() {
    GameUtil.log(".pause");
    // Stores the current screen so resume or the next create can restore it.
    saveGame();
  }

  @Override
  public void render() {
    boolean touched = false;
    if (Gdx.input.justTouched()) {
      getSession().setKeepScreenOn(true);
      touched = true;
      lastTouchTime = System.currentTimeMillis();
    }

    // let the screen turn off after a minute without touches
    if (Math.abs(System.currentTimeMillis() - lastTouchTime) > (1 * 60 * 1000)) {
      getSession().setKeepScreenOn(false);
      lastTouchTime = System.currentTimeMillis();
    }

    final float elapsed = Gdx.graphics.getDeltaTime();

    // Tweens advance even on frames that skip drawing below.
    tweenManager.update(elapsed);

    // On a screen that redraws only on touch, an untouched frame returns here, so pending screen
    // switches and the countdown also wait for the next touch.
    if (!touched && currentScreen != null && currentScreen.redrawsOnlyOnTouch()) {
      return;
    }

    Gdx.gl.glClearColor(0.7f, 0.9f, 1f, 1f);
    Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

    batch.setProjectionMatrix(camera.combined);
    batch.begin();
    frameDrawCount = 0;
    AlignedWidget.drawCount = 0;

    int anchor;
    float stretch;

    // Each background selection picks an anchor and stretch for the fitted background region;
    // unlisted values use anchor 18 and no stretch.
    switch (GameSettings.getInstance().getBackground()) {
    case 1:
      anchor = 20;
      stretch = 0f;
      break;

    case 4:
      anchor = 20;
      stretch = 0;
      break;

    case 7:
      anchor = 10;
      stretch = 0.2f;
      break;

    default:
      anchor = 18;
      stretch = 0f;
    }

    // The background region and hint appear only once the current screen reports more than one
    // step.
    if (currentScreen != null && currentScreen.getStepCount() > 1) {
      boolean running = false;
      if (currentScreen instanceof GameScreen) {
        running = currentScreen.isRunning();
      }
      GameScreen.drawFitRegion(batch, resources.getRegion(0), getWorldWidth(), getWorldHeight(), anchor, running, stretch);

      if (hint == null) {
        if (resources.getFontAsset(0) != null) {
          createHint();
        }
      }
    }

    if (currentScreen != null) {
      // Screens queue sounds while rendering; clearing before and playing after limits each frame
      // to that frame's requests.
      soundManager.clearRequests();
      currentScreen.render(elapsed);
      soundManager.playQueuedSounds();
    }

    batch.end();

    switchScreen();

    updateCountdown(elapsed);

    // Logs once, on the first fully drawn frame, the milliseconds since startTime.
    if (loadTime == 0) {
      loadTime = System.currentTimeMillis();
      GameUtil.log("time5=" + (loadTime - startTime));
    }
  }

  @Override
  public void resize(final int width, final int height) {
    // The shorter side is fixed at 1080 world units and the longer scaled by aspect: 1920x1080
    // pixels gives 1920x1080 units, and 720x1280 gives 1080x1920. The math is float, so odd ratios
    // keep their fraction.
    if (width > height) {
      worldHeight = 1080f;
      worldWidth = 1080f * width / height;
      worldLongSide = worldWidth;
    } else {
      worldWidth = 1080f;
      worldHeight = 1080f * height / width;
      worldLongSide = worldHeight;
    }

    // true selects a y-down camera, matching the flipped fonts.
    camera.setToOrtho(true, worldWidth, worldHeight);
  }

  @Override
  public void resume() {
    GameUtil.log(".resume");

    lastTouchTime = System.currentTimeMillis();
    // Restores whatever pause saved, then removes the file.
    loadSave();
  }

  /**
   * An unknown key, screens not yet built, or asking for the screen already current all leave no
   * pending switch.
   */
  public void setScreen(final String key) {
    if (screens != null && screens.containsKey(key)) {
      pendingScreen = (BaseScreen) screens.get(key);
      if (currentScreen == pendingScreen) {
        pendingScreen = null;
      }
    } else {
      pendingScreen = null;
    }
  }

  /**
   * Scales by world height over screen height: on a 1280-pixel-high screen with a 1920-unit world,
   * 100 pixels give 150 units. A zero height returns the pixel count unchanged.
   */
  public float toWorldUnits(final int pixels) {
    final int h = Gdx.graphics.getHeight();
    return h > 0 ? (pixels * getWorldHeight() / h) : pixels;
  }

  /**
   * Exits the application.
   */
  public static void exitApp() {
    Gdx.app.exit();
  }

  @Override
  public float getBannerHeight() {
    return toWorldUnits((int) (platform.getBannerHeight()));
  }

  @Override
  public void showScreen(final String key) {
    setScreen(key);
  }

  @Override
  public float getWorldWidth() {
    return worldWidth;
  }

  @Override
  public OrthographicCamera getCamera() {
    return camera;
  }

  @Override
  public LevelManager getLevel() {
    return levelManager;
  }

  @Override
  public float getWorldHeight() {
    return worldHeight;
  }

  @Override
  public void setLevelFinished(final boolean finished) {
    levelFinished = finished;
  }

  @Override
  public TextProvider getTexts() {
    return strings;
  }

  @Override
  public Assets getResources() {
    return resources;
  }

  @Override
  public boolean isLevelFinished() {
    return levelFinished;
  }

  @Override
  public float getUsableLongSide() {
    // The longer world side left after the banner, both in world units.
    return worldLongSide - getBannerHeight();
  }

  @Override
  public SoundManager getSounds() {
    return soundManager;
  }

  @Override
  public TweenManager getTweenManager() {
    return tweenManager;
  }

  @Override
  public GameSession getSession() {
    return platform;
  }

  @Override
  public boolean isLandscape() {
    // A square world counts as landscape.
    return getWorldWidth() >= getWorldHeight();
  }

  @Override
  public SpriteBatch getBatch() {
    return batch;
  }
}

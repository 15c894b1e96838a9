/*
 * Gathers the shared game services in one place: camera, world and banner sizes, assets, texts,
 * sounds, tweens, the current level and the session. It also holds a level-finished flag and draws
 * the world with a given camera and batch.
 */
package app.core;

import app.assets.Assets;
import app.match3.LevelManager;
import aurelienribon.tweenengine.TweenManager;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public interface GameContext {

	float getBannerHeight();

	void showScreen(String key);

	float getWorldWidth();

	OrthographicCamera getCamera();

	LevelManager getLevel();

	Assets getResources();

	float getWorldHeight();

	/**
	 * Paired with isLevelFinished, which reads back the flag set here.
	 */
	void setLevelFinished(boolean levelFinished);

	TextProvider getTexts();

	void renderWorld(Camera camera, SpriteBatch batch, float delta);

	boolean isLevelFinished();

	float getUsableLongSide();

	SoundManager getSounds();

	TweenManager getTweenManager();

	GameSession getSession();

	boolean isLandscape();

	SpriteBatch getBatch();

}

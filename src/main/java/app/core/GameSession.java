package app.core;

import app.view.BoardView;

/**
 * Game-wide state and actions. Through Translator, a session also translates text.
 */
public interface GameSession extends Translator {

	float getProgress();

	void setPlayerName(String text);

	boolean isGameOver();

	void startGame();

	void setMusicEnabled(boolean value);

	void setSoundEnabled(boolean value);

	void setPaused(boolean paused);

	boolean isPaused();

	String getLanguage();

	void nextLevel();

	String getProfileName();

	void setPlayerInfo(String name, String gender, String country, String imgpath);

	boolean isTutorialDone();

	SettingsStore getSettings();

	/**
	 * Takes a count and an x position.
	 */
	void addBonus(int num, float x);

	BillingManager getBilling();

	int getLevelNumber();

	void restart();

	void saveProgress();

	LevelListener getListener();

	void showMenu();

	BoardView getStage();

	boolean isGameRunning();

	String getStatusText();

	void endGame();

	/**
	 * Remote setting for the key, or null when there is none.
	 */
	String getSetting(String key);

	/**
	 * 1 once a rewarded video has given its reward, until resetStatus.
	 */
	int getStatus();

	void resetStatus();

	/**
	 * Shows the rewarded video.
	 */
	void applyReward();

	/**
	 * Whether a rewarded video is loaded and can be shown.
	 */
	boolean isReady();

}

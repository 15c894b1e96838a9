package app.core;

import app.view.BoardView;

/**
 * Game-wide state and actions. Through Translator, a session also translates text.
 */
public interface GameSession extends Translator {

	float getBannerHeight();

	void openUrl(String url);

	boolean isNetworkConnected();

	void openOtherGame();

	void setMusicEnabled(boolean value);

	void setKeepScreenOn(boolean value);

	void setPaused(boolean paused);

	boolean isPaused();

	String getLanguage();

	void openStorePage();

	String getPrivacyPolicyLabel();

	void sendMessage(String to, String subject, String text, String file);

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

	String getDeviceInfo();

	void endGame();

	/**
	 * Remote setting for the key, or null when there is none.
	 */
	String getSetting(String key);

	/**
	 * 1 once a rewarded video has given its reward, until resetRewardCount.
	 */
	int getRewardCount();

	void resetRewardCount();

	/**
	 * Shows the rewarded video.
	 */
	void showRewardedVideo();

	/**
	 * Whether a rewarded video is loaded and can be shown.
	 */
	boolean isRewardedVideoReady();

}

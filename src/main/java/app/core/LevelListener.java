package app.core;

import app.match3.GameBoard;
import app.store.LevelRecord;

/**
 * The session hands out this listener through getListener.
 */
public interface LevelListener {
	public void onMessage(String message, int value, LevelRecord record);

	public void onLevelLoaded(boolean first, boolean second, String text, int value, int levelId, int count, GameBoard board, int extra);
}

/*
 * Receives level messages and the outcome of a finished level: retry and pass flags, moves, score,
 * stars and the board.
 */
package app.core;

import app.match3.GameBoard;
import app.store.LevelRecord;

public interface LevelListener {
	public void onMessage(String message, int value, LevelRecord record);

	public void onLevelFinished(boolean retry, boolean passed, String level, int moves, int score, int failedStage, GameBoard board, int stars);
}

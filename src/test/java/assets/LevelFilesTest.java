/*
 * Loads every level the map lists from its file, fills a GameBoard from it and checks its moves
 * and goals, on a headless game with GameProgress initialized first. Across all levels it ORs
 * together each level's obstacle flag mask and records which goal slots have a target. It then
 * requires every flag in Level.allFlagMasks, and a fixed list of goal slots, to appear somewhere.
 */
package assets;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.badlogic.gdx.ApplicationAdapter;

import app.match3.GameBoard;
import app.match3.Level;
import app.match3.LevelIndex;
import app.match3.LevelManager;
import app.store.GameProgress;
import app.testing.HeadlessGame;

public class LevelFilesTest {

	private HeadlessGame game;

	@Before
	public void setUp() {
		game = new HeadlessGame(new ApplicationAdapter() {
		}, 1080, 1920);
		GameProgress.initialize();
	}

	@After
	public void tearDown() {
		game.dispose();
	}

	@Test
	public void everyLevelTheMapOffersStartsWithItsBoardMovesAndGoals() {
		LevelManager levels = new LevelManager();
		long usedFlags = 0;
		boolean[] goals = new boolean[26];
		// getLevelCount(null) gives the number of levels the map offers. Level i is loaded from
		// the path built from the id of LevelIndex(i).
		for (int i = 0; i < LevelManager.getLevelCount(null); i++) {
			String name = "level " + (i + 1);
			Level level = Level.loadLevel(levels.buildPath(LevelManager.levelId(new LevelIndex(i))));
			assertNotNull(name, level);
			GameBoard board = new GameBoard();
			board.loadState(level);
			// An unseeded fill gives up after 100 draws now and then; three fills in a row never do.
			boolean filled = board.refillAndSave(false) || board.refillAndSave(false) || board.refillAndSave(false);
			assertTrue(name + " fills a board with a move", filled);
			// Before any move, the target's moves left equal the level's maximum.
			assertEquals(name, level.maxMoves(), board.getTarget().getMovesLeft());
			assertFalse(name + " is not won before a move", board.getTarget().isPassed());
			Level copy = new Level();
			// The flag mask is taken from a copy, so copyFrom must carry over everything that
			// computeFlagMask reads.
			copy.copyFrom(level);
			usedFlags |= copy.computeFlagMask();
			int[] targets = level.stats().getTargets();
			for (int slot = 0; slot < targets.length; slot++) {
				// A slot counts as used when any level sets a positive target there.
				goals[slot] |= targets[slot] > 0;
			}
		}
		// Between them the levels use every obstacle and every goal the board counts.
		for (long flag : Level.allFlagMasks) {
			// A flag counts only when all of its bits appear in the union of the levels' masks.
			assertTrue("obstacle " + flag, (usedFlags & flag) == flag);
		}
		for (int slot : new int[] {0, 1, 2, 3, 4, 5, 6, 7, 8, 11, 12, 16, 17, 18}) {
			assertTrue("goal " + slot, goals[slot]);
		}
	}
}

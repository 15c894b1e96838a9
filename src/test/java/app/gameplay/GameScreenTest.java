/*
 * Each test deletes the save file, builds a fresh GameApp with a HeadlessGame driver, and lets
 * frames run. The helpers reach the current screen and its board through reflective field reads,
 * and turn board coordinates into screen touches from the screen's boardX, boardY and touch size.
 * Most tests open level 1 from the map, answer its opening dialog with press(6), then play swaps
 * and check moves, score, board contents, saved preferences and progress. The pause test
 * relaunches the app without deleting the save, so it can check that the level state comes back.
 */
package app.gameplay;

import static app.testing.WidgetTree.button;
import static app.testing.WidgetTree.children;
import static app.testing.WidgetTree.clickable;
import static app.testing.WidgetTree.click;
import static app.testing.WidgetTree.field;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.File;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.badlogic.gdx.utils.Array;

import app.core.GameApp;
import app.desktop.DesktopSession;
import app.match3.GameBoard;
import app.match3.GameTarget;
import app.match3.HintFinder;
import app.match3.LevelManager;
import app.match3.Match;
import app.store.GameBonusData;
import app.store.GameProgress;
import app.store.GameSettings;
import app.store.LevelRecord;
import app.testing.HeadlessGame;
import app.widget.AlignedWidget;
import app.widget.Group;
import app.widget.Panel;
import app.widget.TextLabel;

/**
 * Plays level 1 through GameApp on the headless backend, portrait 1080 x 1920, with scripted
 * touches on the map, the board and the dialog buttons.
 */
public class GameScreenTest {
	/**
	 * Deleted before and after every test, so no test starts from progress another one saved.
	 */
	private static final File SAVE = new File("game5new.dat");

	private GameApp app;
	private HeadlessGame game;

	@Before
	public void start() {
		SAVE.delete();
		launch();
	}

	@After
	public void stop() {
		game.dispose();
		SAVE.delete();
	}

	private void launch() {
		app = new GameApp(new DesktopSession());
		game = new HeadlessGame(app, 1080, 1920);
		// Twelve frames give the first screen time to build before any touch.
		game.frames(12);
	}

	private GameScreen screen() {
		return field(app, GameApp.class, "currentScreen");
	}

	private GameBoard board() {
		return field(screen(), GameScreen.class, "board");
	}

	/** Opens the map and taps the first level tile. */
	private void openLevelOne() {
		app.showScreen("map");
		game.frames(12);
		// A fixed point where the first tile lies at 1080 x 1920; a change to the map layout or
		// the game size moves it.
		game.click(160, 752);
		game.frames(12);
	}

	/** Clicks the button of the top dialog that shows string id, once the dialog has slid in. */
	private void press(int id) {
		// The one-second wait before the click lets the dialog slide in, and the one after lets it
		// close before the next step.
		game.advance(1f);
		Panel dialog = screen().getTopDialog();
		click(game, dialog, button(dialog, screen().getString(id)));
		game.advance(1f);
	}

	private void swipe(int ax, int ay, int bx, int by) {
		float cell = GameScreen.getTouchSize();
		float x = (Float) field(screen(), GameScreen.class, "boardX");
		float y = (Float) field(screen(), GameScreen.class, "boardY");
		// Each touch lands on a cell centre: cell ax lies at boardX + (ax + 0.5) × cell, so with a
		// cell of 100 the cell 2 is 250 right of boardX. The drag takes 3 steps, and the five
		// seconds that follow let clearing and refilling settle.
		game.drag(x + (ax + 0.5f) * cell, y + (ay + 0.5f) * cell, x + (bx + 0.5f) * cell, y + (by + 0.5f) * cell, 3);
		game.advance(5f);
	}

	/** A swap that makes a match, the tutorial's own while level 1 shows one. */
	private void swipeValid() {
		HintFinder hints = (HintFinder) field(screen(), GameScreen.class, "hints");
		// The tutorial's hint comes first, because level 1 may only accept its shown swap.
		// Otherwise the first swap findValidSwaps reports is used. Coord.row holds the x index and
		// col the y, which is the order swipe takes.
		Match m = hints != null && hints.getCandidates().size > 0 ? (Match) hints.getCandidates().first()
				: board().findValidSwaps(-1).first();
		swipe(m.fromCoord.row, m.fromCoord.col, m.toCoord.row, m.toCoord.col);
	}

	private String types() {
		StringBuilder s = new StringBuilder();
		for (int x = 0; x < board().getColumns(); x++) {
			// Types are read column by column, so two strings are equal only when every cell
			// matches. Tests compare whole strings or check that no type 0 appears.
			for (int y = 0; y < board().getRows(); y++) s.append(board().getCell(x, y).getType());
		}
		return s.toString();
	}

	@Test
	public void pickingLevelOneOnTheMapOpensIt() {
		openLevelOne();
		assertEquals(0, app.getLevel().getCurrentLevel().index);
		// Level 1 starts with 25 moves; the swap tests count down from this.
		assertEquals(25, board().getTarget().getMovesLeft());
		assertFalse(types().contains("0"));
		assertNotNull(screen().getTopDialog());
	}

	@Test
	public void aPricedModesStartDialogShowsThePriceOneGapAboveTheBoosters() {
		GameSettings.getInstance().setDifficulty(0, false);
		openLevelOne();
		// The expected label text is string 88 formatted with the cost of mode 0 for this level,
		// after difficulty 0 is set.
		String price = screen().formatString(88, Integer.toString(BaseScreen.getCostForMode(board().getLevel(), 0)));
		Array<AlignedWidget> rows = children(screen().getTopDialog());
		for (int i = 0; i < rows.size; i++) {
			if (rows.get(i) instanceof TextLabel && price.equals(field(rows.get(i), TextLabel.class, "text"))) {
				AlignedWidget label = rows.get(i);
				// The row after the price label must start 60 units below the label's bottom edge,
				// within 0.01.
				assertEquals(label.getOffsetY() + label.getScaledHeight() + 60, rows.get(i + 1).getOffsetY(), 0.01f);
				return;
			}
		}
		// Reached only when no label in the dialog shows the price text.
		throw new AssertionError("no price in the start dialog");
	}

	@Test
	public void aValidSwapByTouchSettlesWithTheScoreUpAndAMoveSpent() {
		openLevelOne();
		press(6);
		swipeValid();
		GameTarget target = board().getTarget();
		assertEquals(24, target.getMovesLeft());
		assertTrue(target.getScoreCounter().getPoints() > 0);
		// State 0 is read after the swipe's five-second wait, so the board has come back to that
		// state once the move has settled.
		assertEquals(0, (int) field(screen(), GameScreen.class, "state"));
		assertFalse(types().contains("0"));
	}

	@Test
	public void anInvalidSwapIsRefused() {
		openLevelOne();
		press(6);
		int x = 0, y = 0;
		// Scans horizontal neighbours row by row until trySwap returns no groups. On a 5-column
		// board x runs 0 to 3, then wraps to 0 on the next y.
		while (board().trySwap(x, y, x + 1, y, false).size > 0) {
			if (++x == board().getColumns() - 1) {
				x = 0;
				y++;
			}
		}
		String before = types();
		swipe(x, y, x + 1, y);
		// A refused swap spends no move, scores nothing and leaves every type in place.
		assertEquals(25, board().getTarget().getMovesLeft());
		assertEquals(0, board().getTarget().getScoreCounter().getPoints());
		assertEquals(before, types());
	}

	@Test
	public void aRowBoosterClearsTheTappedRowWithoutSpendingAMove() {
		openLevelOne();
		press(6);
		int rows = GameBonusData.getInstance().getBoosterCount(14);
		Group root = field(screen(), GameScreen.class, "root");
		// The pause button, then the hammer, colour, column and row slots.
		click(game, root, clickable(root).get(4));
		float cell = GameScreen.getTouchSize();
		// Taps the centre of cell (1, 3), so row 3 must be cleared while row 0 keeps its pieces.
		game.click((Float) field(screen(), GameScreen.class, "boardX") + 1.5f * cell,
				(Float) field(screen(), GameScreen.class, "boardY") + 3.5f * cell);
		for (int x = 0; x < board().getColumns(); x++) assertTrue(board().getCell(x, 3).isPlain());
		assertFalse(board().getCell(1, 0).isPlain());
		// One booster 14 is used up, but the move count stays at 25.
		assertEquals(rows - 1, GameBonusData.getInstance().getBoosterCount(14));
		assertEquals(25, board().getTarget().getMovesLeft());
	}

	@Test
	public void theBoosterShopSendsWhatCoinsCantBuyToTheCoinShop() {
		openLevelOne();
		press(6);
		GameBonusData bonus = GameBonusData.getInstance();
		// With the magnet count set to 0, its slot is empty, so clicking it opens the shop instead
		// of using a booster.
		bonus.setMagnet(0);
		int coins = bonus.getCoins(), hammers = bonus.getHammer();
		Group root = field(screen(), GameScreen.class, "root");
		// The pause button, then the hammer and colour slots: the empty colour slot opens the shop.
		click(game, root, clickable(root).get(2));
		game.advance(1f);
		Panel shop = screen().getTopDialog();
		// The magnet costs 150, more than the player has; "+" is the coins row's button.
		for (String buy : new String[] {"150", "+"}) {
			// Both the 150 price and the "+" of the coins row must open the coin shop. Clicking
			// that dialog's first clickable must bring back the same booster shop.
			click(game, shop, button(shop, buy));
			game.advance(1f);
			Panel coinShop = screen().getTopDialog();
			assertNotNull(button(coinShop, "$ 0.99"));
			click(game, coinShop, clickable(coinShop).first());
			game.advance(1f);
			assertSame(shop, screen().getTopDialog());
		}
		assertEquals(0, bonus.getMagnet());
		// The 50-coin hammer can be paid for, so buying it keeps the shop open, adds one hammer
		// and takes 50 coins.
		click(game, shop, button(shop, "50"));
		assertSame(shop, screen().getTopDialog());
		assertEquals(hammers + 1, bonus.getHammer());
		assertEquals(coins - 50, bonus.getCoins());
	}

	@Test
	public void theHintSwitchShowsAnIdleHintAndIsKept() {
		openLevelOne();
		press(6);
		Group root = field(screen(), GameScreen.class, "root");
		// The hint switch is the last clickable under the root.
		AlignedWidget hintSwitch = clickable(root).peek();
		game.advance(2.5f);
		assertNull(field(screen(), GameScreen.class, "idleHint"));
		click(game, root, hintSwitch);
		game.advance(2.5f);
		assertNotNull(field(screen(), GameScreen.class, "idleHint"));
		// The default passed to getBoolean is the opposite of the expected value, so a key that
		// was never written fails the check.
		assertTrue(game.saved("mainpref").getBoolean("hintswitch", false));
		click(game, root, hintSwitch);
		game.advance(2.5f);
		assertNull(field(screen(), GameScreen.class, "idleHint"));
		assertFalse(game.saved("mainpref").getBoolean("hintswitch", true));
	}

	@Test
	public void aWonLevelRecordsItsStarsAndUnlocksTheNext() {
		openLevelOne();
		press(6);
		// 5000 points are set before the move, so the swap's end-of-move check finds a won level
		// with three stars.
		board().getTarget().getScoreCounter().setPoints(5000);
		swipeValid();
		assertEquals(3, GameProgress.getInstance().getLevel("i001").getStars());
		// Level 2 is unlocked: levelsCompleted[1] is set, and i002 becomes the last level.
		assertTrue(LevelManager.levelsCompleted[1]);
		assertEquals("i002", GameProgress.getInstance().getLastLevel());
		assertNotNull(screen().getTopDialog());
	}

	@Test
	public void aLostLevelIsRecordedAndOffersRetry() {
		openLevelOne();
		press(6);
		LevelRecord record = GameProgress.getInstance().getLevel("i001");
		// A level that has no record yet counts as zero fails.
		int fails = record != null ? record.getFailCount() : 0;
		GameTarget target = board().getTarget();
		target.setMovesLeft(1);
		// One move left and an unreachable first threshold make the next swap end the level lost.
		target.getThresholds()[0] = 100000;
		swipeValid();
		// The extra-moves offer comes first; its close button loses the level.
		game.advance(1f);
		Panel offer = screen().getTopDialog();
		click(game, offer, children(offer).first());
		game.advance(1f);
		// The close button on the offer must record one more fail and show a different dialog.
		assertEquals(fails + 1, GameProgress.getInstance().getLevel("i001").getFailCount());
		assertNotSame(offer, screen().getTopDialog());
		press(5);
		// Answering with string 5's button restarts the level with its full 25 moves.
		assertEquals(25, board().getTarget().getMovesLeft());
	}

	@Test
	public void aLevelInProgressSurvivesPauseAndANewStart() {
		openLevelOne();
		press(6);
		swipeValid();
		String before = types();
		int points = board().getTarget().getScoreCounter().getPoints();
		// The pause writes the level state to the save file; the new app built by launch() reads
		// it back.
		app.pause();
		game.dispose();
		launch();
		game.frames(12);
		assertEquals(24, board().getTarget().getMovesLeft());
		assertEquals(points, board().getTarget().getScoreCounter().getPoints());
		assertEquals(before, types());
		swipeValid();
		// Play goes on from the restored state, so the next swap takes the count from 24 to 23.
		assertEquals(23, board().getTarget().getMovesLeft());
	}
}

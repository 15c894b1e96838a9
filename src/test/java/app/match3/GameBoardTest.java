/*
 * Tests the match-3 rules with no screen. Each test builds a 5 × 5, four-colour Level from
 * generated JSON, lets GameBoard fill it, then overwrites the piece types from row strings. Moves
 * go through move(), which makes the same calls in the same order as the game screen. The tests
 * then check cleared cells, specials, score, moves, layered blocks, goals, hints, reshuffles,
 * group merging and a JSON round trip of a level. A headless libGDX application is started once
 * for the class, with preferences kept in a temporary folder.
 */
package app.match3;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import app.store.GameSettings;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import java.nio.file.Paths;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The rules of a level, driven the way the game screen drives them: trySwap, swapTiles, useMove,
 * applyGroups, then settleAndRefill. Levels are 5 by 5 with 4 colours, parsed from JSON as
 * Level.loadLevel parses a level file; the rows below give the piece types of the playable cells.
 */
public class GameBoardTest {

    /** No ready line; swapping (2,1) down into (2,2) lines up three 1s in row 2. */
    private static final String[] THREE = {"12341", "23142", "11423", "34312", "41234"};

    /**
     * A class rule, so the folder exists before startGdx uses it and is removed after the last
     * test.
     */
    @ClassRule
    public static TemporaryFolder folder = new TemporaryFolder();

    private static HeadlessApplication app;

    @BeforeClass
    public static void startGdx() {
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        // A negative update rate stops the headless loop from calling render, so only the tests
        // drive the board.
        config.updatesPerSecond = -1;
        // Preferences live under the user's home, so the folder is given relative to it.
        config.preferencesDirectory = Paths.get(System.getProperty("user.home")).relativize(folder.getRoot().toPath()) + "/";
        app = new HeadlessApplication(new ApplicationAdapter() {
        }, config);
        GameSettings.initialize();
    }

    @AfterClass
    public static void stopGdx() {
        app.exit();
    }

    /** A level as a level file gives it: size, moves, cell flags, then any extra JSON fields. */
    static Level level(int moves, long[] flagAt13, String extra) {
        StringBuilder json = new StringBuilder("{version:4,boardColumn:5,boardRow:5,numCellTypes:4,rand:7,maxMoves:").append(moves);
        // All 9 × 9 cells are written; only x and y below 5 are set to 1, so the rest of the grid
        // stays 0.
        for (int x = 0; x < 9; x++) {
            for (int y = 0; y < 9; y++) {
                long cell = x < 5 && y < 5 ? 1L : 0L;
                // Only flagAt13[0] is used, ORed into cell (1, 3).
                if (x == 1 && y == 3 && flagAt13 != null) cell |= flagAt13[0];
                json.append(",\"board[").append(x).append("][").append(y).append("]\":").append(cell);
            }
        }
        // extra is put just before the closing brace, so it must begin with a comma; an empty
        // string adds nothing.
        return new Json().fromJson(Level.class, json.append(extra).append('}').toString());
    }

    static GameBoard board(Level level, String... rows) {
        GameBoard board = new GameBoard();
        board.setRenderer(new app.board.GameBoard(null, 9, 9), null);
        // The serial is reset before loading, so every board starts from the same numbering.
        GameBoard.resetSerial();
        board.loadState(level);
        // The fill must succeed before the types are overwritten.
        assertTrue(board.refillAndSave(false));
        for (int y = 0; y < rows.length; y++) {
            for (int x = 0; x < rows[y].length(); x++) {
                // Row y gives the types of cells (x, y); the digit character minus '0' gives the
                // type, so '3' becomes 3. Cells that cannot be played keep what they had.
                if (board.isPlayable(x, y, false)) board.getCell(x, y).configure(0, rows[y].charAt(x) - '0');
            }
        }
        return board;
    }

    /** One move as the screen makes it; returns the groups it resolved (empty when refused). */
    static MatchSetList move(GameBoard board, int ax, int ay, int bx, int by) {
        MatchSetList groups = board.trySwap(ax, ay, bx, by, false);
        // An empty result means the swap was refused, and then no move is spent.
        if (groups.size > 0) {
            board.swapTiles(ax, ay, bx, by);
            board.getTarget().useMove();
            board.applyGroups(groups, new Match(ax, ay, bx, by), true, false, false, 0, false, false, 0);
        }
        return groups;
    }

    private static int type(GameBoard board, int x, int y) {
        return board.getCell(x, y).getType();
    }

    @Test
    public void lineOfThreeIsRemovedScoredAndRefilledFromAbove() {
        GameBoard board = board(level(20, null, ""), THREE);
        // THREE has no ready line, so nothing is matched before the swap.
        assertEquals(0, board.getPossibleMoves().size);

        assertEquals(1, move(board, 2, 1, 2, 2).size);
        for (int x = 0; x < 3; x++) assertTrue(board.getCell(x, 2).isPlain());
        // The single line of three scores 3 points and spends one of the 20 moves.
        assertEquals(3, board.getTarget().getScoreCounter().getPoints());
        assertEquals(19, board.getTarget().getMovesLeft());

        board.settleAndRefill(false, 0);
        // Column 0 held 1, 2 above the line: each drops one cell and a new piece enters on top.
        assertEquals(2, type(board, 0, 2));
        assertEquals(1, type(board, 0, 1));
        assertFalse(board.getCell(0, 0).isPlain());
        // Column 2 held 3 and, after the swap, 4.
        assertEquals(4, type(board, 2, 2));
        assertEquals(3, type(board, 2, 1));
        assertFalse(board.getCell(2, 0).isPlain());
    }

    @Test
    public void swapWithoutMatchIsRefusedAndLeavesTheBoard() {
        GameBoard board = board(level(20, null, ""), THREE);
        assertEquals(0, move(board, 0, 0, 1, 0).size);
        // A swap between cells that are not neighbours gives null, not an empty list.
        assertNull(board.trySwap(0, 0, 2, 0, false));
        assertEquals(1, type(board, 0, 0));
        assertEquals(2, type(board, 1, 0));
        assertEquals(20, board.getTarget().getMovesLeft());
    }

    /** The special made on the moved cell (2,2), after the rest of the line is cleared. */
    private static PieceState special(String row2, String row3, String row4) {
        GameBoard board = board(level(20, null, ""), "12341", "23142", row2, row3, row4);
        move(board, 2, 1, 2, 2);
        // Cell (0, 2) must be cleared, so the line really resolved around the special.
        assertTrue(board.getCell(0, 2).isPlain());
        return board.getCell(2, 2);
    }

    @Test
    public void linesOfFourAndFiveAndAnLShapeMakeTheirSpecials() {
        // With row 2 as 11413, the 1 moved into (2, 2) makes 1111 across x 0 to 3: variant 1,
        // colour 1.
        PieceState four = special("11413", "34312", "41234");
        assertEquals(1, four.getVariant());
        assertEquals(1, four.getType());
        // With 11411, all five cells of row 2 become 1s after the swap, which gives variant 5.
        assertEquals(5, special("11411", "34312", "41234").getVariant());
        // Row 2 becomes 111 to x 2, while rows 3 and 4 have 1 at x 2, so the lines meet at (2, 2)
        // and give variant 6.
        assertEquals(6, special("11423", "34112", "41134").getVariant());
    }

    @Test
    public void lineSpecialInAMatchClearsItsColumnAndColourBombSwapClearsAColour() {
        GameBoard board = board(level(20, null, ""), THREE);
        // A variant-1 piece at (0, 2) is part of the row-2 line, so it fires on its whole column.
        board.getCell(0, 2).setVariant(1);
        move(board, 2, 1, 2, 2);
        for (int y = 0; y < 5; y++) assertTrue(board.getCell(0, y).isPlain());
        // Column 1 is outside both the line and the column, so (1, 0) keeps its piece.
        assertFalse(board.getCell(1, 0).isPlain());

        // A colour bomb swapped with a colour-1 piece makes no line but fires on that colour.
        board = board(level(20, null, ""), THREE);
        board.getCell(1, 0).setVariant(5);
        // The bomb counts as one group even though no line forms.
        assertEquals(1, move(board, 0, 0, 1, 0).size);
        for (int x = 0; x < 5; x++) {
            for (int y = 0; y < 5; y++) assertFalse(type(board, x, y) == 1);
        }
        assertTrue(board.getCell(0, 0).isPlain());
        // Cell (0, 1) holds a 2 in THREE, so it survives while every 1 is gone.
        assertEquals(2, type(board, 0, 1));
    }

    @Test
    public void blockBesideAMatchLosesOneLayer() {
        GameBoard board = board(level(20, new long[] {1048576L}, ""), THREE);
        // The flag at (1, 3) leaves that cell without a piece.
        assertTrue(board.getCell(1, 3).isPlain());
        move(board, 2, 1, 2, 2);
        Level state = board.getLevel();
        assertTrue(state.hasFlags(1, 3, 16L));
        // After the match in the row next to it, the cell holds flag 16 and no longer has 1048576.
        assertFalse(state.hasFlags(1, 3, 1048576L));
    }

    /** Plays the THREE move on a level and tells whether its goal was met before and after. */
    private static boolean[] goalBeforeAndAfter(int moves, long[] flagAt13, String extra) {
        GameBoard board = board(level(moves, flagAt13, extra), THREE);
        GameTarget target = board.getTarget();
        int[] counts = new int[Level.allFlagMasks.length];
        // The counters are read before the move and again after it, into the same array.
        target.setPending(board.checkCounters(counts));
        boolean before = target.isPassed();
        move(board, 2, 1, 2, 2);
        target.setPending(board.checkCounters(counts));
        return new boolean[] {before, target.isPassed(), target.isOutOfMoves()};
    }

    @Test
    public void goalsPassOnScoreObstaclesAndCollectionAndFailWhenMovesRunOut() {
        // Score: the first threshold; obstacles: no block left; collection: three colour-1 pieces.
        boolean[] score = goalBeforeAndAfter(20, null, ",\"target[0]\":3");
        // Flag 16 at (1, 3) is the only block, and the move next to it removes it.
        boolean[] obstacles = goalBeforeAndAfter(20, new long[] {16L}, "");
        boolean[] collection = goalBeforeAndAfter(20, null, ",\"collect[color0]\":3");
        for (boolean[] goal : new boolean[][] {score, obstacles, collection}) {
            assertFalse(goal[0]);
            assertTrue(goal[1]);
        }
        // With one move and a 1000-point threshold, the single swap both fails the goal and uses
        // up the moves.
        boolean[] lost = goalBeforeAndAfter(1, null, ",\"target[0]\":1000");
        assertFalse(lost[1]);
        assertTrue(lost[2]);
    }

    @Test
    public void hintFindsValidSwapsAndABoardWithoutOneIsReshuffled() {
        GameBoard board = board(level(20, null, ""), THREE);
        Array<Match> swaps = board.findValidSwaps(-1);
        assertTrue(swaps.size > 0);
        boolean found = false;
        for (Match swap : swaps) {
            // Every swap reported as valid must resolve at least one group when tried.
            assertTrue(board.trySwapMove(swap, false).size > 0);
            // Looks for THREE's own swap: x 2, with y 1 and 2, whose sum is 3.
            found |= swap.fromCoord.row == 2 && swap.toCoord.row == 2 && swap.fromCoord.col + swap.toCoord.col == 3;
        }
        assertTrue(found);

        board = board(level(20, null, ""), "34324", "22313", "44112", "12243", "31342");
        assertEquals(0, board.findValidSwaps(-1).size);
        // The board has no valid swap, so the refill must reshuffle it and report true.
        assertTrue(board.refillBoard(false, true));
        assertTrue(board.findValidSwaps(-1).size > 0);
        // After the reshuffle the board again has no ready line, as THREE did.
        assertEquals(0, board.getPossibleMoves().size);
    }

    @Test
    public void aSwapMakingFourInOneColumnIsRankedAsThatKind() {
        // Swapping (1,2) with (2,2) lines up four 1s in column 2.
        GameBoard board = board(level(20, null, ""), "34123", "42134", "31243", "24132", "43214");
        for (Match swap : board.findValidSwaps(-1)) {
            if (swap.fromCoord.row + swap.toCoord.row == 3 && swap.fromCoord.col == 2 && swap.toCoord.col == 2) {
                // Column 2 reads 1,1,2,1,2 from the top; moving the 1 from (1, 2) into (2, 2)
                // makes four 1s in a row, which ranks as type 2.
                assertEquals(2, swap.matchType());
                return;
            }
        }
        throw new AssertionError("no swap at (1,2)-(2,2)");
    }

    @Test
    public void setsSharingACellMergeEvenWhenAPairOverlapsFirst() {
        MatchSetList groups = new MatchSetList();
        int[][][] sets = {{{0, 0}, {1, 0}, {2, 0}}, {{0, 0}, {0, 1}}, {{2, 0}, {2, 1}, {2, 2}}};
        for (int[][] cells : sets) {
            MatchSet set = new MatchSet();
            for (int[] c : cells) set.add(new Coord(c[0], c[1]));
            groups.add(set);
        }
        groups.mergeGroups();
        // The row set and the column set share (2, 0) and join into 3 + 3 − 1 = 5 cells. The pair,
        // although it shares (0, 0), stays as the second group.
        assertEquals(2, groups.size);
        assertEquals(5, groups.first().size);
    }

    @Test
    public void aLevelWrittenAsJsonKeepsItsSeedAndTutorial() {
        Json json = new Json();
        Level read = json.fromJson(Level.class, json.toJson(level(20, null, ",\"tut[0]\":3,\"tut[1]\":5"), Level.class));
        // The seed comes from "rand:7", and the tutorial steps from tut[0] and tut[1], all kept
        // after writing the level back to JSON.
        assertEquals(7L, read.getRandSeed());
        assertEquals(3, read.tutorial().current());
        assertEquals(5, read.tutorial().next());
    }
}

/*
 * Keeps a match-3 board of up to 9 by 9 cells. It holds one PieceState per cell in tiles, per-cell
 * flags in the live Level held by state, a copy of the loaded level in startState, and a
 * GameTarget that scores and tracks goals. findCombosAt searches for runs and single-cell groups
 * using pooled Coord and MatchSet objects, and findValidSwaps and refillBoard test swaps by
 * swapping, searching and swapping back. applyGroups consumes found groups through resolveSwap,
 * which fans out into row, column and type sweeps and flag effects reported to the renderer and
 * the listener. settleAndRefill then drops and spawns pieces, and moveCreatures moves
 * flag-carrying occupants between cells. writeState and readState persist the board along with the
 * count of random draws, so a seeded generator can be replayed.
 */
package app.match3;

import app.core.GameUtil;
import app.core.Saveable;
import app.gameplay.BaseScreen;
import app.store.GameSettings;
import com.badlogic.gdx.utils.Array;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

public class GameBoard implements Grid, Saveable, PlacementListener, SwapListener {
    /**
     * Static, so every GameBoard shares one counter. nextSerial hands out 0, 1, 2 and so on after
     * resetSerial, and each placed or upgraded piece stores the value as its score. applyGroups
     * treats the highest score in a group as the newest piece. writeState saves the counter and
     * readState restores it.
     */
    private static int serialCounter;
    /**
     * Created on first use in moveCreatures; its pickNeighbor result is the cell an occupant moves
     * to, or null when it stays.
     */
    private DefaultMoveRule moveRule;
    /**
     * Created on first use in resolveSwap, only for a variant-5 piece resolved with autoTarget and
     * no partner cell.
     */
    private RemovableRule swapFinder;
    /**
     * Created on first use in resolveSwap, only for a variant-6 piece resolved with autoTarget and
     * no partner cell.
     */
    private FreeSpaceRule clusterFinder;
    private ExtendedNotifier listener;
    /**
     * Reused four-slot buffer. applyGroups first copies the collected goal counts into it, then
     * overwrites each slot with the amount gained during that call. For example, 3 before and 5
     * after leaves 2, which is handed to consumeSheep.
     */
    private int[] savedCounts;
    private int rows;
    private int cols;
    private int tileKinds;
    private int startScore;
    private int startTurns;
    /**
     * Counts nextRandom calls since the last seedRandom. writeState stores it last, and it comes
     * back as pendingSkips.
     */
    private int randomCalls;
    /**
     * Draws still to replay; readState sets it from the saved randomCalls, loadState sets it to 0,
     * and seedRandom counts it down to 0.
     */
    private int pendingSkips;
    private Random random;
    private app.board.GameBoard renderer;
    /**
     * Rebuilt by collectSwapMoves on every findValidSwaps call. Its entries are the shared Match
     * objects from horizontalSwaps and verticalSwaps, so refreshing one entry changes the pooled
     * object.
     */
    private Match[] swapMoves;
    /**
     * Indexed [x][y] with x below cols and y below rows. Pieces fall toward larger y. The 9 by 9
     * size is fixed, so a level must not have more than 9 rows or 9 columns.
     */
    private PieceState[][] tiles = new PieceState[9][9];
    /**
     * Set by applyTileEffects when it clears flag 128 from a cell. At its end, applyGroups turns
     * each set entry into flag 33554432 on that cell, except at the new special cells.
     * prepareGroups clears all 81 entries.
     */
    private boolean[][] pendingRefresh = new boolean[9][9];
    /**
     * Filled by updateColumnTops, only for columns below cols; entries at or beyond cols keep
     * whatever they held before.
     */
    private int[] columnTops;
    /**
     * Unchanged copy of the level as loaded. reloadWithSeed restores state from it, and arrowAt,
     * getUsedFlags and moveCreatures read it instead of state.
     */
    private Level startState;
    /**
     * Live level; every effect in this class reads and changes cell flags here through
     * clearRegion, setFlags and clearFlags.
     */
    private Level state;
    private GameTarget target;
    /**
     * Returned by findValidSwaps and cleared at the start of each call, so a caller holding it
     * sees its contents replaced.
     */
    private Array<Match> validMoves;
    /**
     * Returned by findCombosAt and cleared at the start of every search, so a caller must use it
     * before starting the next search. trySwap, findPathFor, getPossibleMoves and groupAt all hand
     * back this same object.
     */
    private MatchSetList groupsResult;
    /**
     * Cells already resolved since the last prepareGroups. resolveSwap adds each cell it handles,
     * so a cell reached again by another sweep is not resolved twice.
     */
    private MatchSet visited;
    /**
     * Vertical run sets indexed [x][startY]; only start rows 0 to 6 exist, because a run of three
     * cannot start lower on a 9-cell column.
     */
    private MatchSet[][] verticalRuns;
    private MatchSet tempGroup;
    /**
     * Horizontal run sets indexed [y][startX]; the seven start slots per row match the limit used
     * for verticalRuns.
     */
    private MatchSet[][] horizontalRuns;
    /**
     * horizontalSwaps[x][y] pairs (x, y) with (x, y + 1), despite the name; the pairs differ in y.
     */
    private Match[][] horizontalSwaps;
    /**
     * verticalSwaps[y][x] pairs (x, y) with (x + 1, y); the pairs differ in x.
     */
    private Match[][] verticalSwaps;
    /**
     * One set per column for single-cell groups; findCombosAt clears and refills the set of a
     * column for each qualifying cell in it.
     */
    private MatchSet[] singleGroups;
    /**
     * Shared by every makePairGroup call, so only one pair group exists at a time.
     */
    private MatchSet scratchGroup;
    /**
     * Coords handed out in order by findCombosAt as group members and overwritten by the next
     * search. A 9 by 9 search uses at most 2 + 81 + 81 + 81 = 245 of the 1024 slots: the pair, the
     * horizontal runs, the vertical runs and the single cells.
     */
    private Coord[] cellPool;
    /**
     * Destinations filled during one moveCreatures pass; 81 entries allow one per cell.
     */
    private Coord[] destinations;
    /**
     * One slot per moving or flag-carrying occupant; moveCreatures and syncAnimations fill slots
     * from index 0 and deactivate the rest.
     */
    private Tile[] animations;
    /**
     * Cell each occupant came from during the last moveCreatures pass, or -1, -1 when none is
     * known. It is written only for carrier, spreading and refresh occupants.
     */
    private Coord[][] previousCells;

    /**
     * Allocates every pooled object once; later methods only overwrite their fields and never
     * allocate replacements.
     */
    public GameBoard() {
        for(int i = 0; i < 9; ++i) {
            for(int j = 0; j < 9; ++j) {
                this.tiles[i][j] = new PieceState();
            }
        }

        this.columnTops = new int[9];
        this.startState = new Level();
        this.state = new Level();
        this.target = new GameTarget();
        this.validMoves = new Array<>();
        this.groupsResult = new MatchSetList();
        this.visited = new MatchSet();
        // A run needs its start at y below rows minus 2, so at most 7 start rows exist on a 9-row
        // board.
        this.verticalRuns = new MatchSet[9][7];

        for(int i = 0; i < 9; ++i) {
            for(int j = 0; j < 7; ++j) {
                this.verticalRuns[i][j] = new MatchSet();
            }
        }

        this.tempGroup = new MatchSet();
        this.horizontalRuns = new MatchSet[9][7];

        for(int i = 0; i < 9; ++i) {
            for(int j = 0; j < 7; ++j) {
                this.horizontalRuns[i][j] = new MatchSet();
            }
        }

        // Pairs (i, j) and (i, j + 1) need j from 0 to 7, which gives 8 per line.
        this.horizontalSwaps = new Match[9][8];

        for(int i = 0; i < 9; ++i) {
            for(int j = 0; j < 8; ++j) {
                this.horizontalSwaps[i][j] = new Match(i, j, i, j + 1);
            }
        }

        this.verticalSwaps = new Match[9][8];

        for(int i = 0; i < 9; ++i) {
            for(int j = 0; j < 8; ++j) {
                // The swapped indices mean verticalSwaps[i][j] pairs (j, i) with (j + 1, i).
                this.verticalSwaps[i][j] = new Match(j, i, j + 1, i);
            }
        }

        this.singleGroups = new MatchSet[9];

        for(int i = 0; i < 9; ++i) {
            this.singleGroups[i] = new MatchSet();
        }

        this.scratchGroup = new MatchSet();
        // Sized well above the 245 Coords that one search on a 9 by 9 board can use.
        this.cellPool = new Coord[1024];

        for(int i = 0; i < this.cellPool.length; ++i) {
            this.cellPool[i] = new Coord();
        }

        this.destinations = new Coord[81];

        for(int i = 0; i < this.destinations.length; ++i) {
            this.destinations[i] = new Coord();
        }

        this.animations = new Tile[81];

        for(int i = 0; i < this.animations.length; ++i) {
            this.animations[i] = new Tile();
        }

        this.previousCells = new Coord[9][9];

        for(int i = 0; i < 9; ++i) {
            for(int j = 0; j < 9; ++j) {
                // -1, -1 marks a cell with no known previous position.
                this.previousCells[i][j] = new Coord(-1, -1);
            }
        }

    }

    /**
     * Writes the two coordinates into cellPool[poolIndex] and cellPool[poolIndex + 1] and returns
     * the shared scratchGroup. A caller passing 0 must start its own pool use at index 2, as
     * findCombosAt does.
     */
    private MatchSet makePairGroup(int poolIndex, int firstRow, int firstCol, int secondRow, int secondCol) {
        this.scratchGroup.clear();
        Coord first = this.cellPool[poolIndex];
        first.row = firstRow;
        first.col = firstCol;
        this.scratchGroup.add(first);
        Coord second = this.cellPool[poolIndex + 1];
        second.row = secondRow;
        second.col = secondCol;
        this.scratchGroup.add(second);
        return this.scratchGroup;
    }

    /**
     * Strips one layer from the layered cell flags; the first flag present wins. Flag 134217728 is
     * removed outright. Flag 33554432 becomes 1048576, 1048576 becomes 16, and 16 is removed. For
     * example, a cell holding 33554432 needs three calls to clear, and each of the last three
     * steps notifies event 11 and spawns effect 10. This undoes the steps that tryActivateSpecial
     * builds up.
     */
    private void triggerCellEffects(int x, int y, boolean animate, int delay) {
        if(this.clearRegion(x, y, 134217728L)) {
            this.target.getScoreCounter().recordFlag(x, y, 134217728L, animate);
            this.state.clearFlags(x, y, 134217728L, null);
        } else if(this.clearRegion(x, y, 33554432L)) {
            this.target.getScoreCounter().recordFlag(x, y, 33554432L, animate);
            this.state.clearFlags(x, y, 33554432L, null);
            this.state.setFlags(x, y, 1048576L);
            this.recordEvent(x, y, 524288L, delay);
            this.notifyListener(11);
            if(this.listener != null) {
                this.listener.spawnEffect(10, x, y, delay);
            }
        } else if(this.clearRegion(x, y, 1048576L)) {
            this.target.getScoreCounter().recordFlag(x, y, 1048576L, animate);
            this.state.clearFlags(x, y, 1048576L, null);
            this.state.setFlags(x, y, 16L);
            this.recordEvent(x, y, 4096L, delay);
            this.notifyListener(11);
            if(this.listener != null) {
                this.listener.spawnEffect(10, x, y, delay);
            }
        } else if(this.clearRegion(x, y, 16L)) {
            this.target.getScoreCounter().recordFlag(x, y, 16L, animate);
            this.state.clearFlags(x, y, 16L, null);
            this.recordEvent(x, y, 1024L, delay);
            this.notifyListener(11);
            if(this.listener != null) {
                this.listener.spawnEffect(10, x, y, delay);
            }
        }

        // Runs independently of the layered chain above. Either of the two flags clears both at
        // once, cancels any animation on the cell and reports event 5 with effect 12.
        if(this.clearRegion(x, y, 8388608L) || this.clearRegion(x, y, 4194304L)) {
            this.target.getScoreCounter().recordFlag(x, y, 4194304L, animate);
            this.state.clearFlags(x, y, 8388608L, null);
            this.state.clearFlags(x, y, 4194304L, null);
            this.cancelAnimationAt(x, y);
            this.recordEvent(x, y, 2048L, delay);
            this.notifyListener(5);
            if(this.listener != null) {
                this.listener.spawnEffect(12, x, y, delay);
            }
        }

    }

    /**
     * Starts a new resolution round. It empties visited, so resolveSwap can handle every cell
     * again, resets the renderer, and clears pendingRefresh. The renderer must already be set,
     * because it is called here without a null check.
     */
    private void prepareGroups(boolean resetTiles, MatchSetList groups) {
        this.visited.clear();
        this.renderer.reset();

        for(int x = 0; x < 9; ++x) {
            for(int y = 0; y < 9; ++y) {
                this.pendingRefresh[x][y] = false;
            }
        }

        // Only on a full reset are flipped marks and the score count cleared, and the groups
        // reordered. For example, group sizes 3, 2, 4 become 2, 3, 4. When index 0 is already the
        // pair, or no pair exists, the order stays.
        if(resetTiles) {
            this.clearAllPending();
            this.target.getScoreCounter().resetCount();
            if(groups != null && groups.size > 1) {
                // Move the first two-cell group to the front
                int pairIndex = -1;

                for(int i = 0; i < groups.size; ++i) {
                    if(groups.get(i).size == 2) {
                        pairIndex = i;
                        break;
                    }
                }

                if(pairIndex > 0 && pairIndex < groups.size) {
                    groups.swap(0, pairIndex);
                }
            }
        }

        // Always ends a score group, with or without the reset, so the next recorded match starts
        // fresh.
        this.target.getScoreCounter().endGroup();
    }

    /**
     * Stores, for each column, the largest y for which isInPlay holds, or -1 when there is none.
     */
    private void updateColumnTops() {
        for(int x = 0; x < this.cols; ++x) {
            this.columnTops[x] = -1;

            for(int y = this.rows - 1; y >= 0; --y) {
                if(this.isInPlay(x, y)) {
                    this.columnTops[x] = y;
                    break;
                }
            }
        }

    }

    /**
     * Collects every adjacent pair of cells that the level marks swappable, whether or not they
     * hold pieces; findValidSwaps filters out vacant cells afterwards. It allocates a new array
     * each call.
     */
    private void collectSwapMoves() {
        ArrayList<Match> moves = new ArrayList<>();

        for(int x = 0; x < this.cols; ++x) {
            for(int y = 0; y < this.rows - 1; ++y) {
                // First pass: pairs that differ in y, using horizontalSwaps[x][y]; the second pass
                // takes pairs that differ in x.
                if(this.isPlayable(x, y, false) && this.isPlayable(x, y + 1, false)) {
                    moves.add(this.horizontalSwaps[x][y]);
                }
            }
        }

        for(int y = 0; y < this.rows; ++y) {
            for(int x = 0; x < this.cols - 1; ++x) {
                if(this.isPlayable(x, y, false) && this.isPlayable(x + 1, y, false)) {
                    moves.add(this.verticalSwaps[y][x]);
                }
            }
        }

        this.swapMoves = new Match[moves.size()];
        moves.toArray(this.swapMoves);
    }

    /**
     * Both bounds are inclusive, so (1, 5) yields 1 to 5 and (0, 100) yields 101 values. max must
     * not be below min, because Random.nextInt throws for a bound of zero or less. Each call is
     * counted so that a save can replay the same number of draws.
     */
    private int nextRandom(int min, int max) {
        ++this.randomCalls;
        return min + this.random.nextInt(max - min + 1);
    }

    /**
     * Walks the column from y toward row 0. A hole reached first gives true, and a spawner or a
     * cell that is not vacant gives false. Vacant cells are passed over, except that a vacant
     * cell at row 0 makes the final result false. A column with no cell for which isInPlay holds
     * yields true.
     */
    private boolean hasSupportBelow(int x, int y) {
        boolean supported = true;

        for(; y >= 0; --y) {
            if(this.isInPlay(x, y)) {
                if(this.isHole(x, y)) {
                    return true;
                }

                if(this.isSpawner(x, y) || !this.isVacant(x, y)) {
                    return false;
                }

                if(y == 0) {
                    supported = false;
                }
            }
        }

        return supported;
    }

    /**
     * Hands the piece to the tile recorder (highlighted, special or delayed), then resets it, so
     * the piece is always empty afterwards. A plain piece with delay 0 and no highlight is not
     * recorded but still passes through applyPiece.
     */
    private void settleTile(PieceState piece, int x, int y, int delay, boolean animate, boolean forced, boolean highlight) {
        if(highlight) {
            this.target.getScoreCounter().recordTile(piece, x, y, delay, animate, highlight);
        } else if(piece.hasVariant()) {
            this.target.getScoreCounter().recordSpecial(piece, x, y, animate);
        } else if(delay != 0) {
            this.target.getScoreCounter().recordTile(piece, x, y, delay, animate, false);
        }

        // applyPiece runs before resetState, so the target receives the piece while its type and
        // variant are still set.
        this.getTarget().applyPiece(this.listener, piece, forced);
        piece.resetState(null);
    }

    /**
     * Sweeps three rows, y - 1, y and y + 1, all without recording, so each sweep passes event
     * flags 0; the single row event 64 at (x, y) stands for all three.
     */
    private void activateRowLine(int x, int y, boolean animate, int delay, int gems) {
        this.recordEvent(x, y, 64L, delay);
        this.notifyListener(18);
        this.sweepRowAt(x, y, animate, false, delay, gems, false);
        this.sweepRowAt(x, y - 1, animate, false, delay, gems, false);
        this.sweepRowAt(x, y + 1, animate, false, delay, gems, false);
    }

    /**
     * Column counterpart of activateRowLine: it sweeps columns x - 1, x and x + 1 after one event
     * 128 at (x, y).
     */
    private void activateColumnLine(int x, int y, boolean animate, int delay, int gems) {
        this.recordEvent(x, y, 128L, delay);
        this.notifyListener(18);
        this.sweepColumnAt(x, y, animate, false, delay, gems, false);
        this.sweepColumnAt(x - 1, y, animate, false, delay, gems, false);
        this.sweepColumnAt(x + 1, y, animate, false, delay, gems, false);
    }

    /**
     * Resolves every in-play piece except the centre that is neither plain nor a line-clear piece.
     * Each piece's delay is its Manhattan distance from the centre, so the effect spreads outward
     * in time. For example, a cell two columns right and one row down fires at delay 3.
     */
    private void triggerColorSweep(int centerX, int centerY, boolean animate, int gems) {
        this.notifyListener(15);

        for(int x = 0; x < this.cols; ++x) {
            for(int y = 0; y < this.rows; ++y) {
                if((x != centerX || y != centerY) && this.isInPlay(x, y)) {
                    PieceState piece = this.getCell(x, y);
                    if(piece != null && !piece.isPlain() && !piece.isLineClear()) {
                        this.applyTileMove(piece, x, y, Math.abs(y - centerY) + Math.abs(x - centerX), 2, false, animate, 0, false, 512L, -1, -1, false, false, false, gems, false);
                    }
                }
            }
        }

    }

    /**
     * Resolves in-play pieces of one type, except at (skipX, skipY), over two passes. The first
     * pass uses delay + 20 and takes only pieces without a variant. The recursive second pass uses
     * the plain delay and also takes variant pieces for which isStraight holds. For example, delay
     * 0 fires plain pieces at 20 and straight specials at 0. The second pass never recurses again.
     */
    private void sweepKindAt(int type, int skipX, int skipY, boolean secondPass, int delay, boolean animate, int sourceX, int sourceY, int gems) {
        this.notifyListener(15);
        int sweepDelay = !secondPass ? delay + 20 : delay;

        for(int x = 0; x < this.cols; ++x) {
            for(int y = 0; y < this.rows; ++y) {
                if((x != skipX || y != skipY) && this.isInPlay(x, y)) {
                    PieceState piece = this.getCell(x, y);
                    // A piece with a variant is taken only in the second pass, and only if
                    // isStraight holds for it.
                    if(piece != null && !piece.isPlain() && (!piece.hasVariant() || secondPass && piece.isStraight()) && piece.getType() == type) {
                        this.applyTileMove(piece, x, y, sweepDelay, 2, false, animate, 0, false, 32L, sourceX, sourceY, false, false, false, gems, false);
                    }
                }
            }
        }

        if(!secondPass) {
            this.sweepKindAt(type, skipX, skipY, true, delay, animate, sourceX, sourceY, gems);
        }

    }

    /**
     * Resolves one cell, optionally with the partner cell of a swap. It returns at once for a
     * bomb-type piece unless forced, and for a variant piece that is hidden or locked. It then
     * runs the flag effects of the cell and, for a non-plain piece, either combines two specials,
     * fires one special, or settles a plain piece. The flag 8589934592 on a cell blocks firing and
     * settling there, but not the flag effects.
     */
    private void resolveSwap(PieceState piece, int x, int y, int delay, PieceState other, int otherX, int otherY, int settleDelay, boolean forced, boolean animate, int bonus, boolean autoTarget, long eventFlags, int sourceX, int sourceY, boolean touchNeighbors, boolean refreshVisited, boolean allowWildcard, int gems, boolean includeSelf) {
        if(piece.isBombType() && !forced) {
            return;
        }

        if(piece.hasVariant() && piece.isHidden()) {
            return;
        }

        if(piece.hasVariant() && piece.isLocked()) {
            return;
        }

        // A cell carrying flag 8589934592 counts as frozen: its piece runs flag effects but
        // neither fires nor settles, and a frozen partner stops the two-special combination.
        boolean frozen = this.clearRegion(x, y, 8589934592L);
        boolean otherFrozen = this.clearRegion(otherX, otherY, 8589934592L);
        Coord cell = new Coord(x, y);
        boolean highlight = allowWildcard && piece.isWildcard();
        // Each cell is resolved once per prepareGroups round; a repeat visit at most reruns the
        // flag effects, and only when refreshVisited is set.
        if(this.visited.holds(cell)) {
            if(refreshVisited) {
                this.applyTileEffects(x, y, piece, animate, false, touchNeighbors, delay, includeSelf, gems);
            }

            return;
        }

        this.visited.add(cell);
        this.markCell(x, y, eventFlags);
        this.applyTileEffects(x, y, piece, animate, false, touchNeighbors, delay, includeSelf, gems);
        // Plain pieces stop here, after their cell effects, and are never settled or recorded.
        if(piece.isPlain()) {
            return;
        }

        // A wildcard fires or settles only when the caller allows wildcards; otherwise only its
        // cell effects run.
        if(piece.isWildcard() && !allowWildcard) {
            return;
        }

        if(other != null && piece.hasVariant() && other.hasVariant() && !otherFrozen) {
            // Two specials swapped into each other: combine their effects
            this.applyTileEffects(otherX, otherY, other, animate, false, touchNeighbors, delay, includeSelf, gems);
            // Types and variants are read first because settleTile resets both pieces before the
            // sweeps below run.
            int variant = piece.getVariant();
            int otherVariant = other.getVariant();
            int type = piece.getType();
            int otherType = other.getType();
            this.settleTile(piece, x, y, 0, animate, false, false);
            this.settleTile(other, otherX, otherY, 0, animate, false, false);
            // Dispatches on the piece's variant, then the partner's. 1 with 1 sweeps the piece's
            // column plus the partner's row when they share x, or else both columns; 2 with 2
            // mirrors this with rows when they share y. 1 with 2 in either order sweeps one column
            // and one row. 5 with 1 or 2 calls convertKind with the line piece's type and variant,
            // 5 with 5 runs triggerColorSweep, and 5 with 6 runs a wide sweep. 6 with 1, 2 or 6
            // fires triple lines at the partner cell. Any other variant pair only settles and
            // records.
            switch(variant) {
                case 1:
                    switch(otherVariant) {
                        case 1:
                            if(x == otherX) {
                                this.sweepColumnAt(x, y, animate, true, 0, gems, false);
                                this.sweepRowAt(otherX, otherY, animate, true, 0, gems, false);
                            } else {
                                this.sweepColumnAt(x, y, animate, true, 0, gems, false);
                                this.sweepColumnAt(otherX, otherY, animate, true, 0, gems, false);
                            }
                            break;
                        case 2:
                            this.sweepColumnAt(x, y, animate, true, 0, gems, false);
                            this.sweepRowAt(otherX, otherY, animate, true, 0, gems, false);
                            break;
                        case 5:
                            this.convertKind(type, variant, animate, x, y, gems);
                            break;
                        case 6:
                            this.activateColumnLine(otherX, otherY, animate, delay, gems);
                            break;
                    }
                    break;
                case 2:
                    switch(otherVariant) {
                        case 1:
                            this.sweepRowAt(x, y, animate, true, 0, gems, false);
                            this.sweepColumnAt(otherX, otherY, animate, true, 0, gems, false);
                            break;
                        case 2:
                            if(y == otherY) {
                                this.sweepRowAt(x, y, animate, true, 0, gems, false);
                                this.sweepColumnAt(otherX, otherY, animate, true, 0, gems, false);
                            } else {
                                this.sweepRowAt(x, y, animate, true, 0, gems, false);
                                this.sweepRowAt(otherX, otherY, animate, true, 0, gems, false);
                            }
                            break;
                        case 5:
                            this.convertKind(type, variant, animate, x, y, gems);
                            break;
                        case 6:
                            this.activateRowLine(otherX, otherY, animate, delay, gems);
                            break;
                    }
                    break;
                case 5:
                    switch(otherVariant) {
                        case 1:
                        case 2:
                            this.convertKind(otherType, otherVariant, animate, x, y, gems);
                            break;
                        case 5:
                            this.triggerColorSweep(x, y, animate, gems);
                            break;
                        case 6:
                            if(x == otherX) {
                                this.sweepColumnWide(x, y, animate, gems);
                            } else {
                                this.sweepRowWide(x, y, animate, gems);
                            }
                            break;
                    }
                    break;
                case 6:
                    switch(otherVariant) {
                        case 1:
                            this.activateColumnLine(otherX, otherY, animate, delay, gems);
                            break;
                        case 2:
                            this.activateRowLine(otherX, otherY, animate, delay, gems);
                            break;
                        case 5:
                            if(x == otherX) {
                                this.sweepColumnWide(otherX, otherY, animate, gems);
                            } else {
                                this.sweepRowWide(otherX, otherY, animate, gems);
                            }
                            break;
                        case 6:
                            this.activateRowLine(otherX, otherY, animate, delay, gems);
                            this.activateColumnLine(otherX, otherY, animate, delay, gems);
                            break;
                    }
                    break;
            }

            // Both cells are reported to the renderer after their sweeps, each with event flag 1
            // and its captured type and variant.
            this.recordTileEvent(type, variant, x, y, delay, 1L, sourceX, sourceY, gems);
            this.recordTileEvent(otherType, otherVariant, otherX, otherY, delay, 1L, sourceX, sourceY, gems);
        } else if(piece.hasVariant() && !frozen) {
            this.recordEvent(x, y, 1L, delay);
            int variant = piece.getVariant();
            int type = piece.getType();
            this.settleTile(piece, x, y, 0, animate, forced, false);
            // Variants 1 and 2 sweep only when not forced; a forced piece is still settled and
            // recorded but sweeps nothing.
            if(variant == 1) {
                if(!forced) {
                    this.sweepColumnAt(x, y, animate, true, delay, gems, false);
                }
            } else if(variant == 2) {
                if(!forced) {
                    this.sweepRowAt(x, y, animate, true, delay, gems, false);
                }
            } else if(variant == 5) {
                this.recordEvent(x, y, 32L, delay);
                // With autoTarget and no partner, swapFinder picks a cell; when it finds none, the
                // coordinates stay negative and no type sweep happens.
                if(autoTarget && (otherX < 0 || otherY < 0)) {
                    if(this.swapFinder == null) {
                        this.swapFinder = new RemovableRule();
                    }

                    Coord picked = this.swapFinder.pickNeighbor(this, x, y, -1, -1, 0);
                    if(picked != null) {
                        otherX = picked.row;
                        otherY = picked.col;
                    }
                }

                // The sweep takes the type of the piece found at the partner cell, so swapping a
                // variant-5 piece with a type-3 piece clears type 3. A plain or missing partner
                // piece gives no sweep.
                if(otherX >= 0 && otherY >= 0) {
                    PieceState target = this.getCell(otherX, otherY);
                    if(target != null && !target.isPlain()) {
                        this.sweepKindAt(target.getType(), x, y, false, delay, animate, x, y, gems);
                    }
                }
            } else if(variant == 6) {
                // Variant 6 sweeps the line the partner shares with it: the column when both x
                // match, the row when both y match. Diagonal partners sweep nothing.
                if(autoTarget && (otherX < 0 || otherY < 0)) {
                    if(this.clusterFinder == null) {
                        this.clusterFinder = new FreeSpaceRule();
                    }

                    Coord picked = this.clusterFinder.pickNeighbor(this, x, y, -1, -1, 0);
                    if(picked != null) {
                        otherX = picked.row;
                        otherY = picked.col;
                    } else {
                        otherX = x;
                        otherY = y;
                    }
                }

                if(otherX >= 0 && otherY >= 0) {
                    if(x == otherX) {
                        this.sweepColumnAt(x, y, animate, true, delay, gems, false);
                    } else if(y == otherY) {
                        this.sweepRowAt(x, y, animate, true, delay, gems, false);
                    }
                }
            }

            this.recordTileEvent(type, variant, x, y, delay, 1L, sourceX, sourceY, gems);
        } else if(!frozen) {
            long flags = piece.isBomb() ? 8192L : 1L;
            this.recordTileEvent(piece.getType(), piece.getVariant(), x, y, delay, flags, sourceX, sourceY, gems);
            this.settleTile(piece, x, y, settleDelay, animate, forced, highlight);
        }
    }

    /**
     * Walks one row, skipping (skipX, skipY). A line-clear piece is stepped down by
     * advanceSpecialTile instead of being resolved, and other non-plain pieces are resolved with
     * delay equal to their distance from originX plus delay. For example, originX 3 and delay 0
     * give the cell at x 7 delay 4. Plain cells still get their flag effects with force set.
     */
    private void sweepRow(int y, int originX, int skipX, int skipY, boolean animate, long eventFlags, int delay, int gems) {
        this.notifyListener(17);

        for(int x = 0; x < this.cols; ++x) {
            if((x != skipX || y != skipY) && this.isInPlay(x, y)) {
                PieceState piece = this.getCell(x, y);
                if(piece != null) {
                    if(piece.isLineClear()) {
                        this.advanceSpecialTile(x, y, delay, gems);
                    } else if(!piece.isPlain()) {
                        this.applyTileMove(piece, x, y, Math.abs(x - originX) + delay, 1, false, animate, 0, false, eventFlags, -1, -1, false, false, false, gems, false);
                    } else {
                        this.applyTileEffects(x, y, piece, animate, true, false, delay, false, gems);
                    }
                }
            }
        }

    }

    /**
     * With record false, nothing is reported and the sweep passes event flag 0; with record true,
     * flag 16 is used, or 1073741824 when booster is set for the reported event.
     */
    private void sweepRowAt(int x, int y, boolean animate, boolean record, int delay, int gems, boolean booster) {
        long flags = 16L;
        if(record) {
            this.recordEvent(x, y, booster ? 1073741824L : 16L, delay);
        }

        this.sweepRow(y, x, -1, -1, animate, !record ? 0L : flags, delay, gems);
    }

    /**
     * Sweeps row y and then every second row outward within the board, up to 8 away. Rows at y +
     * offset get delay offset and rows at y - offset get offset + 1. For example, y 4 on a 9-row
     * board sweeps rows 4 (0), 6 (2), 2 (3), 8 (4) and 0 (5).
     */
    private void sweepRowWide(int x, int y, boolean animate, int gems) {
        this.notifyListener(18);
        this.sweepRowAt(x, y, animate, true, 0, gems, false);

        for(int offset = 2; offset < 10; offset += 2) {
            int below = y + offset;
            if(below >= 0 && below < this.rows) {
                this.sweepRowAt(x, below, animate, true, offset, gems, false);
            }

            int above = y - offset;
            if(above >= 0 && above < this.rows) {
                this.sweepRowAt(x, above, animate, true, offset + 1, gems, false);
            }
        }

    }

    /**
     * Deactivates every active animation slot at the cell, not only the first match.
     */
    private void cancelAnimationAt(int x, int y) {
        for(int i = 0; i < this.animations.length; ++i) {
            if(this.animations[i].isActive() && this.animations[i].getGridRow() == x && this.animations[i].getGridCol() == y) {
                this.animations[i].setActive(false);
            }
        }

    }

    /**
     * Without either request it returns chooseNewType. A bomb request returns type 7 while goal 5
     * is unmet, and a line-clear request returns type 13 while goal 12 is unmet; a bomb request
     * takes precedence. Once a goal is met, its request falls back to chooseNewType.
     */
    private int pickNewTileType(int avoidFirst, int avoidSecond, int avoidThird, boolean wantBomb, boolean allowWildcard, int wildcardChance, boolean wantLineClear) {
        if(!wantBomb && !wantLineClear) {
            return this.chooseNewType(avoidFirst, avoidSecond, avoidThird, allowWildcard, wildcardChance);
        }

        if(wantBomb && !this.getTarget().getGoals().isTargetMet(5)) {
            return 7;
        }

        if(wantLineClear && !this.getTarget().getGoals().isTargetMet(12)) {
            return 13;
        }

        return this.chooseNewType(avoidFirst, avoidSecond, avoidThird, allowWildcard, wildcardChance);
    }

    /**
     * Column counterpart of sweepRow. It walks y from the last row down to 0, and each piece's
     * delay is its distance from originY plus delay.
     */
    private void sweepColumn(int x, int originY, int skipX, int skipY, boolean animate, long eventFlags, int delay, int gems) {
        this.notifyListener(17);

        for(int y = this.rows - 1; y >= 0; --y) {
            if((y != skipY || x != skipX) && this.isInPlay(x, y)) {
                PieceState piece = this.getCell(x, y);
                if(piece != null) {
                    if(piece.isLineClear()) {
                        this.advanceSpecialTile(x, y, delay, gems);
                    } else if(!piece.isPlain()) {
                        this.applyTileMove(piece, x, y, Math.abs(y - originY) + delay, 1, false, animate, 0, false, eventFlags, -1, -1, false, false, false, gems, false);
                    } else {
                        this.applyTileEffects(x, y, piece, animate, true, false, delay, false, gems);
                    }
                }
            }
        }

    }

    /**
     * With record false, nothing is reported and event flag 0 is used; otherwise flag 8 is used,
     * or 536870912 for a booster event.
     */
    private void sweepColumnAt(int x, int y, boolean animate, boolean record, int delay, int gems, boolean booster) {
        long flags = 8L;
        if(record) {
            this.recordEvent(x, y, booster ? 536870912L : 8L, delay);
        }

        this.sweepColumn(x, y, -1, -1, animate, !record ? 0L : flags, delay, gems);
    }

    /**
     * Column counterpart of sweepRowWide: it sweeps columns x, x + 2, x - 2 and so on up to 8
     * away, with delays offset to the right and offset + 1 to the left.
     */
    private void sweepColumnWide(int x, int y, boolean animate, int gems) {
        this.notifyListener(18);
        this.sweepColumnAt(x, y, animate, true, 0, gems, false);

        for(int offset = 2; offset < 10; offset += 2) {
            int right = x + offset;
            if(right >= 0 && right < this.cols) {
                this.sweepColumnAt(right, y, animate, true, offset, gems, false);
            }

            int left = x - offset;
            if(left >= 0 && left < this.cols) {
                this.sweepColumnAt(left, y, animate, true, offset + 1, gems, false);
            }
        }

    }

    /**
     * Gives every in-play piece of the type that lacks a variant the passed variant and locks all
     * pieces of that type. It then unlocks and resolves them line by line, so the locked pieces
     * are fired only by this method.
     */
    private void convertKind(int type, int variant, boolean animate, int sourceX, int sourceY, int gems) {
        this.notifyListener(15);

        for(int x = 0; x < this.cols; ++x) {
            for(int y = 0; y < this.rows; ++y) {
                if(this.isInPlay(x, y)) {
                    PieceState piece = this.getCell(x, y);
                    if(piece != null && !piece.isPlain() && piece.getType() == type) {
                        if(!piece.hasVariant()) {
                            piece.setVariant(variant);
                            this.notifyListener(16);
                        }

                        piece.setLocked(true);
                    }
                }
            }
        }

        // Variant 1 fires column by column and any other variant row by row. The delay starts at 4
        // and grows by 10 after each line that fired something. For example, pieces in columns 1
        // and 4 only fire at delays 4 and 14.
        if(variant == 1) {
            int delay = 4;

            for(int x = 0; x < this.cols; ++x) {
                int triggered = 0;

                for(int y = 0; y < this.rows; ++y) {
                    if(this.isInPlay(x, y)) {
                        PieceState piece = this.getCell(x, y);
                        if(piece != null && !piece.isPlain() && piece.hasVariant() && piece.isLocked()) {
                            piece.setLocked(false);
                            this.applyTileMove(piece, x, y, delay, 2, false, animate, 0, false, 256L, sourceX, sourceY, false, false, false, gems, false);
                            ++triggered;
                        }
                    }
                }

                if(triggered > 0) {
                    delay += 10;
                }
            }
        } else {
            int delay = 4;

            for(int y = 0; y < this.rows; ++y) {
                int triggered = 0;

                for(int x = 0; x < this.cols; ++x) {
                    if(this.isInPlay(x, y)) {
                        PieceState piece = this.getCell(x, y);
                        if(piece != null && !piece.isPlain() && piece.hasVariant() && piece.isLocked()) {
                            piece.setLocked(false);
                            this.applyTileMove(piece, x, y, delay, 2, false, animate, 0, false, 256L, sourceX, sourceY, false, false, false, gems, false);
                            ++triggered;
                        }
                    }
                }

                if(triggered > 0) {
                    delay += 10;
                }
            }
        }

    }

    /**
     * Returns how many line-clear pieces to add. The target is numFallStones, raised to 1, and the
     * total is capped at countOf(12) when that is positive. For example, target 4, current 1 and
     * limit 3 give 2. Target 4, current 3 and limit 2 give -1, which is returned as 0.
     */
    private int computeHorizontalRefill(int current) {
        int target = this.getLevel().stats().getNumFallStones();
        if(target < 1) {
            target = 1;
        }

        int result = 0;
        if(current < target) {
            int missing = target - current;
            int limit = this.target.countOf(12);
            if(limit > 0 && missing + current > limit) {
                missing = limit - current;
            }

            if(missing >= 0) {
                result = missing;
            }
        }

        return result;
    }

    /**
     * Same calculation for type-7 pieces, using numNoColors as the target and countOf(5) as the
     * cap. For example, target 3, current 0 and no limit give 3.
     */
    private int computeVerticalRefill(int current) {
        int target = this.getLevel().stats().getNumNoColors();
        if(target < 1) {
            target = 1;
        }

        int result = 0;
        if(current < target) {
            int missing = target - current;
            int limit = this.target.countOf(5);
            if(limit > 0 && missing + current > limit) {
                missing = limit - current;
            }

            if(missing >= 0) {
                result = missing;
            }
        }

        return result;
    }

    /**
     * When wildcards are allowed with a positive chance and no avoided type is 9, a roll from 0 to
     * 99 below the chance yields type 9; otherwise the result is a random type from
     * pickDifferentType. For example, chance 15 yields 9 on rolls 0 to 14. If any avoided value is
     * 9, the plain draw below is used instead.
     */
    private int chooseNewType(int avoidFirst, int avoidSecond, int avoidThird, boolean allowWildcard, int wildcardChance) {
        if(allowWildcard && wildcardChance > 0) {
            if(avoidFirst != 9 && avoidSecond != 9 && avoidThird != 9) {
                if(this.nextRandom(0, 99) < wildcardChance) {
                    return 9;
                }

                return this.pickDifferentType(avoidFirst, avoidSecond, avoidThird);
            }
        }

        // Starting from avoidFirst forces at least one draw. At least one type from 1 to tileKinds
        // must be unavoided, or the loop never ends; -1 avoids nothing.
        int type = avoidFirst;
        while(type == avoidFirst || type == avoidSecond || type == avoidThird) {
            type = this.nextRandom(1, this.tileKinds);
        }

        return type;
    }

    /**
     * Reports the event flags first and then the cell's type and variant to the renderer, which
     * must be set.
     */
    private void recordTileEvent(int type, int variant, int x, int y, int delay, long flags, int sourceX, int sourceY, int gems) {
        this.recordEvent(x, y, flags, delay);
        this.renderer.setCellType(x, y, type, variant, delay, sourceX, sourceY, gems);
    }

    /**
     * Negative coordinates are ignored, which lets applyGroups pass unused -1 slots. A found piece
     * gets the new type, a fresh serial and is marked hidden with variant 0.
     */
    private void upgradeTile(int x, int y, int type) {
        if(x >= 0 && y >= 0) {
            PieceState piece = this.getCell(x, y);
            if(piece != null) {
                piece.setType(type);
                this.notifyListener(16);
                piece.setScore(nextSerial());
                piece.setHiddenAndVariant(true, 0);
            }
        }

    }

    /**
     * Zeroes the turn snapshot and reloads the target from the live level's moves, targets, stats
     * and status code.
     */
    private void resetBoardState() {
        this.resetTurnStats();
        this.target.load(this.state.maxMoves(), this.state.targets(), this.state.stats(), this.state.statusCode());
    }

    /**
     * A positive seed makes the draws repeatable. After the new generator is created, pendingSkips
     * draws are consumed through nextRandom, so randomCalls ends equal to the replayed count and
     * the next save writes it again. The bound used falls back to 5 when tileKinds is not
     * positive.
     */
    private void seedRandom(long seed) {
        this.randomCalls = 0;
        if(seed > 0L) {
            this.random = new Random(seed);

            // Replay the random draws made before the game was saved
            while(this.pendingSkips > 0) {
                --this.pendingSkips;
                int kinds = this.tileKinds;
                if(kinds <= 0) {
                    kinds = 5;
                }

                this.nextRandom(0, kinds);
            }

            return;
        }

        // A seed of zero or below gives an unseeded generator and leaves pendingSkips untouched.
        this.random = new Random();
    }

    /**
     * Adds one layer to a cell without a bomb or line-clear piece. No layer becomes 16, 16 becomes
     * 1048576, and 1048576 becomes 33554432, returning 8388608, 16777216 or 33554432 as the event
     * flag. A cell already at 33554432, or one holding either piece, returns 0 unchanged.
     */
    private long tryActivateSpecial(int x, int y) {
        if(!this.hasBomb(x, y) && !this.hasLineClear(x, y)) {
            boolean hasFirst = this.clearRegion(x, y, 16L);
            boolean hasSecond = this.clearRegion(x, y, 1048576L);
            if(!this.clearRegion(x, y, 33554432L)) {
                if(!hasSecond) {
                    if(!hasFirst) {
                        this.addFlagIfMissing(x, y, 16L);
                        this.notifyListener(19);
                        return 8388608L;
                    }

                    this.clearFlag(x, y, 16L);
                    this.addFlagIfMissing(x, y, 1048576L);
                    this.notifyListener(19);
                    return 16777216L;
                }

                this.clearFlag(x, y, 16L);
                this.clearFlag(x, y, 1048576L);
                this.addFlagIfMissing(x, y, 33554432L);
                this.notifyListener(19);
                return 33554432L;
            }
        }

        return 0L;
    }

    /**
     * A null listener turns every notification into a no-op.
     */
    private void notifyListener(int event) {
        if(this.listener != null) {
            this.listener.onEvent(event);
        }
    }

    /**
     * True for an in-play cell whose piece is plain and which is not locked, blocked or
     * sheep-flagged; settleAndRefill moves and spawns pieces only into such cells.
     */
    private boolean isSettledTile(int x, int y) {
        return this.isInPlay(x, y) && this.tiles[x][y].isPlain() && !this.isLocked(x, y) && !this.isObstacle(x, y) && !this.hasSheepFlag(x, y);
    }

    /**
     * True for an in-play cell carrying any flag in Level.miscMasks.
     */
    private boolean isHole(int x, int y) {
        return this.isInPlay(x, y) && this.hasAnyFlag(x, y, Level.miscMasks);
    }

    /**
     * A fresh level resets turn stats and the target; a loaded save keeps what readState restored.
     * Seeding has to follow readState so pendingSkips is already set.
     */
    private void initAfterLoad(boolean loaded) {
        if(!loaded) {
            this.resetBoardState();
        }

        this.seedRandom(this.state.getRandSeed());
        this.syncAnimations();
        this.updateColumnTops();
    }

    /**
     * Moves flags from one cell to another. A positive leftFlags is written back into the source;
     * callers pass -1 to leave nothing.
     */
    public void replaceFlags(int fromX, int fromY, int toX, int toY, long flags, long leftFlags) {
        this.state.clearFlags(fromX, fromY, flags, null);
        if(leftFlags > 0L) {
            this.state.setFlags(fromX, fromY, leftFlags);
        }

        this.state.setFlags(toX, toY, flags);
    }

    /**
     * Clears the mark on each in-play piece and passes it its own cell to resetWithCell.
     */
    public void refreshAllTiles() {
        for(int x = 0; x < this.cols; ++x) {
            for(int y = 0; y < this.rows; ++y) {
                if(this.isInPlay(x, y)) {
                    this.tiles[x][y].setMarked(false);
                    this.tiles[x][y].resetWithCell(x, y);
                }
            }
        }

    }

    /**
     * Only the first flag found of 32, 64 and 67108864 is cleared, spawning effect 2, 3 or 4; the
     * others wait for another call.
     */
    public void activateSpecialPiece(int x, int y) {
        if(this.clearRegion(x, y, 32L)) {
            this.target.getScoreCounter().recordFlag(x, y, 32L, true);
            this.state.clearFlags(x, y, 32L, null);
            if(this.listener != null) {
                this.listener.spawnEffect(2, x, y, 0);
            }
        } else if(this.clearRegion(x, y, 64L)) {
            this.target.getScoreCounter().recordFlag(x, y, 64L, true);
            this.state.clearFlags(x, y, 64L, null);
            if(this.listener != null) {
                this.listener.spawnEffect(3, x, y, 0);
            }
        } else if(this.clearRegion(x, y, 67108864L)) {
            this.target.getScoreCounter().recordFlag(x, y, 67108864L, true);
            this.state.clearFlags(x, y, 67108864L, null);
            if(this.listener != null) {
                this.listener.spawnEffect(4, x, y, 0);
            }
        }

    }

    /**
     * Captures only while startTurns is 0, score first. If getMovesUsed also returns 0, the next
     * call captures again.
     */
    public void captureStartValues() {
        if(this.startTurns == 0) {
            this.startScore = this.getTarget().getScoreCounter().getPoints();
        }

        if(this.startTurns == 0) {
            this.startTurns = this.getTarget().getMovesUsed();
        }

    }

    /**
     * Fills the board with fresh pieces until it has no ready match but at least one valid swap.
     * It reseeds first, so a given seed and replay count produce the same board. keepSpecials
     * keeps existing type-7 and line-clear pieces and their variants, and counts them toward the
     * refill needs. It returns false after too many passes.
     */
    public boolean refillBoard(boolean initial, boolean keepSpecials) {
        GameUtil.log("board.reinitBalls random=" + this.state.getRandSeed());
        this.seedRandom(this.state.getRandSeed());
        boolean seeded = this.state.getRandSeed() > 0L;
        boolean wildcards = this.hasPendingHints();
        boolean statsFlag = this.state.statsFlagSet();
        // The wildcard chance comes from the level stats, or 15 without stats, and drops to 0 when
        // the stats flag is set.
        int wildcardChance = this.state.stats() != null ? this.state.stats().getSpecialPercent() : 15;
        if(statsFlag) {
            wildcardChance = 0;
        }

        boolean retry = true;
        int attempts = 0;

        while(retry) {
            int sevens;
            int specials;
            if(keepSpecials) {
                sevens = this.countKindSeven();
                specials = this.countSpecialTiles();
            } else {
                sevens = 0;
                specials = 0;
            }

            // Needs are recomputed on each pass, and the level's marks are trimmed to match before
            // cells are filled.
            int bombsNeeded = this.computeVerticalRefill(sevens);
            int lineClearsNeeded = this.computeHorizontalRefill(specials);
            this.state.removeMarked(bombsNeeded);
            this.state.removeAltMarked(lineClearsNeeded);

            for(int x = 0; x < this.cols; ++x) {
                for(int y = 0; y < this.rows; ++y) {
                    if(this.isInPlay(x, y)) {
                        // Locked, blocked and sheep-flagged cells are reset instead of refilled.
                        if(!this.isLocked(x, y) && !this.isObstacle(x, y) && !this.hasSheepFlag(x, y)) {
                            if(!keepSpecials || !this.tiles[x][y].isBomb() && !this.tiles[x][y].isLineClear()) {
                                PieceState piece = this.tiles[x][y];
                                // A fresh fill takes the variant from the level and uses a nonzero
                                // zeroAt value as a fixed type; a fixed type skips the random
                                // choice.
                                piece.setVariant(keepSpecials ? piece.getVariant() : this.state.cellKind(x, y));
                                int fixedType = !keepSpecials ? this.state.zeroAt(x, y) : 0;
                                boolean bombFlag = this.clearRegion(x, y, 8192L);
                                if(fixedType != 0) {
                                    this.tiles[x][y].setType(fixedType);
                                } else {
                                    PieceState[] column = this.tiles[x];
                                    PieceState target = column[y];
                                    // Avoid the types two cells up and two cells left to prevent ready-made matches
                                    int twoAbove = y > 1 && (!seeded || y % 2 == 1) ? column[y - 2].getType() : -1;
                                    int twoLeft = x > 1 && (!seeded || x % 2 == 1) ? this.tiles[x - 2][y].getType() : -1;
                                    boolean wantBomb = bombsNeeded > 0 && this.state.isMarkedEdge(x, y);
                                    boolean allowWildcard = wildcards && !bombFlag;
                                    target.setType(this.pickNewTileType(twoAbove, twoLeft, -1, wantBomb, allowWildcard, wildcardChance, lineClearsNeeded > 0 && this.state.isAltMarkedEdge(x, y)));
                                }

                                this.tiles[x][y].setScore(nextSerial());
                                this.tiles[x][y].setMarked(true);
                                // Each piece starts 10 cells above its cell and gets a path point
                                // at its own cell at step 0, so it enters from above.
                                this.tiles[x][y].resetWithCell(x, y - 10);
                                this.tiles[x][y].addPoint(x, y, 0);
                                if(this.tiles[x][y].isBomb()) {
                                    --bombsNeeded;
                                }

                                if(this.tiles[x][y].isLineClear()) {
                                    --lineClearsNeeded;
                                }
                            }
                        } else {
                            this.tiles[x][y].resetState(null);
                        }
                    }
                }
            }

            // A ready match forces another pass, and so does a board with no valid swap.
            retry = this.getPossibleMoves().size > 0;
            if(!retry && this.findValidSwaps(-1).size == 0) {
                retry = true;
            }

            // The count is checked even after a good pass, so at most 101 passes run and the 101st
            // always returns false.
            if(++attempts > 100) {
                return false;
            }
        }

        return true;
    }

    /**
     * Steps a line-clear piece down one stage per hit: type 13 becomes 12, 12 becomes 11, and an
     * 11 is recorded with flag 268435456 and settled. A fresh piece therefore needs three hits.
     * Off-board cells give null from getCell and are ignored, so callers may pass neighbours past
     * the edge.
     */
    public void advanceSpecialTile(int x, int y, int delay, int gems) {
        PieceState piece = this.getCell(x, y);
        if(piece != null && piece.isLineClear()) {
            if(piece.getType() == 13) {
                piece.setType(12);
                this.notifyListener(11);
            } else if(piece.getType() == 12) {
                piece.setType(11);
                this.notifyListener(11);
            } else if(piece.getType() == 11) {
                this.recordTileEvent(piece.getType(), piece.getVariant(), x, y, delay, 268435456L, x, y, gems);
                this.settleTile(piece, x, y, 0, false, false, false);
            }
        }
    }

    /**
     * Clears flag 536870912 only where hasExactFlags holds for it, updates the target and passes
     * the delta to the listener.
     */
    public void triggerPendingSpecials() {
        for(int x = 0; x < this.cols; ++x) {
            for(int y = 0; y < this.rows; ++y) {
                if(this.state.hasExactFlags(x, y, 536870912L)) {
                    this.target.getScoreCounter().recordFlag(x, y, 536870912L, true);
                    this.state.clearFlags(x, y, 536870912L, null);
                    this.cancelAnimationAt(x, y);
                    this.target.update();
                    this.notifyListener(16);
                    if(this.listener != null) {
                        this.listener.applyDelta(536870912L, x, y);
                    }
                }
            }
        }

    }

    /**
     * Only orthogonal neighbours that are both in play are tried. The pieces are swapped, searched
     * and swapped back, so the board is unchanged afterwards. The returned list is the shared
     * groupsResult.
     */
    public MatchSetList trySwap(int fromX, int fromY, int toX, int toY, boolean flag) {
        MatchSetList result;
        if(Math.abs(fromX - toX) + Math.abs(fromY - toY) == 1 && this.swapTiles(fromX, fromY, toX, toY)) {
            result = this.findCombosAt(fromX, fromY, toX, toY, false);
            this.swapTiles(fromX, fromY, toX, toY);
        } else {
            result = null;
        }

        return result;
    }

    /**
     * Counts in-play pieces of types 11 to 13, which are the line-clear stages.
     */
    public int countSpecialTiles() {
        int count = 0;

        for(int x = 0; x < this.cols; ++x) {
            for(int y = 0; y < this.rows; ++y) {
                if(this.isInPlay(x, y) && this.tiles[x][y].getType() >= 11 && this.tiles[x][y].getType() <= 13) {
                    ++count;
                }
            }
        }

        return count;
    }

    public int countKindSeven() {
        int count = 0;

        for(int x = 0; x < this.cols; ++x) {
            for(int y = 0; y < this.rows; ++y) {
                if(this.isInPlay(x, y) && this.tiles[x][y].getType() == 7) {
                    ++count;
                }
            }
        }

        return count;
    }

    /**
     * Restores the live level from startState, overriding its seed only with a positive one.
     * skipRefill leaves the target and pieces untouched and returns true.
     */
    public boolean reloadWithSeed(long seed, boolean skipRefill) {
        Level start = this.startState;
        if(start != null) {
            this.state.copyFrom(start);
            if(seed > 0L) {
                this.state.setRandSeed(seed);
            }
        }

        boolean result = true;
        if(!skipRefill) {
            this.resetBoardState();
            result = this.refillBoard(true, false);
        }

        return result;
    }

    /**
     * Refills with the stored seed and resyncs the animation slots only when the refill succeeds.
     */
    public boolean refillAndSave(boolean skipRefill) {
        if(this.reloadWithSeed(0L, skipRefill)) {
            this.syncAnimations();
            return true;
        }

        return false;
    }

    /**
     * Lets pieces fall and spawns new ones, one step per pass, until a pass changes nothing. Each
     * move or spawn stores a path point tagged with the pass number, so a piece falling three rows
     * gets points at steps 0, 1 and 2. It first puts every in-play piece back at its own cell,
     * unmarked and not hidden.
     */
    public boolean settleAndRefill(boolean avoidNeighbors, int difficulty) {
        for(int x = 0; x < this.cols; ++x) {
            for(int y = this.rows - 1; y >= 0; --y) {
                if(this.isInPlay(x, y)) {
                    this.tiles[x][y].resetWithCell(x, y);
                    this.tiles[x][y].setMarked(false);
                    this.tiles[x][y].setHidden(false);
                }
            }
        }

        int wildcardChance;
        if(this.state != null && this.state.stats() != null) {
            wildcardChance = this.state.stats().getSpecialPercent();
        } else {
            wildcardChance = 15;
        }

        int step = 0;
        boolean moved;
        do {
            moved = false;

            // Let tiles fall straight down, or slide diagonally past obstacles
            for(int y = this.rows - 2; y >= 0; --y) {
                for(int x = 0; x < this.cols; ++x) {
                    if(this.isInPlay(x, y) && !this.isHole(x, y) && !this.tiles[x][y].isPlain()) {
                        Coord segment = this.state.segmentAt(x, y);
                        // A level segment can redirect the landing row; without one, the piece
                        // moves to y + 1.
                        int targetY = segment == null ? y + 1 : segment.col;
                        if(this.isSettledTile(x, targetY)) {
                            this.tiles[x][y].addPoint(x, targetY, step);
                            this.tiles[x][y].setMarked(true);
                            this.tiles[x][targetY].swapFrom(this.tiles[x][y]);
                            this.tiles[x][y].resetState(null);
                        } else {
                            if(this.isVacant(x, y)) {
                                continue;
                            }

                            // Diagonal moves try the left column before the right. Each needs
                            // hasSupportBelow on that column from y and a free cell at y + 1 that
                            // is not a spawner.
                            boolean slid = false;
                            int leftX = x - 1;
                            if(this.hasSupportBelow(leftX, y)) {
                                int belowY = y + 1;
                                if(this.isSettledTile(leftX, belowY) && !this.isSpawner(leftX, belowY)) {
                                    this.tiles[x][y].addPoint(leftX, belowY, step);
                                    this.tiles[x][y].setMarked(true);
                                    this.tiles[leftX][belowY].swapFrom(this.tiles[x][y]);
                                    this.tiles[x][y].resetState(null);
                                    slid = true;
                                }
                            }

                            if(!slid) {
                                int rightX = x + 1;
                                if(!this.hasSupportBelow(rightX, y)) {
                                    continue;
                                }

                                int belowY = y + 1;
                                if(!this.isSettledTile(rightX, belowY) || this.isSpawner(rightX, belowY)) {
                                    continue;
                                }

                                this.tiles[x][y].addPoint(rightX, belowY, step);
                                this.tiles[x][y].setMarked(true);
                                this.tiles[rightX][belowY].swapFrom(this.tiles[x][y]);
                                this.tiles[x][y].resetState(null);
                            }
                        }

                        // Reached only after a straight or diagonal move; a failed right-hand try
                        // continues past it.
                        moved = true;
                    }
                }
            }

            // Type-7 and line-clear needs are recounted every pass from the pieces now on the
            // board.
            int bombsNeeded = this.computeVerticalRefill(this.countKindSeven());
            int lineClearsNeeded = this.computeHorizontalRefill(this.countSpecialTiles());
            boolean wildcards = this.hasPendingHints();

            // Spawn new tiles in empty spawner cells
            for(int x = 0; x < this.cols; ++x) {
                for(int y = 0; y < this.rows; ++y) {
                    if(this.isInPlay(x, y) && this.isSpawner(x, y) && this.isSettledTile(x, y)) {
                        boolean bombFlag = this.clearRegion(x, y, 8192L);
                        // With avoidNeighbors set, the new type differs from the pieces below, to
                        // the left and to the right.
                        if(avoidNeighbors) {
                            PieceState[] column = this.tiles[x];
                            column[y].setType(this.pickNewTileType(y < this.rows - 1 ? column[y + 1].getType() : -1, x > 0 ? this.tiles[x - 1][y].getType() : -1, x < this.cols - 1 ? this.tiles[x + 1][y].getType() : -1, false, wildcards && !bombFlag, wildcardChance, false));
                        } else {
                            // A negative difficulty gives an avoidance chance of ten times its
                            // size. For example, -6 gives 60, and 0 or more gives none.
                            int chance;
                            if(difficulty < 0) {
                                chance = difficulty * -10;
                            } else {
                                chance = 0;
                            }

                            if(chance == 0) {
                                this.tiles[x][y].setType(this.pickNewTileType(-1, -1, -1, bombsNeeded > 0 && this.state.isMarked(x, y), wildcards && !bombFlag, wildcardChance, lineClearsNeeded > 0 && this.state.isAltMarked(x, y)));
                            } else {
                                int below = y < this.rows - 1 ? this.tiles[x][y + 1].getType() : -1;
                                int left = x > 0 ? this.tiles[x - 1][y].getType() : -1;
                                int right = x < this.cols - 1 ? this.tiles[x + 1][y].getType() : -1;
                                // Each roll from 0 to 100 that passes adds one more type to avoid,
                                // one that differs from all three neighbours, which steers the new
                                // piece toward the neighbours' types. With chance 60, the rolls
                                // must fall below 60, 35 and 10. With chance 30, the third can
                                // never pass.
                                int first = this.nextRandom(0, 100) < chance ? this.pickDifferentType(below, left, right) : -1;
                                int second = this.nextRandom(0, 100) < chance - 25 ? this.pickDifferentType(below, left, right) : -1;
                                int roll = this.nextRandom(0, 100);
                                chance -= 50;
                                int third = roll < chance ? this.pickDifferentType(below, left, right) : -1;
                                this.tiles[x][y].setType(this.pickNewTileType(first, second, third, bombsNeeded > 0 && this.state.isMarked(x, y), wildcards && !bombFlag, wildcardChance, lineClearsNeeded > 0 && this.state.isAltMarked(x, y)));
                            }
                        }

                        if(this.tiles[x][y].isBomb()) {
                            --bombsNeeded;
                        }

                        if(this.tiles[x][y].isLineClear()) {
                            --lineClearsNeeded;
                        }

                        this.tiles[x][y].setScore(nextSerial());
                        this.tiles[x][y].setMarked(true);
                        // A spawned piece starts one cell above and is flipped, which later makes
                        // applyGroups skip animation for groups containing it.
                        this.tiles[x][y].resetWithCell(x, y - 1);
                        this.tiles[x][y].addPoint(x, y, step);
                        this.tiles[x][y].setFlipped(true);
                        moved = true;
                    }
                }
            }

            ++step;
        } while(moved);

        // The loop exits only when moved is false, so this always returns false.
        return moved;
    }

    /**
     * Stores the position of an in-play non-plain piece with a variant, with x in row and y in
     * col, or -1, -1 when none exists.
     */
    public void findFirstTile(Coord result) {
        result.col = -1;
        result.row = -1;

        for(int x = 0; x < this.cols; ++x) {
            for(int y = 0; y < this.rows; ++y) {
                if(this.isInPlay(x, y)) {
                    PieceState piece = this.getCell(x, y);
                    if(piece != null && !piece.isPlain() && piece.hasVariant()) {
                        result.row = x;
                        result.col = y;
                        break;
                    }
                }
            }
        }

    }

    /**
     * Returns the largest y past the start for which isInPlay holds, skipping gaps, or y itself
     * when there is none.
     */
    public int findBottomEdge(int x, int y) {
        for(int next = y + 1; next < this.getRows(); ++next) {
            if(this.state.isInPlay(x, next)) {
                y = next;
            }
        }

        return y;
    }

    /**
     * Consumes a list of groups after a move or booster. Values 11 to 14 of booster select the
     * hammer, colour, column and row boosters, but only when boosterUsed is set. One-cell groups
     * are boosted, hammered or resolved. Two-cell groups fire their special or combine two. Larger
     * groups are resolved and may leave a new special. Afterwards, pending refresh cells get flag
     * 33554432, and goal gains feed the frog and sheep rules.
     */
    public void applyGroups(MatchSetList groups, Match move, boolean userMove, boolean forceAnimate, boolean silent, int bonus, boolean autoTarget, boolean boosterUsed, int booster) {
        boolean columnBooster;
        boolean hammer;
        boolean colorBooster;
        boolean rowBooster;
        if(boosterUsed) {
            columnBooster = booster == 13;
            hammer = booster == 11;
            colorBooster = booster == 12;
            rowBooster = booster == 14;
        } else {
            columnBooster = false;
            hammer = false;
            colorBooster = false;
            rowBooster = false;
        }

        // Resets the round and moves the first two-cell group to the front, so a swap of two
        // specials resolves before the ordinary runs.
        this.prepareGroups(true, groups);
        int gems = GameSettings.getInstance().getGems();
        if(this.savedCounts == null) {
            this.savedCounts = new int[4];
        }

        // Snapshot of goal counts before any group is resolved; the differences are computed after
        // the loop.
        int[] counts = this.getTarget().getGoals().getCollected();

        for(int i = 0; i < this.savedCounts.length; ++i) {
            this.savedCounts[i] = counts[i];
        }

        if(this.state != null) {
            this.state.updateFrogFlags();
        }

        int firstSpecialX = -1;
        int firstSpecialY = -1;
        int secondSpecialX = -1;
        int secondSpecialY = -1;
        if(groups != null) {
            for(int index = 0; index < groups.size; ++index) {
                MatchSet group = groups.get(index);
                // The first two groups share one score group; from the third on, each group starts
                // a new one.
                if(userMove && index > 1) {
                    this.target.getScoreCounter().endGroup();
                }

                int size = group.size;
                if(size == 1) {
                    int x = group.get(0).row;
                    int y = group.get(0).col;
                    PieceState piece = this.getCell(x, y);
                    boolean animate = forceAnimate || !piece.isFlipped();
                    if(!silent && !boosterUsed) {
                        this.target.getScoreCounter().recordSwap(x, y, piece.getType(), animate);
                    }

                    // The colour booster clears all pieces of the tapped type, including the
                    // tapped cell. The row booster sweeps from x 0, and the column booster from
                    // the last row, so delays grow away from that edge.
                    if(colorBooster) {
                        if(piece != null && !piece.isPlain()) {
                            this.sweepKindAt(piece.getType(), -1, -1, false, 0, animate, x, y, gems);
                        }
                    } else if(rowBooster) {
                        this.sweepRowAt(0, y, animate, true, 0, gems, true);
                    } else if(columnBooster) {
                        this.sweepColumnAt(x, this.rows - 1, animate, true, 0, gems, true);
                    } else {
                        this.applyTileMove(piece, x, y, 0, 0, !silent && !hammer, animate, bonus, autoTarget, 0L, -1, -1, silent || hammer, true, true, gems, hammer);
                    }

                    // The hammer resolves with neighbour and self effects on, then records flag
                    // 16384, spawns effect 9 and clears one special flag with
                    // activateSpecialPiece.
                    if(hammer) {
                        this.recordTileEvent(piece.getType(), piece.getVariant(), x, y, 0, 16384L, -1, -1, gems);
                        if(this.listener != null) {
                            this.listener.spawnEffect(9, x, y, 0);
                        }

                        this.activateSpecialPiece(x, y);
                    } else if(!silent && !boosterUsed) {
                        this.recordTileEvent(piece.getType(), piece.getVariant(), x, y, 0, 32768L, -1, -1, gems);
                    }
                } else if(size == 2) {
                    int x = group.get(0).row;
                    int y = group.get(0).col;
                    int otherX = group.get(1).row;
                    int otherY = group.get(1).col;
                    PieceState first = this.getCell(x, y);
                    PieceState second = this.getCell(otherX, otherY);
                    boolean animate = forceAnimate || !first.isFlipped() && !second.isFlipped();
                    if(first.hasVariant() && second.hasVariant()) {
                        this.getTarget().swapCells(first, second);
                        this.resolveSwap(first, x, y, 0, second, otherX, otherY, 0, false, animate, bonus, autoTarget, 0L, -1, -1, true, true, false, gems, false);
                    } else if(first.hasVariant()) {
                        this.resolveSwap(first, x, y, 0, null, otherX, otherY, 0, false, animate, bonus, autoTarget, 0L, -1, -1, true, true, false, gems, false);
                    } else if(second.hasVariant()) {
                        this.resolveSwap(second, otherX, otherY, 0, null, x, y, 0, false, animate, bonus, autoTarget, 0L, -1, -1, true, true, false, gems, false);
                    }
                } else {
                    // Any flipped member turns animation off for the whole group unless
                    // forceAnimate is set.
                    boolean animate = true;
                    if(!forceAnimate) {
                        for(int i = 0; i < group.size; ++i) {
                            PieceState piece = this.getCell(group.get(i).row, group.get(i).col);
                            if(piece != null && piece.isFlipped()) {
                                animate = false;
                                break;
                            }
                        }
                    }

                    boolean fromMove = move != null && userMove;
                    int wildcardType = 0;
                    int firstX = -1;
                    int firstY = -1;
                    int secondX = -1;
                    int secondY = -1;
                    int thirdX = -1;
                    int thirdY = -1;
                    if(group.size > 2 && this.hasPendingHints()) {
                        // A group made only of wildcards upgrades some of its cells
                        boolean allWildcards = true;

                        for(int i = 0; i < group.size; ++i) {
                            int x = group.get(i).row;
                            int y = group.get(i).col;
                            PieceState piece = this.getCell(x, y);
                            if(piece == null || !piece.isWildcard()) {
                                allWildcards = false;
                                break;
                            }

                            if(i == 0) {
                                wildcardType = piece.getType();
                                firstX = x;
                                firstY = y;
                            } else if(wildcardType != piece.getType()) {
                                allWildcards = false;
                                break;
                            }

                            // Chosen upgrade cells: in a three-cell group, the moved cell or
                            // member 1; in a four-cell group, members 1 and 2; in larger groups,
                            // members 1 to 3. When no member of a three-cell group matches the
                            // move, member 0 stays chosen.
                            int groupSize = group.size;
                            if(groupSize == 3) {
                                if(fromMove) {
                                    Coord from = move.fromCoord;
                                    if(x == from.row && y == from.col) {
                                        firstY = y;
                                        firstX = x;
                                    } else {
                                        Coord to = move.toCoord;
                                        if(x == to.row && y == to.col) {
                                            firstY = y;
                                            firstX = x;
                                        }
                                    }
                                } else if(i == 1) {
                                    firstY = y;
                                    firstX = x;
                                }
                            } else if(groupSize == 4) {
                                if(i == 1) {
                                    firstY = y;
                                    firstX = x;
                                } else if(i == 2) {
                                    secondY = y;
                                    secondX = x;
                                }
                            } else if(groupSize >= 5) {
                                if(i == 1) {
                                    firstY = y;
                                    firstX = x;
                                } else if(i == 2) {
                                    secondY = y;
                                    secondX = x;
                                } else if(i == 3) {
                                    thirdY = y;
                                    thirdX = x;
                                }
                            }
                        }

                        // The upgrade applies only when every member is a wildcard of type 9;
                        // otherwise wildcardType returns to 0.
                        if(!allWildcards || wildcardType != 9) {
                            wildcardType = 0;
                        }
                    }

                    this.notifyListener(7);
                    this.target.getScoreCounter().recordMatch(this, group, animate);
                    int special;
                    // An all-wildcard group makes no special of its own; upgradeTile acts instead.
                    if(wildcardType == 0) {
                        special = group.classify();
                    } else {
                        special = 0;
                    }

                    int specialType;
                    int specialX;
                    int specialY;
                    if(special > 0) {
                        boolean lineSpecial = special == 2 || special == 1;
                        int pickX;
                        int pickY;
                        Coord pivot;
                        // Variant 6 from a cascade goes on the crossing cell of the group and
                        // takes that piece's type when it is valid.
                        if(!fromMove && special == 6 && (pivot = group.findCrossing()) != null) {
                            pickX = pivot.row;
                            pickY = pivot.col;
                            PieceState piece = this.getCell(pickX, pickY);
                            if(piece != null && piece.isValid()) {
                                specialType = piece.getType();
                            } else {
                                specialType = -1;
                            }
                        } else {
                            pickY = -1;
                            pickX = -1;
                            specialType = -1;
                        }

                        if(pickX < 0 && pickY < 0) {
                            // Place the special on the moved cell, or else on the newest tile
                            Iterator<Coord> iterator = group.iterator();
                            int bestScore = -1;

                            while(iterator.hasNext()) {
                                Coord cell = iterator.next();
                                // Line specials, variants 1 and 2, take the type of the first
                                // valid member; other specials keep -1 unless set at the crossing.
                                if(lineSpecial && specialType < 0) {
                                    PieceState piece = this.getCell(cell.row, cell.col);
                                    if(piece != null && piece.isValid()) {
                                        specialType = piece.getType();
                                    }
                                }

                                if(fromMove) {
                                    Coord from = move.fromCoord;
                                    if(cell.row != from.row || cell.col != from.col) {
                                        Coord to = move.toCoord;
                                        if(cell.row != to.row || cell.col != to.col) {
                                            continue;
                                        }
                                    }

                                    pickX = cell.row;
                                    pickY = cell.col;
                                    break;
                                }

                                // Without a move, the member with the highest serial, the newest
                                // piece, receives the special.
                                if(this.getCell(cell.row, cell.col).getScore() > bestScore) {
                                    bestScore = this.getCell(cell.row, cell.col).getScore();
                                    pickX = cell.row;
                                    pickY = cell.col;
                                }
                            }
                        }

                        specialX = pickX;
                        specialY = pickY;
                    } else {
                        specialType = -1;
                        specialX = -1;
                        specialY = -1;
                    }

                    // All members are resolved before the special is placed, with neighbour
                    // effects, visited refresh and wildcards enabled.
                    for(int i = 0; i < group.size; ++i) {
                        int x = group.get(i).row;
                        int y = group.get(i).col;
                        PieceState piece = this.getCell(x, y);
                        if(piece != null && this.isInPlay(x, y)) {
                            this.applyTileMove(piece, x, y, 0, 0, false, animate, bonus, autoTarget, 0L, -1, -1, true, true, true, gems, false);
                        }
                    }

                    // The special goes onto the already settled cell. Setting it hidden makes
                    // resolveSwap skip it when later groups or sweeps reach that cell. Only the
                    // first two groups' special cells are remembered for the exclusion below.
                    if(special > 0 && specialX >= 0 && specialY >= 0) {
                        if(index == 0) {
                            firstSpecialY = specialY;
                            firstSpecialX = specialX;
                        } else if(index == 1) {
                            secondSpecialY = specialY;
                            secondSpecialX = specialX;
                        }

                        PieceState piece = this.getCell(specialX, specialY);
                        piece.configure(special, specialType);
                        this.notifyListener(16);
                        piece.setScore(nextSerial());
                        piece.setHiddenAndVariant(true, special);
                    }

                    if(wildcardType == 9) {
                        this.upgradeTile(firstX, firstY, 10);
                        this.upgradeTile(secondX, secondY, 10);
                        this.upgradeTile(thirdX, thirdY, 10);
                    }
                }
            }
        }

        // Every cell marked during this call by clearing flag 128 gains flag 33554432, except the
        // two remembered special cells; the mark is then cleared.
        for(int x = 0; x < 9; ++x) {
            for(int y = 0; y < 9; ++y) {
                boolean[] column = this.pendingRefresh[x];
                if(column[y]) {
                    column[y] = false;
                    if((x != firstSpecialX || y != firstSpecialY) && (x != secondSpecialX || y != secondSpecialY)) {
                        this.state.setFlags(x, y, 33554432L);
                    }
                }
            }
        }

        // Turns the snapshot into per-slot gains, for example 2 before and 5 after gives 3, and
        // passes them to consumeSheep.
        int[] newCounts = this.getTarget().getGoals().getCollected();

        for(int i = 0; i < this.savedCounts.length; ++i) {
            this.savedCounts[i] = newCounts[i] - this.savedCounts[i];
        }

        if(this.state != null) {
            this.state.consumeFrogs(this, 0);
            this.state.consumeSheep(this, 0, this.savedCounts);
            this.state.updateSheepFlags();
        }

    }

    /**
     * Clears the flipped mark on every piece within the current size.
     */
    public void clearAllPending() {
        for(int x = 0; x < this.cols; ++x) {
            for(int y = 0; y < this.rows; ++y) {
                this.tiles[x][y].setFlipped(false);
            }
        }

    }

    /**
     * The field order must match readState exactly. The leading 0 is read back and discarded, and
     * getRows is written before getColumns. randomCalls is written last and returns as
     * pendingSkips.
     */
    @Override
    public void writeState(DataOutputStream stream) throws IOException {
        stream.writeInt(0);
        stream.writeInt(this.getRows());
        stream.writeInt(this.getColumns());
        stream.writeInt(this.tileKinds);

        // Pieces are written column by column for the current cols and rows only; for example, a 7
        // by 7 level writes 49 pieces.
        for(int x = 0; x < this.cols; ++x) {
            for(int y = 0; y < this.rows; ++y) {
                this.tiles[x][y].writeState(stream);
            }
        }

        this.startState.writeState(stream);
        this.state.writeState(stream);
        this.target.writeState(stream);
        stream.writeInt(this.getSavedScore());
        stream.writeInt(this.getSavedTurns());
        stream.writeInt(serialCounter);
        stream.writeInt(this.randomCalls);
    }

    /**
     * Builds groups in groupsResult. With single set, it returns one group holding only the first
     * cell. Otherwise it adds the swapped pair when both are specials or one is swap-activated
     * against a non-explosive piece. It then adds horizontal and vertical runs of three or more
     * anywhere on the board, and single cells whose frog flag matches their piece. Finally,
     * mergeGroups combines overlapping groups. Coordinates come from cellPool and stay valid only
     * until the next search.
     */
    public MatchSetList findCombosAt(int firstX, int firstY, int secondX, int secondY, boolean single) {
        this.groupsResult.clear();
        if(single) {
            Coord cell = this.cellPool[0];
            cell.row = firstX;
            cell.col = firstY;
            this.tempGroup.clear();
            this.tempGroup.add(this.cellPool[0]);
            this.groupsResult.add(this.tempGroup);
            return this.groupsResult;
        }

        // A swap counts only when all four coordinates are non-negative; any -1 means a plain
        // board scan.
        boolean hasSwap = firstX >= 0 && firstY >= 0 && secondX >= 0 && secondY >= 0;
        int poolIndex;
        boolean firstActivated;
        boolean secondActivated;
        if(hasSwap && firstX < this.cols && secondX < this.cols && firstY < this.rows && secondY < this.rows) {
            PieceState first = this.tiles[firstX][firstY];
            PieceState second = this.tiles[secondX][secondY];
            // Slots 0 and 1 of cellPool are reserved whenever the pair group is added, because
            // makePairGroup writes into both.
            poolIndex = 2;
            if(first.hasVariant() && second.hasVariant()) {
                this.groupsResult.add(this.makePairGroup(0, firstX, firstY, secondX, secondY));
            } else if(first.isSwapActivated() && !second.isExplosive() || second.isSwapActivated() && !first.isExplosive()) {
                this.groupsResult.add(this.makePairGroup(0, firstX, firstY, secondX, secondY));
            } else {
                poolIndex = 0;
            }

            firstActivated = first.isSwapActivated();
            secondActivated = second.isSwapActivated();
        } else {
            firstActivated = false;
            secondActivated = false;
            poolIndex = 0;
        }

        // Horizontal runs of three or more
        for(int y = 0; y < this.rows; ++y) {
            // A run may start at x up to cols minus 3 but can extend to the last column.
            for(int x = 0; x < this.cols - 3 + 1; ++x) {
                MatchSet run = this.horizontalRuns[y][x];
                run.clear();
                if(this.isInPlay(x, y) && !this.tiles[x][y].isPlain() && this.tiles[x][y].isUsable()) {
                    Coord start = this.cellPool[poolIndex];
                    start.row = x;
                    start.col = y;
                    run.add(start);
                    ++poolIndex;

                    int end;
                    for(end = x + 1; end < this.cols; ++end) {
                        PieceState next = this.tiles[end][y];
                        // Every member is compared with the start piece through isMatching; the
                        // first out-of-play, non-matching or plain cell ends the run.
                        if(!this.isInPlay(end, y) || !this.tiles[x][y].isMatching(next) || next.isPlain()) {
                            break;
                        }

                        Coord cell = this.cellPool[poolIndex];
                        cell.row = end;
                        cell.col = y;
                        run.add(cell);
                        ++poolIndex;
                    }

                    if(run.size >= 3) {
                        this.groupsResult.add(run);
                    }

                    // The scan resumes right after the run. For example, matching pieces at x 0 to
                    // 2 and a different one at 3 give the run 0 to 2, and the next start tested is
                    // 3.
                    x = end - 1;
                }
            }
        }

        // Vertical runs of three or more
        for(int x = 0; x < this.cols; ++x) {
            // Same scan per column, resuming below each run.
            for(int y = 0; y < this.rows - 3 + 1; ++y) {
                if(this.isInPlay(x, y) && !this.tiles[x][y].isPlain() && this.tiles[x][y].isUsable()) {
                    MatchSet run = this.verticalRuns[x][y];
                    run.clear();
                    Coord start = this.cellPool[poolIndex];
                    start.row = x;
                    start.col = y;
                    run.add(start);
                    ++poolIndex;

                    int end;
                    for(end = y + 1; end < this.rows; ++end) {
                        PieceState next = this.tiles[x][end];
                        if(!this.isInPlay(x, end) || !this.tiles[x][y].isMatching(next) || next.isPlain()) {
                            break;
                        }

                        Coord cell = this.cellPool[poolIndex];
                        cell.row = x;
                        cell.col = end;
                        run.add(cell);
                        ++poolIndex;
                    }

                    if(run.size >= 3) {
                        this.groupsResult.add(run);
                    }

                    y = end - 1;
                }
            }
        }

        // With a swap, single-cell groups are added only if the swap already produced some group.
        if(!hasSwap || hasSwap && this.groupsResult.size > 0) {
            for(int x = 0; x < this.cols; ++x) {
                for(int y = this.rows - 1; y >= 0; --y) {
                    if(this.isInPlay(x, y) && this.tiles[x][y].matchesFlag(this.getFlagsAt(x, y))
                            && (!hasSwap || (x != firstX || y != firstY || !secondActivated) && (x != secondX || y != secondY || !firstActivated))) {
                        // A swapped cell is left out when its partner is swap-activated, so the
                        // partner's effect does not also count it as a single.
                        MatchSet cellGroup = this.singleGroups[x];
                        cellGroup.clear();
                        Coord cell = this.cellPool[poolIndex];
                        cell.row = x;
                        cell.col = y;
                        cellGroup.add(cell);
                        ++poolIndex;
                        this.groupsResult.add(cellGroup);
                    }
                }
            }
        }

        // mergeGroups combines overlapping sets; the caller receives the shared list.
        this.groupsResult.mergeGroups();
        return this.groupsResult;
    }

    public void resetTurnStats() {
        this.startScore = 0;
        this.startTurns = 0;
    }

    /**
     * Reads arrows from the level as loaded, not from the live level; cells out of play give 0.
     */
    @Override
    public int arrowAt(int x, int y) {
        if(this.isInPlay(x, y)) {
            return this.startState.arrows[x][y];
        }

        return 0;
    }

    /**
     * Returns the largest getOrder over the current size, or 0 when every value is below 1.
     */
    public int maxTileRank() {
        int rank = 0;

        for(int x = 0; x < this.cols; ++x) {
            for(int y = 0; y < this.rows; ++y) {
                rank = Math.max(rank, this.tiles[x][y].getOrder());
            }
        }

        return rank;
    }

    /**
     * Clears all pieces, copies the level into both startState and state, and takes the size and
     * type count from it. Setting pendingSkips to 0 means seeding replays nothing, and the
     * fresh-level path resets the target.
     */
    public void loadState(Level level) {
        this.resetTiles();
        this.startState.copyFrom(level);
        this.state.copyFrom(level);
        this.rows = this.state.rows();
        this.cols = this.state.columns();
        this.tileKinds = this.state.cellTypes();
        this.pendingSkips = 0;
        this.initAfterLoad(false);
    }

    /**
     * Must be called before any group is resolved, because recordEvent, markCell and prepareGroups
     * use the renderer without a null check; a null listener is allowed.
     */
    public void setRenderer(app.board.GameBoard renderer, ExtendedNotifier listener) {
        this.listener = listener;
        this.renderer = renderer;
    }

    @Override
    public long[][] getCellFlags() {
        Level level = this.state;
        if(level != null) {
            return level.board();
        }

        return null;
    }

    /**
     * Runs a cell's flag effects when its piece is non-plain, or when force or includeSelf is set.
     * Each layered flag loses one layer per call. Other flags are removed with an event and
     * animation cancel. force and touchNeighbors pass the layered cell flags of the cell or its
     * four neighbours to triggerCellEffects. Line-clear pieces there are stepped down, and flag
     * 128 is cleared and queued in pendingRefresh.
     */
    public void applyTileEffects(int x, int y, PieceState piece, boolean animate, boolean force, boolean touchNeighbors, int delay, boolean includeSelf, int gems) {
        if(piece != null && !piece.isPlain() || force || includeSelf) {
            int type;
            if(piece == null) {
                type = -1;
            } else {
                type = piece.getType();
            }

            boolean valid;
            if(piece == null) {
                valid = false;
            } else {
                valid = piece.isValid();
            }

            // Two layers: 8589934592 becomes 8, and 8 is removed on the next call. Both steps
            // record flag 8 with the score counter.
            if(this.clearRegion(x, y, 8589934592L)) {
                this.target.getScoreCounter().recordFlag(x, y, 8L, animate);
                this.state.clearFlags(x, y, 8589934592L, null);
                this.state.setFlags(x, y, 8L);
                this.recordEvent(x, y, 2L, delay);
                this.notifyListener(10);
            } else if(this.clearRegion(x, y, 8L)) {
                this.target.getScoreCounter().recordFlag(x, y, 8L, animate);
                this.state.clearFlags(x, y, 8L, null);
                this.recordEvent(x, y, 2L, delay);
                this.notifyListener(10);
            }

            // Layer 4 becomes 2. Because the 2 branch is an else, a second call is needed to
            // remove it.
            if(this.clearRegion(x, y, 4L)) {
                this.target.getScoreCounter().recordFlag(x, y, 4L, animate);
                this.state.clearFlags(x, y, 4L, null);
                this.state.setFlags(x, y, 2L);
                this.notifyListener(23);
                if(this.listener != null) {
                    this.listener.spawnEffect(1, x, y, delay);
                }
            } else if(this.clearRegion(x, y, 2L)) {
                this.target.getScoreCounter().recordFlag(x, y, 2L, animate);
                this.state.clearFlags(x, y, 2L, null);
                this.notifyListener(12);
                if(this.listener != null) {
                    this.listener.spawnEffect(0, x, y, delay);
                }
            } else if(this.clearRegion(x, y, 32L) && type == 1 && valid) {
                this.target.getScoreCounter().recordFlag(x, y, 32L, animate);
                this.state.clearFlags(x, y, 32L, null);
                this.notifyListener(12);
                if(this.listener != null) {
                    this.listener.spawnEffect(2, x, y, delay);
                }
            } else if(this.clearRegion(x, y, 64L) && type == 2 && valid) {
                this.target.getScoreCounter().recordFlag(x, y, 64L, animate);
                this.state.clearFlags(x, y, 64L, null);
                this.notifyListener(12);
                if(this.listener != null) {
                    this.listener.spawnEffect(3, x, y, delay);
                }
            } else if(this.clearRegion(x, y, 67108864L) && type == 3 && valid) {
                this.target.getScoreCounter().recordFlag(x, y, 67108864L, animate);
                this.state.clearFlags(x, y, 67108864L, null);
                this.notifyListener(12);
                if(this.listener != null) {
                    this.listener.spawnEffect(4, x, y, delay);
                }
            }

            // Each of these occupant flags is checked independently, so one call can clear
            // several.
            if(this.clearRegion(x, y, 8192L)) {
                this.target.getScoreCounter().recordFlag(x, y, 8192L, animate);
                this.state.clearFlags(x, y, 8192L, null);
                this.cancelAnimationAt(x, y);
                this.recordEvent(x, y, 2048L, delay);
                this.notifyListener(5);
                if(this.listener != null) {
                    this.listener.spawnEffect(8, x, y, delay);
                }
            }

            if(this.clearRegion(x, y, 16777216L)) {
                this.target.getScoreCounter().recordFlag(x, y, 16777216L, animate);
                this.state.clearFlags(x, y, 16777216L, null);
                this.cancelAnimationAt(x, y);
                this.recordEvent(x, y, 2048L, delay);
                this.notifyListener(5);
                if(this.listener != null) {
                    this.listener.spawnEffect(11, x, y, delay);
                }
            }

            if(this.clearRegion(x, y, 536870912L)) {
                this.target.getScoreCounter().recordFlag(x, y, 536870912L, animate);
                this.state.clearFlags(x, y, 536870912L, null);
                this.cancelAnimationAt(x, y);
                this.target.update();
                this.notifyListener(16);
                if(this.listener != null) {
                    this.listener.applyDelta(536870912L, x, y);
                }
            }

            if(this.clearRegion(x, y, 8388608L) || this.clearRegion(x, y, 4194304L)) {
                this.target.getScoreCounter().recordFlag(x, y, 4194304L, animate);
                this.state.clearFlags(x, y, 8388608L, null);
                this.state.clearFlags(x, y, 4194304L, null);
                this.cancelAnimationAt(x, y);
                this.recordEvent(x, y, 2048L, delay);
                this.notifyListener(5);
                if(this.listener != null) {
                    this.listener.spawnEffect(12, x, y, delay);
                }
            }

            // With force, the cell's own layered flags step down once.
            if(force && (this.clearRegion(x, y, 16L) || this.clearRegion(x, y, 1048576L) || this.clearRegion(x, y, 33554432L) || this.clearRegion(x, y, 134217728L))) {
                this.triggerCellEffects(x, y, animate, delay);
            }

            // includeSelf with layered flags on the cell steps only the cell; otherwise each of
            // the four neighbours steps down once.
            if(touchNeighbors) {
                if(includeSelf && (this.clearRegion(x, y, 16L) || this.clearRegion(x, y, 1048576L) || this.clearRegion(x, y, 33554432L) || this.clearRegion(x, y, 134217728L))) {
                    this.triggerCellEffects(x, y, animate, delay);
                } else {
                    int right = x + 1;
                    if(this.clearRegion(right, y, 16L) || this.clearRegion(right, y, 1048576L) || this.clearRegion(right, y, 33554432L) || this.clearRegion(right, y, 134217728L)) {
                        this.triggerCellEffects(right, y, animate, delay);
                    }

                    int left = x - 1;
                    if(this.clearRegion(left, y, 16L) || this.clearRegion(left, y, 1048576L) || this.clearRegion(left, y, 33554432L) || this.clearRegion(left, y, 134217728L)) {
                        this.triggerCellEffects(left, y, animate, delay);
                    }

                    int below = y + 1;
                    if(this.clearRegion(x, below, 16L) || this.clearRegion(x, below, 1048576L) || this.clearRegion(x, below, 33554432L) || this.clearRegion(x, below, 134217728L)) {
                        this.triggerCellEffects(x, below, animate, delay);
                    }

                    int above = y - 1;
                    if(this.clearRegion(x, above, 16L) || this.clearRegion(x, above, 1048576L) || this.clearRegion(x, above, 33554432L) || this.clearRegion(x, above, 134217728L)) {
                        this.triggerCellEffects(x, above, animate, delay);
                    }
                }
            }

            // Line-clear pieces are hit on the cell itself with includeSelf, otherwise on the four
            // neighbours when touchNeighbors is set; off-board neighbours are ignored by
            // advanceSpecialTile.
            if(includeSelf) {
                this.advanceSpecialTile(x, y, delay, gems);
            } else if(touchNeighbors) {
                this.advanceSpecialTile(x, y + 1, delay, gems);
                this.advanceSpecialTile(x, y - 1, delay, gems);
                this.advanceSpecialTile(x + 1, y, delay, gems);
                this.advanceSpecialTile(x - 1, y, delay, gems);
            }

            // The cell is only marked here; applyGroups adds flag 33554432 for it once all groups
            // are done.
            if(this.clearRegion(x, y, 128L)) {
                this.target.getScoreCounter().recordFlag(x, y, 128L, animate);
                this.state.clearFlags(x, y, 128L, null);
                this.pendingRefresh[x][y] = true;
                this.cancelAnimationAt(x, y);
                this.notifyListener(16);
            }
        }
    }

    public void addFlagIfMissing(int x, int y, long flags) {
        if(!this.clearRegion(x, y, flags)) {
            this.state.setFlags(x, y, flags);
        }

    }

    @Override
    public int sheepDirAt(int x, int y) {
        Level level = this.state;
        if(level != null) {
            return level.sheepDirAt(x, y);
        }

        return 0;
    }

    /**
     * Returns the largest x beyond the start that is in play, skipping gaps, or x itself when none
     * is.
     */
    public int findRightEdge(int x, int y) {
        for(int next = x + 1; next < this.getColumns(); ++next) {
            if(this.state.isInPlay(next, y)) {
                x = next;
            }
        }

        return x;
    }

    /**
     * Reads in exactly the order writeState writes. reset clears all 81 pieces first, so cells
     * outside the saved size hold no old pieces. rows and cols are read before the piece loop that
     * depends on them.
     */
    @Override
    public void readState(DataInputStream stream) throws IOException {
        this.reset();
        stream.readInt();
        this.rows = stream.readInt();
        this.cols = stream.readInt();
        this.tileKinds = stream.readInt();

        for(int x = 0; x < this.cols; ++x) {
            for(int y = 0; y < this.rows; ++y) {
                this.tiles[x][y].readState(stream);
            }
        }

        this.startState.readState(stream);
        this.state.readState(stream);
        // Both levels recalculate after reading, before the target and counters are restored.
        this.startState.recalculate();
        this.state.recalculate();
        this.target.readState(stream);
        this.startScore = stream.readInt();
        this.startTurns = stream.readInt();
        serialCounter = stream.readInt();
        // The saved draw count becomes pendingSkips, which initAfterLoad replays while seeding;
        // the loaded target is kept.
        this.pendingSkips = stream.readInt();
        this.initAfterLoad(true);
    }

    /**
     * Returns every adjacent swappable pair of non-vacant cells whose swap produces a group. Each
     * pair is swapped, searched and swapped back, so the board ends unchanged. The returned array
     * is shared and cleared on each call, and sorted when it holds two or more moves.
     */
    public Array<Match> findValidSwaps(int hintMode) {
        this.validMoves.clear();
        this.collectSwapMoves();

        for(int i = 0; i < this.swapMoves.length; ++i) {
            Coord from = this.swapMoves[i].fromCoord;
            if(!this.isVacant(from.row, from.col)) {
                Coord to = this.swapMoves[i].toCoord;
                if(!this.isVacant(to.row, to.col)) {
                    // Try the swap, look for matches, then swap back
                    this.swapPair(this.swapMoves[i]);
                    MatchSetList found = this.findPathFor(this.swapMoves[i]);
                    if(found.size > 0) {
                        this.validMoves.add(this.swapMoves[i]);
                        Match candidate = this.swapMoves[i];
                        // refresh receives the shared search result straight away, before the next
                        // search overwrites it.
                        candidate.refresh(found, this, candidate, hintMode);
                    }

                    this.swapPair(this.swapMoves[i]);
                }
            }
        }

        // Sorting is skipped for zero or one move.
        if(this.validMoves.size > 1) {
            this.validMoves.sort();
        }

        return this.validMoves;
    }

    /**
     * Swaps the two piece references; if either cell is out of play, nothing changes and false is
     * returned.
     */
    public boolean swapTiles(int fromX, int fromY, int toX, int toY) {
        if(this.isInPlay(fromX, fromY) && this.isInPlay(toX, toY)) {
            PieceState piece = this.tiles[fromX][fromY];
            this.tiles[fromX][fromY] = this.tiles[toX][toY];
            this.tiles[toX][toY] = piece;
            return true;
        }

        return false;
    }

    /**
     * Returns null outside the current cols by rows, which lets callers probe neighbours past the
     * edge.
     */
    @Override
    public PieceState getCell(int x, int y) {
        PieceState[][] grid = this.tiles;
        if(grid != null && x >= 0 && x < this.cols && y >= 0 && y < this.rows) {
            return grid[x][y];
        }

        return null;
    }

    /**
     * Moves every in-play occupant flag one cell per call. A carrier (16777216), pending
     * (536870912), refresh (128), spreading (8388608 or 4194304) or plain occupant (8192) is moved
     * to the cell the move rule picks. When no cell is picked, it adds layers where it stands
     * instead. Each occupant fills one animation slot, and the method returns true when anything
     * moved or changed.
     */
    public boolean moveCreatures() {
        for(int i = 0; i < this.animations.length; ++i) {
            this.animations[i].setActive(false);
            this.animations[i].setPosition(0.0F, 0.0F);
        }

        boolean hinted = this.startState != null && this.startState.hinted();
        boolean changed = false;
        int movedCount = 0;
        int animIndex = 0;

        for(int x = 0; x < this.cols; ++x) {
            for(int y = 0; y < this.rows; ++y) {
                // The cell is visited when any occupant flag is present; the tests below choose
                // which kind of occupant moves.
                if(this.isInPlay(x, y) && (this.clearRegion(x, y, 8192L) || this.clearRegion(x, y, 16777216L) || this.clearRegion(x, y, 536870912L) || this.clearRegion(x, y, 128L)
                        || this.clearRegion(x, y, 8388608L) || this.clearRegion(x, y, 4194304L))) {
                    boolean carrier = this.clearRegion(x, y, 16777216L);
                    boolean pending = this.clearRegion(x, y, 536870912L);
                    boolean refresh = this.clearRegion(x, y, 128L);
                    boolean spreading;
                    int spreadMode;
                    // 8388608 takes priority over 4194304 and sets spread mode 2; 4194304 alone
                    // gives mode 1.
                    if(this.clearRegion(x, y, 8388608L)) {
                        spreadMode = 2;
                        spreading = true;
                    } else if(!this.clearRegion(x, y, 4194304L)) {
                        spreadMode = 0;
                        spreading = false;
                    } else {
                        spreadMode = 1;
                        spreading = true;
                    }

                    // Skip cells that something already moved into during this pass
                    boolean alreadyMoved = false;

                    for(int i = 0; i < movedCount; ++i) {
                        Coord cell = this.destinations[i];
                        if(cell.row == x && cell.col == y) {
                            alreadyMoved = true;
                            break;
                        }
                    }

                    if(!alreadyMoved) {
                        if(this.moveRule == null) {
                            this.moveRule = new DefaultMoveRule();
                        }

                        // Carrier and refresh occupants pass their previous cell with mode 0,
                        // spreading ones pass their previous cell with their mode, and the rest
                        // pass no previous cell.
                        Coord target;
                        if(!carrier && !refresh) {
                            if(spreading) {
                                Coord last = this.previousCells[x][y];
                                target = this.moveRule.pickNeighbor(this, x, y, last.row, last.col, spreadMode);
                            } else {
                                target = this.moveRule.pickNeighbor(this, x, y, -1, -1, 0);
                            }
                        } else {
                            Coord last = this.previousCells[x][y];
                            target = this.moveRule.pickNeighbor(this, x, y, last.row, last.col, 0);
                        }

                        boolean lineClear = this.hasLineClear(x, y);
                        long eventFlags = -1L;
                        int eventX;
                        int eventY;
                        if(target == null) {
                            // A stuck carrier adds layers to its own cell unless the cell holds a
                            // bomb or line-clear piece, or a guarded flag on a level with hinted
                            // set. No layer becomes 2, reported as 262144; 2 alone becomes 4,
                            // reported as 1048576; a cell with 4 gets nothing.
                            if(carrier) {
                                boolean guarded = hinted && (this.clearRegion(x, y, 32L) || this.clearRegion(x, y, 64L) || this.clearRegion(x, y, 67108864L));
                                if(this.hasBomb(x, y) || guarded || lineClear) {
                                    eventX = -1;
                                    eventY = -1;
                                } else {
                                    boolean hasBase = this.clearRegion(x, y, 2L);
                                    boolean hasTop = this.clearRegion(x, y, 4L);
                                    if(guarded) {
                                        eventX = -1;
                                        eventY = -1;
                                    } else if(!hasTop && hasBase) {
                                        this.clearFlag(x, y, 2L);
                                        this.addFlagIfMissing(x, y, 4L);
                                        this.notifyListener(19);
                                        eventFlags = 1048576L;
                                        eventY = y;
                                        eventX = x;
                                        changed = true;
                                    } else if(hasTop || hasBase) {
                                        eventX = -1;
                                        eventY = -1;
                                    } else {
                                        this.addFlagIfMissing(x, y, 2L);
                                        this.notifyListener(19);
                                        eventFlags = 262144L;
                                        eventY = y;
                                        eventX = x;
                                        changed = true;
                                    }
                                }
                            } else if(!spreading) {
                                if(!pending && !refresh && !this.clearRegion(x, y, 8L) && !this.clearRegion(x, y, 8589934592L) && !this.hasBomb(x, y) && !lineClear) {
                                    this.addFlagIfMissing(x, y, 8L);
                                    this.notifyListener(19);
                                    eventY = y;
                                    eventFlags = 4L;
                                    eventX = x;
                                    changed = true;
                                } else {
                                    eventX = -1;
                                    eventY = -1;
                                }
                            } else {
                                // A stuck spreading occupant adds a layer to its own cell through
                                // tryActivateSpecial and resets the piece there when a layer was
                                // added.
                                long flags = this.tryActivateSpecial(x, y);
                                if(flags == 0L) {
                                    eventX = -1;
                                    eventY = -1;
                                } else {
                                    this.tiles[x][y].resetState(null);
                                    eventFlags = flags;
                                    eventY = y;
                                    eventX = x;
                                    changed = true;
                                }
                            }

                            this.animations[animIndex].place(x, y);
                        } else {
                            // For a moving carrier, the layers are added to the cell it leaves;
                            // for a moving spreading occupant, they are added to the target cell.
                            this.notifyListener(4);
                            int targetX = target.row;
                            int targetY = target.col;
                            long flags;
                            if(carrier) {
                                boolean guarded = hinted && (this.clearRegion(x, y, 32L) || this.clearRegion(x, y, 64L) || this.clearRegion(x, y, 67108864L));
                                if(!this.hasBomb(x, y) && !guarded && !lineClear) {
                                    boolean hasBase = this.clearRegion(x, y, 2L);
                                    boolean hasTop = this.clearRegion(x, y, 4L);
                                    if(!hasTop && hasBase) {
                                        this.addFlagIfMissing(x, y, 4L);
                                        this.notifyListener(19);
                                        flags = 1048576L;
                                        eventY = y;
                                        eventX = x;
                                    } else if(hasTop || hasBase) {
                                        flags = -1L;
                                        eventX = -1;
                                        eventY = -1;
                                    } else {
                                        this.addFlagIfMissing(x, y, 2L);
                                        this.notifyListener(19);
                                        flags = 262144L;
                                        eventY = y;
                                        eventX = x;
                                    }
                                } else {
                                    flags = -1L;
                                    eventX = -1;
                                    eventY = -1;
                                }
                            } else if(!spreading) {
                                // A moving plain occupant adds no flag here; the flag 8 it leaves
                                // is written by replaceFlags below.
                                if(!pending && !refresh && !this.clearRegion(x, y, 8L) && !this.clearRegion(x, y, 8589934592L) && !this.hasBomb(x, y) && !lineClear) {
                                    this.notifyListener(19);
                                    eventY = y;
                                    eventX = x;
                                    flags = 4L;
                                } else {
                                    flags = -1L;
                                    eventX = -1;
                                    eventY = -1;
                                }
                            } else {
                                flags = this.tryActivateSpecial(targetX, targetY);
                                if(flags != 0L) {
                                    this.tiles[targetX][targetY].resetState(null);
                                    eventX = targetX;
                                    eventY = targetY;
                                } else {
                                    flags = -1L;
                                    eventX = -1;
                                    eventY = -1;
                                }
                            }

                            // Only one occupant flag moves per cell, chosen in this priority
                            // order.
                            if(carrier) {
                                this.replaceFlags(x, y, targetX, targetY, 16777216L, -1L);
                            } else if(pending) {
                                this.replaceFlags(x, y, targetX, targetY, 536870912L, -1L);
                            } else if(refresh) {
                                this.replaceFlags(x, y, targetX, targetY, 128L, -1L);
                            } else if(spreading) {
                                this.replaceFlags(x, y, targetX, targetY, spreadMode == 2 ? 8388608L : 4194304L, -1L);
                            } else {
                                // When the plain occupant qualified, the source keeps flag 8. For
                                // example, an occupant moving from (2, 3) to (2, 4) leaves 8 at
                                // (2, 3) and reports 4 there. If it did not qualify, -1 leaves
                                // nothing.
                                if(eventX >= 0 && eventY >= 0) {
                                    eventFlags = 8L;
                                }

                                this.replaceFlags(x, y, targetX, targetY, 8192L, eventFlags);
                            }

                            Coord moved = this.destinations[movedCount];
                            moved.row = targetX;
                            moved.col = targetY;
                            ++movedCount;
                            this.animations[animIndex].place(targetX, targetY);
                            this.animations[animIndex].setTarget(x, y);
                            // The source position is stored for carrier, spreading and refresh
                            // occupants so their next move can use it, and the emptied cell is
                            // reset to -1, -1.
                            if(carrier || spreading || refresh) {
                                this.previousCells[targetX][targetY].set(x, y);
                                this.previousCells[x][y].set(-1, -1);
                            }

                            // The reported event becomes the flag chosen above; -1 or 0 means
                            // nothing is reported.
                            eventFlags = flags;
                            changed = true;
                        }

                        // The event is reported only with a listener set, a valid cell and
                        // positive flags, even though the renderer is what receives it.
                        if(this.listener != null && eventX >= 0 && eventY >= 0 && eventFlags > 0L) {
                            this.recordEvent(eventX, eventY, eventFlags, 0);
                        }

                        // The slot mask follows the same priority as the flag that moved.
                        if(carrier) {
                            this.animations[animIndex].setMask(16777216L);
                        } else if(pending) {
                            this.animations[animIndex].setMask(536870912L);
                        } else if(refresh) {
                            this.animations[animIndex].setMask(128L);
                        } else if(spreading) {
                            this.animations[animIndex].setMask(spreadMode == 2 ? 8388608L : 4194304L);
                        } else {
                            this.animations[animIndex].setMask(8192L);
                        }

                        ++animIndex;
                    }
                }
            }
        }

        return changed;
    }

    /**
     * Reports a type-7 event at the cell: flag 2097152 with effect 10 on the two cells below, at x
     * and x + 1, when placed, or flag 4194304 otherwise.
     */
    @Override
    public void onPlaced(int x, int y, boolean placed, int delay) {
        if(placed) {
            this.notifyListener(25);
            this.recordTileEvent(7, 0, x, y, delay, 2097152L, x, y, 0);
            if(this.listener != null) {
                int below = y + 1;
                this.listener.spawnEffect(10, x, below, delay);
                this.listener.spawnEffect(10, x + 1, below, delay);
            }
        } else {
            this.notifyListener(24);
            this.recordTileEvent(7, 0, x, y, delay, 4194304L, x, y, 0);
        }

    }

    /**
     * Fires every in-play type-10 piece, the type upgradeTile makes from wildcard groups, when
     * hasPendingHints holds. The round is reset once before the first piece, so all of them share
     * one visited set. Returns whether any fired.
     */
    public boolean triggerColorBombs(BaseScreen screen, TapListener tapListener) {
        if(this.state != null && this.hasPendingHints()) {
            int gems = GameSettings.getInstance().getGems();
            boolean triggered = false;

            for(int x = 0; x < this.cols; ++x) {
                for(int y = 0; y < this.rows; ++y) {
                    if(this.isInPlay(x, y) && this.tiles[x][y].getType() == 10) {
                        if(!triggered) {
                            this.prepareGroups(true, null);
                        }

                        this.applyTileMove(this.tiles[x][y], x, y, 0, 0, false, true, 0, false, 0L, -1, -1, false, false, true, gems, false);
                        if(tapListener != null) {
                            tapListener.onTap(x, y, 10);
                        }

                        triggered = true;
                    }
                }
            }

            return triggered;
        }

        return false;
    }

    /**
     * Without requireTile, only the level's swappable test counts; with it, the piece must also be
     * non-plain.
     */
    @Override
    public boolean isPlayable(int x, int y, boolean requireTile) {
        if(requireTile) {
            return this.state.isSwappable(x, y) && !this.tiles[x][y].isPlain();
        }

        return this.state.isSwappable(x, y);
    }

    /**
     * Rebuilds animation slots from the current flags, one per in-play cell that carries an
     * occupant flag. The first flag found in the order 8192, 16777216, 128, 536870912, 4194304,
     * 8388608 sets the mask. It places slots without a target cell, as after a load or refill.
     */
    public void syncAnimations() {
        for(int i = 0; i < this.animations.length; ++i) {
            this.animations[i].setActive(false);
        }

        int index = 0;

        for(int x = 0; x < this.cols; ++x) {
            for(int y = 0; y < this.rows; ++y) {
                if(this.isInPlay(x, y)) {
                    if(this.clearRegion(x, y, 8192L)) {
                        this.animations[index].place(x, y);
                        this.animations[index].setMask(8192L);
                    } else if(this.clearRegion(x, y, 16777216L)) {
                        this.animations[index].place(x, y);
                        this.animations[index].setMask(16777216L);
                    } else if(this.clearRegion(x, y, 128L)) {
                        this.animations[index].place(x, y);
                        this.animations[index].setMask(128L);
                    } else if(this.clearRegion(x, y, 536870912L)) {
                        this.animations[index].place(x, y);
                        this.animations[index].setMask(536870912L);
                    } else if(this.clearRegion(x, y, 4194304L)) {
                        this.animations[index].place(x, y);
                        this.animations[index].setMask(4194304L);
                    } else {
                        if(!this.clearRegion(x, y, 8388608L)) {
                            continue;
                        }

                        this.animations[index].place(x, y);
                        this.animations[index].setMask(8388608L);
                    }

                    ++index;
                }
            }
        }

    }

    /**
     * Reports a type-7 event with flag 134217728 when swapped and 67108864 otherwise; event 26 is
     * notified either way.
     */
    @Override
    public void onSwapped(int x, int y, boolean swapped, int delay) {
        if(swapped) {
            this.notifyListener(26);
            this.recordTileEvent(7, 0, x, y, delay, 134217728L, x, y, 0);
        } else {
            this.notifyListener(26);
            this.recordTileEvent(7, 0, x, y, delay, 67108864L, x, y, 0);
        }

    }

    @Override
    public int[][] getLastOpen() {
        Level level = this.state;
        if(level != null) {
            return level.lastOpen();
        }

        return null;
    }

    /**
     * Returns 0 for a plain or invalid piece. x and y must lie within the 9 by 9 array, because no
     * range check is made.
     */
    @Override
    public int tileTypeAt(int x, int y) {
        return !this.tiles[x][y].isPlain() && this.tiles[x][y].isValid() ? this.tiles[x][y].getType() : 0;
    }

    /**
     * Resolves a cell with no partner; -1, -1 for the partner means variants 5 and 6 sweep only
     * when autoTarget finds a cell.
     */
    private void applyTileMove(PieceState piece, int x, int y, int delay, int settleDelay, boolean forced, boolean animate, int bonus, boolean autoTarget, long eventFlags, int sourceX,
            int sourceY, boolean touchNeighbors, boolean refreshVisited, boolean allowWildcard, int gems, boolean includeSelf) {
        this.resolveSwap(piece, x, y, delay, null, -1, -1, settleDelay, forced, animate, bonus, autoTarget, eventFlags, sourceX, sourceY, touchNeighbors, refreshVisited, allowWildcard, gems, includeSelf);
    }

    /**
     * Post-increment, so the first value after resetSerial is 0.
     */
    public static int nextSerial() {
        return serialCounter++;
    }

    /**
     * Covers all 81 cells regardless of the current size.
     */
    private void resetTiles() {
        for(int x = 0; x < 9; ++x) {
            for(int y = 0; y < 9; ++y) {
                this.tiles[x][y].resetState(null);
            }
        }

    }

    public static void resetSerial() {
        serialCounter = 0;
    }

    private void recordEvent(int x, int y, long flags, int delay) {
        this.renderer.setCellState(x, y, flags, delay);
    }

    /**
     * Draws from 1 to tileKinds until the value differs from all three; -1 avoids nothing. At
     * least one type must remain unavoided, or the loop never ends.
     */
    private int pickDifferentType(int avoidFirst, int avoidSecond, int avoidThird) {
        int type = avoidFirst;
        while(type == avoidFirst || type == avoidSecond || type == avoidThird) {
            type = this.nextRandom(1, this.tileKinds);
        }

        return type;
    }

    private void markCell(int x, int y, long flags) {
        this.renderer.setCellFlags(x, y, flags);
    }

    /**
     * True for an in-play cell whose piece is plain.
     */
    private boolean isVacant(int x, int y) {
        return this.isInPlay(x, y) && this.tiles[x][y].isPlain();
    }

    @Override
    public boolean isLocked(int x, int y) {
        return this.state.hasTempFlag(x, y);
    }

    public void reset() {
        this.resetTiles();
    }

    public long getFlagsAt(int x, int y) {
        return this.state.frogFlagAt(x, y);
    }

    public void onNewGame() {
    }

    public boolean hasAnyFlag(int x, int y, long[] masks) {
        return this.state.hasAnyFlag(x, y, masks);
    }

    /**
     * Same test as isBlockedCell; both read isBlocked from the level.
     */
    public boolean isObstacle(int x, int y) {
        return this.state.isBlocked(x, y);
    }

    public boolean hasSheepFlag(int x, int y) {
        return this.state.hasSheepFlag(x, y);
    }

    public boolean isBlockedCell(int x, int y) {
        return this.state.isBlocked(x, y);
    }

    public MatchSetList trySwapMove(Match move, boolean flag) {
        Coord from = move.fromCoord;
        int fromX = from.row;
        int fromY = from.col;
        Coord to = move.toCoord;
        return this.trySwap(fromX, fromY, to.row, to.col, flag);
    }

    public GameTarget getTarget() {
        return this.target;
    }

    public long getUsedFlags() {
        return this.startState.getUsedFlags();
    }

    @Override
    public boolean hasBomb(int x, int y) {
        return this.isInPlay(x, y) && this.tiles[x][y].isBomb();
    }

    public int findLeftEdge(int x, int y) {
        for(int next = x - 1; next >= 0; --next) {
            if(this.state.isInPlay(next, y)) {
                x = next;
            }
        }

        return x;
    }

    public void clearFlag(int x, int y, long flags) {
        this.state.clearFlags(x, y, flags, null);
    }

    @Override
    public boolean isSpawner(int x, int y) {
        return this.state.isEdgeOpen(x, y);
    }

    /**
     * Scans with no swap, so every existing run and every single-cell group is returned;
     * refillBoard uses this to reject boards with ready matches.
     */
    public MatchSetList getPossibleMoves() {
        return this.findCombosAt(-1, -1, -1, -1, false);
    }

    @Override
    public int sheepCountAt(int x, int y) {
        return this.state.sheepCountAt(x, y);
    }

    /**
     * Searches as if the move were made but swaps nothing; the caller must have swapped the pieces
     * first, as findValidSwaps does.
     */
    public MatchSetList findPathFor(Match move) {
        Coord from = move.fromCoord;
        int fromX = from.row;
        int fromY = from.col;
        Coord to = move.toCoord;
        return this.findCombosAt(fromX, fromY, to.row, to.col, false);
    }

    @Override
    public Tile[] getAnimations() {
        return this.animations;
    }

    public void newGame() {
        this.loadState(new Level());
    }

    @Override
    public PieceState[][] getCells() {
        return this.tiles;
    }

    @Override
    public int getRows() {
        return this.rows;
    }

    public int getSavedTurns() {
        return this.startTurns;
    }

    @Override
    public Level getLevel() {
        return this.state;
    }

    public int getSavedScore() {
        return this.startScore;
    }

    @Override
    public boolean isInPlay(int x, int y) {
        return this.state.isInPlay(x, y);
    }

    @Override
    public int cornerMaskAt(int x, int y) {
        return this.state.cornerMaskAt(x, y);
    }

    /**
     * Returns a one-cell group at the given cell, built in cellPool slot 0.
     */
    public MatchSetList groupAt(int x, int y) {
        return this.findCombosAt(x, y, -1, -1, true);
    }

    public void showDebug() {
    }

    /**
     * True for an in-play cell that is not blocked or sheep-flagged and lacks flags 8, 8589934592
     * and 2097152.
     */
    @Override
    public boolean isFree(int x, int y) {
        return this.state.isInPlay(x, y) && !this.state.hasFlags(x, y, 8L) && !this.state.hasFlags(x, y, 8589934592L) && !this.isObstacle(x, y) && !this.hasSheepFlag(x, y)
                && !this.state.hasFlags(x, y, 2097152L);
    }

    /**
     * Returns the smallest y before the start that is in play, skipping gaps, or y itself when
     * none is.
     */
    public int findTopEdge(int x, int y) {
        for(int next = y - 1; next >= 0; --next) {
            if(this.state.isInPlay(x, next)) {
                y = next;
            }
        }

        return y;
    }

    @Override
    public int getColumns() {
        return this.cols;
    }

    /**
     * True when the level's stats flag is set or its stats ask for a special. It gates wildcard
     * spawning and the all-wildcard upgrade.
     */
    public boolean hasPendingHints() {
        return this.state.statsFlagSet() || this.state.stats() != null && this.state.stats().needsSpecial();
    }

    /**
     * Swapping the same move twice restores the board, which findValidSwaps relies on.
     */
    public boolean swapPair(Match move) {
        Coord from = move.fromCoord;
        int fromX = from.row;
        int fromY = from.col;
        Coord to = move.toCoord;
        return this.swapTiles(fromX, fromY, to.row, to.col);
    }

    /**
     * Only reads flags through hasFlags and changes nothing; every removal in this class is a
     * separate clearFlags call.
     */
    @Override
    public boolean clearRegion(int x, int y, long flags) {
        return this.state.hasFlags(x, y, flags);
    }

    public boolean isGameOver() {
        return this.state.special();
    }

    public boolean isFinished() {
        return this.state.finished();
    }

    @Override
    public int frogCountAt(int x, int y) {
        return this.state.frogCountAt(x, y);
    }

    public boolean checkCounters(int[] counts) {
        return this.state.tallyKinds(counts);
    }

    /**
     * True for an in-play cell holding a non-plain piece.
     */
    @Override
    public boolean canFall(int x, int y) {
        return this.isInPlay(x, y) && !this.tiles[x][y].isPlain();
    }

    @Override
    public boolean hasLineClear(int x, int y) {
        return this.isInPlay(x, y) && this.tiles[x][y].isLineClear();
    }
}

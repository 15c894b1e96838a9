/*
 * Keeps a grid of per-cell flags and frame indexes, and turns each flagged cell into short-lived
 * animated copies. Callers record state through setCellState, setCellFlags and setCellType, which
 * forward to the CellGrid, and they can probe cells with the getCellWithBit and getAnyFlaggedCell
 * lookups. drawCell then reads one cell's flags and copies the cell into an effect actor from
 * obtainEffect. It starts a SpriteEffects tween for that actor on the supplied TweenManager and
 * registers the actor with addEffect. A cell's frame index staggers when its effect starts, and
 * resetBoard wipes the cells and releases every effect.
 */
package app.board;

import app.core.Effect;
import app.core.GameContext;
import app.core.GameUtil;
import app.gameplay.GameScreen;
import app.match3.SpriteEffects;
import app.store.GameSettings;
import aurelienribon.tweenengine.TweenManager;

/**
 * Effect actors come from the inherited obtainEffect, addEffect and releaseAll calls; newEffect
 * and initEffect below are the overrides that create and clear those actors.
 */
public class GameBoard extends OffsetActor {

    /**
     * Owns every cell's state; all reads and writes in this class go through it, so the bounds
     * checks stay in one place.
     */
    private CellGrid grid;
    /**
     * Passed to each RegionActor that newEffect creates, the same context the grid gave its own
     * cells.
     */
    private GameContext context;

    public GameBoard(GameContext context, int rows, int columns) {
        this.context = context;
        grid = new CellGrid(context, rows, columns);
    }

    /**
     * Builds one effect actor seeded from a grid cell through copyFrom. The cast holds because
     * newEffect produces RegionActor instances, and each caller then sets the region, sprite or
     * render pass before starting a tween.
     */
    private RegionActor copyCell(RegionActor cell) {
        RegionActor actor = (RegionActor) obtainEffect();
        actor.copyFrom(cell, null);
        return actor;
    }

    // Spreads two copies of the cell towards the left and right edges of the row.
    private void animateRowSpread(RegionActor cell, TweenManager tweens, app.match3.GameBoard board, int i, int j, float x, float y, float w, float duration, float delay, boolean flag) {
        // The flag picks region 63 instead of the shared region 21; animateColumnSpread uses 62 in
        // the same place.
        int region;
        if (flag) {
            region = 63;
        } else {
            region = 21;
        }
        RegionActor spreadLeft = copyCell(cell);
        spreadLeft.setRegionIndex(region);
        RegionActor spreadRight = copyCell(cell);
        spreadRight.setRegionIndex(region);
        // Both copies start at the same x, y and size. They differ only in their target, leftEdge
        // or rightEdge with row j, and in the duration scaled by distance.
        int leftEdge = board.findLeftEdge(i, j);
        int rightEdge = board.findRightEdge(i, j);
        int leftDist = i - leftEdge;
        int rightDist = rightEdge - i;
        // The longer side gets the full duration and the shorter side is scaled against it.
        // Example: i=3 with edges 0 and 7 gives the left 3/4 of the duration and the right all of it.
        float maxDist = Math.max(leftDist, rightDist);
        SpriteEffects.showSquares(tweens, spreadLeft, x, y, w, w, leftDist * duration / maxDist, leftEdge, j, delay);
        SpriteEffects.showSquares(tweens, spreadRight, x, y, w, w, rightDist * duration / maxDist, rightEdge, j, delay);
        addEffect(spreadLeft);
        addEffect(spreadRight);
    }

    // Spreads two copies of the cell towards the top and bottom edges of the column.
    private void animateColumnSpread(RegionActor cell, TweenManager tweens, app.match3.GameBoard board, int i, int j, float x, float y, float w, float duration, float delay, boolean flag) {
        RegionActor spreadTop = copyCell(cell);
        int region;
        if (flag) {
            region = 62;
        } else {
            region = 21;
        }
        spreadTop.setRegionIndex(region);
        RegionActor spreadBottom = copyCell(cell);
        spreadBottom.setRegionIndex(region);
        // Here j is the coordinate that moves, so the targets are (i, topEdge) and (i,
        // bottomEdge), not the row spread's (edge, j).
        int topEdge = board.findTopEdge(i, j);
        int bottomEdge = board.findBottomEdge(i, j);
        int topDist = j - topEdge;
        int bottomDist = bottomEdge - j;
        // This uses the same scaling as the row spread, measured along j. Example: j=2 with edges
        // 0 and 8 gives the top 2/6 of the duration and the bottom all of it.
        float maxDist = Math.max(topDist, bottomDist);
        SpriteEffects.showSquares(tweens, spreadTop, x, y, w, w, topDist * duration / maxDist, i, topEdge, delay);
        SpriteEffects.showSquares(tweens, spreadBottom, x, y, w, w, bottomDist * duration / maxDist, i, bottomEdge, delay);
        addEffect(spreadTop);
        addEffect(spreadBottom);
    }

    /**
     * Returns the cell only when it lies inside the grid and has bit 26 (0x4000000) set, otherwise
     * null. Each getCellWithBit method below follows the same pattern for its own bit.
     */
    public RegionActor getCellWithBit26(int i, int j) {
        RegionActor cell = grid.getCell(i, j);
        if (cell == null) {
            return null;
        } else if ((cell.getFlags() & 0x4000000L) == 0L) {
            return null;
        } else {
            return cell;
        }
    }

    public RegionActor getCellWithBit17(int i, int j) {
        RegionActor cell = grid.getCell(i, j);
        if (cell == null) {
            return null;
        } else if ((cell.getFlags() & 0x20000L) == 0L) {
            return null;
        } else {
            return cell;
        }
    }

    /**
     * Every cell is reset first, then all live effect actors are released, and last reset()
     * forwards to the grid.
     */
    public void resetBoard() {
        grid.clearAll();
        releaseAll();
        reset();
    }

    /**
     * Starts the effects for one cell. Bit 2, then bits 18 or 20, then bits 23 to 25 each yield
     * exactly one effect. Otherwise the method tries a chain of single effects that return early,
     * and after that the remaining flags, which can add several effects together.
     */
    public void drawCell(TweenManager tweens, app.match3.GameBoard board, GameScreen screen, int i, int j, float x, float y, float w, float duration, int t) {
        RegionActor cell = grid.getCell(i, j);
        // Cells whose flag word is zero cost only this lookup.
        if (cell != null && cell.getFlags() > 0L) {
            grid.reset();
            // Staggers effects by frame index. Example: frame 4 gives a delay of 0.2, while frame
            // 0 starts at once. The bit-2 branch ignores this and passes a delay of 0.
            float delay = cell.getFrameIndex() * 0.05F;
            // Bit 2 wins over every other flag. The copy shows the tile kind chosen from the
            // current gem setting and drops on render pass 1 with a fixed duration of 1.0 instead
            // of the caller's duration.
            if (cell.hasFlag(4L)) {
                RegionActor copy = copyCell(cell);
                copy.setRegionIndex(GameScreen.getTileKind(1, GameSettings.getInstance().getGems()));
                copy.setRenderPass(1);
                copy.setOrigin(i, j);
                copy.setFinished(false);
                copy.setFlipped(true);
                SpriteEffects.showDrop(tweens, copy, x, y, w, 1.0F, 0.0F);
                addEffect(copy);
            } else if (cell.hasFlag(0x40000L) || cell.hasFlag(0x100000L)) {
                RegionActor copy = copyCell(cell);
                int region;
                if (cell.hasFlag(0x100000L)) {
                    region = 27;
                } else {
                    region = 26;
                }
                copy.setRegionIndex(region);
                copy.setRenderPass(0);
                copy.setOrigin(i, j);
                copy.setFinished(false);
                copy.setFlipped(true);
                SpriteEffects.showDrop(tweens, copy, x, y, w, duration, delay);
                addEffect(copy);
            } else {
                // The bits are checked in the order 23, 24, 25, so the lowest set bit picks region
                // 6, 7 or 8. A value of -1 means none matched, and control falls through to the
                // general flags.
                int region = -1;
                if (cell.hasFlag(0x800000L)) {
                    region = 6;
                } else if (cell.hasFlag(0x1000000L)) {
                    region = 7;
                } else if (cell.hasFlag(0x2000000L)) {
                    region = 8;
                }
                if (region > 0) {
                    RegionActor copy = copyCell(cell);
                    copy.setRegionIndex(region);
                    copy.setRenderPass(0);
                    copy.setOrigin(i, j);
                    copy.setFinished(false);
                    copy.setFlipped(true);
                    // The duration is halved and the half is passed twice. Example: a duration of
                    // 0.6 gives 0.3 for both values.
                    float half = duration / 2.0F;
                    SpriteEffects.showFadeDrop(tweens, copy, x, y, w, half, delay, half);
                    addEffect(copy);
                } else {
                    // Each of the next seven checks shows one effect and returns. Only the first
                    // match in this order is shown: 0x2000, 0x10000000, 0x200000, 0x400000,
                    // 0x4000000, 0x8000000, 0x8000. None of the flags after it is examined.
                    if (cell.hasFlag(0x2000L)) {
                        RegionActor copy = copyCell(cell);
                        copy.setSprite(screen.getSlotPicker(3));
                        SpriteEffects.showBlast(tweens, copy, x, y, w, 1.0F, delay);
                        addEffect(copy);
                        GameUtil.log("ANIMATION_LADYBUG_REMOVE = " + duration);
                        return;
                    }
                    if (cell.hasFlag(0x10000000L)) {
                        RegionActor copy = copyCell(cell);
                        copy.setSprite(screen.getSlotPicker(14));
                        SpriteEffects.showFlash(tweens, copy, x, y, w, 1.0F, delay);
                        addEffect(copy);
                        GameUtil.log("ANIMATION_LADYBUG_REMOVE = " + duration);
                        return;
                    }
                    if (cell.hasFlag(0x200000L)) {
                        RegionActor copy = copyCell(cell);
                        copy.setRenderPass(3);
                        copy.setRegionIndex(151);
                        SpriteEffects.showGlow(tweens, copy, x, y, w, 1.2F, delay);
                        addEffect(copy);
                        return;
                    }
                    if (cell.hasFlag(0x400000L)) {
                        RegionActor copy = copyCell(cell);
                        copy.setRenderPass(3);
                        copy.setRegionIndex(-1);
                        SpriteEffects.showPulse(tweens, copy, x, y, w, 1.2F, delay);
                        addEffect(copy);
                        return;
                    }
                    // The same pulse as bit 22 with region -1, but with 1.5 in place of 1.2.
                    if (cell.hasFlag(0x4000000L)) {
                        RegionActor copy = copyCell(cell);
                        copy.setRenderPass(3);
                        copy.setRegionIndex(-1);
                        SpriteEffects.showPulse(tweens, copy, x, y, w, 1.5F, delay);
                        addEffect(copy);
                        return;
                    }
                    if (cell.hasFlag(0x8000000L)) {
                        RegionActor copy = copyCell(cell);
                        copy.setRenderPass(3);
                        copy.setRegionIndex(154);
                        SpriteEffects.showHalo(tweens, copy, x, y, w, 1.5F, delay);
                        addEffect(copy);
                        return;
                    }
                    if (cell.hasFlag(0x8000L)) {
                        RegionActor copy = copyCell(cell);
                        copy.setRenderPass(1);
                        SpriteEffects.showRing(tweens, copy, x, y, w, 0.7F, delay);
                        addEffect(copy);
                        GameUtil.log("ANIMATION_BASKET = " + duration);
                        return;
                    }
                    // From here on the checks do not return, so one call can stack a spin, a
                    // shrink, line spreads and the base tile copy.
                    if (cell.hasFlag(0x4000L)) {
                        RegionActor copy = copyCell(cell);
                        copy.setRegionIndex(61);
                        SpriteEffects.showSpin(tweens, copy, x, y, w, 0.5F, delay);
                        addEffect(copy);
                    }
                    if (cell.hasFlag(0x20000L)) {
                        RegionActor copy = copyCell(cell);
                        copy.setRegionIndex(60);
                        SpriteEffects.showShrink(tweens, copy, x, y, w, 0.5F, delay);
                        addEffect(copy);
                        // This reset acts on the grid cell itself before the checks below read its
                        // flags, so those checks see the cell as reset leaves it.
                        cell.reset();
                    }
                    if (cell.hasFlag(2L)) {
                        RegionActor copy = copyCell(cell);
                        region = GameScreen.getTileKind(1, GameSettings.getInstance().getGems());
                        copy.setRegionIndex(region);
                        SpriteEffects.showShrink(tweens, copy, x, y, w, duration, delay);
                        addEffect(copy);
                    }
                    // Spreads along columns i-1, i and i+1, all with no delay. The neighbour
                    // indexes go straight to the board's edge lookups, with no range check in this
                    // method.
                    if (cell.hasFlag(0x80L)) {
                        animateColumnSpread(cell, tweens, board, i, j, x, y, w, duration, 0.0F, false);
                        animateColumnSpread(cell, tweens, board, i - 1, j, x, y, w, duration, 0.0F, false);
                        animateColumnSpread(cell, tweens, board, i + 1, j, x, y, w, duration, 0.0F, false);
                    }
                    // The row counterpart: rows j-1, j and j+1 each spread horizontally with no
                    // delay.
                    if (cell.hasFlag(0x40L)) {
                        animateRowSpread(cell, tweens, board, i, j, x, y, w, duration, 0.0F, false);
                        animateRowSpread(cell, tweens, board, i, j - 1, x, y, w, duration, 0.0F, false);
                        animateRowSpread(cell, tweens, board, i, j + 1, x, y, w, duration, 0.0F, false);
                    }
                    // A single row spread using the frame delay. It runs regardless of which
                    // branch of the else-if chain below is taken.
                    if (cell.hasFlag(0x10L)) {
                        animateRowSpread(cell, tweens, board, i, j, x, y, w, duration, delay, false);
                    }
                    // Only one of bits 30, 3 and 29 takes effect, and bit 30 wins. Bit 30 gives a
                    // row spread with region 63, while bits 3 and 29 spread the column with region
                    // 21 or 62.
                    if (cell.hasFlag(0x40000000L)) {
                        animateRowSpread(cell, tweens, board, i, j, x, y, w, duration, delay, true);
                    } else if (cell.hasFlag(8L)) {
                        animateColumnSpread(cell, tweens, board, i, j, x, y, w, duration, delay, false);
                    } else if (cell.hasFlag(0x20000000L)) {
                        animateColumnSpread(cell, tweens, board, i, j, x, y, w, duration, delay, true);
                    }
                    // Animates the base tile copy. Flag 32 shrinks it with a fixed delay of 1.0,
                    // and active flag 32, written through setCellFlags, runs showTrail with 720
                    // passed alongside the duration. Bit 16 gives a wave, and otherwise it gets a
                    // plain shrink with the frame delay.
                    if (cell.hasFlag(1L)) {
                        RegionActor copy = copyCell(cell);
                        if (cell.hasFlag(32L)) {
                            SpriteEffects.showShrink(tweens, copy, x, y, w, duration, 1.0F);
                        } else if (cell.hasActiveFlag(32L)) {
                            SpriteEffects.showTrail(tweens, copy, x, y, w, duration, 720F, 1.0F, 0.0F);
                        } else if (cell.hasFlag(0x10000L)) {
                            SpriteEffects.showWave(tweens, copy, x, y, w, duration, delay);
                        } else {
                            SpriteEffects.showShrink(tweens, copy, x, y, w, duration, delay);
                        }
                        addEffect(copy);
                    }
                }
            }
        }
    }

    public RegionActor getCellWithBit18(int i, int j) {
        RegionActor cell = grid.getCell(i, j);
        if (cell == null) {
            return null;
        } else if ((cell.getFlags() & 0x40000L) == 0L) {
            return null;
        } else {
            return cell;
        }
    }

    public RegionActor getCellWithBit20(int i, int j) {
        RegionActor cell = grid.getCell(i, j);
        if (cell == null) {
            return null;
        } else if ((cell.getFlags() & 0x100000L) == 0L) {
            return null;
        } else {
            return cell;
        }
    }

    public RegionActor getCellWithBit23(int i, int j) {
        RegionActor cell = grid.getCell(i, j);
        if (cell == null) {
            return null;
        } else if ((cell.getFlags() & 0x800000L) == 0L) {
            return null;
        } else {
            return cell;
        }
    }

    public RegionActor getCellWithBit24(int i, int j) {
        RegionActor cell = grid.getCell(i, j);
        if (cell == null) {
            return null;
        } else if ((cell.getFlags() & 0x1000000L) == 0L) {
            return null;
        } else {
            return cell;
        }
    }

    public RegionActor getCellWithBit25(int i, int j) {
        RegionActor cell = grid.getCell(i, j);
        if (cell == null) {
            return null;
        } else if ((cell.getFlags() & 0x2000000L) == 0L) {
            return null;
        } else {
            return cell;
        }
    }

    public RegionActor getCellWithBit2(int i, int j) {
        RegionActor cell = grid.getCell(i, j);
        if (cell == null) {
            return null;
        } else if ((cell.getFlags() & 4L) == 0L) {
            return null;
        } else {
            return cell;
        }
    }

    public RegionActor getCellWithBit22(int i, int j) {
        RegionActor cell = grid.getCell(i, j);
        if (cell == null) {
            return null;
        } else if ((cell.getFlags() & 0x400000L) == 0L) {
            return null;
        } else {
            return cell;
        }
    }

    /**
     * Returns the cell when any of bits 2, 18, 20, 23, 24 or 25 is set. These are the flags
     * drawCell handles in its first three branches, before the general effects.
     */
    public RegionActor getAnyFlaggedCell(int i, int j) {
        RegionActor cell = grid.getCell(i, j);
        if (cell == null) {
            return null;
        }
        long flag = cell.getFlags();
        if ((4L & flag) == 4L || (0x40000L & flag) == 0x40000L || (0x100000L & flag) == 0x100000L || (0x800000L & flag) == 0x800000L || (0x1000000L & flag) == 0x1000000L || (0x2000000L & flag) == 0x2000000L) {
            return cell;
        } else {
            return null;
        }
    }

    /**
     * initEffect routes every effect actor through here.
     */
    public void clearCell(RegionActor cell) {
        cell.reset();
    }

    /**
     * drawCell multiplies the frame index set here by 0.05 to get the effect delay. The grid drops
     * out-of-range coordinates without notice.
     */
    public void setCellState(int i, int j, long flags, int frame) {
        grid.setCellState(i, j, flags, frame);
    }

    /**
     * Writes the active flags that drawCell checks with hasActiveFlag(32) to choose the trail
     * effect.
     */
    public void setCellFlags(int i, int j, long flags) {
        grid.setCellFlags(i, j, flags);
    }

    /**
     * A type of 0 leaves the cell's region untouched and only updates the frame index. style
     * reaches GameScreen.getTileIndex as the grid's flags argument.
     */
    public void setCellType(int i, int j, int type, int orientation, int frame, int mark, int count, int style) {
        grid.setCellType(i, j, type, orientation, frame, mark, count, style);
    }

    public void reset() {
        grid.reset();
    }

    /**
     * The cast to RegionActor relies on newEffect having created the effect.
     */
    @Override
    public void initEffect(Effect effect) {
        clearCell((RegionActor) effect);
    }

    @Override
    public RegionActor newEffect() {
        return new RegionActor(context);
    }

    /**
     * Visits every cell of the grid on each call. Only cells whose flag word is positive
     * contribute.
     */
    public void collectStats(SpriteState state) {
        grid.collectStats(state);
    }
}

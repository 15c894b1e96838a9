/*
 * Holds one board piece: type and variant codes, mark, lock, hide and flip flags, a score, an
 * order value and a list of cells, on top of Sprite state. The is* methods classify a piece from
 * type and variant, and matchesFlag ties four flag values to types. writeState and readState save
 * everything except score in one fixed order, rebuilding cells through addPointAt.
 */
package app.match3;

import app.core.Saveable;
import com.badlogic.gdx.utils.Array;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PieceState extends Sprite implements Saveable {
    private int variant;
    private int type;
    private int score;
    private int order;
    private Array<Coord> cells;
    private boolean marked;
    private boolean hidden;
    private boolean flipped;
    private boolean locked;

    public PieceState() {
        // resetState leaves flipped alone, so it is cleared separately here.
        cells = new Array<Coord>(16);
        resetState(null);
        setVariant(0);
        setLocked(false);
        setHidden(false);
        setFlipped(false);
    }

    /**
     * Compares the row field of neighboring entries and returns true for empty or one-element
     * lists.
     */
    public static boolean allSameX(Array<Coord> coords) {
        for(int i = 0; i < coords.size - 1; ++i) {
            if (coords.get(i).row != coords.get(i + 1).row) {
                return false;
            }
        }

        return true;
    }

    /**
     * Order takes the value only when the second cell is added; adding the first or third cell
     * leaves it unchanged.
     */
    public void addPoint(int row, int col, int value) {
        if (cells.size == 1) {
            setOrder(value);
        }

        cells.add(new Coord(row, col));
    }

    /**
     * Stores the given Coord itself, with the same order rule as addPoint.
     */
    public void addPointAt(Coord coord, int value) {
        if (cells.size == 1) {
            setOrder(value);
        }

        cells.add(coord);
    }

    /**
     * Blocked pieces, with variant 5 or 6, match no flag; otherwise 2048 matches type 7, 256 type
     * 1, 512 type 2 and 1024 type 3.
     */
    public boolean matchesFlag(long flag) {
        if (isBlocked()) {
            return false;
        } else if (flag == 2048L) {
            return getType() == 7;
        } else if (flag == 256L) {
            return getType() == 1;
        } else if (flag == 512L) {
            return getType() == 2;
        } else {
            return flag == 1024L ? getType() == 3 : false;
        }
    }

    /**
     * Layout: format 0, type, variant, the four flags, order, cell count, then each cell.
     */
    @Override
    public void writeState(DataOutputStream out) throws IOException {
        out.writeInt(0);
        out.writeInt(getType());
        out.writeInt(getVariant());
        out.writeBoolean(isMarked());
        out.writeBoolean(isLocked());
        out.writeBoolean(isHidden());
        out.writeBoolean(isFlipped());
        out.writeInt(getOrder());
        int cellCount = cells.size;
        out.writeInt(cellCount);
        if (cellCount > 0) {
            for(int i = 0; i < cellCount; ++i) {
                cells.get(i).writeState(out);
            }
        }

    }

    /**
     * Order returns only for pieces with two or more cells, since addPointAt sets it while adding
     * the second, so a one-cell piece comes back with order 0.
     */
    @Override
    public void readState(DataInputStream in) throws IOException {
        reset();
        int version = in.readInt();
        int revivedType = in.readInt();
        setType(revivedType);
        int revivedVariant = in.readInt();
        setVariant(revivedVariant);
        setMarked(in.readBoolean());
        setLocked(in.readBoolean());
        setHidden(in.readBoolean());
        setFlipped(in.readBoolean());
        int fallbackOrder = in.readInt();
        int cellCount = in.readInt();
        if (cellCount > 0) {
            for(int i = 0; i < cellCount; ++i) {
                Coord coord = new Coord();
                coord.readState(in);
                addPointAt(coord, fallbackOrder);
            }
        }

    }

    public void clearCells() {
        cells.clear();
        setOrder(0);
    }

    /**
     * The other piece's cells are added by reference, so both pieces share those Coords; order is
     * set after clearCells, which zeroes it.
     */
    public void swapFrom(PieceState other) {
        if (other != null) {
            setType(other.getType());
            setMarked(other.isMarked());
            setVariant(other.getVariant());
            setScore(other.getScore());
            setLocked(other.isLocked());
            clearCells();
            getCells().addAll(other.getCells());
            setOrder(other.getOrder());
            super.copyFrom(other);
            setHidden(other.isHidden());
            setFlipped(other.isFlipped());
        }
    }

    /**
     * A type of zero or less becomes 1, so configure(2, 0) gives type 1 with variant 2.
     */
    public void configure(int newVariant, int newType) {
        resetState(null);
        setVariant(newVariant);
        setType(newType > 0 ? newType : 1);
    }

    /**
     * The argument is unused, and flipped and score keep their values.
     */
    public void resetState(String arg) {
        setType(0);
        setVariant(0);
        clearCells();
        setMarked(false);
        setLocked(false);
        setHidden(false);
    }

    public void resetWithCell(int row, int col) {
        clearCells();
        addPoint(row, col, 0);
    }

    public void setHiddenAndVariant(boolean hidden, int variant) {
        setHidden(hidden);
        setVariant(variant);
    }

    private void setOrder(int order) {
        this.order = order;
    }

    public void setType(int type) {
        this.type = type;
    }

    /**
     * Requires equal types and a usable other piece; this piece's own usability is not checked.
     */
    public boolean isMatching(PieceState other) {
        return other != null && getType() == other.getType() && other.isUsable();
    }

    public boolean isBombType() {
        return getType() == 7;
    }

    public int getVariant() {
        return this.variant;
    }

    public int getScore() {
        return this.score;
    }

    public int getOrder() {
        return this.order;
    }

    public Array<Coord> getCells() {
        return this.cells;
    }

    public int cellCount() {
        return cells == null ? 0 : cells.size;
    }

    public int getType() {
        return this.type;
    }

    /**
     * Types 1-5 with variants 0-2; isUsable also accepts type 9.
     */
    public boolean isValid() {
        return type >= 1
                && type <= 5
                && variant >= 0
                && variant <= 2;
    }

    public boolean isSpecialType() {
        return type == 11 || type == 12;
    }

    public boolean hasVariant() {
        return variant > 0;
    }

    public boolean isLocked() {
        return this.locked;
    }

    /**
     * Type 7 or types 11-13, which is the union of isBomb and isLineClear.
     */
    public boolean isExplosive() {
        return type == 7 || type >= 11 && type <= 13;
    }

    public boolean isPlain() {
        return getType() == 0;
    }

    public boolean isMarked() {
        return this.marked;
    }

    public boolean isLineClear() {
        return type >= 11 && type <= 13;
    }

    public boolean isStraight() {
        return variant == 2 || variant == 1;
    }

    public boolean isHidden() {
        return this.hidden;
    }

    public boolean isSwapActivated() {
        return variant == 6 || variant == 5;
    }

    public boolean isUsable() {
        return isValid() || type == 9;
    }

    public boolean isFlipped() {
        return this.flipped;
    }

    public boolean isBomb() {
        return type == 7;
    }

    /**
     * Every type above 5, covering bombs, wildcards and line clears.
     */
    public boolean isSpecial() {
        return type > 5;
    }

    public boolean isWildcard() {
        return type >= 9 && type <= 10;
    }

    /**
     * MoveState calls this for the leading wildcards of a set while it evaluates a move. The piece
     * keeps no record of it, so evaluating moves leaves the board unchanged.
     */
    public void markWildcardMatched() {
    }

    public boolean isBlocked() {
        return isVariantFive() || isVariantSix();
    }

    public boolean isVariantFive() {
        return variant == 5;
    }

    public boolean isVariantSix() {
        return variant == 6;
    }

    public void reset() {
        resetState(null);
    }

    public void setVariant(int variant) {
        this.variant = variant;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setMarked(boolean marked) {
        this.marked = marked;
    }

    public void setScore(int score) {
        this.score = score;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }
}

package app.match3;

import com.badlogic.gdx.utils.Array;

/** Look for single moves a player can make from board to create a match */
public class HintFinder
{

    /** Access to current tutorial */
    private TutorialSequence tutorial;

    public HintFinder(TutorialSequence tutor)
    {
        tutorial = tutor;
        highlighted = new MatchSet();
        setBusy(false);
        cycleLength = 1;
        cycleIndex = 0;
    }

    /**Validate if for current target type the set is matching */
    private boolean checkPattern(int type, MoveState[] tiles)
    {
        boolean found = true;
        cycleLength = 1;

        switch (type)
        {
        case 12:
        case 13:
            for (int i = 0; i < tiles.length; i++)
            {
                if (tiles[i].getMatchSize() > 1 && tiles[i].isBasketFound())
                    return found;
            }
            found = false;
            break;
        case 16:
            for (int i = 0; i < tiles.length; i++)
            {
                int size = tiles[i].getMatchSize();
                if (size == 2 && tiles[i].isFiveFound() && tiles[i].isSixFound())
                    return found;
            }
            found = false;
            break;
        case 1:
            for (int i = 0; i < tiles.length; i++)
            {
                if (tiles[i].getMatchSize() == 3)
                    return found;
            }
            found = false;
            break;
        case 2:
            for (int i = 0; i < tiles.length; i++)
            {
                int size = tiles[i].getMatchSize();

                if (size == 4 && (tiles[i].getShapeKind() == 2 || tiles[i].getShapeKind() == 1))
                    return found;
            }
            found = false;
            break;
        case 3:
            for (int i = 0; i < tiles.length; i++)
            {
                int size = tiles[i].getMatchSize();
                if (size == 3 && tiles[i].isPairOrSingle())
                    return found;
            }
            found = false;
            break;
        case 4:
            for (int i = 0; i < tiles.length; i++)
            {
                if (tiles[i].getMatchSize() >= 5 && tiles[i].getShapeKind() == 6)
                    return found;
            }
            found = false;
            break;
        case 5:
            for (int i = 0; i < tiles.length; i++)
            {
                if (tiles[i].getMatchSize() >= 5 && tiles[i].getShapeKind() == 5)
                    return found;
            }
            found = false;
            break;
        case 6:
            // Keep more candidates for this type
            cycleLength = 4;
            for (int i = 0; i < tiles.length; i++)
            {
                if (tiles[i].getMatchSize() == 2 && tiles[i].isSixFound())
                    return found;
            }
            found = false;
            break;
        case 7:
            // Keep more candidates for this type
            cycleLength = 4;
            for (int i = 0; i < tiles.length; i++)
            {
                if (tiles[i].getMatchSize() == 2 && tiles[i].isFiveFound())
                    return found;
            }
            found = false;
            break;
        default:
            return false;
        }
        return found;
    }

    /** Find swaps fitting the current target type and collect the cells to highlight */
    public void computeHints(GameBoard board)
    {
        setBusy(false);
        highlighted.clear();

        Array<Match> swaps = board.findValidSwaps(anyType());
        // A new list on every call, so candidates never carry over from an earlier board.
        candidates = new Array<Match>();

        if (swaps != null && swaps.size > 0)
        {
            for (int index = 0; index < swaps.size; index++)
            {
                Match swap = swaps.get(index);

                MoveState[] tiles = swap.tiles;
                int type = getTargetType();
                boolean validPattern = checkPattern(type, tiles);
                if (validPattern)
                {
                    // Keep at most cycleLength candidates
                    if (candidates.size >= cycleLength)
                        break;
                    // Make the cell with a variant the origin of the swap
                    if (swap.fromCoord != null && swap.toCoord != null)
                    {
                        PieceState fromTile = board.getCell(swap.fromCoord.row, swap.fromCoord.col);
                        PieceState toTile = board.getCell(swap.toCoord.row, swap.toCoord.col);
                        if (fromTile != null && toTile != null)
                        {
                            // Reversed only when just the destination has a variant. Swaps where
                            // both cells have one, or neither does, keep their order.
                            if (!fromTile.hasVariant() && toTile.hasVariant())
                            {
                                swap.swapCoords();
                            }
                        }
                    }
                    candidates.add(swap);
                }
            }
        }
        // Collect the cells to highlight for each candidate
        if (candidates.size > 0)
        {
            int limit = candidates.size;
            for (int index = 0; index < limit; index++)
            {
                Match swap = candidates.get(index);
                
                // The swap is applied only for the path search. The second swapPair must run
                // before the next candidate, or the board stays altered.
                board.swapPair(swap);
                MatchSetList groups = board.findPathFor(swap);
                // Undo swap
                board.swapPair(swap);
                // Only the first group adds target cells.
                if (groups != null && groups.size > 0)
                {
                    // Mark origin and destination
                    highlighted.add(new Coord(swap.fromCoord.row, swap.fromCoord.col));
                    highlighted.add(new Coord(swap.toCoord.row, swap.toCoord.col));
                    
                    // Add target cells
                    MatchSet matches = groups.get(0);
                    int count = matches.size;
                    for (int i = 0; i < count; i++)
                    {
                        int cellRow = matches.get(i).row;
                        int cellCol = matches.get(i).col;
                        if (!highlighted.containsAt(cellRow, cellCol))
                            highlighted.add(new Coord(cellRow, cellCol));
                    }
                }
            }
        }
    }

    /** Advance to next hint in the cycle */
    public void advance()
    {
        // Wraps to 0. With cycleLength 4, index 3 moves to 0.
        cycleIndex++;
        if (cycleIndex >= cycleLength)
            cycleIndex = 0;
    }

    /** Whether a candidate swap uses the given cells; with {@code row1} and {@code col1} both -1 only the first cell is checked */
    public boolean containsMove(int row0, int col0, int row1, int col1)
    {
        // Each valid swap will contain a from and to
        if (candidates != null)
        {
            int limit = candidates.size;
            for (int i = 0; i < limit; i++)
            {
                Match swap = candidates.get(i);
                if (swap != null)
                {
                    // Here -1, -1 means only the first cell is compared, against either end of the
                    // swap. Otherwise both orders of the pair match.
                    if (row1 == -1 && col1 == -1)
                    {
                        if (swap.fromCoord.row == row0 && swap.fromCoord.col == col0)
                            return true;
                        if (swap.toCoord.row == row0 && swap.toCoord.col == col0)
                            return true;
                    } else
                    {
                        if (swap.fromCoord.row == row0 && swap.fromCoord.col == col0 && swap.toCoord.row == row1 && swap.toCoord.col == col1)
                            return true;
                        if (swap.fromCoord.row == row1 && swap.fromCoord.col == col1 && swap.toCoord.row == row0 && swap.toCoord.col == col0)
                            return true;
                    }
                }
            }
        }
        return false;
    }


    /** Type passed to the board when searching swaps */
    private int anyType()
    {
        return HintFinder.ANY_TYPE;
    }

    /** Number of candidates kept and cycled through */
    private int cycleLength;
    private int cycleIndex;
    private Array<Match> candidates;

    public static final int ANY_TYPE = -1;

    public int getCycleIndex()
    {
        return cycleIndex;
    }

    public Array getCandidates()
    {
        return candidates;
    }

    /** Return target type of desired match at current step */
    public int getTargetType()
    {
        // tutorial must be non-null, since every type check goes through here.
        return tutorial.current();
    }

    /** Advance the tutorial; true while a further step follows */
    public boolean hasMoreSteps()
    {
        // Calling this moves the tutorial on as a side effect. It is false once the step becomes 0
        // (no tutorial) or negative.
        return (tutorial.next() > 0);
    }

    /** True during highlight effect, before next hints are found */
    public boolean isBusy()
    {
        return busy;
    }

    /** Target types that give hints without found swaps */
    public boolean isSpecialType()
    {
        boolean flag = false;
        switch (getTargetType())
        {
        case 8:
        case 9:
        case 10:
        case 11:
        case 14:
        case 15:
        case 17:
        case 18:
            flag = true;
            break;
        default:
            break;
        }
        return flag;
    }

    /** Whether the current target type is one of the advanced types */
    public boolean isAdvancedType()
    {
        // Same as isSpecialType, plus types 12 and 13.
        boolean flag = false;
        switch (getTargetType())
        {
        case 8:
        case 9:
        case 10:
        case 11:
        case 12:
        case 13:
        case 14:
        case 15:
        case 17:
        case 18:
            flag = true;
            break;
        default:
            break;
        }
        return flag;
    }
    
    /** True if the current target type is 6 */
    public boolean isSixTarget()
    {
        return (getTargetType() == 6);
    }

    /** Have any suggested match been found? */
    public boolean hasValidHints()
    {
        // Special types always report hints, even with no candidates.
        if (!isSpecialType())
        {
            // Normal target requires a set to be found
            if (candidates == null || candidates.size <= 0)
                return false;
            // And these coordinates found in a set
            if (highlighted.size <= 0)
                return false;
        }
        return true;
    }


    /** Task is in progress: block until valid hints are found. */
    public void setBusy(boolean flag)
    {
        busy = flag;
    }
    private boolean busy;

    /** Whether the cell at {@code row, col} is among the cells to highlight
     * 
     * @param row
     * @param col
     * @return {@code true} if the cell is on the list
     */
    public boolean isHighlighted(int row, int col)
    {
        return (highlighted.containsAt(row, col));
    }

    /** Cells to highlight */
    private MatchSet highlighted;

}

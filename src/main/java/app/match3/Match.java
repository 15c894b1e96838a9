/*
 * Describes one candidate swap between two grid cells, with up to three per-group evaluations and
 * a score. refresh takes the groups found for the swap and sets score to the best group size plus
 * a bonus for its kind. It then fills one MoveState per group and resets the rest. Matches sort by
 * descending score, and matchType maps a score back to a kind.
 */
package app.match3;

/** Two tiles swapped */
public class Match implements Comparable
{
    public Coord fromCoord = new Coord();

    public Coord toCoord = new Coord();
    public int score;

    /**
     * Fixed at three slots, so refresh evaluates at most the first three groups of the list.
     */
    public MoveState[] tiles = new MoveState[3];

    protected Match()
    {
        // Fills every slot, so reset and refresh never meet a null entry.
        int len = tiles.length;
        for (int i = 0; i < len; i++)
            tiles[i] = new MoveState();
    }

    public void swapCoords()
    {
        // Does nothing if either coordinate is null. Otherwise it swaps the fields in place, so
        // both Coord objects stay the same instances.
        if (fromCoord != null)
        {
            if (toCoord != null)
            {
                int row = fromCoord.row;
                int col = fromCoord.col;
                fromCoord.row = toCoord.row;
                fromCoord.col = toCoord.col;
                toCoord.row = row;
                toCoord.col = col;
            }
        }
    }

    public void reset()
    {
        fromCoord.reset();
        toCoord.reset();
        int len = tiles.length;
        for (int i = 0; i < len; i++)
            tiles[i].reset();
    }

    public void refresh(MatchSetList list, Grid grid, Match swap, int variant)
    {
        MatchSet match;
        int limit = list.size;
        score = 0;
        for (int i = 0; i < limit; i++)
        {
            int current = 0, type;
            match = list.get(i);
            current = match.size;
            type = match.classify();
            // Bonus depends on the kind of match
            switch (type)
            {
            // A group of 3 classified as kind 2 gives 28, and a group of 5 of kind 5 gives 105.
            // Kinds not listed get no bonus.
            case 2:
                current += 25;
                break;
            case 6:
                current += 50;
                break;
            case 1:
                current += 26;
                break;
            case 5:
                current += 100;
                break;
            }
            // Keeps the highest group value, not a sum. With an empty list the score stays 0.
            if (score < current)
                score = current;
        }
        limit = tiles.length;
        for (int i = 0; i < limit; i++)
        {
            // Slots beyond the group count are reset, so results from an earlier refresh don't
            // remain.
            if (i < list.size)
                tiles[i].evaluate(list.get(i), grid, swap, variant);
            else
                tiles[i].reset();
        }
    }

    public Match(int row0, int col0, int row1, int col1)
    {
        this();
        fromCoord.row = row0;
        fromCoord.col = col0;
        toCoord.row = row1;
        toCoord.col = col1;
    }

    /** Orders matches by descending score */
    public int compareScore(Match other)
    {
        if (other != null)
            return (other.score - score);
        return 0;
    }

    /**
     * Maps a score back to a type by threshold. For example, 54 gives 6, and a set of four scores
     * 30 in one column (type 1) and 29 in one row (type 2). A score of 28 or less gives 0.
     */
    public int matchType()
    {
        int type = 0;
        if (score > 100)
            type = 5;
        else if (score > 50)
            type = 6;
        else if (score > 29)
            type = 1;
        else if (score > 28)
            type = 2;
        return type;
    }

    @Override
    public int compareTo(Object other)
    {
        // Comparing with an object that is not a Match throws ClassCastException.
        return compareScore((Match) other);
    }
}

package app.match3;

import app.core.GameUtil;
import com.badlogic.gdx.utils.Array;

// represent a set of matched pieces (a match)
public class MatchSet extends Array<Coord> {

    /**
     * Reused by containsAt so a lookup allocates nothing; its row and col are overwritten on every
     * call.
     */
    private Coord probe=new Coord();
    /**
     * Appends each coordinate of other not already held, keeping this set's order first.
     */
    public void absorb(MatchSet other) {
        for(Coord p: other) {
            if(!holds(p)) add(p);
        }
    }
    // find the coordinate where one row and one column intersect
    public Coord findCrossing()
    {
        // -1 means no shared row or column has been found yet.
        int row=-1,col=-1;
        // Sets under five elements are never searched and always yield null.
        if(size>4) {
            for (int i = 0; i < size; ++i) {
                Coord p = get(i);
                // The row and column are fixed by the first pairs found sharing them; later pairs
                // cannot change them.
                for (int j = 1; j < size; ++j) {
                    if (j == i) break;
                    Coord q = get(j);
                    if (row < 0 && p.row == q.row) row = p.row;
                    if (col < 0 && p.col == q.col) col = p.col;
                    if (row >= 0 && col >= 0) break;
                }
                if (row >= 0 && col >= 0) break;
            }
        }
        // Returns the element lying on both, or null if no element sits at the crossing.
        if(row>=0 && col>=0) {
            for (int i = 0; i < size; ++i) {
                Coord p = get(i);
                if(p.row==row && p.col==col)
                    return p;
            }
        }
        return null;
    }
    // classify the shape of the set:
    // 2 = four in one row, 1 = four in one column,
    // 5 = five or more with five in one row or column, 6 = other five or more
    public int classify() {
        // 0 is returned for fewer than four elements and for four that form neither one row nor
        // one column.
        int outcome = 0; // classification result
        // basics
        if (size < 4) return outcome; // cannot diagnose
        // 4 elements may be a row or a column
        if (size == 4) {
            boolean allRow = true;
            boolean allColumn = true;
            Coord base = get(0);
            for (int i = 1; i < size; ++i) {
                Coord p = get(i);
                if (base.row != p.row) allRow = false;
                if (base.col != p.col) allColumn = false;
            }
            if (allRow && !allColumn) return 2;
            if (!allRow && allColumn) return 1;
            return outcome;
        }
        if (size < 5) return outcome;
        // Only indices before the last four are tried as the junction; with five elements only
        // index 0 is tried.
        for (int probe = 0; probe <size-4; ++probe) { // not the last 4 elements
            Coord basePiece = get(probe); // our assumed junction
            // Both counts start at 1 to include the candidate itself.
            int longRow = 1, longCol = 1;
            // measure row and column around this
            for (int i = 0; i < size; ++i) {
                if (i == probe) continue;
                Coord e = get(i); // other elements also on same row or column
                // An element sharing both row and column with the candidate is counted only in the
                // row.
                if (basePiece.row == e.row) ++longRow;
                else if (basePiece.col == e.col) ++longCol;
            }
            // More than four means five in a line; for five in one row with the candidate at index
            // 0, longRow reaches 5.
            if(longRow>4||longCol>4) {
                // Only a flag; it becomes 5 below.
                outcome=1;
                break;
            }
        }
        if(outcome!=0)
            outcome=5;
        else
            outcome=6;
        return outcome;
    }
    // find common element with other set
    public Coord findOverlap(MatchSet other) {
        // Returns the first coordinate of other, in other's order, that this set holds.
        for (Coord p : other) {
            if (holds(p)) return p;
        }
        return null;
    }
    // do we contain this element?
    public boolean containsAt(int row,int col) {
        Coord probe=this.probe;
        probe.row=row; probe.col=col;
        return holds(probe);
    }
    public void announce() {
        GameUtil.log("Match");
        for(int i=0;i<size;++i) {
            Coord p=get(i);
            // Null entries are skipped rather than printed.
            if(p==null) continue;
            p.debugPrint();
        }
    }
    // do we contain this position object?
    public boolean holds(Coord p) {
        // Compares with equals, as Array.contains does when identity is false.
        return contains(p,false);
    }
    public boolean isPair() {
        return size==2;
    }
}

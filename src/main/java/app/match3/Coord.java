/*
 * Holds a mutable grid row and column, with -1,-1 as the unset value set by the no-argument
 * constructor, clear and reset. Instances compare and hash by value. They are saved as a version
 * int followed by row and col.
 */
package app.match3;

import app.core.GameUtil;
import app.core.Saveable;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/** Grid cell position. */
public class Coord implements Saveable
{
    public Coord(int row0, int col0)
    {
        set(row0, col0);
    }

    @Override
    public void writeState(DataOutputStream stream) throws IOException
    {
        final int VERSION_ID = 0;
        // The version is written first so readState can skip it. readState reads the three ints
        // back in this same order.
        stream.writeInt(VERSION_ID);
        stream.writeInt(row);
        stream.writeInt(col);
    }

    public void set(int row0, int col0)
    {
        row = row0;
        col = col0;
    }

    @Override
    public boolean equals(Object other)
    {
        if (other instanceof Coord)
        {
            final Coord that = (Coord) other;
            if (row == that.row && col == that.col)
                return true;
            return false;
        }
        // For a non-Coord or null argument this falls back to identity equality, which is false.
        return super.equals(other); 
    }

    @Override
    public int hashCode()
    {
        // Equal positions give equal hashes, as equals compares row and col.
        return row * 31 + col;
    }

    @Override
    public void readState(DataInputStream stream) throws IOException
    {
        clear();
        stream.readInt(); // VERSION_ID
        row = stream.readInt();
        col = stream.readInt();
    }

    public Coord()
    {
        reset();
    }
    
    public void clear()
    {
        reset();
    }

    public void reset()
    {
        set(-1, -1);
    }


    public void debugPrint()
    {
        GameUtil.log("Coord " + row + " " + col);
    }

    public int row;
    public int col;

}

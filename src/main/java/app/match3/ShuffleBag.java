package app.match3;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;

/** Aid in partially shuffling a list of coordinates */
public class ShuffleBag
{

    public ShuffleBag(Array dataList)
    {
        // Copies only the first size references. An entry that is not a Coord makes arraycopy
        // throw ArrayStoreException.
        items = new Coord[dataList.size];
        order = new int[dataList.size];
        System.arraycopy(dataList.items, 0, items, 0, dataList.size);
    }

    // Drop random entries until only leftovers remain active
    public void partialShuffle(int leftovers)
    {
        // Order is rebuilt to identity on every call, so each shuffle starts from the full list.
        // Kept entries stay in their relative order. For example, with 5 items and leftovers 2,
        // three random entries are dropped. If leftovers is at least the item count, nothing is
        // dropped.
        for (int i = order.length - 1; i >= 0; i--)
            order[i] = i;
        remaining = order.length;
        while (leftovers < remaining)
        {
            // Remove a random slot by shifting the rest down
            int slot = MathUtils.random(0, remaining - 1);
            if (slot < remaining - 1)
            {
                for (int i = slot; i < remaining - 1;)
                {
                    // The left index is taken before the increment, so this copies order[i+1] into
                    // order[i] and advances i.
                    order[i] = order[++i];
                }
            }
            remaining--;
        }
    }

    /** Check that coordinate is in list of items */
    public boolean containsCoord(int row, int col)
    {

        for (int i = 0; i < items.length; i++)
        {
            if (items[i] != null && items[i].row == row && items[i].col == col)
                return true;
        }
        return false;
    }

    /** Check that coordinate is in list of ALREADY active items */
    public boolean containsActive(int row, int col)
    {

        // Before the first partialShuffle, remaining is 0, so nothing counts as active.
        for (int i = 0; i < remaining; i++)
        {
            int item = order[i];
            if (!(item < 0 || item >= items.length))
            {
                if (items[item] != null && items[item].row == row && items[item].col == col)
                    return true;
            }
        }
        return false;
    }

    private Coord[] items;

    private int[] order;

    private int remaining;
}

/*
 * Holds only a static init hook with an empty body; the class has no state.
 */
package app.board;

import android.app.Activity;

/**
 * Called once by the launcher after its content view is set. Nothing in the board classes needs
 * the activity, so there is nothing to set up.
 */
public abstract class GridBoard {

    public static void init(Activity activity) {
    }

}

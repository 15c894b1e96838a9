/*
 * Callback for a swapped cell, saying whether the player made it, with a piece code.
 */
package app.match3;

public interface SwapListener  {
    void onSwapped(int row,int col,boolean fromPlayer,int pieceCode);
}

/*
 * Callback for a tap on a cell, with a piece code.
 */
package app.match3;

public interface TapListener  {
    void onTap(int row,int col,int pieceCode);
}

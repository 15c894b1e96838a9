/*
 * Callback for a piece placed at a cell, with an explode flag and a piece code.
 */
package app.match3;

public interface PlacementListener  {
    void onPlaced(int row,int col,boolean explode,int pieceCode);
}

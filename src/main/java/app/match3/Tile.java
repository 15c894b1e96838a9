/*
 * A sprite that sits on a board cell: it records the cell it is in and the cell it is heading to,
 * plus a long mask and an active flag.
 */
package app.match3;

// in-world piece, visual
public class Tile extends Sprite {

    private long mask;
    private int gridRow,gridCol;
    private int targetRow,targetCol;
    private boolean active;

    /**
     * Puts the tile at rest on a cell: current and target cell are equal, so isMoving is false,
     * and it becomes active.
     */
    public void place(int row,int col)  {
        setGrid(row,col);
        setTarget(row,col);
        setActive(true);
    }
    // current grid cell
    public void setGrid(int row,int col)  {
        gridRow=row;
        gridCol=col;
    }
    // grid cell the tile is heading to
    public void setTarget(int row,int col)  {
        targetRow=row;
        targetCol=col;
    }
    public int getGridRow() {return gridRow;}
    public int getGridCol() {return gridCol;}
    public int getTargetRow() {return targetRow;}
    public int getTargetCol() {return targetCol;}
    public long getMask() {
        return mask;
    }
    public boolean isActive() {
        return active;
    }
    public boolean isMoving() {return !(getGridRow()==getTargetRow() && getGridCol()==getTargetCol());}
    public void setActive(boolean o) {
        active=o;
    }
    public void setMask(long o) {
        mask=o;
    }
}

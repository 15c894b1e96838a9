package app.match3;

// neighbor rule: the cell must pass the grid check and hold a piece that is not plain
public class FreeSpaceRule extends NeighborPicker
{
    @Override
    public boolean canMove(Grid arena,int fromRow,int fromCol,int targetRow) {
        // Accepts a cell only if the grid check passes and it holds a non-plain piece; targetRow
        // is unused.
        if(!arena.isInPlay(fromRow,fromCol)) return false;
        PieceState ps=arena.getCell(fromRow,fromCol);
        return ps!=null && !ps.isPlain();
    }
}

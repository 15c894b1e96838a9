package app.match3;

// neighbor rule: the cell must pass the grid check and hold a valid piece
public class RemovableRule extends NeighborPicker
{
    @Override
    public boolean canMove(Grid arena, int fromRow, int fromCol, int targetRow) {
        // Accepts a cell only if the grid check passes and it holds a valid piece; targetRow is
        // unused.
        if(!arena.isInPlay(fromRow,fromCol)) return false;
        PieceState ps=arena.getCell(fromRow,fromCol);
        return ps!=null && ps.isValid();
    }
}

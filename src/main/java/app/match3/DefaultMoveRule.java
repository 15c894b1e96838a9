package app.match3;

public class DefaultMoveRule extends NeighborPicker {

    @Override
    public boolean canMove(Grid board, int row, int col, int direction) {


        // Direction 0 needs canFall and isPlayable(row, col, false); other directions need
        // isLocked instead. Both reject a cell when hasBomb, hasLineClear or any of the six clearRegion
        // flags is true. Evaluation stops at the first failing check.
        if (direction == 0) {
            return board.canFall(row, col)
                    && !board.hasBomb(row, col)
                    && !board.hasLineClear(row, col)
                    && board.isPlayable(row, col, false)
                    && !board.clearRegion(row, col, 8192L)
                    && !board.clearRegion(row, col, 16777216L)
                    && !board.clearRegion(row, col, 536870912L)
                    && !board.clearRegion(row, col, 128L)
                    && !board.clearRegion(row, col, 8388608L)
                    && !board.clearRegion(row, col, 4194304L);
        } else {
            return !board.hasBomb(row, col)
                    && !board.hasLineClear(row, col)
                    && board.isLocked(row, col)
                    && !board.clearRegion(row, col, 8192L)
                    && !board.clearRegion(row, col, 16777216L)
                    && !board.clearRegion(row, col, 536870912L)
                    && !board.clearRegion(row, col, 128L)
                    && !board.clearRegion(row, col, 8388608L)
                    && !board.clearRegion(row, col, 4194304L);
        }

    }
}

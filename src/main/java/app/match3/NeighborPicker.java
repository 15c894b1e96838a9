/*
 * Picks a random orthogonal neighbor of a cell that the subclass's canMove rule accepts,
 * optionally avoiding one cell.
 */
package app.match3;

import java.util.Random;

public abstract class NeighborPicker {
    /**
     * dirX is added to the row and dirY to the column: index 0 is up, 1 is left, 2 is down and 3
     * is right.
     */
    private static int[] dirX = new int[] { -1, 0, 1, 0 };
    private static int[] dirY = new int[] { 0, -1, 0, 1 };
    private Random random = new Random();
    /**
     * Result buffer reused on every call; the returned Coord is overwritten by the next pick, so
     * copy it before picking again.
     */
    private Coord[] candidates = new Coord[4];

    public NeighborPicker() {
        for(int i = 0; i < candidates.length; ++i) {
            candidates[i] = new Coord();
        }

    }

    public abstract boolean canMove(Grid board, int row, int col, int direction);

    /**
     * Direction 2 tries only the up and down neighbors, direction 1 only left and right, and other
     * values all four; returns null when none passes canMove.
     */
    public Coord pickNeighbor(Grid board, int centerRow, int centerCol, int excludeRow, int excludeCol, int direction) {
        int candidateCount = 0;

        int nx;
        int ny;
        for(int i = 0; i < dirX.length; ++i) {
            boolean blocked = direction == 2 && (i == 1 || i == 3) || direction == 1 && (i == 0 || i == 2);
            if (!blocked) {
                nx = centerRow + dirX[i];
                ny = centerCol + dirY[i];
                if (canMove(board, nx, ny, direction)) {
                    candidates[candidateCount].row = nx;
                    candidates[candidateCount].col = ny;
                    ++candidateCount;
                }
            }
        }

        // Drop the excluded cell from the candidates while another choice remains.
        if (excludeRow >= 0 && excludeCol >= 0 && candidateCount > 1) {
            for(nx = 0; nx < candidateCount; ++nx) {
                Coord candidate = candidates[nx];
                if (candidate.row == excludeRow && candidate.col == excludeCol) {
                    // With candidates (2,3) and (4,3) and (2,3) excluded, (4,3) moves to index 0
                    // and the count drops to 1.
                    for(ny = nx; ny < candidateCount - 1; ++ny) {
                        candidates[ny].row = candidates[ny + 1].row;
                        candidates[ny].col = candidates[ny + 1].col;
                    }

                    --candidateCount;
                    break;
                }
            }
        }

        Coord chosen = null;
        if (candidateCount > 0) {
            int pick = random.nextInt(candidateCount);
            chosen = candidates[pick];
        }

        return chosen;
    }
}

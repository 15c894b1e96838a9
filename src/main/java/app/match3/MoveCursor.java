/*
 * A move whose target cell is placed one step from its source by direction, plus two offsets and a
 * queue of match sets. reset clears the target and sets both offsets to -1, and isValidPosition
 * reports whether a target is set.
 */
package app.match3;

public class MoveCursor extends Match {
    private int offsetX;
    private int offsetY;
    private MatchSetList queue;

    protected MoveCursor() {
        queue = new MatchSetList();
        reset();
    }

    @Override
    public void reset() {
        super.reset();
        setOffsetX(-1);
        setOffsetY(-1);
        moveCursor(0);
    }

    /**
     * The old queue is always emptied; announceAll runs only when moves were added.
     */
    public void replaceQueue(MatchSetList moves) {
        queue.clear();
        if (moves != null && moves.size > 0) {
            queue.addAll(moves);
            queue.announceAll();
        }
    }

    /**
     * 1 is row-1, 2 is row+1, 3 is col-1 and 4 is col+1, and 0 or any other value clears the
     * target. fromCoord must already be set.
     */
    public void moveCursor(int direction) {
        switch(direction) {
            case 0:
            default:
                toCoord.reset();
            break;
            case 1:
                toCoord.row = fromCoord.row - 1;
                toCoord.col = fromCoord.col;
            break;
            case 2:
                this.toCoord.row = this.fromCoord.row + 1;
                this.toCoord.col = this.fromCoord.col;
            break;
            case 3:
                this.toCoord.row = this.fromCoord.row;
                this.toCoord.col = this.fromCoord.col - 1;
            break;
            case 4:
                this.toCoord.row = this.fromCoord.row;
                this.toCoord.col = this.fromCoord.col + 1;
        }

    }

    public static MoveCursor create() {
        return new MoveCursor();
    }

    public int getOffsetX() {
        return this.offsetX;
    }

    public int getOffsetY() {
        return this.offsetY;
    }

    public MatchSetList getQueue() {
        return this.queue;
    }

    /**
     * Checks only for negatives, so a step past the far edge passes, while a step up from row 0
     * gives -1 and fails.
     */
    public boolean isValidPosition() {
        return this.toCoord.row >= 0 && this.toCoord.col >= 0;
    }

    public void setOffsetX(int offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(int offsetY) {
        this.offsetY = offsetY;
    }
}

package app.board;

import app.core.Effect;

/**
 * Effect whose X/Y offset can be set.
 */
public interface Positionable extends Effect {
    /**
     * Sets the effect's offset, which BaseActor adds to its drawn position.
     */
    void setY(float y2);

    void setX(float x2);

}

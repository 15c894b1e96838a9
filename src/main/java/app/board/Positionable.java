package app.board;

import app.core.Effect;

/**
 * Effect whose X/Y offset can be set.
 */
public interface Positionable extends Effect {
    /**
     * Sets the effect's offset, which BaseActor adds to its drawn position.
     */
    void setOffsetY(float y2);

    void setOffsetX(float x2);

}

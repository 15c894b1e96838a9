package app.board;

import app.core.Effect;

/**
 * Effect whose X/Y offset can be set.
 */
public interface Positionable extends Effect {
    /**
     * Sets the effect's offset, which BaseActor adds to its drawn position.
     */
    void setOffsetY(float offsetY);

    void setOffsetX(float offsetX);

}

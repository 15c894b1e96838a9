/*
 * Effect manager that keeps one X/Y offset and copies it into an effect whenever that effect is
 * reset. Effects it manages must implement Positionable.
 */
package app.board;

import app.core.Effect;
import app.core.EffectManager;

/**
 * Effect manager that stores an X/Y offset and applies it to its effects.
 */
public abstract class OffsetActor extends EffectManager {
    private float offsetX;
    private float offsetY;

    public void applyTo(Positionable effect) {
        effect.setOffsetX(getOffsetX());
        effect.setOffsetY(getOffsetY());
    }

    @Override
    public void resetEffect(Effect eff) {
        // The cast fails with ClassCastException for an effect that is not Positionable.
        applyTo((Positionable) eff);
    }

    public float getOffsetX() {
        return offsetX;
    }

    public float getOffsetY() {
        return offsetY;
    }

    public void setOffsetX(float offsetX) {
        this.offsetX = offsetX;
    }

    public void setOffsetY(float offsetY) {
        this.offsetY = offsetY;
    }
}

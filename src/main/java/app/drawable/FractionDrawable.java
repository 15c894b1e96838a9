/*
 * Base for drawables that fill only part of their rectangle: draw hands the clamped fraction and
 * the orientation to the subclass's drawFraction.
 */
package app.drawable;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * FractionDrawable - draws only a fraction of the given area, horizontally or vertically.
 */
public abstract class FractionDrawable implements Drawable {
    private float fraction;
    /**
     * Only stored and forwarded here; each subclass decides what vertical means.
     */
    private boolean vertical;

    @Override
    public void draw(SpriteBatch batch, float x, float y, float width, float height) {
        drawFraction(batch, x, y, width, height, getFraction(), isVertical());
    }
    public abstract void drawFraction(
            SpriteBatch batch, float x, float y, float width, float height,
            float fraction, boolean vertical
    );

    public float getFraction() {
        return fraction;
    }

    public boolean isVertical() {
        return vertical;
    }

    /**
     * Clamps to [0, 1]: 1.5 stores 1 and -0.2 stores 0; before any call the fraction is 0.
     */
    public void setFraction(float fraction) {
        this.fraction = fraction;
        if (this.fraction > 1) {
            this.fraction = 1;
        }
        if (this.fraction < 0) {
            this.fraction = 0;
        }
    }

    public void setVertical(boolean vertical) {
        this.vertical = vertical;
    }
}

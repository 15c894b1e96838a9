/*
 * Fills a leading part of the rectangle with a delegate, horizontally from the left edge or
 * vertically from the top edge, never smaller than the delegate's minimum size.
 */
package app.drawable;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public class FractionFillDrawable extends FractionDrawable {
    private Drawable delegate;

    public FractionFillDrawable(Drawable delegate) {
        setDelegate(delegate);
    }

    @Override
    public float getMinWidth() {
        return delegate != null ? delegate.getMinWidth() : 0;
    }

    @Override
    public float getMinHeight() {
        return delegate != null ? delegate.getMinHeight() : 0;
    }

    @Override
    public void drawFraction(SpriteBatch batch, float x, float y, float width, float height, float fraction, boolean vertical) {
        if (delegate != null) {
            if (vertical) {
                float h = fraction * height;
                // A zero fraction skips drawing entirely instead of drawing at minimum size.
                if (h > 0) {
                    float max = Math.max(h, delegate.getMinHeight());
                    // Anchored to the top: height 200 and fraction 0.25 give h 50; a delegate min
                    // height of 80 raises it to 80, drawn from y+120.
                    delegate.draw(batch, x, y + height - max, width, max);
                }
            } else {
                float w  = width * fraction;
                if (w > 0) {
                    delegate.draw(batch, x, y, Math.max(w, delegate.getMinWidth()), height);
                }
            }
        }
    }

    public void setDelegate(Drawable delegate) {
        this.delegate = delegate;
    }
}

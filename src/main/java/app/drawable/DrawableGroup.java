/*
 * Stacks drawables in one rectangle: draw passes the same bounds to each child in insertion order,
 * and the minimum size is the largest child minimum on each axis.
 */
package app.drawable;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Array;

/**
 * DrawableGroup - group of drawables
 */
public class DrawableGroup implements Drawable {
    private Array<Drawable> drawables = new Array<Drawable>();
    @Override
    public float getMinWidth() {
        // Starts at 0, so an empty group reports 0 and the result is never below 0.
        float minWidth = 0f;
        for (Drawable drawable: drawables) {
            minWidth = Math.max(drawable.getMinWidth(), minWidth);
        }
        return minWidth;
    }

    @Override
    public void draw(SpriteBatch batch, float x, float y, float width, float height) {
        for (Drawable drawable: drawables) {
            // Later children are drawn over earlier ones.
            drawable.draw(batch, x, y, width, height);
        }
    }

    @Override
    public float getMinHeight() {
        float minHeight = 0f;
        for (Drawable drawable: drawables) {
            minHeight = Math.max(drawable.getMinHeight(), minHeight);
        }
        return minHeight;
    }

    public void add(Drawable drawable) {
        drawables.add(drawable);
    }
}

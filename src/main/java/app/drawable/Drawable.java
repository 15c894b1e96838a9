package app.drawable;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * Drawable - draws itself into a rectangle and reports its minimum size
 */
public interface Drawable {
    float getMinWidth();
    /**
     * Fills the rectangle whose lower-left corner is (x, y); the minimum sizes give the smallest
     * useful area.
     */
    void draw(SpriteBatch batch, float x, float y, float width, float height);
    float getMinHeight();
}

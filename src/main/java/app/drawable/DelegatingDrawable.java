/*
 * Forwards each draw call unchanged to whatever getDelegate returns, and draws nothing when it
 * returns null.
 */
package app.drawable;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public abstract class DelegatingDrawable implements Drawable {
    @Override
    public void draw(SpriteBatch batch, float x, float y, float width, float height) {
        if (getDelegate() == null) {
            return;
        }
        getDelegate().draw(batch, x, y, width, height);
    }

    public abstract Drawable getDelegate();
}

/*
 * Draws one frame from a fixed set of texture regions, which are looked up once at construction.
 * setFrame picks the frame, and alignment chooses between stretching to the target rectangle and
 * centring at natural size.
 */
package app.drawable;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

import app.assets.Assets;

/**
 * AnimatedRegionDrawable - draws one of several texture regions, selected by frame index.
 */
public class AnimatedRegionDrawable implements Drawable {
    private TextureRegion[] regions;
    private int frame;
    // 1 draws the region centered at its own size, any other value stretches it
    private int alignment;

    public AnimatedRegionDrawable(Assets assets, int[] resourceIds) {
        this(assets, resourceIds, 0);
    }

    /**
     * Each id is resolved through assets.getRegion in order, so frame i shows the region for
     * resourceIds[i].
     */
    public AnimatedRegionDrawable(Assets assets, int[] resourceIds, int alignment) {
        this.regions = new TextureRegion[resourceIds.length];
        for (int i = 0; i<resourceIds.length; i++) {
            this.regions[i] = assets.getRegion(resourceIds[i]);
        }
        setAlignment(alignment);
    }

    @Override
    public float getMinWidth() {
        // Minimum size always comes from the first region, whatever the current frame, so the
        // array needs at least one entry.
        return regions[0].getRegionWidth();
    }

    @Override
    public void draw(SpriteBatch batch, float x, float y, float width, float height) {
        if (regions == null) { return; }
        // A frame outside 0..regions.length-1, or a null region, draws nothing instead of failing.
        if (frame < 0) { return; }
        if (frame >= regions.length) { return; }

        TextureRegion region = regions[frame];
        if (region == null) { return; }
        if (alignment == 1) {
            // Centres at natural size: with width 100 and a 40-wide region, x shifts by (100-40)/2
            // = 30.
            batch.draw(region,
                    x + (width - getMinWidth())/2,
                    y + (height - getMinHeight())/2,
                    getMinWidth(), getMinHeight()
            );
        } else {
            batch.draw(region, x, y, width, height);
        }
    }

    @Override
    public float getMinHeight() {
        return regions[0].getRegionHeight();
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }

    public int getFrame() {
        return frame;
    }

    public void setFrame(int frame) {
        this.frame = frame;
    }
}

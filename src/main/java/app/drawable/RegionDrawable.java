/*
 * Draws one texture region, either stretched to the target rectangle or centred at its natural
 * size depending on alignment; a null region draws nothing and has size 0.
 */
package app.drawable;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * RegionDrawable - draws a texture region.
 */
public class RegionDrawable implements Drawable {
    private TextureRegion region;
    // 1 draws the region centered at its own size, any other value stretches it
    private int alignment;

    /**
     * Defaults to alignment 0, which stretches.
     */
    public RegionDrawable(TextureRegion region) {
        this.region = region;
        setAlignment(0);
    }
    public RegionDrawable(TextureRegion region, int alignment) {
        this.region = region;
        setAlignment(alignment);
    }

    @Override
    public float getMinWidth() {
        if (region == null) { return 0; }
        return region.getRegionWidth();
    }

    @Override
    public void draw(SpriteBatch batch, float x, float y, float width, float height) {
        if (region == null) { return; }
        if (alignment == 1) {
            // Centres at natural size: a 40x20 region in a 100x50 area is offset by 30 and 15; a
            // smaller area gives negative offsets, and the region overhangs it.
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
        if (region == null) { return 0; }
        return region.getRegionHeight();
    }

    public void setAlignment(int alignment) {
        this.alignment = alignment;
    }
}

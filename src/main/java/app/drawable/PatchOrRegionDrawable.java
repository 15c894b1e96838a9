/*
 * Uses a fixed-size texture region for areas no larger than it and a nine-patch for anything
 * bigger. The minimum size comes from the patch borders only, and top alignment sets where the
 * region sits vertically.
 */
package app.drawable;

import com.badlogic.gdx.graphics.g2d.NinePatch;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;

/**
 * PatchOrRegionDrawable - draws the texture region (if present) when the area fits inside it, otherwise the nine-patch.
 */
public class PatchOrRegionDrawable implements Drawable {
    private NinePatch patch;
    private TextureRegion region;
    private float minWidth;
    private float minHeight;
    private boolean topAligned;

    public PatchOrRegionDrawable(NinePatch patch) {
        this(patch, null);
    }

    public PatchOrRegionDrawable(NinePatch part, TextureRegion region) {
        this.patch = part;
        this.minWidth = 0;
        this.minHeight = 0;
        if (part != null) {
            // One pixel more than both borders: left 10 and right 12 give 23; a null patch leaves
            // 0.
            this.minWidth = (part.getLeftWidth() + part.getRightWidth() + 1);
            this.minHeight = (part.getTopHeight() + part.getBottomHeight() + 1);
        }
        this.region = region;
        setTopAligned(false);
    }

    @Override
    public float getMinWidth() {
        return minWidth;
    }

    @Override
    public void draw(SpriteBatch batch, float x, float y, float width, float height) {
        if (region != null) {
            float w = region.getRegionWidth();
            float h = region.getRegionHeight();
            // Both dimensions must fit: a 64x32 region serves a 60x30 area, but a 70x30 area falls
            // through to the patch.
            if (width <=  w && height <= h) {
                if (isTopAligned()) {
                    // Aligns top edges: for area height 30 and region height 32, the region is
                    // drawn from y-2.
                    batch.draw(region, x, y + height - h, w, h);
                } else {
                    batch.draw(region, x, y, w, h);
                }
                return;
            }
        }
        // Reached when there is no region or the area exceeds it; the patch stretches over the
        // full area.
        patch.draw(batch, x, y, width, height);

    }

    @Override
    public float getMinHeight() {
        return minHeight;
    }

    public boolean isTopAligned() {
        return topAligned;
    }

    public void setTopAligned(boolean topAligned) {
        this.topAligned = topAligned;
    }
}

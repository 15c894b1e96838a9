/*
 * Actor that draws one atlas region, tinted, in render pass 2. It draws only when an atlas is
 * given and the region index is positive, so index 0 never draws. The region's own pixel size is
 * passed along with the actor's size, and rotation is fixed at zero.
 */
package app.board;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import app.gameplay.BaseScreen;
import app.assets.Assets;

/**
 * Actor drawing one atlas region at its position and size.
 */
public class TextureActor extends BaseActor {
    private int regionIndex;
    /**
     * These fields hide BaseActor's offset; the x and y passed to drawContent already include
     * BaseActor's offset.
     */
    private float offsetX;
    private float offsetY;

    @Override
    protected int getPass() {
        return 2;
    }

    @Override
    protected void drawContent(Assets atlas, SpriteBatch spritebatch, float x, float y, float zIndex, float width, float height, Color color, float rotation, float originY, float scaleY, float delta) {
        if (atlas != null && this.regionIndex > 0) {
            TextureAtlas.AtlasRegion region = atlas.getRegion(this.regionIndex);
            if (region != null) {
                BaseScreen.drawRegionTinted(spritebatch, region, this.offsetX + x, this.offsetY + y,
                        region.getRegionWidth(), region.getRegionHeight(), width, height, color,
                        0.0f);
            }
        }
    }
}

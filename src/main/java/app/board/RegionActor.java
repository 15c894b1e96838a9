/*
 * Board actor that draws either an animated sprite or one fixed atlas region, in a render pass it
 * chooses itself. It also carries grid coordinates, a frame index, two bit-flag sets and a flip
 * switch, which reset() restores to defaults and copyFrom copies from another actor. When drawing,
 * a sprite takes precedence over the region index, and the flip switch selects which of two
 * drawing routines is used. A value of -1 for the origin or the region index means none is set.
 */
package app.board;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;

import app.core.GameContext;
import app.core.GameUtil;
import app.gameplay.GameScreen;
import app.assets.Assets;
import app.match3.WeightedPicker;
import app.store.GameSettings;

/**
 * Actor drawing the current frame of its sprite or a fixed atlas region.
 */
public class RegionActor extends BaseActor {
    /**
     * Second bit set, tested with hasActiveFlag and widened with addActiveFlags independently of
     * flags.
     */
    private long activeFlags;
    private boolean flipped;
    private long flags;
    private int frameIndex;
    /**
     * Grid coordinates of the actor; -1, -1 after reset.
     */
    private int originX2;
    private int originY2;
    /**
     * Atlas region drawn when there is no sprite; a negative value draws nothing.
     */
    private int regionIndex;
    private GameContext context;
    /**
     * Unlike LabelActor's fixed pass, this value decides the pass through getPass and may be
     * changed at any time.
     */
    private int renderPass;
    /**
     * When set, its picker chooses the region each frame; copyFrom does not copy it.
     */
    private WeightedPicker sprite;

    /**
     * Starts in reset state: unfinished, no origin, no region, flags cleared, pass 2.
     */
    public RegionActor(GameContext context) {
        this.context = context;
        reset();
    }

    /**
     * Copies origin, region, flags, frame and flip from source; the copy always starts unfinished in pass
     * 2 and keeps its own sprite.
     */
    public void copyFrom(RegionActor source, String where) {
        setOrigin(source.getOriginX2(), source.getOriginY2());
        setRegionIndex(source.getRegionIndex());
        assignFlags(source.getFlags(), "copy " + where);
        setFrameIndex(source.getFrameIndex());
        setActiveFlags(source.getActiveFlags());
        setFinished(false);
        setFlipped(source.isFlipped());
        setRenderPass(2);
    }

    @Override
    protected void drawContent(Assets atlas, SpriteBatch spritebatch, float x, float y, float zIndex, float width, float height, Color color, float rotation, float originY, float scaleY, float delta) {
        TextureAtlas.AtlasRegion region = null;
        if (getSprite() != null) {
            // Each draw advances the sprite's picker by the frame delta and uses the region it
            // returns.
            region = atlas.getRegion(getSprite().getPicker().pick(delta, true));
        } else if (getRegionIndex() >= 0) {
            region = atlas.getRegion(getRegionIndex());
        }
        if (region != null) {
            // Flipped actors go through the board-cell drawing path with the current gem setting;
            // others are drawn directly with rotation, vertical origin and vertical scale.
            if (isFlipped()) {
                GameScreen.drawCell(spritebatch, region, x, y, width, height, color, rotation, context, GameSettings.getInstance().getGems());
            } else {
                GameUtil.drawRegion(spritebatch, region, x, y, rotation, originY, scaleY);
            }
        }
    }

    public void reset() {
        setFinished(false);
        setOrigin(-1, -1);
        setFlipped(false);
        setRegionIndex(-1);
        assignFlags(0, null);
        setActiveFlags(0);
        setFrameIndex(0);
        setSprite(null);
        setRenderPass(2);
    }

    public void setOrigin(int tx, int ty) {
        originX2 = tx;
        originY2 = ty;
    }

    public void setSprite(WeightedPicker sprite) {
        this.sprite = sprite;
        // A new sprite's timer starts at zero, so its animation starts from the beginning.
        if (sprite != null) {
            sprite.getPicker().setAccumulator(0.0f);
        }
    }

    @Override
    protected void onReset() {
        if (getFlags() == 64 || getFlags() == 64) {
            GameUtil.log("start line");
        }
    }

    private void assignFlags(long flags, String msg) {
        this.flags = flags;
    }

    @Override
    protected int getPass() {
        return getRenderPass();
    }

    public long getFlags() {
        return flags;
    }

    public int getRegionIndex() {
        return regionIndex;
    }

    public int getOriginX2() {
        return originX2;
    }

    public int getOriginY2() {
        return originY2;
    }

    public WeightedPicker getSprite() {
        return sprite;
    }

    public int getRenderPass() {
        return renderPass;
    }

    public long getActiveFlags() {
        return activeFlags;
    }

    public int getFrameIndex() {
        return frameIndex;
    }

    public boolean hasFlag(long flag) {
        // True if any bit is shared: with flags 0b0101, hasFlag(0b0100) is true and
        // hasFlag(0b0010) is false.
        return (flag & flags) != 0;
    }

    public boolean hasActiveFlag(long flag) {
        return (flag & activeFlags) != 0;
    }

    public boolean isFlipped() {
        return flipped;
    }

    public void addFlags(long flag) {
        // Bits only accumulate here; clearing them takes reset() or copyFrom.
        flags = flag | flags;
    }

    public void setFlipped(boolean flipped) {
        this.flipped = flipped;
    }

    public void setRegionIndex(int regionIndex) {
        this.regionIndex = regionIndex;
    }

    public void setRenderPass(int renderPass) {
        this.renderPass = renderPass;
    }

    public void setActiveFlags(long activeFlags) {
        this.activeFlags = activeFlags;
    }

    public void addActiveFlags(long newFlags) {
        activeFlags = newFlags | activeFlags;
    }

    public void setFrameIndex(int frameIndex) {
        this.frameIndex = frameIndex;
    }
}

/*
 * Draws a text label centred on the actor's position, using a font cache built once from the font
 * asset. setText lays out the string and records its width and height, and drawContent later
 * subtracts half of each so the text centres on the point. Hidden labels report a zero offset, so
 * BaseActor.draw places them at their bare position. If the label was built with no font asset,
 * setText leaves the size at zero and drawContent draws nothing.
 */
package app.board;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

import app.core.FontAsset;
import app.assets.Assets;

/**
 * Actor drawing text centered on its position via {@link BitmapFontCache}.
 */
public class LabelActor extends BaseActor {
    private boolean hidden;
    private float textWidth;
    private float textHeight;
    /**
     * Stays null when the constructor gets no font asset; every drawing and layout step checks it
     * first.
     */
    private BitmapFontCache font = null;

    public LabelActor(FontAsset fontData) {
        if (fontData != null) {
            this.font = new BitmapFontCache(fontData.getFont());
        }
    }

    @Override
    protected int getPass() {
        return 2;
    }

    /**
     * While hidden, the layer offset is ignored, so a hidden label draws at getX()/getY() alone.
     */
    @Override
    public float getOffsetX() {
        return isHidden() ? 0.0f : super.getOffsetX();
    }

    @Override
    public float getOffsetY() {
        return isHidden() ? 0.0f : super.getOffsetY();
    }

    @Override
    protected void drawContent(Assets atlas, SpriteBatch spritebatch, float x, float y, float zIndex, float width,
                               float height, Color color, float rotation, float originY, float scaleY, float delta) {
        if (this.font != null) {
            // Text takes the actor's own colour with the alpha of the colour passed in, so fades
            // applied through that alpha reach the glyphs.
            Color c = getColor();
            c.a = color.a;
            // The cache's previous colour is saved here and restored after drawing, so the tint
            // does not carry over to the next use of the cache.
            Color fc = this.font.getColor();
            this.font.setColors(c);
            // Centres the text: a 40x10 layout at (100, 50) is placed at (80, 45).
            this.font.setPosition(x - (this.textWidth / 2.0f), y - (this.textHeight / 2.0f));
            this.font.draw(spritebatch);
            this.font.setColor(fc);
        }
    }

    public void setText(String txt, float x, float y, boolean hidden) {
        // Width and height are reset first, so without a font the centring in drawContent
        // subtracts nothing.
        this.textWidth = 0.0f;
        this.textHeight = 0.0f;
        if (this.font != null) {
            GlyphLayout layout = this.font.setText(txt, x, y);
            this.textWidth = layout.width;
            this.textHeight = layout.height;
        }
        // Every text change marks the label unfinished again.
        setFinished(false);
        setHidden(hidden);
    }

    public boolean isHidden() {
        return this.hidden;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }
}

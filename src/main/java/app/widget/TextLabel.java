/*
 * Draws text in one font as an AlignedWidget. Every change to the text, wrap, line spacing or
 * extra height runs onLayoutChanged, which lays the text out into the label's GlyphLayout and
 * stores its size as the base dimensions. drawContent reuses that layout, so nothing is measured
 * while drawing. The inherited width and height act as x and y scale factors, applied through the
 * batch transform. The static factories build labels through DrawableFactory.createTextLabel, then
 * adjust the scale, background or margins.
 */
package app.widget;

import app.assets.Assets;
import app.core.Colors;
import app.core.FontAsset;
import app.drawable.Drawable;
import app.drawable.GrayPanelActor;
import app.drawable.PatchOrRegionDrawable;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.BitmapFontCache;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Matrix4;
import com.badlogic.gdx.math.Rectangle;
import com.badlogic.gdx.utils.Align;

/**
 * Widget that draws a text in one font. Its base size is the measured text, wrapped to the wrap
 * width when one is set; the inherited width and height are the scale it is drawn at.
 */
public class TextLabel extends AlignedWidget {

    /**
     * May be null; then layout is skipped and no text is drawn, though super.drawContent still
     * runs.
     */
    private FontAsset font;
    private String text = "";
    /**
     * A value of 0 or less means no wrapping, because layoutText passes wrap only when wrapWidth
     * is positive.
     */
    private float wrapWidth;
    private boolean centered;
    private float lineSpacing;
    private float extraHeight;
    /**
     * Holds the last measured layout; drawContent draws from it, so it reflects the state as of
     * the last onLayoutChanged.
     */
    private GlyphLayout layout = new GlyphLayout();
    /**
     * Scratch matrices are reused so a scaled label allocates nothing per frame; savedTransform
     * restores the batch afterwards.
     */
    private Matrix4 transform = new Matrix4(), savedTransform = new Matrix4();

    public TextLabel(FontAsset font) {
        this.font = font;
    }

    /**
     * Label in font fontIndex at (x, y); a background, if given, is drawn over the whole widget box.
     * A negative index, as the progress popup passes, takes font 0.
     */
    public static TextLabel create(Assets assets, String text, int fontIndex, Color color, float x, float y, int align,
                                   float scaleX, float scaleY, float margin, Drawable background) {
        // The label is built at scale 1 and then resized, so the two axes can differ, which the
        // single scale of createTextLabel cannot express.
        TextLabel label = DrawableFactory.createTextLabel(text, assets.getFontAsset(Math.max(fontIndex, 0)), color, x, y,
                align, margin, 1.0f, background, null, null);
        label.setSize(scaleX, scaleY);
        return label;
    }

    public static TextLabel create(Assets assets, String text, int fontIndex, Color color, float x, float y, int align,
                                   float margin, Drawable background) {
        return create(assets, text, fontIndex, color, x, y, align, 1.0f, 1.0f, margin, background);
    }

    public static TextLabel createLabel(Assets assets, String text, float x, float y, int align, float scale, int style,
                                        ClickListener listener) {
        // Defaults to the region background style, since patch is false.
        return createLabel(assets, text, x, y, align, scale, style, listener, false);
    }

    /**
     * Button label in the large font on background style: nine-patch style when patch is set,
     * otherwise region style. The background is tinted while pressed.
     */
    public static TextLabel createLabel(Assets assets, String text, float x, float y, int align, float scale, int style,
                                        ClickListener listener, boolean patch) {
        // Uses font 0 and a margin of 40 on every side; the background passed is null because
        // setDrawable replaces it just below.
        TextLabel label = DrawableFactory.createTextLabel(text, assets.getFontAsset(0), Colors.white, x, y, align, 40.0f,
                scale, null, listener, null);
        // Both branches wrap the background in a GrayPanelActor and differ only in how style is
        // looked up; setPressedInside toggles its checked state.
        label.setDrawable(patch ? new GrayPanelActor(new PatchOrRegionDrawable(assets.getPatch(style)))
                : new GrayPanelActor(assets, style));
        return label;
    }

    public static TextLabel createButton(Assets assets, String text, float x, float y, int align, float scale, int style,
                                         ClickListener listener, float margin, float minWidth) {
        TextLabel label = createLabel(assets, text, x, y, align, scale, style, listener);
        // Replaces the margin of 40 that createLabel set.
        label.setMargins(margin);
        label.setMinWidth(minWidth);
        label.applyAlignment();
        return label;
    }

    /**
     * Keeps the wrap width and line alignment of the last setWrappedText.
     */
    public void setText(String text) {
        // Null is stored as empty, so layoutText never receives null.
        this.text = text == null ? "" : text;
        onLayoutChanged();
    }

    /**
     * Wraps the text to wrapWidth; centered centres each line, otherwise lines start at the left.
     */
    public void setWrappedText(String text, float wrapWidth, boolean centered) {
        // The wrap settings are stored before setText, so its single relayout already uses them.
        this.wrapWidth = wrapWidth;
        this.centered = centered;
        setText(text);
    }

    /**
     * Added to the font's line height: -6 draws the lines 6 closer.
     */
    public void setLineSpacing(float lineSpacing) {
        this.lineSpacing = lineSpacing;
        onLayoutChanged();
    }

    /**
     * Added to the measured text height.
     */
    public void setExtraHeight(float extraHeight) {
        this.extraHeight = extraHeight;
        onLayoutChanged();
    }

    /**
     * Measures the text again and sets the base size to it.
     * @return <code>false</code> while there is no font to measure with. */
    public boolean onLayoutChanged() {
        // Without a font the previous base size stays in place.
        if (font == null)
            return false;
        layoutText();
        // A text measuring 120 by 30 with extraHeight 6 gets a base size of 120 by 36.
        setDimensions(layout.width, layout.height + extraHeight);
        return true;
    }

    /**
     * Lays the text out in white; drawing tints it with the colour.
     */
    private void layoutText() {
        BitmapFont.BitmapFontData data = font.getFont().getData();
        // The font data is shared by every label using this font, so down is changed only around
        // this one layout call and restored right after; otherwise other labels would inherit this
        // spacing. For a flipped font with down 40 and lineSpacing -6, lines are laid out 34
        // apart.
        float down = data.down;
        // down is the step to the next line, positive for a flipped font.
        data.down += data.flipped ? lineSpacing : -lineSpacing;
        // Wrapping is enabled only for a positive wrapWidth; otherwise lines break only where the
        // text itself has line breaks.
        layout.setText(font.getFont(), text, Color.WHITE, wrapWidth, centered ? Align.center : Align.left, wrapWidth > 0);
        data.down = down;
    }

    @Override
    public void setPressedInside(boolean pressedInside) {
        super.setPressedInside(pressedInside);
        // The press highlight is the checked state of the background.
        if (drawable != null)
            drawable.setChecked(pressedInside);
    }

    @Override
    protected void drawContent(Camera c, SpriteBatch batch, float delta, Rectangle parentBounds, float x, float y) {
        // The superclass draws before the font check, so it still draws for a label without a
        // font.
        super.drawContent(c, batch, delta, parentBounds, x, y);
        if (font == null)
            return;
        float scaleX = getWidth(), scaleY = getHeight();
        // At scale 1 the transform work is skipped and the batch matrix is left untouched.
        boolean scaled = scaleX != 1 || scaleY != 1;
        if (scaled) {
            // The text is scaled about the centre of the widget box, as the hit test is.
            float centerX = x + getScaleX() / 2, centerY = y + getOriginX() / 2;
            // The batch's current matrix is copied so it can be restored after the text is drawn.
            savedTransform.set(batch.getTransformMatrix());
            // Translating to the centre, scaling, and translating back keeps that centre point
            // fixed; at scale 2 every distance from it doubles.
            transform.set(savedTransform).translate(centerX, centerY, 0).scale(scaleX, scaleY, 1)
                    .translate(-centerX, -centerY, 0);
            batch.setTransformMatrix(transform);
        }
        // With a wrapWidth of 300 and a widest line of 200, the shift below moves textX 50 to the
        // left.
        float textX = x + getMarginLeft();
        // Centred lines are placed within the wrap width; the widest line starts at textX.
        if (centered && wrapWidth > 0)
            textX -= (wrapWidth - layout.width) / 2;
        BitmapFontCache cache = font.getFont().getCache();
        // The cache belongs to the shared font, so it is cleared before each label adds its text.
        cache.clear();
        cache.addText(layout, textX, y + getMarginBottom());
        // The layout was built in white, so the tint gives the text exactly the label's colour.
        cache.tint(getColor());
        cache.draw(batch);
        // Restored after drawing so that later sprites in the batch are not scaled.
        if (scaled)
            batch.setTransformMatrix(savedTransform);
    }
}

/*
 * Builds the backgrounds and text labels that widgets use. createDrawable wraps two drawables in a
 * ConditionalDrawable, the first as primary and the second as secondary. createTextLabel
 * configures a new TextLabel and, when a background is given, wraps it through createDrawable with
 * no pressed variant. TextLabel's own factory methods all build their labels through
 * createTextLabel.
 */
package app.widget;

import app.core.FontAsset;
import app.drawable.ConditionalDrawable;
import app.drawable.Drawable;
import com.badlogic.gdx.graphics.Color;

/**
 * Builds widget backgrounds and text labels.
 */
public abstract class DrawableFactory {

    /**
     * Background that draws normal, or pressed while checked when there is one.
     */
    public static ConditionalDrawable createDrawable(Drawable normal, Drawable pressed) {
        ConditionalDrawable drawable = new ConditionalDrawable();
        drawable.setPrimary(normal);
        drawable.setSecondary(pressed);
        return drawable;
    }

    /**
     * Label at (x, y) placed by the alignment bits align, with margin on every side and drawn at
     * scale. A background, if given, is drawn over the whole widget box.
     */
    public static TextLabel createTextLabel(String text, FontAsset font, Color color, float x, float y, int align,
            float margin, float scale, Drawable background, AlignedWidget.ClickListener clickListener,
            AlignedWidget.ReleaseListener releaseListener) {
        TextLabel label = new TextLabel(font);
        label.setAnchor(align);
        label.setOffset(x, y);
        label.setMargins(margin);
        // The label's inherited size holds the draw scale, not pixels; the pixel size is the
        // measured text that onLayoutChanged stores.
        label.setSize(scale, scale);
        label.setColor(color);
        // The text is measured here, after the font is set, and a null text is stored as empty.
        label.setText(text);
        if (background != null)
            label.setDrawable(createDrawable(background, null));
        label.setClickListener(clickListener);
        label.setReleaseListener(releaseListener);
        return label;
    }
}

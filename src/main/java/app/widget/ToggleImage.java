/*
 * A toggle widget that shows one of two drawables, built from asset indices, according to the
 * toggled state. createToggle sets both images, position and initial state, and attaches the
 * listener last. Each image setter resizes the widget to fit the larger image. Pressed feedback
 * goes only to the image being shown, and the hidden one is unchecked. drawState stretches the
 * chosen image to the widget's base size.
 */
package app.widget;

import app.assets.Assets;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import app.drawable.ActorWrappedDrawable;
import app.drawable.Drawable;
import app.drawable.DrawableGroup;
import app.drawable.RegionDrawable;

public class ToggleImage extends ToggleActor {

    private Drawable offImage;
    private Drawable onImage;

    private ToggleImage() {
    }

    public static ToggleImage createToggle(Assets context,
                                           boolean toggled,
                                           int onIndex, int offIndex,
                                           float x, float y, int anchor, int margin,
                                           ToggleListener listener) {
        ToggleImage inst = new ToggleImage();
        // The on image wraps the asset index directly, while the off image below wraps a
        // DrawableGroup holding one region.
        inst.setOnImage(new ActorWrappedDrawable(context, onIndex));
        DrawableGroup offGroup = new DrawableGroup();
        offGroup.add(new RegionDrawable(context.getRegion(offIndex), 0));
        Drawable offImage = new ActorWrappedDrawable(offGroup);
        inst.setMargins(margin);
        inst.setOffImage(offImage);
        inst.setAnchor(anchor);
        inst.setOffset(x, y);
        // The listener is attached after this call, so it does not receive the initial state.
        inst.setToggled(toggled);
        inst.setToggleListener(listener);
        return inst;
    }

    @Override
    public void setPressedInside(boolean pressedInside) {
        super.setPressedInside(pressedInside);
        // The visible image gets the pressed state and the hidden one is unchecked, so switching
        // state leaves no stale pressed look.
        if (isToggled()) {
            if (getOnImage() instanceof Checkable) {
                Checkable checkable = (Checkable) getOnImage();
                checkable.setChecked(pressedInside);
            }
            if (getOffImage() instanceof Checkable) {
                Checkable checkable = (Checkable) getOffImage();
                checkable.setChecked(false);
            }
        } else {
            if (getOnImage() instanceof Checkable) {
                Checkable checkable = (Checkable) getOnImage();
                checkable.setChecked(false);
            }
            if (getOffImage() instanceof Checkable) {
                Checkable checkable = (Checkable) getOffImage();
                checkable.setChecked(pressedInside);
            }
        }
    }

    public Drawable getOnImage() {
        return onImage;
    }

    public void setOnImage(Drawable onImage) {
        this.onImage = onImage;
        // Resizes at once, so with only one image set the size follows that image alone.
        updateSize();
    }

    @Override
    public void drawState(Camera camera, SpriteBatch batch, boolean on, float parentX, float parentY) {
        Drawable current;
        if (on) {
            current = getOnImage();
        } else {
            current = getOffImage();
        }
        // A missing image for the current state draws nothing.
        if (current != null)
            current.draw(batch,
                    getMarginLeft() + parentX,
                    getMarginBottom() + parentY,
                    getBaseWidth(), getBaseHeight());
    }

    public Drawable getOffImage() {
        return offImage;
    }

    public void setOffImage(Drawable offImage) {
        this.offImage = offImage;
        updateSize();
    }

    /** Sizes the widget to the larger of the two images. */
    public void updateSize() {
        // For example, an off image of 40 by 30 and an on image of 50 by 20 give 50 by 30. A
        // missing image counts as zero.
        float maxWidth = offImage != null ? Math.max(0, offImage.getMinWidth()) : 0;
        float maxHeight = offImage != null ? Math.max(0, offImage.getMinHeight()) : 0;
        maxWidth = Math.max(maxWidth, onImage != null ? onImage.getMinWidth() : 0);
        maxHeight = Math.max(maxHeight, onImage != null ? onImage.getMinHeight() : 0);

        setBaseWidth(maxWidth);
        setBaseHeight(maxHeight);
        updatePosition();
    }

}

package app.widget;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.graphics.g2d.TextureRegion;
import com.badlogic.gdx.math.Rectangle;
import app.drawable.AnimatedRegionDrawable;
import app.drawable.ConditionalDrawable;
import app.drawable.Drawable;
import app.drawable.RegionDrawable;
import app.gameplay.GameScreen;
import app.match3.Cooldown;

/**
 * Widget that draws one drawable at its base size. A Cooldown can slide the drawable by an offset.
 */
public class ImageActor extends AlignedWidget {

    private float scaleX3;
    private float scaleY3;
    private float offsetY2;
    private float offsetX2;
    private Cooldown animation;
    public boolean animated;

    protected ImageActor() {
        // Offsets and slide distances start at zero, so nothing slides until setScaleX2 or
        // setScaleY2 is called.
        offsetX2 = offsetY2 = 0.0f;
        animated = false;
        setAnimation(null);
        scaleX3 = scaleY3 = 0.0f;
    }

    protected static void configure(AlignedWidget inst, float x, float y, int align, float margin, ClickListener listener) {
        inst.setAnchor(align);
        inst.setOffset(x, y);
        inst.setMargins(margin);
        inst.setClickListener(listener);
    }

    public static ImageActor create(Drawable d2, float x, float y, int align, float margin) {
        ImageActor actor = createBase(x, y, align, margin, null);
        actor.setImage(d2);
        return actor;
    }

    private static ImageActor createBase(float x, float y, int align, float margin, ClickListener listener) {
        ImageActor actor = new ImageActor();
        configure(actor, x, y, align, margin, listener);
        return actor;
    }

    /**
     * The posX argument is used as the margin.
     */
    public static ImageActor createButton(ConditionalDrawable style, float x, float y, int align, float posX, ClickListener listener) {
        ImageActor actor = createBase(x, y, align, posX, listener);
        actor.setImage(style);
        return actor;
    }

    @Override
    protected void drawContent(Camera c, SpriteBatch batch, float parentAlpha, Rectangle parentBounds, float parentX, float parentY) {
        super.drawContent(c, batch, parentAlpha, parentBounds, parentX, parentY);
        if (drawable2 != null) {
            // Drawn at the margin plus the slide offset, using the base size rather than the
            // drawable's own size.
            drawable2.draw(batch,
                    getMarginLeft() + parentX + offsetX2,
                    getMarginBottom() + parentY + offsetY2,
                    getBaseWidth(), getBaseHeight());
        }
    }

    @Override
    public void setPressedInside(boolean pressedInside) {
        super.setPressedInside(pressedInside);
        // The press highlight reaches only Checkable drawables.
        if (getImage() instanceof Checkable) {
            Checkable checkable = (Checkable) getImage();
            checkable.setChecked(pressedInside);
        }

    }

    @Override
    public void dispose() {
        super.dispose();
        // setImage(null) keeps the last dimensions, because only a non-null drawable resizes
        // the actor.
        setImage(null);
        setAnimation(null);
    }

    public int getFrame() {
        // Frame is always 0 for non-animated drawables, and setFrame ignores them.
        if (drawable2 instanceof AnimatedRegionDrawable) {
            return ((AnimatedRegionDrawable) drawable2).getFrame();
        }
        return 0;
    }

    public void setFrame(int frame) {
        if (drawable2 instanceof AnimatedRegionDrawable) {
            ((AnimatedRegionDrawable) drawable2).setFrame(frame);
        }
    }

    public Drawable getImage() {
        return drawable2;
    }

    public void setImage(Drawable drawable) {
        this.drawable2 = drawable;
        if (drawable != null) {
            // Every new drawable resets the actor to that drawable's minimum size.
            setDimensions(drawable.getMinWidth(), drawable.getMinHeight());
        }
        updatePosition();
    }

    protected Drawable drawable2;

    @Override
    protected void beforeDraw(float delta) {
        super.beforeDraw(delta);
        if (animation != null) {
            animation.advance(delta);
            // For example, a distance of 100 at progress 0.25 gives an offset of 25 when animated
            // and 75 otherwise.
            float amount = animation.getProgress();
            // Runs the slide in reverse unless animated is set.
            if (!animated) {
                amount = 1.0f - amount;
            }
            offsetX2 = scaleX3 * amount;
            offsetY2 = scaleY3 * amount;
        }
    }

    public static ImageActor createImage(TextureRegion region, float x, float y, int align, float parentX) {
        return create(new RegionDrawable(region), x, y, align, parentX);
    }

    @Override
    protected float getDragThreshold() {
        // Drags must move half the screen's touch size.
        return GameScreen.getTouchSize() / 2.0f;
    }

    public void setScaleX2(float val) {
        this.scaleX3 = val;
    }

    public void setScaleY2(float val) {
        this.scaleY3 = val;
    }

    public void setAnimation(Cooldown animation) {
        this.animation = animation;
    }

}

/*
 * A widget that draws one Drawable stretched to its base size and can slide it by an offset driven
 * by a Cooldown animation. Static factories set anchor, offset, margins and an optional click
 * listener, then assign the image. Assigning a non-null image resizes the widget to the drawable's
 * minimum size. Each beforeDraw step advances the animation and sets the slide offsets that
 * drawContent adds to the draw position. Pressed state is forwarded to images that implement
 * Checkable, and frame access passes through to animated region drawables.
 */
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

public class ImageActor extends AlignedWidget {

    private float slideX;
    private float slideY;
    private float slideOffsetY;
    private float slideOffsetX;
    /**
     * While set, beforeDraw recomputes the slide offsets every frame. After it is cleared, the
     * last offsets stay in place.
     */
    private Cooldown animation;
    /**
     * Chooses the slide direction; beforeDraw explains how.
     */
    public boolean animated;

    protected ImageActor() {
        // Offsets and slide distances start at zero, so nothing slides until setSlideX or
        // setSlideY is called.
        slideOffsetX = slideOffsetY = 0.0f;
        animated = false;
        setAnimation(null);
        slideX = slideY = 0.0f;
    }

    /**
     * Shared by the factories here and usable by subclasses. A null listener is passed on to
     * setClickListener unchanged.
     */
    protected static void configure(AlignedWidget inst, float x, float y, int align, float margin, ClickListener listener) {
        inst.setAnchor(align);
        inst.setOffset(x, y);
        inst.setMargins(margin);
        inst.setClickListener(listener);
    }

    public static ImageActor create(Drawable drawable, float x, float y, int align, float margin) {
        // Plain images get no click listener; createButton is the variant that takes one.
        ImageActor actor = createBase(x, y, align, margin, null);
        actor.setImage(drawable);
        return actor;
    }

    private static ImageActor createBase(float x, float y, int align, float margin, ClickListener listener) {
        ImageActor actor = new ImageActor();
        configure(actor, x, y, align, margin, listener);
        return actor;
    }

    public static ImageActor createButton(ConditionalDrawable style, float x, float y, int align, float margin, ClickListener listener) {
        ImageActor actor = createBase(x, y, align, margin, listener);
        actor.setImage(style);
        return actor;
    }

    @Override
    protected void drawContent(Camera c, SpriteBatch batch, float delta, Rectangle parentBounds, float parentX, float parentY) {
        super.drawContent(c, batch, delta, parentBounds, parentX, parentY);
        if (image != null) {
            // The slide offsets are added on top of the margins and the parent origin.
            image.draw(batch,
                    getMarginLeft() + parentX + slideOffsetX,
                    getMarginBottom() + parentY + slideOffsetY,
                    getBaseWidth(), getBaseHeight());
        }
    }

    @Override
    public void setPressedInside(boolean pressedInside) {
        super.setPressedInside(pressedInside);
        // Only images implementing Checkable show pressed feedback; others ignore it.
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
        // Any image that is not an AnimatedRegionDrawable reports frame 0, and setFrame ignores
        // it.
        if (image instanceof AnimatedRegionDrawable) {
            return ((AnimatedRegionDrawable) image).getFrame();
        }
        return 0;
    }

    public void setFrame(int frame) {
        if (image instanceof AnimatedRegionDrawable) {
            ((AnimatedRegionDrawable) image).setFrame(frame);
        }
    }

    public Drawable getImage() {
        return image;
    }

    public void setImage(Drawable drawable) {
        this.image = drawable;
        if (drawable != null) {
            setDimensions(drawable.getMinWidth(), drawable.getMinHeight());
        }
        // Runs even for a null image, so the position is recomputed from the dimensions already
        // held.
        updatePosition();
    }

    protected Drawable image;

    @Override
    protected void beforeDraw(float delta) {
        super.beforeDraw(delta);
        if (animation != null) {
            animation.advance(delta);
            // For example, with slideX 40 and progress 0.25, the offset is 40 * 0.75 = 30 when
            // animated is false and 40 * 0.25 = 10 when it is true.
            float amount = animation.getProgress();
            // Runs the slide in reverse unless animated is set.
            if (!animated) {
                amount = 1.0f - amount;
            }
            // slideX and slideY default to zero, so an animation without slide distances leaves
            // the image in place.
            slideOffsetX = slideX * amount;
            slideOffsetY = slideY * amount;
        }
    }

    public static ImageActor createImage(TextureRegion region, float x, float y, int align, float margin) {
        // Wraps a single texture region; sizing follows setImage.
        return create(new RegionDrawable(region), x, y, align, margin);
    }

    @Override
    protected float getDragThreshold() {
        // A drag is recognized after moving half a touch size.
        return GameScreen.getTouchSize() / 2.0f;
    }

    public void setSlideX(float val) {
        this.slideX = val;
    }

    public void setSlideY(float val) {
        this.slideY = val;
    }

    public void setAnimation(Cooldown animation) {
        this.animation = animation;
    }

}

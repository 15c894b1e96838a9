/*
 * A clickable widget that cycles through a fixed array of drawables and shows the one at the
 * current index. The private constructor installs a click handler that calls next(), which wraps
 * around to zero and reports every change through setIndex to the IndexListener. The static create
 * builds one ActorWrappedDrawable per asset id, then positions the widget and sets the starting
 * index. Drawing and pressed feedback both read the same index field, so only the shown frame
 * reacts to touches.
 */
package app.widget;

import app.assets.Assets;
import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import app.drawable.ActorWrappedDrawable;
import app.drawable.Drawable;

public class Carousel extends AlignedWidget {

    /**
     * Receives every index change made through setIndex, including wrap-around from next().
     */
    private IndexListener listener;
    /**
     * Sized once in the constructor; setFrame cannot grow it, and an index past its end throws
     * ArrayIndexOutOfBoundsException.
     */
    private Drawable[] frames;
    private int index;

    private Carousel(int numFrames) {
        frames = new Drawable[numFrames];
        // The argument is ignored: the override below replaces it with a handler that advances the
        // frame.
        setClickListener(null);
        setHasListener(true);
    }

    public void setIndex(int i) {
        // No range check is done here; an out-of-range index makes drawContent draw nothing.
        this.index = i;
        if (getListener() != null) {
            getListener().onIndexChanged(this, i);
        }
    }

    public IndexListener getListener() {
        return listener;
    }

    public void setFrame(Drawable frame, int index) {
        frames[index] = frame;
    }

    public void setListener(IndexListener listener) {
        this.listener = listener;
    }

    public static Carousel create(Assets context, int index, int[] drawables, float x, float y, int align, int margin, IndexListener listener) {
        Carousel inst = new Carousel(drawables.length);

        for (int i = 0; i < drawables.length; i++) {
            inst.setFrame(new ActorWrappedDrawable(context, drawables[i]), i);
        }
        inst.setAnchor(align);
        inst.setOffset(x, y);
        inst.setMargins(margin);
        // The index is set before the listener is attached, so creating the carousel does not
        // report the starting index.
        inst.setIndex(index);
        inst.setListener(listener);
        return inst;
    }

    @Override
    public void setPressedInside(boolean pressedInside) {
        super.setPressedInside(pressedInside);
        if (frames != null) {
            for (int i = 0; i < frames.length; i++) {
                if (frames[i] instanceof Checkable) {
                    Checkable checkable = (Checkable) frames[i];
                    // Only the frame being shown gets the pressed state; every other checkable
                    // frame is unchecked, so a frame left pressed before the index changed is
                    // cleared.
                    checkable.setChecked(i == index ? pressedInside : false);
                }
            }
        }

    }

    @Override
    protected void drawContent(Camera c, SpriteBatch batch, float delta, Rectangle parentBounds, float parentX, float parentY) {
        super.drawContent(c, batch, delta, parentBounds, parentX, parentY);
        // Guards against an index set outside the array, for example a negative value passed to
        // create.
        Drawable current = index >= 0 &&
                index < frames.length ? frames[index] : null;

        // Frames are stretched to the widget's base size, not their own minimum size, and are
        // offset by the margins.
        if (current != null)
            current.draw(batch,
                    getMarginLeft() + parentX,
                    getMarginBottom() + parentY,
                    getBaseWidth(), getBaseHeight());
    }

    /** Ignores the given listener; a click always advances to the next frame. */
    @Override
    public void setClickListener(final ClickListener clickListener) {
        super.setClickListener(new ClickListener() {
            @Override
            public void onClick(AlignedWidget source) {
                next();
            }
        });

    }

    public void next() {
        // With an empty array the index stays as it is. With 3 frames the index runs 0, 1, 2 and
        // then 2 + 1 = 3, and 3 % 3 = 0 wraps back to the start.
        if (frames != null && frames.length > 0) {
            setIndex((index + 1) % frames.length);
        }
    }

    /**
     * Reports the widget that changed together with its new index.
     */
    public interface IndexListener {
        void onIndexChanged(AlignedWidget source, int index);
    }
}

/*
 * Base class for widgets that flip between two states on each click and let subclasses draw the
 * current state. The constructor replaces any click listener with one that calls toggle, and
 * setToggled reports every state set to the toggle listener. drawContent runs the base drawing and
 * then passes the current state to drawState.
 */
package app.widget;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;

public abstract class ToggleActor extends AlignedWidget {

    private boolean toggled;

    public ToggleActor() {
        // The argument is ignored; the override below installs the toggling handler.
        setClickListener(null);
        setHasListener(true);
    }

    public void setToggled(boolean toggled) {
        // The listener is told on every call, even when the state is unchanged.
        this.toggled = toggled;
        if (getToggleListener() != null) {
            getToggleListener().onToggle(this, toggled);
        }
    }

    /** Ignores the given listener; a click always toggles the state. */
    @Override
    public void setClickListener(final ClickListener clickListener) {
        super.setClickListener(new ClickListener() {
            @Override
            public void onClick(AlignedWidget source) {
                toggle();
            }
        });
    }

    @Override
    protected void drawContent(Camera camera, SpriteBatch batch,
                              float delta, Rectangle parentBounds, float parentX, float parentY) {
        super.drawContent(camera, batch, delta, parentBounds, parentX, parentY);
        // Subclasses draw from the flag passed here instead of reading isToggled themselves.
        drawState(camera, batch, isToggled(), parentX, parentY);
    }

    public void toggle() {
        setToggled(!isToggled());
    }

    public abstract void drawState(Camera camera, SpriteBatch batch, boolean on, float parentX, float parentY);

    public boolean isToggled() {
        return toggled;
    }

}

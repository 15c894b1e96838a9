/*
 * A group that acts as a full-screen panel. It centers itself in the world area above the banner
 * and can slide in or out with tweens. The constructor marks it locked. Release listeners can be
 * set to run a click action or a transition later. A transition either slides the panel out or
 * marks it done at once. slideOut registers the panel as the tween callback, so the finishing
 * tween events reach onEvent, which marks it done, and a parent's removeDone can then remove and
 * dispose it.
 */
package app.widget;

import app.core.GameContext;
import app.match3.SpriteEffects;
import aurelienribon.tweenengine.BaseTween;

public class Panel extends Group {

    private int count;
    private boolean locked;

    public Panel() {
        setLocked(true);
    }

    public void slideIn(GameContext context) {
        // Passes the panel's right edge, negated, as the slide distance.
        float x = getLayoutX() + getScaledWidth();
        SpriteEffects.showRightFade(context.getTweenManager(), this, -x, null);
    }

    public void slideOut(GameContext context) {
        // Passes the distance from the panel's layout x to the right edge of the world.
        float x = context.getWorldWidth() - getLayoutX();
        // The panel itself is the tween callback, so its onEvent sees the finishing events.
        SpriteEffects.showLeftFade(context.getTweenManager(), this, x, this);
    }

    public int getCount() {
        return count;
    }

    @Override
    public void onEvent(int eventId, BaseTween<?> data) {
        super.onEvent(eventId, data);
        // Only events 8 and 4 mark the panel done. Other ids reach only the base handler.
        if (eventId == 8 || eventId == 4) {
            setDone(true);
        }
    }

    @Override
    public void layoutChildren(GameContext context) {
        // The returned layout is not used; the base Layout here is null.
        getLayout();
        // Centers the panel in the space that remains after the banner height is taken from the
        // world height. Children are not laid out recursively, unlike Group.layoutChildren.
        float maxHeight = context.getWorldHeight() - context.getBannerHeight();
        float layoutW = context.getWorldWidth();
        setOffset(layoutW / 2.0f,
                maxHeight / 2.0f);
    }

    public Layout getLayout() {
        return null;
    }

    @Override
    public void onReady() {
    }

    public void scheduleAction(final ClickListener action) {
        // A null action leaves any existing release listener in place.
        if (action != null) {
            setReleaseListener(new ReleaseListener() {
                @Override
                public void onRelease(AlignedWidget source) {
                    // The click action runs on release, with the panel as the source.
                    action.onClick(source);
                }
            });
        }
    }

    /**
     * The context and animate flag are captured here and applied on release, not now.
     */
    public void scheduleTransition(final GameContext context, final boolean animate) {
        setReleaseListener(new ReleaseListener() {
            @Override
            public void onRelease(AlignedWidget source) {
                transitionTo(context, animate);
            }
        });
    }

    /**
     * With animate the panel slides away through slideOut. Otherwise it is only marked done.
     */
    public void transitionTo(GameContext context, boolean animate) {
        if (animate) {
            slideOut(context);
        } else {
            setDone(true);
        }
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public void setCount(int count) {
        this.count = count;
    }

    /**
     * Does nothing unless animate is set.
     */
    public void slideInIfAnimated(GameContext context, boolean animate) {
        if (animate) {
            slideIn(context);
        }
    }

}

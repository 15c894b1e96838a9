/*
 * Builds Universal Tween Engine timelines that reset a sprite's size, alpha, position and rotation
 * and then animate them through ActorAccessor channels. Killing the actor's tweens first stops an
 * earlier chain from writing the same properties. Most chains pass the actor itself to
 * setCallback, so Sprite must be a TweenCallback; it hears start, end and completion. The fades
 * report to a caller's listener, while showPuff and showMarker report nothing. applySpriteState is
 * the shared reset that applyTint and showSquares go through.
 */
package app.match3;

import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenCallback;
import aurelienribon.tweenengine.TweenManager;
import aurelienribon.tweenengine.equations.Back;
import aurelienribon.tweenengine.equations.Quad;
import aurelienribon.tweenengine.equations.Sine;

/**
 * Static helpers that each restart one sprite animation. Every method first calls
 * tweens.killTarget(actor) and then starts a new chain on the same manager.
 */
public abstract class SpriteEffects {

    /**
     * A listener hears start (2), end (4) and completion (8).
     */
    private static final int LISTENER_TRIGGERS = TweenCallback.START | TweenCallback.END | TweenCallback.COMPLETE;

    /**
     * No listener is set here, so nothing is notified when the chain ends. SIZE_XY is reset to
     * (1, 1) before the tween, so a replay never starts from a half-grown value.
     */
    public static void showPuff(TweenManager tweens, Sprite actor) {
        tweens.killTarget(actor);
        // Position and alpha are left as they are, so the puff scales in place.
        Timeline timeline = Timeline.createSequence();
        timeline.push(Tween.set(actor, ActorAccessor.SIZE_XY).target(1, 1));
        timeline.push(Tween.to(actor, ActorAccessor.SIZE_XY, 0.3f).target(1.2f, 1.2f).repeatYoyo(1, 0));
        // Each pass grows to 1.2 over 0.3 s and shrinks back over 0.3 s. repeat(2, 0.1f) plays the
        // sequence three times with 0.1 s gaps, so the puff lasts 3 × 0.6 + 2 × 0.1 = 2.0 s.
        timeline.repeat(2, 0.1f);

        timeline.start(tweens);
    }

    /**
     * Total time is 1.25 × duration: the first group lasts duration / 2 (its longest tween), then
     * comes a pause of duration / 4 and a second group of duration / 2. With duration 2 that is 1
     * + 0.5 + 1 = 2.5 s.
     */
    public static void showRing(TweenManager tweens, Sprite actor, float x, float y, float scale, float duration, float delay) {
        tweens.killTarget(actor);
        // This must run before the set steps below, because it also zeroes the angle that
        // ROTATION tweens to 360.
        applyTint(actor, x, y, scale, 1, 1, 1);

        // Both groups lift the sprite above y, first to 0.55 and then to 0.65 of scale, while the
        // second group also shrinks it to 0.1.
        Timeline timeline = Timeline.createSequence()
                .push(Tween.set(actor, ActorAccessor.SIZE_XY).target(1, 1))
                .push(Tween.set(actor, ActorAccessor.ALPHA).target(1))
                .beginParallel()
                .push(Tween.to(actor, ActorAccessor.LOC_XY, duration / 4).target(x, y + scale * 0.55f).ease(Quad.INOUT))
                .push(Tween.to(actor, ActorAccessor.ROTATION, duration / 2).target(360).ease(Quad.INOUT))
                .end().pushPause(duration / 4).beginParallel()
                .push(Tween.to(actor, ActorAccessor.SIZE_XY, duration / 2).target(0.1f, 0.1f).ease(Quad.INOUT))
                .push(Tween.to(actor, ActorAccessor.ROTATION, duration / 2).target(360).ease(Quad.INOUT))
                .push(Tween.to(actor, ActorAccessor.LOC_XY, duration / 4).target(x, y + scale * 0.65f).ease(Quad.INOUT))
                .end().setCallback(actor).setCallbackTriggers(LISTENER_TRIGGERS);
        timeline.start(tweens);
    }

    /**
     * Moves from (0, 0) to (0, -distance) over duration.
     */
    public static void showSpike(TweenManager tweens, Sprite actor, float distance, float duration) {
        tweens.killTarget(actor);
        actor.setPosition(0, 0);
        // Alpha restarts at 1 and the group fades it only to 0.5, so the spike is still half
        // visible when the listener hears the end.
        actor.getColor().a = 1;

        Timeline timeline = Timeline.createSequence();
        timeline.beginParallel()
                .push(Tween.to(actor, ActorAccessor.LOC_XY, duration).target(0, -distance))
                .push(Tween.to(actor, ActorAccessor.ALPHA, duration).target(0.5f).ease(Quad.INOUT));
        timeline.end().setCallback(actor).setCallbackTriggers(LISTENER_TRIGGERS);
        timeline.start(tweens);
    }

    /**
     * The steps add up to exactly duration: a rise by scale over a quarter, a hold for a quarter,
     * then a grow to 3 while sliding to (x - 1000, y + scale - 500) over the last half.
     */
    public static void showBlast(TweenManager tweens, Sprite actor, float x, float y, float scale, float duration, float delay) {
        tweens.killTarget(actor);
        applyTint(actor, x, y, scale, 1, 1, 1);

        Timeline timeline = Timeline.createSequence()
                .push(Tween.set(actor, ActorAccessor.SIZE_XY).target(1, 1))
                .push(Tween.set(actor, ActorAccessor.ALPHA).target(1))
                .push(Tween.to(actor, ActorAccessor.LOC_XY, duration / 4).target(x, y + scale).ease(Quad.INOUT))
                .pushPause(duration / 4).beginParallel()
                .push(Tween.to(actor, ActorAccessor.SIZE_XY, duration / 2).target(3, 3).ease(Quad.INOUT))
                .push(Tween.to(actor, ActorAccessor.LOC_XY, duration / 2).target(x - 1000, (y + scale) - 500).ease(Quad.INOUT))
                .end().setCallback(actor).setCallbackTriggers(LISTENER_TRIGGERS);
        timeline.start(tweens);
    }

    /**
     * Works like showBlast without the rise: after a quarter-duration hold it grows to 2 and
     * slides over half the duration, so it takes 0.75 × duration in all.
     */
    public static void showFlash(TweenManager tweens, Sprite actor, float x, float y, float scale, float duration, float delay) {
        tweens.killTarget(actor);
        applyTint(actor, x, y, scale, 1, 1, 1);

        Timeline timeline = Timeline.createSequence()
                .push(Tween.set(actor, ActorAccessor.SIZE_XY).target(1, 1))
                .push(Tween.set(actor, ActorAccessor.ALPHA).target(1))
                .pushPause(duration / 4).beginParallel()
                .push(Tween.to(actor, ActorAccessor.SIZE_XY, duration / 2).target(2, 2).ease(Quad.INOUT))
                .push(Tween.to(actor, ActorAccessor.LOC_XY, duration / 2).target(x - 1000, (y + scale) - 500).ease(Quad.INOUT))
                .end().setCallback(actor).setCallbackTriggers(LISTENER_TRIGGERS);
        timeline.start(tweens);
    }

    /**
     * Nothing is tweened: applyTint places the sprite one scale right and up and passes 2 for both
     * scale arguments, and the timeline only waits duration before notifying.
     */
    public static void showPulse(TweenManager tweens, Sprite actor, float x, float y, float scale, float duration, float delay) {
        tweens.killTarget(actor);
        applyTint(actor, x + scale, y + scale, scale, 2, 2, 1);

        Timeline timeline = Timeline.createSequence()
                .pushPause(duration)
                .setCallback(actor).setCallbackTriggers(LISTENER_TRIGGERS);
        timeline.start(tweens);
    }

    /**
     * The offset is 1.1 and 1.5 times scale, so scale 40 gives (x + 44, y + 60). The grow takes a
     * fifth of duration and the wait the rest, so the whole chain lasts duration.
     */
    public static void showGlow(TweenManager tweens, Sprite actor, float x, float y, float scale, float duration, float delay) {
        tweens.killTarget(actor);
        applyTint(actor, x + scale * 1.1f, y + scale * 3 / 2, scale, 2, 2, 1);

        Timeline timeline = Timeline.createSequence()
                .push(Tween.to(actor, ActorAccessor.SIZE_XY, duration * 0.2f).target(3, 3).ease(Quad.INOUT))
                .pushPause(duration * 0.8f)
                .setCallback(actor).setCallbackTriggers(LISTENER_TRIGGERS);
        timeline.start(tweens);
    }

    /**
     * Slides in from (x, 0) to the origin over a fixed 0.5 s with Quad.OUT, easing to a stop, and
     * reports to listener instead of the actor.
     */
    public static void showRightFade(TweenManager tweens, Sprite actor, float x, TweenCallback listener) {
        tweens.killTarget(actor);
        actor.setPosition(x, 0);

        Timeline timeline = Timeline.createSequence();
        timeline.push(Tween.to(actor, ActorAccessor.LOC_XY, 0.5f).target(0, 0).ease(Quad.OUT));
        timeline.setCallback(listener).setCallbackTriggers(LISTENER_TRIGGERS);
        timeline.start(tweens);
    }

    /**
     * This mirrors showRightFade: it starts at 0 and ends at x, using the Quad.IN curve.
     */
    public static void showLeftFade(TweenManager tweens, Sprite actor, float x, TweenCallback listener) {
        tweens.killTarget(actor);
        // The y position is forced to 0 at both ends, and the chain always lasts 0.5 s.
        actor.setPosition(0, 0);

        Timeline timeline = Timeline.createSequence();
        timeline.push(Tween.to(actor, ActorAccessor.LOC_XY, 0.5f).target(x, 0).ease(Quad.IN));
        timeline.setCallback(listener).setCallbackTriggers(LISTENER_TRIGGERS);
        timeline.start(tweens);
    }

    /**
     * The delay comes before the grouped settle.
     */
    public static void showSpin(TweenManager tweens, Sprite actor, float x, float y, float scale, float duration, float delay) {
        tweens.killTarget(actor);
        applyTint(actor, x, y, scale, 1, 1, 1);

        // Starts enlarged to 1.5 and turned 60 degrees, then settles to 0.8 and 0 degrees with
        // Back.OUT, which overshoots before resting. It lasts delay + duration.
        Timeline timeline = Timeline.createSequence()
                .push(Tween.set(actor, ActorAccessor.SIZE_XY).target(1.5f, 1.5f))
                .push(Tween.set(actor, ActorAccessor.ROTATION).target(60))
                .pushPause(delay).beginParallel()
                .push(Tween.to(actor, ActorAccessor.SIZE_XY, duration).target(0.8f, 0.8f).ease(Back.OUT))
                .push(Tween.to(actor, ActorAccessor.ROTATION, duration).target(0).ease(Back.OUT))
                .end().setCallback(actor).setCallbackTriggers(LISTENER_TRIGGERS);
        timeline.start(tweens);
    }

    /**
     * The hold comes after the grow, before the listener fires.
     */
    public static void showDrop(TweenManager tweens, Sprite actor, float x, float y, float scale, float duration, float hold) {
        tweens.killTarget(actor);
        // applyTint passes 0.3, 0.3 and alpha 0.5, the same start values the set steps give. The
        // chain lasts duration + hold.
        applyTint(actor, x, y, scale, 0.3f, 0.3f, 0.5f);

        Timeline timeline = Timeline.createSequence()
                .push(Tween.set(actor, ActorAccessor.SIZE_XY).target(0.3f, 0.3f))
                .push(Tween.set(actor, ActorAccessor.ALPHA).target(0.5f))
                .beginParallel()
                .push(Tween.to(actor, ActorAccessor.SIZE_XY, duration).target(1, 1).ease(Quad.INOUT))
                .push(Tween.to(actor, ActorAccessor.ALPHA, duration).target(1).ease(Quad.INOUT))
                .end().pushPause(hold).setCallback(actor).setCallbackTriggers(LISTENER_TRIGGERS);
        timeline.start(tweens);
    }

    /**
     * The delay comes before the grow and the hold after it.
     */
    public static void showFadeDrop(TweenManager tweens, Sprite actor, float x, float y, float scale, float duration, float hold, float delay) {
        // Uses the same grow as showDrop with a leading delay: delay 0.2, duration 0.5 and hold
        // 0.3 give 1.0 s before the end callbacks.
        tweens.killTarget(actor);
        applyTint(actor, x, y, scale, 0.3f, 0.3f, 0.5f);

        Timeline timeline = Timeline.createSequence()
                .push(Tween.set(actor, ActorAccessor.SIZE_XY).target(0.3f, 0.3f))
                .push(Tween.set(actor, ActorAccessor.ALPHA).target(0.5f))
                .pushPause(delay).beginParallel()
                .push(Tween.to(actor, ActorAccessor.SIZE_XY, duration).target(1, 1).ease(Quad.INOUT))
                .push(Tween.to(actor, ActorAccessor.ALPHA, duration).target(1).ease(Quad.INOUT))
                .end().pushPause(hold).setCallback(actor).setCallbackTriggers(LISTENER_TRIGGERS);
        timeline.start(tweens);
    }

    /**
     * Ends at size 0 and alpha 0, so the sprite stays invisible until another show call resets it.
     */
    public static void showShrink(TweenManager tweens, Sprite actor, float x, float y, float scale, float duration, float delay) {
        tweens.killTarget(actor);
        applyTint(actor, x, y, scale, 1, 1, 1);

        Timeline timeline = Timeline.createSequence()
                .push(Tween.set(actor, ActorAccessor.SIZE_XY).target(1, 1))
                .push(Tween.set(actor, ActorAccessor.ALPHA).target(1))
                .pushPause(delay).beginParallel()
                .push(Tween.to(actor, ActorAccessor.SIZE_XY, duration).target(0, 0).ease(Quad.INOUT))
                .push(Tween.to(actor, ActorAccessor.ALPHA, duration).target(0).ease(Quad.INOUT))
                .end().setCallback(actor).setCallbackTriggers(LISTENER_TRIGGERS);
        timeline.start(tweens);
    }

    /**
     * Grows to twice its size with Sine.INOUT while alpha falls only to 0.9, so the sprite stays
     * nearly opaque. It lasts delay + duration.
     */
    public static void showWave(TweenManager tweens, Sprite actor, float x, float y, float scale, float duration, float delay) {
        tweens.killTarget(actor);
        applyTint(actor, x, y, scale, 1, 1, 1);

        Timeline timeline = Timeline.createSequence()
                .push(Tween.set(actor, ActorAccessor.SIZE_XY).target(1, 1))
                .push(Tween.set(actor, ActorAccessor.ALPHA).target(1))
                .pushPause(delay).beginParallel()
                .push(Tween.to(actor, ActorAccessor.SIZE_XY, duration).target(2, 2).ease(Sine.INOUT))
                .push(Tween.to(actor, ActorAccessor.ALPHA, duration).target(0.9f).ease(Quad.INOUT))
                .end().setCallback(actor).setCallbackTriggers(LISTENER_TRIGGERS);
        timeline.start(tweens);
    }

    /**
     * The steps outside a group follow one another: a turn to angle over turnTime, a pause, then
     * SIZE_XY and ALPHA each over `duration`.
     */
    public static void showTrail(TweenManager tweens, Sprite actor, float x, float y, float scale, float duration, float angle, float turnTime, float pause) {
        // The chain lasts turnTime + pause + 2 × duration, so turnTime 0.2, pause 0.1 and duration
        // 0.5 give 1.3 s. The size reaches 0 before the alpha fade begins.
        tweens.killTarget(actor);
        applyTint(actor, x, y, scale, 1, 1, 1);

        Timeline timeline = Timeline.createSequence()
                .push(Tween.set(actor, ActorAccessor.SIZE_XY).target(1, 1))
                .push(Tween.set(actor, ActorAccessor.ALPHA).target(1))
                .push(Tween.set(actor, ActorAccessor.ROTATION).target(0))
                .push(Tween.to(actor, ActorAccessor.ROTATION, turnTime).target(angle))
                .pushPause(pause)
                .push(Tween.to(actor, ActorAccessor.SIZE_XY, duration).target(0, 0).ease(Quad.INOUT))
                .push(Tween.to(actor, ActorAccessor.ALPHA, duration).target(0).ease(Quad.INOUT))
                .setCallback(actor).setCallbackTriggers(LISTENER_TRIGGERS);
        timeline.start(tweens);
    }

    /**
     * With cols 4, rows 3 and gap 50, the move
     * target is (200, 150), an absolute point, not one relative to (x, y).
     */
    public static void showSquares(TweenManager tweens, Sprite actor, float x, float y, float gap, float scale, float duration, int cols, int rows, float delay) {
        tweens.killTarget(actor);
        float gridW = cols * gap;
        float gridH = rows * gap;
        // Alpha starts at 0 and is only set to 1 after the optional delay.
        applySpriteState(actor, x, y, scale, scale, 1, 1, 0);
        Timeline timeline = Timeline.createSequence();
        // The pause is added only for a positive delay, so zero or negative delays add no step.
        if (delay > 0) {
            timeline.pushPause(delay);
        }

        // Alpha jumps to 1 in zero time, then the move starts; the chain lasts duration plus any
        // positive delay.
        timeline.push(Tween.set(actor, ActorAccessor.ALPHA).target(1));
        timeline.push(Tween.to(actor, ActorAccessor.LOC_XY, duration).target(gridW, gridH).ease(Quad.OUT));
        timeline.setCallback(actor).setCallbackTriggers(LISTENER_TRIGGERS);
        timeline.start(tweens);
    }

    /**
     * Works like showPulse, but offset by 0.8 × scale on both axes, so scale 50 moves it 40 right
     * and 40 up; then it only waits duration.
     */
    public static void showHalo(TweenManager tweens, Sprite actor, float x, float y, float scale, float duration, float delay) {
        tweens.killTarget(actor);
        applyTint(actor, x + scale * 0.8f, y + scale * 0.8f, scale, 2, 2, 1);

        Timeline timeline = Timeline.createSequence()
                .pushPause(duration)
                .setCallback(actor).setCallbackTriggers(LISTENER_TRIGGERS);
        timeline.start(tweens);
    }

    /**
     * Only moves the sprite to (x, y) over 0.5 s from wherever it is. Size, alpha and rotation
     * stay as they were, and no callback is set.
     */
    public static void showMarker(TweenManager tweens, Sprite actor, float x, float y) {
        tweens.killTarget(actor);

        Timeline timeline = Timeline.createSequence();
        timeline.push(Tween.to(actor, ActorAccessor.LOC_XY, 0.5f).target(x, y).ease(Quad.OUT));
        timeline.start(tweens);
    }

    /**
     * Passes size as both the width and the height of applySpriteState, keeping the caller's scale
     * and alpha arguments.
     */
    public static void applyTint(Sprite actor, float x, float y, float size,
                                 float scaleX, float scaleY, float alpha) {
        applySpriteState(actor, x, y, size, size, scaleX, scaleY, alpha);
    }

    /**
     * The arguments are applied as written: scaleX and scaleY go to setSize, width to setOriginY
     * and height to setScaleY. The z index and rotation are reset to 0, so every caller starts
     * unrotated.
     */
    public static void applySpriteState(Sprite actor, float x, float y,
                                        float width, float height,
                                        float scaleX, float scaleY, float alpha) {
        actor.setSize(scaleX, scaleY);
        actor.getColor().a = alpha;
        actor.setPosition(x, y);
        actor.setZIndex(0);
        actor.setOriginY(width);
        actor.setScaleY(height);
        actor.setRotation(0);
    }
}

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
 * assets.killTarget(actor) and then starts a new chain on the same manager.
 */
public abstract class SpriteEffects {

    /**
     * A listener hears start (2), end (4) and completion (8).
     */
    private static final int LISTENER_TRIGGERS = TweenCallback.START | TweenCallback.END | TweenCallback.COMPLETE;

    /**
     * No listener is set here, so nothing is notified when the chain ends. Channel 3 is reset to
     * (1, 1) before the tween, so a replay never starts from a half-grown value.
     */
    public static void showPuff(TweenManager assets, Sprite actor) {
        assets.killTarget(actor);
        Timeline render = Timeline.createSequence();
        render.push(Tween.set(actor, 3).target(1, 1));
        render.push(Tween.to(actor, 3, 0.3f).target(1.2f, 1.2f).repeatYoyo(1, 0));
        render.repeat(2, 0.1f);

        render.start(assets);
    }

    /**
     * With duration 1, the rise and the final move each take 0.25, the spins and the shrink take
     * 0.5, and the pause between the groups is 0.25. The second move lifts the actor further, from
     * y + 0.55*scale to y + 0.65*scale.
     */
    public static void showRing(TweenManager assets, Sprite actor, float x, float y, float scale, float duration, float rotation) {
        assets.killTarget(actor);
        // This must run before the set steps below, because it also zeroes the angle that channel
        // 4 tweens to 360.
        applyTint(actor, x, y, scale, 1, 1, 1);

        Timeline render = Timeline.createSequence()
                .push(Tween.set(actor, 3).target(1, 1))
                .push(Tween.set(actor, 5).target(1))
                .beginParallel()
                .push(Tween.to(actor, 1, duration / 4).target(x, y + scale * 0.55f).ease(Quad.INOUT))
                .push(Tween.to(actor, 4, duration / 2).target(360).ease(Quad.INOUT))
                .end().pushPause(duration / 4).beginParallel()
                .push(Tween.to(actor, 3, duration / 2).target(0.1f, 0.1f).ease(Quad.INOUT))
                .push(Tween.to(actor, 4, duration / 2).target(360).ease(Quad.INOUT))
                .push(Tween.to(actor, 1, duration / 4).target(x, y + scale * 0.65f).ease(Quad.INOUT))
                .end().setCallback(actor).setCallbackTriggers(LISTENER_TRIGGERS);
        render.start(assets);
    }

    /**
     * Here y is the tween duration and -x the vertical target, measured from (0, 0).
     */
    public static void showSpike(TweenManager assets, Sprite actor, float x, float y) {
        assets.killTarget(actor);
        actor.setPosition(0, 0);
        actor.getColor().a = 1;

        Timeline render = Timeline.createSequence();
        render.beginParallel()
                .push(Tween.to(actor, 1, y).target(0, -x))
                .push(Tween.to(actor, 5, y).target(0.5f).ease(Quad.INOUT));
        render.end().setCallback(actor).setCallbackTriggers(LISTENER_TRIGGERS);
        render.start(assets);
    }

    /**
     * The final target is offset by (-1000, -500) from the raised point (x, y + scale). For
     * example, x 100, y 200, scale 50 gives (-900, -250).
     */
    public static void showBlast(TweenManager assets, Sprite actor, float x, float y, float scale, float duration, float r) {
        assets.killTarget(actor);
        applyTint(actor, x, y, scale, 1, 1, 1);

        Timeline render = Timeline.createSequence()
                .push(Tween.set(actor, 3).target(1, 1))
                .push(Tween.set(actor, 5).target(1))
                .push(Tween.to(actor, 1, duration / 4).target(x, y + scale).ease(Quad.INOUT))
                .pushPause(duration / 4).beginParallel()
                .push(Tween.to(actor, 3, duration / 2).target(3, 3).ease(Quad.INOUT))
                .push(Tween.to(actor, 1, duration / 2).target(x - 1000, (y + scale) - 500).ease(Quad.INOUT))
                .end().setCallback(actor).setCallbackTriggers(LISTENER_TRIGGERS);
        render.start(assets);
    }

    /**
     * This is like showBlast without the initial rise. The actor starts at y, but the move still
     * targets y + scale - 500.
     */
    public static void showFlash(TweenManager assets, Sprite actor, float x, float y, float scale, float duration, float r) {
        assets.killTarget(actor);
        applyTint(actor, x, y, scale, 1, 1, 1);

        Timeline render = Timeline.createSequence()
                .push(Tween.set(actor, 3).target(1, 1))
                .push(Tween.set(actor, 5).target(1))
                .pushPause(duration / 4).beginParallel()
                .push(Tween.to(actor, 3, duration / 2).target(2, 2).ease(Quad.INOUT))
                .push(Tween.to(actor, 1, duration / 2).target(x - 1000, (y + scale) - 500).ease(Quad.INOUT))
                .end().setCallback(actor).setCallbackTriggers(LISTENER_TRIGGERS);
        render.start(assets);
    }

    /**
     * The chain only waits, so the listener fires after exactly `duration`. Scale factors of 2 and
     * an offset of +scale are applied at once.
     */
    public static void showPulse(TweenManager assets, Sprite actor, float x, float y, float scale, float duration, float r) {
        assets.killTarget(actor);
        applyTint(actor, x + scale, y + scale, scale, 2, 2, 1);

        Timeline render = Timeline.createSequence()
                .pushPause(duration)
                .setCallback(actor).setCallbackTriggers(LISTENER_TRIGGERS);
        render.start(assets);
    }

    /**
     * The two steps split the time 0.2 + 0.8, so the listener fires after the full `duration`.
     */
    public static void showGlow(TweenManager assets, Sprite actor, float x, float y, float scale, float duration, float r) {
        assets.killTarget(actor);
        applyTint(actor, x + scale * 1.1f, y + scale * 3 / 2, scale, 2, 2, 1);

        Timeline render = Timeline.createSequence()
                .push(Tween.to(actor, 3, duration * 0.2f).target(3, 3).ease(Quad.INOUT))
                .pushPause(duration * 0.8f)
                .setCallback(actor).setCallbackTriggers(LISTENER_TRIGGERS);
        render.start(assets);
    }

    /**
     * Slides from x back to 0 over 0.5 s. The caller's listener, not the actor, is notified.
     */
    public static void showRightFade(TweenManager assets, Sprite actor, float x, TweenCallback listener) {
        assets.killTarget(actor);
        actor.setPosition(x, 0);

        Timeline render = Timeline.createSequence();
        render.push(Tween.to(actor, 1, 0.5f).target(0, 0).ease(Quad.OUT));
        render.setCallback(listener).setCallbackTriggers(LISTENER_TRIGGERS);
        render.start(assets);
    }

    /**
     * This mirrors showRightFade: it starts at 0 and ends at x, using the Quad.IN curve.
     */
    public static void showLeftFade(TweenManager assets, Sprite actor, float x, TweenCallback listener) {
        assets.killTarget(actor);
        actor.setPosition(0, 0);

        Timeline render = Timeline.createSequence();
        render.push(Tween.to(actor, 1, 0.5f).target(x, 0).ease(Quad.IN));
        render.setCallback(listener).setCallbackTriggers(LISTENER_TRIGGERS);
        render.start(assets);
    }

    /**
     * Here r is only a delay before the grouped settle.
     */
    public static void showSpin(TweenManager assets, Sprite actor, float x, float y, float scale, float duration, float r) {
        assets.killTarget(actor);
        applyTint(actor, x, y, scale, 1, 1, 1);

        Timeline render = Timeline.createSequence()
                .push(Tween.set(actor, 3).target(1.5f, 1.5f))
                .push(Tween.set(actor, 4).target(60))
                .pushPause(r).beginParallel()
                .push(Tween.to(actor, 3, duration).target(0.8f, 0.8f).ease(Back.OUT))
                .push(Tween.to(actor, 4, duration).target(0).ease(Back.OUT))
                .end().setCallback(actor).setCallbackTriggers(LISTENER_TRIGGERS);
        render.start(assets);
    }

    /**
     * Here r is a hold after the grow before the listener fires.
     */
    public static void showDrop(TweenManager assets, Sprite actor, float x, float y, float scale, float duration, float r) {
        assets.killTarget(actor);
        applyTint(actor, x, y, scale, 0.3f, 0.3f, 0.5f);

        Timeline render = Timeline.createSequence()
                .push(Tween.set(actor, 3).target(0.3f, 0.3f))
                .push(Tween.set(actor, 5).target(0.5f))
                .beginParallel()
                .push(Tween.to(actor, 3, duration).target(1, 1).ease(Quad.INOUT))
                .push(Tween.to(actor, 5, duration).target(1).ease(Quad.INOUT))
                .end().pushPause(r).setCallback(actor).setCallbackTriggers(LISTENER_TRIGGERS);
        render.start(assets);
    }

    /**
     * Here r2 delays the grow and r holds after it.
     */
    public static void showFadeDrop(TweenManager assets, Sprite actor, float x, float y, float scale, float duration, float r, float r2) {
        assets.killTarget(actor);
        applyTint(actor, x, y, scale, 0.3f, 0.3f, 0.5f);

        Timeline render = Timeline.createSequence()
                .push(Tween.set(actor, 3).target(0.3f, 0.3f))
                .push(Tween.set(actor, 5).target(0.5f))
                .pushPause(r2).beginParallel()
                .push(Tween.to(actor, 3, duration).target(1, 1).ease(Quad.INOUT))
                .push(Tween.to(actor, 5, duration).target(1).ease(Quad.INOUT))
                .end().pushPause(r).setCallback(actor).setCallbackTriggers(LISTENER_TRIGGERS);
        render.start(assets);
    }

    public static void showShrink(TweenManager assets, Sprite actor, float x, float y, float scale, float duration, float r) {
        assets.killTarget(actor);
        applyTint(actor, x, y, scale, 1, 1, 1);

        Timeline render = Timeline.createSequence()
                .push(Tween.set(actor, 3).target(1, 1))
                .push(Tween.set(actor, 5).target(1))
                .pushPause(r).beginParallel()
                .push(Tween.to(actor, 3, duration).target(0, 0).ease(Quad.INOUT))
                .push(Tween.to(actor, 5, duration).target(0).ease(Quad.INOUT))
                .end().setCallback(actor).setCallbackTriggers(LISTENER_TRIGGERS);
        render.start(assets);
    }

    public static void showWave(TweenManager assets, Sprite actor, float x, float y, float scale, float duration, float r) {
        assets.killTarget(actor);
        applyTint(actor, x, y, scale, 1, 1, 1);

        Timeline render = Timeline.createSequence()
                .push(Tween.set(actor, 3).target(1, 1))
                .push(Tween.set(actor, 5).target(1))
                .pushPause(r).beginParallel()
                .push(Tween.to(actor, 3, duration).target(2, 2).ease(Sine.INOUT))
                .push(Tween.to(actor, 5, duration).target(0.9f).ease(Quad.INOUT))
                .end().setCallback(actor).setCallbackTriggers(LISTENER_TRIGGERS);
        render.start(assets);
    }

    /**
     * The steps outside a group follow one another: a turn to r over r2, a wait of r3, then
     * channel 3 and channel 5 each over `duration`.
     */
    public static void showTrail(TweenManager assets, Sprite actor, float x, float y, float scale, float duration, float r, float r2, float r3) {
        assets.killTarget(actor);
        applyTint(actor, x, y, scale, 1, 1, 1);

        Timeline render = Timeline.createSequence()
                .push(Tween.set(actor, 3).target(1, 1))
                .push(Tween.set(actor, 5).target(1))
                .push(Tween.set(actor, 4).target(0))
                .push(Tween.to(actor, 4, r2).target(r))
                .pushPause(r3)
                .push(Tween.to(actor, 3, duration).target(0, 0).ease(Quad.INOUT))
                .push(Tween.to(actor, 5, duration).target(0).ease(Quad.INOUT))
                .setCallback(actor).setCallbackTriggers(LISTENER_TRIGGERS);
        render.start(assets);
    }

    /**
     * Subtracting 0 leaves the offsets equal to x and y. With cols 4, rows 3 and gap 50, the move
     * target is (200, 150), an absolute point, not one relative to (x, y).
     */
    public static void showSquares(TweenManager assets, Sprite actor, float x, float y, float gap, float scale, float duration, int cols, int rows, float r) {
        assets.killTarget(actor);
        float offX = x - 0;
        float offY = y - 0;
        float gridW = cols * gap - 0;
        float gridH = rows * gap - 0;
        // Alpha starts at 0. Channel 5 is only set to 1 after the optional delay.
        applySpriteState(actor, offX, offY, scale, scale, 1, 1, 0);
        Timeline render = Timeline.createSequence();
        // The pause is added only for a positive r, so zero or negative delays add no step.
        if (r > 0) {
            render.pushPause(r);
        }

        render.push(Tween.set(actor, 5).target(1));
        render.push(Tween.to(actor, 1, duration).target(gridW, gridH).ease(Quad.OUT));
        render.setCallback(actor).setCallbackTriggers(LISTENER_TRIGGERS);
        render.start(assets);
    }

    public static void showHalo(TweenManager assets, Sprite actor, float x, float y, float scale, float duration, float r) {
        assets.killTarget(actor);
        applyTint(actor, x + scale * 0.8f, y + scale * 0.8f, scale, 2, 2, 1);

        Timeline render = Timeline.createSequence()
                .pushPause(duration)
                .setCallback(actor).setCallbackTriggers(LISTENER_TRIGGERS);
        render.start(assets);
    }

    /**
     * No listener is attached, so the end of this move is never reported.
     */
    public static void showMarker(TweenManager assets, Sprite actor, float x, float y) {
        assets.killTarget(actor);

        Timeline render = Timeline.createSequence();
        render.push(Tween.to(actor, 1, 0.5f).target(x, y).ease(Quad.OUT));
        render.start(assets);
    }

    /**
     * Uses `size` for both frame width and frame height, so the frame is square.
     */
    public static void applyTint(Sprite actor, float x, float y, float size,
                                 float scaleX, float scaleY, float alpha) {
        applySpriteState(actor, x, y, size, size, scaleX, scaleY, alpha);
    }

    /**
     * Also resets layer and angle to 0, so any effect built on it starts unrotated on layer 0.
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

package app.match3;

import app.actor.ActorListener;
import app.ease.TextureRef;
import app.tween.ActionChain;
import app.tween.AssetManager;
import app.tween.Easings;
import app.tween.EffectAction;

/**
 * Static helpers that each restart one sprite animation. Every method first calls
 * assets.cancel(actor) and then starts a new chain on the same manager.
 */
public abstract class SpriteEffects {

    /**
     * No listener is set here, so nothing is notified when the chain ends. Channel 3 is reset to
     * (1, 1) before the tween, so a replay never starts from a half-grown value.
     */
    public static void showPuff(AssetManager assets, Sprite actor) {
        assets.cancel(actor);
        ActionChain render = ActionChain.create();
        render.push(EffectAction.set(actor, 3).target(1, 1));
        render.push(EffectAction.to(actor, 3, 0.3f).target(1.2f, 1.2f).yoyo(1, 0));
        render.repeat(2, 0.1f);

        render.start(assets);
    }

    /**
     * With duration 1, the rise and the final move each take 0.25, the spins and the shrink take
     * 0.5, and the pause between the groups is 0.25. The second move lifts the actor further, from
     * y + 0.55*scale to y + 0.65*scale.
     */
    public static void showRing(AssetManager assets, Sprite actor, float x, float y, float scale, float duration, float rotation) {
        assets.cancel(actor);
        // This must run before the set steps below, because it also zeroes the angle that channel
        // 4 tweens to 360.
        applyTint(actor, x, y, scale, 1, 1, 1);

        ActionChain render = ActionChain.create()
                .push(EffectAction.set(actor, 3).target(1, 1))
                .push(EffectAction.set(actor, 5).target(1))
                .beginGroup()
                .push(EffectAction.to(actor, 1, duration / 4).target(x, y + scale * 0.55f).ease(Easings.STANDARD))
                .push(EffectAction.to(actor, 4, duration / 2).target(360).ease(Easings.STANDARD))
                .endGroup().pause(duration / 4).beginGroup()
                .push(EffectAction.to(actor, 3, duration / 2).target(0.1f, 0.1f).ease(Easings.STANDARD))
                .push(EffectAction.to(actor, 4, duration / 2).target(360).ease(Easings.STANDARD))
                .push(EffectAction.to(actor, 1, duration / 4).target(x, y + scale * 0.65f).ease(Easings.STANDARD))
                .endGroup().setListener(actor);
        render.start(assets);
    }

    /**
     * Here y is the tween duration and -x the vertical target, measured from (0, 0).
     */
    public static void showSpike(AssetManager assets, Sprite actor, float x, float y) {
        assets.cancel(actor);
        actor.setPosition(0, 0);
        actor.getColor().a = 1;

        ActionChain render = ActionChain.create();
        render.beginGroup()
                .push(EffectAction.to(actor, 1, y).target(0, -x))
                .push(EffectAction.to(actor, 5, y).target(0.5f).ease(Easings.STANDARD));
        render.endGroup().setListener(actor);
        render.start(assets);
    }

    /**
     * The final target is offset by (-1000, -500) from the raised point (x, y + scale). For
     * example, x 100, y 200, scale 50 gives (-900, -250).
     */
    public static void showBlast(AssetManager assets, Sprite actor, float x, float y, float scale, float duration, float r) {
        assets.cancel(actor);
        applyTint(actor, x, y, scale, 1, 1, 1);

        ActionChain render = ActionChain.create()
                .push(EffectAction.set(actor, 3).target(1, 1))
                .push(EffectAction.set(actor, 5).target(1))
                .push(EffectAction.to(actor, 1, duration / 4).target(x, y + scale).ease(Easings.STANDARD))
                .pause(duration / 4).beginGroup()
                .push(EffectAction.to(actor, 3, duration / 2).target(3, 3).ease(Easings.STANDARD))
                .push(EffectAction.to(actor, 1, duration / 2).target(x - 1000, (y + scale) - 500).ease(Easings.STANDARD))
                .endGroup().setListener(actor);
        render.start(assets);
    }

    /**
     * This is like showBlast without the initial rise. The actor starts at y, but the move still
     * targets y + scale - 500.
     */
    public static void showFlash(AssetManager assets, Sprite actor, float x, float y, float scale, float duration, float r) {
        assets.cancel(actor);
        applyTint(actor, x, y, scale, 1, 1, 1);

        ActionChain render = ActionChain.create()
                .push(EffectAction.set(actor, 3).target(1, 1))
                .push(EffectAction.set(actor, 5).target(1))
                .pause(duration / 4).beginGroup()
                .push(EffectAction.to(actor, 3, duration / 2).target(2, 2).ease(Easings.STANDARD))
                .push(EffectAction.to(actor, 1, duration / 2).target(x - 1000, (y + scale) - 500).ease(Easings.STANDARD))
                .endGroup().setListener(actor);
        render.start(assets);
    }

    /**
     * The chain only waits, so the listener fires after exactly `duration`. Scale factors of 2 and
     * an offset of +scale are applied at once.
     */
    public static void showPulse(AssetManager assets, Sprite actor, float x, float y, float scale, float duration, float r) {
        assets.cancel(actor);
        applyTint(actor, x + scale, y + scale, scale, 2, 2, 1);

        ActionChain render = ActionChain.create()
                .pause(duration)
                .setListener(actor);
        render.start(assets);
    }

    /**
     * The two steps split the time 0.2 + 0.8, so the listener fires after the full `duration`.
     */
    public static void showGlow(AssetManager assets, Sprite actor, float x, float y, float scale, float duration, float r) {
        assets.cancel(actor);
        applyTint(actor, x + scale * 1.1f, y + scale * 3 / 2, scale, 2, 2, 1);

        ActionChain render = ActionChain.create()
                .push(EffectAction.to(actor, 3, duration * 0.2f).target(3, 3).ease(Easings.STANDARD))
                .pause(duration * 0.8f)
                .setListener(actor);
        render.start(assets);
    }

    /**
     * Slides from x back to 0 over 0.5 s. The caller's listener, not the actor, is notified.
     */
    public static void showRightFade(AssetManager assets, Sprite actor, float x, ActorListener listener) {
        assets.cancel(actor);
        actor.setPosition(x, 0);

        ActionChain render = ActionChain.create();
        render.push(EffectAction.to(actor, 1, 0.5f).target(0, 0).ease(TextureRef.ENTER));
        render.setListener(listener);
        render.start(assets);
    }

    /**
     * This mirrors showRightFade: it starts at 0 and ends at x, using the EXIT curve.
     */
    public static void showLeftFade(AssetManager assets, Sprite actor, float x, ActorListener listener) {
        assets.cancel(actor);
        actor.setPosition(0, 0);

        ActionChain render = ActionChain.create();
        render.push(EffectAction.to(actor, 1, 0.5f).target(x, 0).ease(TextureRef.EXIT));
        render.setListener(listener);
        render.start(assets);
    }

    /**
     * Here r is only a delay before the grouped settle.
     */
    public static void showSpin(AssetManager assets, Sprite actor, float x, float y, float scale, float duration, float r) {
        assets.cancel(actor);
        applyTint(actor, x, y, scale, 1, 1, 1);

        ActionChain render = ActionChain.create()
                .push(EffectAction.set(actor, 3).target(1.5f, 1.5f))
                .push(EffectAction.set(actor, 4).target(60))
                .pause(r).beginGroup()
                .push(EffectAction.to(actor, 3, duration).target(0.8f, 0.8f).ease(Easings.SPIN))
                .push(EffectAction.to(actor, 4, duration).target(0).ease(Easings.SPIN))
                .endGroup().setListener(actor);
        render.start(assets);
    }

    /**
     * Here r is a hold after the grow before the listener fires.
     */
    public static void showDrop(AssetManager assets, Sprite actor, float x, float y, float scale, float duration, float r) {
        assets.cancel(actor);
        applyTint(actor, x, y, scale, 0.3f, 0.3f, 0.5f);

        ActionChain render = ActionChain.create()
                .push(EffectAction.set(actor, 3).target(0.3f, 0.3f))
                .push(EffectAction.set(actor, 5).target(0.5f))
                .beginGroup()
                .push(EffectAction.to(actor, 3, duration).target(1, 1).ease(Easings.STANDARD))
                .push(EffectAction.to(actor, 5, duration).target(1).ease(Easings.STANDARD))
                .endGroup().pause(r).setListener(actor);
        render.start(assets);
    }

    /**
     * Here r2 delays the grow and r holds after it.
     */
    public static void showFadeDrop(AssetManager assets, Sprite actor, float x, float y, float scale, float duration, float r, float r2) {
        assets.cancel(actor);
        applyTint(actor, x, y, scale, 0.3f, 0.3f, 0.5f);

        ActionChain render = ActionChain.create()
                .push(EffectAction.set(actor, 3).target(0.3f, 0.3f))
                .push(EffectAction.set(actor, 5).target(0.5f))
                .pause(r2).beginGroup()
                .push(EffectAction.to(actor, 3, duration).target(1, 1).ease(Easings.STANDARD))
                .push(EffectAction.to(actor, 5, duration).target(1).ease(Easings.STANDARD))
                .endGroup().pause(r).setListener(actor);
        render.start(assets);
    }

    public static void showShrink(AssetManager assets, Sprite actor, float x, float y, float scale, float duration, float r) {
        assets.cancel(actor);
        applyTint(actor, x, y, scale, 1, 1, 1);

        ActionChain render = ActionChain.create()
                .push(EffectAction.set(actor, 3).target(1, 1))
                .push(EffectAction.set(actor, 5).target(1))
                .pause(r).beginGroup()
                .push(EffectAction.to(actor, 3, duration).target(0, 0).ease(Easings.STANDARD))
                .push(EffectAction.to(actor, 5, duration).target(0).ease(Easings.STANDARD))
                .endGroup().setListener(actor);
        render.start(assets);
    }

    public static void showWave(AssetManager assets, Sprite actor, float x, float y, float scale, float duration, float r) {
        assets.cancel(actor);
        applyTint(actor, x, y, scale, 1, 1, 1);

        ActionChain render = ActionChain.create()
                .push(EffectAction.set(actor, 3).target(1, 1))
                .push(EffectAction.set(actor, 5).target(1))
                .pause(r).beginGroup()
                .push(EffectAction.to(actor, 3, duration).target(2, 2).ease(Easings.SWELL))
                .push(EffectAction.to(actor, 5, duration).target(0.9f).ease(Easings.STANDARD))
                .endGroup().setListener(actor);
        render.start(assets);
    }

    /**
     * The steps outside a group follow one another: a turn to r over r2, a wait of r3, then
     * channel 3 and channel 5 each over `duration`.
     */
    public static void showTrail(AssetManager assets, Sprite actor, float x, float y, float scale, float duration, float r, float r2, float r3) {
        assets.cancel(actor);
        applyTint(actor, x, y, scale, 1, 1, 1);

        ActionChain render = ActionChain.create()
                .push(EffectAction.set(actor, 3).target(1, 1))
                .push(EffectAction.set(actor, 5).target(1))
                .push(EffectAction.set(actor, 4).target(0))
                .push(EffectAction.to(actor, 4, r2).target(r))
                .pause(r3)
                .push(EffectAction.to(actor, 3, duration).target(0, 0).ease(Easings.STANDARD))
                .push(EffectAction.to(actor, 5, duration).target(0).ease(Easings.STANDARD))
                .setListener(actor);
        render.start(assets);
    }

    /**
     * Subtracting 0 leaves the offsets equal to x and y. With cols 4, rows 3 and gap 50, the move
     * target is (200, 150), an absolute point, not one relative to (x, y).
     */
    public static void showSquares(AssetManager assets, Sprite actor, float x, float y, float gap, float scale, float duration, int cols, int rows, float r) {
        assets.cancel(actor);
        float offX = x - 0;
        float offY = y - 0;
        float gridW = cols * gap - 0;
        float gridH = rows * gap - 0;
        // Alpha starts at 0. Channel 5 is only set to 1 after the optional delay.
        applySpriteState(actor, offX, offY, scale, scale, 1, 1, 0);
        ActionChain render = ActionChain.create();
        // The pause is added only for a positive r, so zero or negative delays add no step.
        if (r > 0) {
            render.pause(r);
        }

        render.push(EffectAction.set(actor, 5).target(1));
        render.push(EffectAction.to(actor, 1, duration).target(gridW, gridH).ease(Easings.GLIDE));
        render.setListener(actor);
        render.start(assets);
    }

    public static void showHalo(AssetManager assets, Sprite actor, float x, float y, float scale, float duration, float r) {
        assets.cancel(actor);
        applyTint(actor, x + scale * 0.8f, y + scale * 0.8f, scale, 2, 2, 1);

        ActionChain render = ActionChain.create()
                .pause(duration)
                .setListener(actor);
        render.start(assets);
    }

    /**
     * No listener is attached, so the end of this move is never reported.
     */
    public static void showMarker(AssetManager assets, Sprite actor, float x, float y) {
        assets.cancel(actor);

        ActionChain render = ActionChain.create();
        render.push(EffectAction.to(actor, 1, 0.5f).target(x, y).ease(TextureRef.ENTER));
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

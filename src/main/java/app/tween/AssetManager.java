package app.tween;

import aurelienribon.tweenengine.TweenManager;

/**
 * Runs the started animations; update advances them every frame.
 */
public class AssetManager extends TweenManager {

    /**
     * Stops every animation that moves target, without notifying its listener.
     */
    public void cancel(Object target) {
        killTarget(target);
    }
}

package app.tween;

import app.actor.ActorEvent;
import app.actor.ActorListener;
import aurelienribon.tweenengine.BaseTween;
import aurelienribon.tweenengine.Timeline;
import aurelienribon.tweenengine.TweenCallback;

/**
 * Actions played one after another; those between beginGroup and endGroup play together.
 */
public class ActionChain extends ActorEvent {

    private final Timeline timeline;

    private ActionChain(Timeline timeline) {
        this.timeline = timeline;
    }

    public static ActionChain create() {
        return new ActionChain(Timeline.createSequence());
    }

    public ActionChain push(EffectAction action) {
        timeline.push(action.tween);
        return this;
    }

    public ActionChain beginGroup() {
        timeline.beginParallel();
        return this;
    }

    public ActionChain endGroup() {
        timeline.end();
        return this;
    }

    public ActionChain pause(float seconds) {
        timeline.pushPause(seconds);
        return this;
    }

    /**
     * Plays count more times after the first, delay seconds apart.
     */
    public ActionChain repeat(int count, float delay) {
        timeline.repeat(count, delay);
        return this;
    }

    /**
     * The listener hears start (2), end (4) and completion (8); null sets none.
     */
    public ActionChain setListener(final ActorListener listener) {
        if (listener != null) {
            timeline.setCallback(new TweenCallback() {
                @Override
                public void onEvent(int type, BaseTween<?> source) {
                    listener.onActorEvent(type, ActionChain.this);
                }
            });
            timeline.setCallbackTriggers(TweenCallback.START | TweenCallback.END | TweenCallback.COMPLETE);
        }
        return this;
    }

    public void start(AssetManager manager) {
        timeline.start(manager);
    }
}

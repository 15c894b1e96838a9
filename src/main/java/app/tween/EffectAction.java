package app.tween;

import aurelienribon.tweenengine.Tween;
import aurelienribon.tweenengine.TweenAccessor;
import aurelienribon.tweenengine.TweenEquation;
import f.e;

/**
 * One animated channel of one target, taken to its target values over a duration.
 */
public class EffectAction {

    final Tween tween;

    private EffectAction(Tween tween) {
        this.tween = tween;
    }

    /**
     * The accessor also serves the subclasses of type. ActorAccessor fills up to four values
     * (SHADER_COLOR), one more than the library makes room for by default.
     */
    public static void registerAccessor(Class<?> type, final e accessor) {
        Tween.setCombinedAttributesLimit(4);
        Tween.registerAccessor(type, new TweenAccessor<Object>() {
            @Override
            public int getValues(Object target, int channel, float[] values) {
                return accessor.a(target, channel, values);
            }

            @Override
            public void setValues(Object target, int channel, float[] values) {
                accessor.b(target, channel, values);
            }
        });
    }

    public static EffectAction to(Object target, int type, float duration) {
        return new EffectAction(Tween.to(target, type, duration));
    }

    /**
     * Takes no time: the target values are applied as soon as the action is reached.
     */
    public static EffectAction set(Object target, int type) {
        return new EffectAction(Tween.set(target, type));
    }

    public EffectAction target(float... values) {
        tween.target(values);
        return this;
    }

    public EffectAction ease(TweenEquation equation) {
        tween.ease(equation);
        return this;
    }

    /**
     * Plays count more times after the first, alternately backwards and forwards.
     */
    public EffectAction yoyo(int count, float delay) {
        tween.repeatYoyo(count, delay);
        return this;
    }
}

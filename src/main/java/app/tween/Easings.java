package app.tween;

import aurelienribon.tweenengine.TweenEquation;
import aurelienribon.tweenengine.equations.Back;
import aurelienribon.tweenengine.equations.Quad;
import aurelienribon.tweenengine.equations.Sine;

/**
 * Curves for EffectAction.ease.
 */
public abstract class Easings {

    public static final TweenEquation STANDARD = Quad.INOUT;
    /**
     * Overshoots the target a little before settling on it.
     */
    public static final TweenEquation SPIN = Back.OUT;
    public static final TweenEquation SWELL = Sine.INOUT;
    public static final TweenEquation GLIDE = Quad.OUT;
}

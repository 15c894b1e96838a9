package app.ease;

import aurelienribon.tweenengine.TweenEquation;
import aurelienribon.tweenengine.equations.Quad;

/**
 * Curves for panels sliding in (slowing down as they arrive) and out (speeding up as they leave).
 */
public abstract class TextureRef {

    public static final TweenEquation ENTER = Quad.OUT;
    public static final TweenEquation EXIT = Quad.IN;
}

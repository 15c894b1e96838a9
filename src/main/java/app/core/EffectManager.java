/*
 * Keeps a list of active effects, backed by a pool so that finished effects are reused rather than
 * reallocated. Subclasses create effects, set them up when obtained, and reset them each frame.
 * Callers obtain an effect, add it, render each frame, then call removeFinished to return done
 * effects to the pool.
 */
package app.core;

import app.assets.Assets;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Disposable;
import com.badlogic.gdx.utils.Pool;

public abstract class EffectManager implements Disposable {

	private final Array<Effect> effects = new Array<Effect>();

	private final Pool<Effect> effectPool = new Pool<Effect>() {
		@Override
		protected Effect newObject() {
			return newEffect();
		}
	};

	/**
	 * Walks from last to first and calls resetEffect before every draw, so the hook also runs on
	 * finished effects that removeFinished has not yet taken out.
	 */
	public void render(Assets assets, SpriteBatch batch, float delta, int renderPass) {
		for (int i = effects.size - 1; i >= 0; i--) {
			Effect effect = effects.get(i);
			resetEffect(effect);
			effect.draw(assets, batch, delta, renderPass);
		}
	}

	@Override
	public void dispose() {
		// Effects go back to the pool before the pool is cleared, so none is left outside both.
		releaseAll();
		effects.clear();
		effectPool.clear();
	}

	public void releaseAll() {
		for (int i = effects.size - 1; i >= 0; i--) {
			Effect effect = effects.get(i);
			effects.removeIndex(i);
			effectPool.free(effect);
		}
	}

	/**
	 * The effect is not added to the render list here; the caller must pass it to addEffect.
	 */
	public Effect obtainEffect() {
		Effect effect = effectPool.obtain();
		initEffect(effect);
		return effect;
	}

	public void removeFinished() {
		// Iterates backwards so that removeIndex does not shift entries still to be visited.
		for (int i = effects.size - 1; i >= 0; i--) {
			Effect effect = effects.get(i);
			if (effect.isFinished()) {
				effects.removeIndex(i);
				effectPool.free(effect);
			}
		}
	}

	public void addEffect(Effect effect) {
		effects.add(effect);
	}

	public abstract void resetEffect(Effect effect);

	public abstract Effect newEffect();

	public abstract void initEffect(Effect effect);

}

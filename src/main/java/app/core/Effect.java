/*
 * A drawable effect that reports when it is done.
 */
package app.core;

import app.assets.Assets;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;

public interface Effect {

	boolean isFinished();

	void draw(Assets assets, SpriteBatch batch, float delta, int renderPass);

}

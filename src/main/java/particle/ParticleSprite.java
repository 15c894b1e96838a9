/*
 * The contract between an Emitter and its particle images: progressAt advances a particle each
 * frame, and draw places it at a point with a rotation.
 */
package particle;

import com.badlogic.gdx.graphics.g2d.SpriteBatch;

/**
 * Particle image that an Emitter draws at jittered points inside its box.
 */
public interface ParticleSprite {
    /**
     * Advances the particle by delta and returns its progress for the frame; the Emitter draws only
     * while it is below its speed.
     */
    int progressAt(SpriteBatch batch, float delta, int frame);

    void draw(float x, float y, int frame, float rotation);
}

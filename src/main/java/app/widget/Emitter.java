/*
 * A widget that draws a ParticleSprite at a random point near its position on frames where the
 * sprite's progress is below the speed threshold. Each call to drawContent asks the sprite for its
 * progress and, while the burst allows it, draws one particle. The burst acts as a budget of
 * emissions: a positive burst is used up one per emission, and zero stops emission until setBurst
 * is called again. Until setParticle is called, nothing is emitted.
 */
package app.widget;

import com.badlogic.gdx.graphics.Camera;
import com.badlogic.gdx.graphics.g2d.SpriteBatch;
import com.badlogic.gdx.math.Rectangle;
import java.util.Random;
import particle.ParticleSprite;

public class Emitter extends AlignedWidget {

    /**
     * Passed unchanged to the sprite for both the progress query and the draw.
     */
    private int frameCount;
    private ParticleSprite particle;
    private Random random = new Random();
    /**
     * Emission happens only while the sprite's progress is below this value.
     */
    private int speed;
    private int burst;

    public Emitter() {
        // The defaults allow four emissions, each needing progress below 1.
        setSpeed(1);
        setBurst(4);
    }

    public float emitX() {
        float refX = getX();
        if (random != null) {
            // Adds a random amount in the range from zero up to, but not including, getScaleX().
            refX += random.nextFloat() * getScaleX();
        }
        return refX;
    }

    public float emitY() {
        float refY = getY();
        if (random != null) {
            // Adds a random amount in the range from zero up to, but not including, getOriginX().
            refY += random.nextFloat() * getOriginX();
        }
        return refY;
    }

    @Override
    protected void drawContent(Camera c, SpriteBatch batch, float delta, Rectangle parentBounds, float parentX, float parentY) {
        super.drawContent(c, batch, delta, parentBounds, parentX, parentY);
        if (particle != null) {
            int progress = particle.progressAt(batch, delta, frameCount);
            // A negative burst emits without limit; a positive one counts down to zero.
            if (progress < getSpeed() && (this.burst < 0 || this.burst > 0)) {
                if (this.burst > 0) {
                    // Counts down by one per emission; when it reaches zero the emitter stops
                    // until setBurst is called again.
                    this.burst--;
                }
                particle.draw(parentX + emitX(),
                        parentY + emitY(),
                        frameCount,
                        0.0f);
            }
        }
    }

    public int getSpeed() {
        return speed;
    }

    public void setBurst(int burst) {
        this.burst = burst;
    }

    public void setFrameCount(int frameCount) {
        this.frameCount = frameCount;
    }

    public void setSpeed(int speed) {
        this.speed = speed;
    }

    public void setParticle(ParticleSprite particle) {
        this.particle = particle;
    }

}

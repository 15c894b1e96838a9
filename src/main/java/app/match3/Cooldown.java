/*
 * Counts elapsed time toward a repeating period and reports progress over the period minus a
 * threshold.
 */
package app.match3;

public class Cooldown {
    private float period;
    private float span;
    private float elapsed;
    private float offset;

    public Cooldown(float duration, float threshold) {
        period = duration;
        offset = threshold;
        span = duration - threshold;
    }

    public float getProgress() {
        return span > 0.0F ? Math.min(1.0F, elapsed / span) : 0.0F;
    }

    /**
     * Past the period, elapsed drops to zero with the excess discarded; for 2 and 0.5, progress
     * reaches 1 at 1.5 but completion comes only after 2.
     */
    public boolean advance(float delta) {
        boolean completed = false;
        elapsed += delta;
        if (elapsed > period) {
            elapsed = 0.0F;
            completed = true;
        }

        return completed;
    }

    public float getElapsed() {
        return elapsed;
    }
}

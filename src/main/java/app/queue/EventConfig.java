/*
 * Computes when a delivery is due by adding the fixed delay to the clock's reading on each call,
 * so clock 1000 and delay 500 give 1500.
 */
package app.queue;

import app.clock.Clock;

/**
 * When a delivery attempt falls due: a fixed delay after the clock's current time.
 */
public final class EventConfig {
    private final Clock clock;
    private final long delayMillis;

    public EventConfig(Clock clock, long delayMillis) {
        this.clock = clock;
        this.delayMillis = delayMillis;
    }

    public long getDueTime() {
        return clock.currentTimeMillis() + delayMillis;
    }
}

/*
 * Static factory: each provideConfig call makes a new EventConfig around the given clock with the
 * fixed delay.
 */
package app.events;

import app.clock.Clock;

import app.queue.EventConfig;

/**
 * The default delivery settings: an attempt falls due 30 seconds after it is queued.
 */
final class ConfigModule {
    private static final long DELAY_MILLIS = 30000L;

    private ConfigModule() {
    }

    static EventConfig provideConfig(Clock clock) {
        return new EventConfig(clock, DELAY_MILLIS);
    }
}

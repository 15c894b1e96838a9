/*
 * Supplies the EventConfig: get casts the single provider's value to Clock and passes it to
 * provideConfig, which asks ConfigModule.provideConfig and rejects a null result.
 */
package app.events;

import app.clock.Clock;

import app.provider.Provider;

import app.inject.Factory;
import app.inject.Preconditions;

import app.queue.EventConfig;

public final class SettingsModule implements Factory {
    private final Provider provider;

    public SettingsModule(Provider provider) {
        this.provider = provider;
    }

    public static EventConfig provideConfig(Clock clock) {
        return Preconditions.checkNotNull(
                ConfigModule.provideConfig(clock), "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Only forwards to the constructor.
     */
    public static SettingsModule create(Provider provider) {
        return new SettingsModule(provider);
    }

    @Override
    public EventConfig get() {
        // A provider that does not yield a Clock fails here with ClassCastException.
        return provideConfig((Clock) provider.get());
    }
}

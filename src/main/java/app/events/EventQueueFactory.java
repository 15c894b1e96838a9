/*
 * Supplies an EventQueue: get reads a context, writer, config and clock from four untyped
 * providers and passes them to provideEventQueue, which builds the queue through
 * EncodedPayload.create.
 */
package app.events;

import android.content.Context;

import app.clock.Clock;

import app.provider.Provider;

import app.inject.Factory;
import app.inject.Preconditions;

import app.queue.EventConfig;
import app.queue.EventQueue;

import app.storage.EventWriter;

public final class EventQueueFactory implements Factory {
    /**
     * Each provider's value is cast in get, so a provider of the wrong type fails there with
     * ClassCastException.
     */
    private final Provider contextProvider;
    private final Provider writerProvider;
    private final Provider configProvider;
    private final Provider clockProvider;

    public EventQueueFactory(
        Provider contextProvider, Provider writerProvider,
        Provider configProvider, Provider clockProvider
    ) {
        this.contextProvider = contextProvider;
        this.writerProvider = writerProvider;
        this.configProvider = configProvider;
        this.clockProvider = clockProvider;
    }

    public static EventQueueFactory create(
        Provider contextProvider, Provider writerProvider,
        Provider configProvider, Provider clockProvider
    ) {
        // Only forwards to the constructor, in the same argument order.
        return new EventQueueFactory(contextProvider, writerProvider, configProvider, clockProvider);
    }

    /**
     * A null result of EncodedPayload.create is rejected instead of returned.
     */
    public static EventQueue provideEventQueue(
        Context context, EventWriter eventWriter,
        EventConfig config, Clock clock
    ) {
        return Preconditions.checkNotNull(EncodedPayload.create(context, eventWriter, config, clock),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    /**
     * Each call asks every provider once and calls provideEventQueue again; this class caches
     * nothing between calls.
     */
    @Override
    public EventQueue get() {
        // clockProvider must yield a Clock, which is passed as the fourth argument.
        return provideEventQueue((Context) contextProvider.get(),
                (EventWriter) writerProvider.get(),
                (EventConfig) configProvider.get(),
                (Clock) clockProvider.get());
    }
}

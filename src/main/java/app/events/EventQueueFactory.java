package app.events;

import android.content.Context;

import app.clock.Clock;

import app.provider.Provider;

import app.inject.Factory;
import app.inject.Preconditions;

import app.queue.EventConfig;
import app.queue.EventQueue;

import app.storage.EventWriter;

/**
 * Builds an EventQueue from a context, a writer, a config and a clock; each get() calls
 * EncodedPayload.create again.
 */
public final class EventQueueFactory implements Factory {
    private final Provider contextProvider;
    private final Provider writerProvider;
    private final Provider configProvider;
    private final Provider environmentProvider;

    public EventQueueFactory(
        Provider contextProvider, Provider writerProvider,
        Provider configProvider, Provider environmentProvider
    ) {
        this.contextProvider = contextProvider;
        this.writerProvider = writerProvider;
        this.configProvider = configProvider;
        this.environmentProvider = environmentProvider;
    }

    public static EventQueueFactory create(
        Provider contextProvider, Provider writerProvider,
        Provider configProvider, Provider environmentProvider
    ) {
        return new EventQueueFactory(contextProvider, writerProvider, configProvider, environmentProvider);
    }

    /**
     * The result of EncodedPayload.create is cast to EventQueue, and a null result is rejected
     * instead of returned.
     */
    public static EventQueue provideEventQueue(
        Context context, EventWriter eventWriter,
        EventConfig config, Clock eventEnvironment
    ) {
        return (EventQueue) Preconditions.checkNotNull(EncodedPayload.create(context, eventWriter, config, eventEnvironment),
                "Cannot return null from a non-@Nullable @Provides method");
    }

    @Override
    public EventQueue get() {
        // environmentProvider must yield a Clock, which is passed as the fourth argument.
        return provideEventQueue((Context) contextProvider.get(),
                (EventWriter) writerProvider.get(),
                (EventConfig) configProvider.get(),
                (Clock) environmentProvider.get());
    }
}

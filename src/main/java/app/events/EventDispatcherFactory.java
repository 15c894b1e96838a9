/*
 * Builds ExecutorEventDispatcher instances from five untyped providers. get pulls one value from
 * each, casts it to its parameter type, and passes them to createDispatcher, which calls the
 * constructor directly.
 */
package app.events;

import java.util.concurrent.Executor;

import app.provider.Provider;

import app.backends.BackendRegistry;

import app.inject.Factory;

import app.queue.EventQueue;

import app.storage.EventWriter;

import app.scheduler.Scheduler;

public final class EventDispatcherFactory implements Factory {
    /**
     * Providers are untyped, so one yielding the wrong type fails only when get casts it, with
     * ClassCastException.
     */
    private final Provider executorProvider;
    private final Provider registryProvider;
    private final Provider queueProvider;
    private final Provider writerProvider;
    private final Provider schedulerProvider;

    public EventDispatcherFactory(
            Provider executorProvider, Provider registryProvider, Provider queueProvider,
            Provider writerProvider, Provider schedulerProvider
    ) {
        this.executorProvider = executorProvider;
        this.registryProvider = registryProvider;
        this.queueProvider = queueProvider;
        this.writerProvider = writerProvider;
        this.schedulerProvider = schedulerProvider;
    }

    public static EventDispatcherFactory create(
            Provider executorProvider, Provider registryProvider, Provider queueProvider,
            Provider writerProvider, Provider schedulerProvider
    ) {
        // Only forwards to the constructor, in the same argument order.
        return new EventDispatcherFactory(executorProvider, registryProvider, queueProvider, writerProvider, schedulerProvider);
    }

    public static ExecutorEventDispatcher createDispatcher(
        Executor executor, BackendRegistry backendRegistry, EventQueue queue,
        EventWriter writer, Scheduler scheduler
    ) {
        return new ExecutorEventDispatcher(executor, backendRegistry, queue, writer, scheduler);
    }

    @Override
    public ExecutorEventDispatcher get() {
        // Provider order must match the parameters: executor, registry, queue, writer, scheduler.
        return createDispatcher(
                (Executor) executorProvider.get(),
                (BackendRegistry) registryProvider.get(),
                (EventQueue) queueProvider.get(),
                (EventWriter) writerProvider.get(),
                (Scheduler) schedulerProvider.get()
        );
    }
}

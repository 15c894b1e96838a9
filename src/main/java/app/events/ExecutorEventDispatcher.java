/*
 * Dispatches events off the calling thread. send queues dispatch on the executor, which finds the
 * transport backend by name, lets it prepare the payload and hands a write to the scheduler. The
 * callback gets null once scheduling succeeds, or the exception that stopped it.
 */
package app.events;

import java.util.concurrent.Executor;
import java.util.logging.Logger;

import app.transport.EventPayload;
import app.transport.TransportRequest;
import app.transport.TransportRuntime;

import app.callback.ResponseCallback;

import app.backends.BackendRegistry;
import app.backends.TransportBackend;

import app.queue.EventQueue;

import app.storage.EventWriter;

import app.scheduler.Scheduler;

public class ExecutorEventDispatcher implements EventDispatcher {
    /**
     * Logs under TransportRuntime's class name rather than this class's.
     */
    private static final Logger logger = Logger.getLogger(TransportRuntime.class.getName());
    private final EventWriter writer;
    private final BackendRegistry backends;
    private final EventQueue queue;
    private final Scheduler scheduler;
    private final Executor executor;

    public ExecutorEventDispatcher(
            Executor executor, BackendRegistry backends, EventQueue queue,
            EventWriter writer, Scheduler scheduler
    ) {
        this.executor = executor;
        this.backends = backends;
        this.queue = queue;
        this.writer = writer;
        this.scheduler = scheduler;
    }

    private Object writeEvent(TransportRequest request, EventPayload preparedPayload) {
        writer.write(request, preparedPayload);
        // Runs after the write, so the request is enqueued only once its payload has been stored.
        queue.enqueue(request, 1);
        return null;
    }

    private void dispatch(TransportRequest request, ResponseCallback callback, EventPayload payload) {
        try {
            TransportBackend backend = backends.get(request.getBackendName());
            // An unknown backend name reaches the callback as IllegalArgumentException, and
            // nothing is prepared or scheduled.
            if (backend == null) {
                String message = String.format("Transport backend '%s' is not registered",
                        request.getBackendName());
                logger.warning(message);
                callback.onResult(new IllegalArgumentException(message));
                return;
            }
            final EventPayload preparedPayload = backend.prepare(payload);
            scheduler.schedule(() -> writeEvent(request, preparedPayload));
            callback.onResult(null);
        } catch (Exception e) {
            logger.warning("Error scheduling event " + e.getMessage());
            callback.onResult(e);
        }
    }

    @Override
    public void send(TransportRequest request, EventPayload payload, ResponseCallback callback) {
        // Returns after handing dispatch to the executor; the callback runs wherever the executor
        // runs it.
        executor.execute(() -> dispatch(request, callback, payload));
    }
}

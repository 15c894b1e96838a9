package app.events;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import app.backends.BackendRegistry;
import app.backends.TransportBackend;
import app.queue.EventQueue;
import app.scheduler.Scheduler;
import app.storage.EventWriter;
import app.transport.EventPayload;
import app.transport.TransportRequest;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;

public class EventDispatcherFactoryTest {

    /**
     * One thread only, so the thread captured at the start of a test is the same thread that later
     * runs the dispatcher's work.
     */
    private final ExecutorService executor = Executors.newSingleThreadExecutor();
    private final EventPayload payload = new EventPayload() { };
    private final EventPayload prepared = new EventPayload() { };
    /**
     * The "cct" backend turns the test's payload into the prepared one and any other payload into
     * null, so a stored prepared object proves the backend ran on that exact payload.
     */
    private final Map<String, TransportBackend> backends =
            Collections.singletonMap("cct", p -> p == payload ? prepared : null);
    private final List<Object> stored = new CopyOnWriteArrayList<>();
    private final List<Callable<?>> scheduled = new CopyOnWriteArrayList<>();
    private final EventDispatcher dispatcher = EventDispatcherFactory.create(
            () -> executor,
            () -> (BackendRegistry) backends::get,
            () -> (EventQueue) (request, attempt) -> stored.add(request.getBackendName() + "#" + attempt),
            () -> (EventWriter) (request, p) -> stored.add(p),
            () -> (Scheduler) scheduled::add).get();

    @After
    public void stopExecutor() {
        executor.shutdownNow();
    }

    @Test
    public void sendsThroughTheRegisteredBackendOnTheExecutorAndReportsToTheCallback() throws Exception {
        // Submitting a task and reading its thread records which thread the executor uses.
        Thread executorThread = executor.submit(Thread::currentThread).get();
        CompletableFuture<Thread> reported = new CompletableFuture<>();
        dispatcher.send(new TransportRequest("cct"), payload, error -> {
            // A null error means success and records the calling thread; any error fails the
            // future, so get() rethrows it.
            if (error == null) reported.complete(Thread.currentThread());
            else reported.completeExceptionally(error);
        });

        assertSame(executorThread, reported.get(5, TimeUnit.SECONDS));
        // The write waits for the scheduler; then the prepared payload is stored and attempt 1 queued.
        assertTrue(stored.isEmpty());
        // Exactly one callable must be waiting, so a second write or a retry scheduled by the send
        // would fail here.
        assertEquals(1, scheduled.size());
        scheduled.get(0).call();
        // The order prepared then "cct#1" shows the payload is written before attempt 1 is queued,
        // and that attempts count from 1.
        assertEquals(Arrays.asList(prepared, "cct#1"), stored);
    }

    @Test
    public void reportsAnUnknownBackendAndSchedulesNothing() throws Exception {
        CompletableFuture<Exception> reported = new CompletableFuture<>();
        // The callback completes the future with whatever error it gets, so a null (success) would
        // fail the instanceof check below.
        dispatcher.send(new TransportRequest("other"), payload, reported::complete);

        assertTrue(reported.get(5, TimeUnit.SECONDS) instanceof IllegalArgumentException);
        assertTrue(scheduled.isEmpty());
    }
}

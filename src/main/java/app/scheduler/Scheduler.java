/*
 * schedule returns nothing, so work must report its own outcome if anyone needs it.
 */
package app.scheduler;

import java.util.concurrent.Callable;

/**
 * Takes work to run later; the caller neither waits for it nor sees its result or its errors.
 */
public interface Scheduler {
    void schedule(Callable<?> work);
}

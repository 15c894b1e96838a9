/*
 * Implementations receive the attempt number, so they can tell a later attempt from the first.
 */
package app.queue;

import app.transport.TransportRequest;

/**
 * Arranges a delivery attempt, numbered from 1, for the events stored for a request.
 */
public interface EventQueue {
    void enqueue(TransportRequest request, int attemptNumber);
}

/*
 * Pairs a payload with its TransportRequest so the event is held until delivery.
 */
package app.storage;

import app.transport.EventPayload;
import app.transport.TransportRequest;

/**
 * Stores an event for a request until the request is delivered.
 */
public interface EventWriter {
    void write(TransportRequest request, EventPayload payload);
}

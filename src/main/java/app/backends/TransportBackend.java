/*
 * Single-method interface, so a backend can be given as a lambda.
 */
package app.backends;

import app.transport.EventPayload;

/**
 * A destination for events; it prepares each payload into the form it is written in.
 */
public interface TransportBackend {
    EventPayload prepare(EventPayload payload);
}

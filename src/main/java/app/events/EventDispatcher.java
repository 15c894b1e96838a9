/*
 * Accepts a request and payload for delivery and reports the outcome through a callback.
 */
package app.events;

import app.transport.EventPayload;
import app.transport.TransportRequest;

import app.callback.ResponseCallback;

public interface EventDispatcher {
    void send(TransportRequest request, EventPayload payload, ResponseCallback callback);
}

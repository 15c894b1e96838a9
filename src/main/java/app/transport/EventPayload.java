package app.transport;

/**
 * The content of one event, passed unchanged from the sender to the backend that prepares it.
 */
public interface EventPayload {
}

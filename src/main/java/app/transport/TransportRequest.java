/*
 * An immutable holder of the backend name that a send's events are routed to; the name is stored
 * unchecked, so null is kept.
 */
package app.transport;

/**
 * Names the backend that the events of a send go to.
 */
public final class TransportRequest {
    private final String backendName;

    public TransportRequest(String backendName) {
        this.backendName = backendName;
    }

    public String getBackendName() {
        return backendName;
    }
}

/*
 * The private constructor means this class is used only as a name and is never instantiated.
 */
package app.transport;

/**
 * The event transport as a whole; its name is the name of the transport's logger.
 */
public final class TransportRuntime {
    private TransportRuntime() {
    }
}

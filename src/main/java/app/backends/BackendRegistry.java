/*
 * A name-keyed lookup that resolves where an event is sent.
 */
package app.backends;

/**
 * Looks up a transport backend by name; a name that is not registered gives null.
 */
public interface BackendRegistry {
    TransportBackend get(String backendName);
}

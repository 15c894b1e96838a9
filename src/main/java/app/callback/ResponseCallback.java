/*
 * Single-method callback, so a send's completion can be a lambda.
 */
package app.callback;

/**
 * Receives the outcome of a send: null on success, otherwise the error.
 */
public interface ResponseCallback {
    void onResult(Exception error);
}

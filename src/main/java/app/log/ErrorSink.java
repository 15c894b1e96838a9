/*
 * Receives exceptions; two shared sink instances are created with the interface.
 */
package app.log;

public interface ErrorSink {
    ErrorSink DEFAULT_SINK = new DefaultErrorSink();
    ErrorSink LOGGING_SINK = new LoggingErrorSink();

    void onError(Exception exc);

    void onErrorWithMessage(Exception exc, String message);

}

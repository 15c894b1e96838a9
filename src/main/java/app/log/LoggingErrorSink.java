/*
 * Sink that sends exceptions to the error reporter through ErrorLog; the extra message is dropped.
 */
package app.log;

public final class LoggingErrorSink implements ErrorSink {
    @Override
    public final void onError(Exception exc) {
        ErrorLog.logError(exc);
    }

    @Override
    public void onErrorWithMessage(Exception exc, String message) {
        ErrorLog.reportError(this, exc, message);
    }
}

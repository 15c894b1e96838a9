/*
 * Sends plain errors to ErrorLog's parsing-error log, and errors that carry a message to
 * reportError with this sink as the reporter.
 */
package app.log;

public final class DefaultErrorSink implements ErrorSink {
    @Override
    public final void onError(Exception exc) {
        ErrorLog.logParsingError(exc);
    }

    @Override
    public void onErrorWithMessage(Exception exc, String message) {
        ErrorLog.reportError(this, exc, message);
    }
}

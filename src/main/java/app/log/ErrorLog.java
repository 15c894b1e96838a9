/*
 * Static helpers that send exceptions to the parsing logger or the error reporter, each only when
 * that target is enabled.
 */
package app.log;

import app.diagnostics.ErrorReporter;
import app.diagnostics.Logger;

public abstract class ErrorLog {
    static {
        // Makes sure the sinks of ErrorSink are created.
        ErrorSink sink = ErrorSink.DEFAULT_SINK;
    }

    public static void logParsingError(Exception e) {
        if (Logger.isEnabled()) {
            Logger.error("ParsingErrorLogger", "An error occurred during parsing process", e);
        }
    }

    public static void logError(Exception e) {
        if (ErrorReporter.isEnabled()) {
            // The reporter gets the exception's own message, which may be null.
            ErrorReporter.report(e.getMessage(), e);
        }
    }

    public static void reportError(ErrorSink sink, Exception exc, String message) {
        // The message argument is not used; only the exception reaches the sink.
        sink.onError(exc);
    }
}

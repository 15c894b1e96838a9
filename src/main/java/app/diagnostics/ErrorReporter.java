/*
 * Static-only error sink over a java.util.logging logger named after this class; the private
 * constructor prevents instances.
 */
package app.diagnostics;

import java.util.logging.Level;

/**
 * Reports errors on a java.util.logging logger of its own, so reporting can be turned off apart
 * from the diagnostic log; it is enabled while that logger takes SEVERE records.
 */
public final class ErrorReporter {
    private static final java.util.logging.Logger logger =
            java.util.logging.Logger.getLogger(ErrorReporter.class.getName());

    private ErrorReporter() {
    }

    public static boolean isEnabled() {
        return logger.isLoggable(Level.SEVERE);
    }

    public static void report(String msg, Exception e) {
        // The exception rides on the record, so handlers can print its stack trace.
        logger.log(Level.SEVERE, msg, e);
    }
}

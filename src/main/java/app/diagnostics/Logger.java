/*
 * Static-only diagnostic log over a java.util.logging logger named after this class; it has no
 * instances.
 */
package app.diagnostics;

import java.util.logging.Level;

/**
 * Diagnostic log on java.util.logging; it is enabled while its logger takes SEVERE records.
 */
public final class Logger {
    private static final java.util.logging.Logger logger =
            java.util.logging.Logger.getLogger(Logger.class.getName());

    private Logger() {
    }

    public static boolean isEnabled() {
        return logger.isLoggable(Level.SEVERE);
    }

    /**
     * The tag is recorded as the record's source.
     */
    public static void error(String tag, String msg, Exception e) {
        // tag becomes the record's source class name, with no method name, and msg and e become
        // its message and thrown.
        logger.logp(Level.SEVERE, tag, null, msg, e);
    }
}

/*
 * Attaches one recording handler to the java.util.logging loggers named after ErrorReporter and
 * Logger, then sends an exception through each ErrorSink. The test checks the exception, the
 * message and the source class on the two records. Parent handlers are turned off during the test,
 * and the finally block removes the handler and turns them back on, so no other test sees the
 * changes.
 */
package app.log;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import app.diagnostics.ErrorReporter;
import app.diagnostics.Logger;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import org.junit.Test;

public class ErrorSinkTest {

    @Test
    public void eachSinkReachesItsLog() {
        List<LogRecord> records = new ArrayList<>();
        Handler handler = new Handler() {
            // Records are kept in arrival order, so index 0 belongs to the first sink called.
            @Override public void publish(LogRecord record) { records.add(record); }
            @Override public void flush() { }
            @Override public void close() { }
        };
        java.util.logging.Logger reporter = java.util.logging.Logger.getLogger(ErrorReporter.class.getName());
        java.util.logging.Logger diagnostics = java.util.logging.Logger.getLogger(Logger.class.getName());
        for (java.util.logging.Logger log : new java.util.logging.Logger[] {reporter, diagnostics}) {
            log.addHandler(handler);
            log.setUseParentHandlers(false);
        }
        try {
            Exception reported = new IllegalStateException("no level file");
            ErrorSink.LOGGING_SINK.onErrorWithMessage(reported, "while loading");
            Exception parsed = new NumberFormatException("x");
            ErrorSink.DEFAULT_SINK.onError(parsed);

            assertEquals(2, records.size());
            assertSame(reported, records.get(0).getThrown());
            // The record's message is the exception's own text, not the extra "while loading"
            // passed with it.
            assertEquals("no level file", records.get(0).getMessage());
            assertSame(parsed, records.get(1).getThrown());
            // The default sink's record names ParsingErrorLogger as its source class.
            assertEquals("ParsingErrorLogger", records.get(1).getSourceClassName());
        } finally {
            for (java.util.logging.Logger log : new java.util.logging.Logger[] {reporter, diagnostics}) {
                log.removeHandler(handler);
                log.setUseParentHandlers(true);
            }
        }
    }
}

/*
 * Each add returns a sink for chaining, but ObjectEncoder rejects a second value for one field.
 */
package encoders;

import java.io.IOException;

/**
 * Takes the value of a field.
 */
public interface ValueSink {
  ValueSink add(String value) throws IOException;

  ValueSink add(boolean value) throws IOException;
}

/*
 * Implementations call context.field for each field and add its value; the sinks may throw
 * IOException.
 */
package encoders;

import java.io.IOException;

/**
 * Encodes an object of type T by writing its fields to the context.
 */
public interface EncoderFunction<T> {
  void encode(T object, EncoderContext context) throws IOException;
}

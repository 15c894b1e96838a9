/*
 * Unchecked, so encoding failures reach callers without any throws clause.
 */
package encoders;

/**
 * Thrown when an object cannot be encoded.
 */
public final class EncoderException extends RuntimeException {
  public EncoderException(final String message) {
    super(message);
  }
}

package encoderconfig;

import encoders.EncoderFunction;

/**
 * Takes the encoder to use for objects of a class.
 */
public interface EncoderRegistry {
  <T> EncoderRegistry registerEncoder(Class<T> clazz, EncoderFunction<T> encoder);
}

/*
 * Groups registerEncoder calls so they can be applied together to one registry.
 */
package encoderconfig;

/**
 * Registers a set of encoders at once.
 */
public interface ConfigurationModule {
  void configure(EncoderRegistry registry);
}

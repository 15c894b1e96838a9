/*
 * Each field call yields the sink that an EncoderFunction writes that field's value into.
 */
package encoders;

/**
 * Where an encoder writes an object: the sink returned for a field takes that field's one value.
 */
public interface EncoderContext {
  ValueSink field(FieldDescriptor field);
}

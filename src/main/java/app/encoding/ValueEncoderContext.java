package app.encoding;

import java.io.IOException;

import encoders.EncoderException;
import encoders.FieldDescriptor;
import encoders.ValueSink;

/**
 * Value sink that writes a single value for the current field.
 *
 *  - Only one value can be written until the context is reset
 *  - Writing a second value throws an EncoderException
 */
class ValueEncoderContext implements ValueSink {
  private boolean valueWritten = false;

  private boolean inline = false;

  private FieldDescriptor currentField;

  private final SupportsEncodings encoder;

  ValueEncoderContext(final SupportsEncodings encoder) {
    this.encoder = encoder;
  }

  private void checkNotWritten() {
    if (valueWritten) throw new EncoderException("Cannot encode a second value in the ValueEncoderContext");
    // The flag is set before encoding. A value whose encoding throws still counts as written until
    // reset.
    valueWritten = true;
  }

  @Override
  public ValueSink add(final String value) throws IOException {
    checkNotWritten();
    this.encoder.encodeString(currentField, value, inline);
    return this;
  }

  @Override
  public ValueSink add(final boolean value) throws IOException {
    checkNotWritten();
    this.encoder.encodeBoolean(currentField, value, inline);
    return this;
  }

  /**
   * Must be called before each field. Otherwise the next add throws or writes under the previous
   * field.
   */
  void reset(final FieldDescriptor field, final boolean inline) {
    this.valueWritten = false;
    this.currentField = field;
    this.inline = inline;
  }
}

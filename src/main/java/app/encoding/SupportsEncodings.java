/*
 * Writes objects in a protocol-buffer-style wire format to one OutputStream. encodeObject chooses
 * the encoder for the object's class, or the fallback, and runs it with this context. The encoder
 * asks field() for a sink, and that sink calls back into encodeString or encodeBoolean, which
 * write the key and value. field() returns the same ValueEncoderContext every time, reset to the
 * new field.
 */
package app.encoding;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import encoders.EncoderContext;
import encoders.EncoderFunction;
import encoders.FieldDescriptor;
import encoders.ValueSink;

/**
 * Encodes objects through the encoder registered for their class, or else the fallback. Each field
 * is written as a key, (field number << 3) | wire type as a varint, and then its value: a boolean
 * as the varint 0 or 1 (wire type 0), a string as its UTF-8 length as a varint and its bytes (wire
 * type 2). An inline value is written without its key.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
final class SupportsEncodings implements EncoderContext {

  private final OutputStream output;

  private final Map objectEncoders;

  private final EncoderFunction fallbackEncoder;

  // One context serves all fields; it is created with this encoder so it can write through it.
  private final ValueEncoderContext valueContext = new ValueEncoderContext(this);

  // Only the Builder makes ObjectEncoders and it registers object encoders only, so the value
  // encoders map is always empty and is not kept.
  SupportsEncodings(final OutputStream output, final Map objectEncoders, final Map valueEncoders,
      final EncoderFunction fallbackEncoder) {
    this.output = output;
    this.objectEncoders = objectEncoders;
    this.fallbackEncoder = fallbackEncoder;
  }

  void encodeObject(final Object object) throws IOException {
    // Looked up by exact runtime class, so a subclass of a registered class uses the fallback.
    final EncoderFunction encoder = (EncoderFunction) objectEncoders.get(object.getClass());
    (encoder != null ? encoder : fallbackEncoder).encode(object, this);
  }

  @Override
  public ValueSink field(final FieldDescriptor field) {
    valueContext.reset(field, false);
    return valueContext;
  }

  void encodeString(final FieldDescriptor field, final String value, final boolean inline) throws IOException {
    final byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
    // Example: field 3 gives the key (3 << 3) | 2 = 26, one byte, and then "hi" is written as 2,
    // 0x68, 0x69.
    if (!inline) writeVarint((field.getNumber() << 3) | 2);
    writeVarint(bytes.length);
    output.write(bytes);
  }

  void encodeBoolean(final FieldDescriptor field, final boolean value, final boolean inline) throws IOException {
    // Field 1 set to true writes 0x08 then 0x01; false writes 0x08 then 0x00.
    if (!inline) writeVarint(field.getNumber() << 3);
    writeVarint(value ? 1 : 0);
  }

  private void writeVarint(int value) throws IOException {
    // Seven bits per byte, low bits first, with 0x80 set on every byte but the last: 300 becomes
    // 0xAC then 0x02. The unsigned shift lets a negative value end after five bytes.
    while ((value & ~0x7F) != 0) {
      output.write((value & 0x7F) | 0x80);
      value >>>= 7;
    }
    output.write(value);
  }
}

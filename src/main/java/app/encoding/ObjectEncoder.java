/*
 * Encodes objects to a stream with per-class encoder functions collected by its Builder. Each
 * encode call wraps the stream and the encoder maps in a new SupportsEncodings, so calls share no
 * write state. build copies the maps, so later registrations don't reach encoders already built,
 * and a type with no registered encoder goes to the fallback, which by default throws
 * EncoderException.
 */
package app.encoding;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

import encoders.EncoderException;
import encoders.EncoderFunction;
import encoderconfig.ConfigurationModule;
import encoderconfig.EncoderRegistry;

@SuppressWarnings({"unchecked", "rawtypes"})
public class ObjectEncoder {

  private final Map objectEncoders;

  private final Map valueEncoders;

  private final EncoderFunction fallbackEncoder;

  ObjectEncoder(final Map objectEncoders, final Map valueEncoders, final EncoderFunction fallbackEncoder) {
    this.objectEncoders = objectEncoders;
    this.valueEncoders = valueEncoders;
    this.fallbackEncoder = fallbackEncoder;
  }

  public void encode(final Object object, final OutputStream stream) throws IOException {
    final SupportsEncodings encoder = new SupportsEncodings(
      stream, objectEncoders, valueEncoders, fallbackEncoder
    );

    encoder.encodeObject(object);
  }

  // An IOException from encode is caught, and the bytes written before it are returned.
  public byte[] encodeToBytes(final Object object) {
    final ByteArrayOutputStream stream = new ByteArrayOutputStream();

    try {
      encode(object, stream);
    } catch (IOException ignored) {
    }

    return stream.toByteArray();
  }

  public static Builder newBuilder() {
    return new Builder();
  }

  public static final class Builder implements EncoderRegistry {

    /**
     * Names the unmatched type in the exception so a missing registration is easy to trace.
     */
    private static final EncoderFunction<Object> defaultFallback = (obj, ctx) -> {
      throw new EncoderException("Couldn't find encoder for type " + obj.getClass().getCanonicalName());
    };

    private final Map objectEncoders = new HashMap();

    private final Map valueEncoders = new HashMap();

    private EncoderFunction fallbackEncoder = defaultFallback;

    @Override
    public <T> Builder registerEncoder(final Class<T> clazz, final EncoderFunction<T> encoder) {
      this.objectEncoders.put(clazz, encoder);
      // A class is kept in one map only: registering it as an object encoder drops any value
      // encoder for it.
      this.valueEncoders.remove(clazz);
      return this;
    }

    public ObjectEncoder build() {
      return new ObjectEncoder(new HashMap(objectEncoders), new HashMap(valueEncoders), fallbackEncoder);
    }

    /**
     * The module registers its encoders through this builder, and returning the builder allows
     * chained install calls.
     */
    public Builder install(final ConfigurationModule module) {
      module.configure(this);
      return this;
    }
  }
}

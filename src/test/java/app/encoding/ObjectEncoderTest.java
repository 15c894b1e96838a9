/*
 * Tests ObjectEncoder with a two-field Goal type, once with the encoder installed through a
 * configuration module and once with it registered directly on the builder. It checks the exact
 * bytes produced, the message for an unregistered type, and that adding two values to one field
 * fails.
 */
package app.encoding;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import encoders.EncoderException;
import encoders.FieldDescriptor;
import org.junit.Test;

public class ObjectEncoderTest {

    /**
     * Field numbers 1 and 2 become the upper bits of each key byte in the output.
     */
    private static final FieldDescriptor NAME = new FieldDescriptor(1);
    private static final FieldDescriptor DONE = new FieldDescriptor(2);

    private static final class Goal {
        final String name;
        final boolean done;

        Goal(String name, boolean done) {
            this.name = name;
            this.done = done;
        }
    }

    private final ObjectEncoder encoder = ObjectEncoder.newBuilder()
            .install(registry -> registry.registerEncoder(Goal.class, (goal, ctx) -> {
                ctx.field(NAME).add(goal.name);
                ctx.field(DONE).add(goal.done);
            }))
            .build();

    /**
     * 1<<3|2 is 10, written 0x0A, and 2<<3|0 is 16, written 0x10; the boolean true is written as
     * the byte 1.
     */
    @Test
    public void encodesThroughTheRegisteredEncoderAndRejectsAnUnknownType() {
        // Key 1<<3|2, length 2, "hi"; key 2<<3|0, true.
        assertArrayEquals(new byte[] {0x0A, 2, 'h', 'i', 0x10, 1}, encoder.encodeToBytes(new Goal("hi", true)));

        // The message text is pinned exactly, so any change to its wording breaks this test.
        EncoderException e = assertThrows(EncoderException.class, () -> encoder.encodeToBytes("text"));
        assertEquals("Couldn't find encoder for type java.lang.String", e.getMessage());
    }

    @Test
    public void rejectsASecondValueForOneField() {
        // The same field's sink receives a string and then a boolean, and the second add is the
        // one rejected.
        ObjectEncoder twice = ObjectEncoder.newBuilder()
                .registerEncoder(Goal.class, (goal, ctx) -> ctx.field(NAME).add(goal.name).add(goal.done))
                .build();

        assertThrows(EncoderException.class, () -> twice.encodeToBytes(new Goal("hi", true)));
    }
}

package f;

/**
 * Reads and writes the animated values of a target, one numbered channel at a time.
 */
public interface e {

    /**
     * Fills values with the channel's current values and returns how many it wrote, or -1 for an
     * unknown channel.
     */
    int a(Object target, int type, float[] values);

    /**
     * Applies the channel's values to the target.
     */
    void b(Object target, int type, float[] values);
}

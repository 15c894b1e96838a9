/*
 * The production Clock: one lazily made instance that reads the system wall clock.
 */
package app.clock;

public class SystemClock implements Clock{
    static private SystemClock instance;

    /**
     * Creates the single instance on the first call and returns that same instance afterwards.
     */
    public static SystemClock getInstance() {
        if (instance == null) {
            instance = new SystemClock();
        }
        return instance;
    }

    /**
     * Private, so getInstance is the only way to obtain one.
     */
    private SystemClock() {
    }

    @Override
    public long currentTimeMillis() {
        // Wall-clock time in milliseconds since the epoch.
        return java.lang.System.currentTimeMillis();
    }
}

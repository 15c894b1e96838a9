package app.clock;

public class SystemClock2 implements Clock{
    static private SystemClock2 instance;

    /**
     * Creates the single instance on the first call and returns that same instance afterwards.
     */
    public static SystemClock2 getInstance() {
        if (instance == null) {
            instance = new SystemClock2();
        }
        return instance;
    }

    private SystemClock2() {
    }

    @Override
    public long currentTimeMillis() {
        // Wall-clock time in milliseconds since the epoch.
        return java.lang.System.currentTimeMillis();
    }
}

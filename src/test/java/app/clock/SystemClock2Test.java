package app.clock;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SystemClock2Test {

    @Test
    public void oneInstanceReadsTheWallClock() {
        long before = System.currentTimeMillis();
        long now = SystemClock2.getInstance().currentTimeMillis();

        assertSame(SystemClock2.getInstance(), SystemClock2.getInstance());
        assertTrue(before <= now && now <= System.currentTimeMillis());
    }
}

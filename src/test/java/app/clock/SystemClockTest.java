/*
 * Checks that SystemClock.getInstance always returns the same object and that its reading falls
 * between two System.currentTimeMillis calls taken around it.
 */
package app.clock;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class SystemClockTest {

    @Test
    public void oneInstanceReadsTheWallClock() {
        long before = System.currentTimeMillis();
        long now = SystemClock.getInstance().currentTimeMillis();

        assertSame(SystemClock.getInstance(), SystemClock.getInstance());
        assertTrue(before <= now && now <= System.currentTimeMillis());
    }
}

/*
 * Checks that CounterStateFlow.addValue keeps every update when four threads add to the same
 * counter at once.
 */
package app.flow;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import org.junit.Test;

public class CounterStateFlowTest {

    @Test
    public void concurrentAddsKeepEveryUpdate() throws Exception {
        CounterStateFlow counter = new CounterStateFlow(5);
        ExecutorService pool = Executors.newFixedThreadPool(4);
        List<Future<?>> adders = new ArrayList<>();
        for (int i = 0; i < 4; i++) {
            adders.add(pool.submit(() -> {
                // Four tasks each add 3 a thousand times, so any lost update leaves the total
                // short.
                for (int j = 0; j < 1000; j++) counter.addValue(3);
            }));
        }
        for (Future<?> adder : adders) adder.get();
        pool.shutdown();

        // Expected total is 5 + 4 × 1000 × 3 = 12005; get() on every future first makes sure all
        // adds have finished.
        assertEquals(Integer.valueOf(5 + 4 * 1000 * 3), counter.getValue());
    }
}

/*
 * Checks that VideoResolution equality and hashing depend on width and height in that order. 60600
 * equals 31 * 1920 + 1080, and the swapped 1080 x 1920 pair is unequal.
 */
package app.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class VideoResolutionTest {

    @Test
    public void comparesByValue() {
        VideoResolution fullHd = new VideoResolution(1920, 1080);

        assertEquals(new VideoResolution(1920, 1080), fullHd);
        assertEquals(60600, fullHd.hashCode());
        assertNotEquals(new VideoResolution(1080, 1920), fullHd);
    }
}

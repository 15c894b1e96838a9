/*
 * Immutable width and height pair that compares by value, so it can serve as a map key. equals and
 * hashCode use the same two fields.
 */
package app.media;

public final class VideoResolution {
    private final int width;
    private final int height;

    public VideoResolution(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof VideoResolution)) {
            return false;
        }
        VideoResolution that = (VideoResolution) other;
        if (width != that.width) {
            return false;
        }
        return height == that.height;
    }

    @Override
    public int hashCode() {
        // For example, 1920 by 1080 hashes to 60600.
        return width * 31 + height;
    }

    @Override
    public String toString() {
        return "DivVideoResolution(width=" + width + ", height=" + height + ")";
    }
}

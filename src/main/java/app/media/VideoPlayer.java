/*
 * Playback controls with millisecond seeking, muting, listener registration and resource release.
 */
package app.media;

public interface VideoPlayer {
    void addListener(Listener listener);

    void pause();

    void play();

    void release();

    void seek(long millis);

    void setMuted(boolean muted);

    interface Listener {
    }
}

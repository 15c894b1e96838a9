/*
 * Adds two callbacks to Notifier: one takes a long seed and a position, the other a position, type
 * and direction.
 */
package app.match3;

public interface ExtendedNotifier extends Notifier {

    void applyDelta(long seed, int x, int y);

    void spawnEffect(int x, int y, int type, int dir);
}

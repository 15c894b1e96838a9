/*
 * A one-method callback that receives a single int.
 */
package app.match3;

public interface Notifier {
	void onEvent(int y);
}

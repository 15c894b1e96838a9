/*
 * Callback that takes an integer event code and an untyped data object.
 */
package app.core;

public interface MessageListener {
	void onMessage(int event, Object data);
}

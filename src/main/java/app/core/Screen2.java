package app.core;

/**
 * Keeps MessageListener observers and reports whether the screen is active.
 */
public interface Screen2 {
	void addObserver(MessageListener l);

	void removeObserver(MessageListener l);

	void setListener(MessageListener l);

	boolean isActive();

	void notifyEvent(int eventId, MessageListener event);

	void onDestroy();
}

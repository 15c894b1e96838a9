/*
 * Named string settings together with an enabled flag.
 */
package app.core;

public interface SettingsStore {

	boolean isEnabled();

	String getValue(String name);

	void setValue(String name);

}

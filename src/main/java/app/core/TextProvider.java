/*
 * Looks up localized strings by id, optionally filling in one value.
 */
package app.core;

public interface TextProvider {
	String getString(int id);

	String formatString(int id, String value);

	String getSavedLanguage();
}

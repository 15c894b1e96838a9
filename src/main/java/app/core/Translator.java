/*
 * Turns a text into its translated form.
 */
package app.core;

public interface Translator {
	String translate(String text);
}

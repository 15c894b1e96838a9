/*
 * A single-method callback, so a lambda can receive the picked level.
 */
package app.widget;

/**
 * Callback told which level of a choice row was picked.
 */
public interface SimpleGuesser {
    void onGuess(int level);
}

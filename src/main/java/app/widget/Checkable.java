/*
 * Implemented by drawables that can show a checked or pressed state.
 */
package app.widget;

public interface Checkable {
    void setChecked(boolean on);
}

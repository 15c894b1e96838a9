/*
 * Callback interface that receives a boolean whenever some on/off value changes.
 */
package app.widget;

public interface BoolListener {
    void onChange(boolean on);
}

/*
 * Callback interface that receives a text string from a widget or action.
 */
package app.widget;

public interface TextListener {
    void onText(String label);
}

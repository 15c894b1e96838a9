/*
 * Stores a key string built from appended numbers, plus a click counter, in the "helpdata"
 * preferences file. Unlike the other stores, getInstance() creates the instance on first use.
 */
package app.store;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Preferences;

public class HelpData {
    private static HelpData instance;
    private int clickKey;
    private String currentKey;
    private String initKey;
    private Preferences prefs = Gdx.app.getPreferences("helpdata");

    /**
     * The current key starts from the stored init key, not from "currentkey". The click counter is
     * reset to 0 and saved on every creation.
     */
    private HelpData() {
        setInitKey(this.prefs.getString("initkey", ""), false);
        setCurrentKey(this.prefs.getString("initkey", ""), false);
        setClickKey(0, true);
    }

    public static synchronized HelpData getInstance() {
        if (instance == null) {
            instance = new HelpData();
        }

        return instance;
    }

    private void setClickKey(int value, boolean save) {
        clickKey = value;
        if (save) {
            prefs.putInteger("clickkey", value);
            prefs.flush();
        }

    }

    public void setCurrentKey(String value, boolean save) {
        currentKey = value;
        if (save) {
            prefs.putString("currentkey", value);
            prefs.flush();
        }

    }

    public void setInitKey(String value, boolean save) {
        initKey = value;
        if (save) {
            prefs.putString("initkey", value);
            prefs.flush();
        }

    }

    /**
     * Appends the decimal form of the value and saves at once: "12" plus 3 gives "123", and -4
     * appends "-4".
     */
    public void appendKey(int keyValue) {
        if (currentKey == null) {
            currentKey = Integer.toString(keyValue);
        } else {
            currentKey += Integer.toString(keyValue);
        }

        prefs.putString("currentkey", currentKey);
        prefs.flush();
    }

    public int getClickKey() {
        return clickKey;
    }

    public String getCurrentKey() {
        return currentKey;
    }

    public String getInitKey() {
        return initKey;
    }

    public void incrementClickKey() {
        setClickKey(getClickKey() + 1, true);
    }

    public void resetClickKey() {
        setClickKey(0, true);
    }
}

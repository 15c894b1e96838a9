/*
 * Holds remote settings as a string map filled from a fetched JSON document. setValue clears the
 * map, marks a fetch as pending and starts a FetchTextTask. Its reply comes back through
 * onMessage, which clears the pending flag and parses the entries. isEnabled reports that flag,
 * and getValue returns null for absent keys, including while a fetch runs.
 */
package app.ads;

import android.os.AsyncTask;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import app.core.MessageListener;
import app.core.SettingsStore;

public class RemoteConfig implements MessageListener, SettingsStore {

    /**
     * The system property that points the settings address elsewhere, such as a local server.
     */
    public static final String URL_PROPERTY = "remote.settings.url";

    private HashMap values;
    private boolean ready;

    public RemoteConfig() {
        values = new HashMap();
    }

    @Override
    public String getValue(String key) {
        return values != null && values.containsKey(key) ?
                (String)values.get(key) :
                null;
    }

    @Override
    public void setValue(String value) {
        // The flag is raised before the fetch, so isEnabled stays true until onMessage runs,
        // including on the error path below.
        setReady(true);
        values.clear();
        String url;
        try {
            // The value passed in is appended to the base address, which the system property can
            // override.
            url = System.getProperty(URL_PROPERTY, "https://remote-settings.example/") + value;
            fetch(url);
        } catch (Exception e) {
            onMessage(0, null);
        }
    }

    /**
     * Starts the fetch; its text, or null, comes back through onMessage.
     */
    protected void fetch(String url) {
        (new FetchTextTask(url, this)).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
    }

    @Override
    public void onMessage(int id, Object data) {
        // Any reply, even null or malformed, ends the pending state.
        setReady(false);
        if (data instanceof String) {
            String text = (String)data;
            try {
                JSONObject json = new JSONObject(text);
                JSONArray array = json.getJSONArray("array");
                int length = array.length();
                for (int i = 0; i < length; i++) {
                    Object obj = array.opt(i);
                    if (obj instanceof String) {
                        // Entries look like "key_part1_part2"; the key maps to "part1_part2"
                        String pair = (String)obj;
                        String parts[] = pair.split("_");
                        // Example: "k_a_b" stores k as "a_b", while "k_a" and "k_a_b_c" are
                        // skipped; a later duplicate key overwrites the earlier one.
                        if (parts != null && parts.length == 3) {
                            String value = parts[1] + "_" + parts[2];
                            values.put(parts[0], value);
                        }
                    }
                }
            } catch (Exception e) {
                // On malformed JSON, the entries parsed before the error stay in the map.
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean isEnabled() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }
}

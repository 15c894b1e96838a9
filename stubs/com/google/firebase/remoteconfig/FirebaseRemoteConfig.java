// Stand-in for com.google.firebase.remoteconfig.FirebaseRemoteConfig (Firebase Remote Config), called
// members only. It serves the defaults it is given; nothing is fetched from a server.
package com.google.firebase.remoteconfig;

import android.app.ActivityThread;
import android.content.res.XmlResourceParser;

import com.google.android.gms.tasks.Task;

import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;

public class FirebaseRemoteConfig {
    private static FirebaseRemoteConfig instance;

    private final Map<String, String> values = new HashMap<>();

    public static synchronized FirebaseRemoteConfig getInstance() {
        if (instance == null) {
            // Needs no FirebaseApp; the real getInstance throws IllegalStateException until
            // Firebase is initialized.
            instance = new FirebaseRemoteConfig();
        }
        return instance;
    }

    public Task<Void> setConfigSettingsAsync(FirebaseRemoteConfigSettings settings) {
        return new Task<>(true);
    }

    /**
     * Reads a defaults resource: entries of key and value under defaultsMap.
     */
    public Task<Void> setDefaultsAsync(int xmlResId) {
        values.clear();
        try (XmlResourceParser parser = ActivityThread.currentApplication().getResources().getXml(xmlResId)) {
            String key = null;
            String value = null;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event == XmlPullParser.START_TAG && "key".equals(parser.getName())) {
                    key = parser.nextText();
                } else if (event == XmlPullParser.START_TAG && "value".equals(parser.getName())) {
                    value = parser.nextText();
                } else if (event == XmlPullParser.END_TAG && "entry".equals(parser.getName())) {
                    if (key != null) {
                        values.put(key, value != null ? value : "");
                    }
                    key = null;
                    value = null;
                }
            }
        } catch (Exception e) {
            // A parse error throws here; Firebase's defaults parser logs it and keeps the entries
            // read so far.
            throw new IllegalArgumentException("remote config defaults " + xmlResId, e);
        }
        return new Task<>(true);
    }

    /**
     * There is no server to fetch from: the task fails and the defaults stay.
     */
    public Task<Void> fetch(long minimumFetchIntervalSeconds) {
        return new Task<>(false);
    }

    public Task<Boolean> activate() {
        return new Task<>(true);
    }

    /**
     * The value for the key, or "" when there is none.
     */
    public String getString(String key) {
        String value = values.get(key);
        return value != null ? value : "";
    }
}

/*
 * Lazily creates one shared RemoteConfig; setInstance replaces it, and setting null makes the next
 * getInstance build a fresh one.
 */
package app.ads;

public abstract class RemoteConfigHolder {

    private static RemoteConfig instance;

    public static synchronized RemoteConfig getInstance() {
        if (instance == null) {
            instance = new RemoteConfig();
        }
        return instance;
    }

    public static void setInstance(RemoteConfig remoteConfig) {
        instance = remoteConfig;
    }
}

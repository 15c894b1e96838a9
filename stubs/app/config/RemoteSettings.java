// Stand-in for the Firebase Remote Config settings (FirebaseRemoteConfigSettings) under the name the
// code imports. The defaults are all the code asks for.
package app.config;

public class RemoteSettings {

    public static class Builder {
        public RemoteSettings build() {
            return new RemoteSettings();
        }
    }
}

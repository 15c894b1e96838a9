// Stand-in for the phone's services (app.ads.GameAdManager) when the game runs on libGDX's desktop
// backend: no ads, billing that never gets ready, no store or web pages; the remote settings are the
// defaults the phone starts from. The settings store fetches over HTTP, as the phone's does, and hands
// the text to the phone's own parsing (app.ads.RemoteConfig).
package app.desktop;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Net;
import com.badlogic.gdx.files.FileHandle;
import com.badlogic.gdx.net.HttpStatus;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.XmlReader;

import java.util.Locale;

import app.ads.RemoteConfig;
import app.core.BillingManager;
import app.core.GameSession;
import app.core.LevelListener;
import app.core.MessageListener;
import app.core.SettingsStore;
import app.view.BoardView;

/**
 * Every ad is unavailable, billing is never ready (it answers every request -2, as the phone's does
 * before it has connected), the network is never reported connected, and opening a page does nothing.
 */
public class DesktopSession implements GameSession {

    /**
     * The phone's remote config defaults, read from the working directory (the project root).
     */
    static final String DEFAULTS = "src/main/res/xml/remote_config_defaults.xml";

    private final ObjectMap<String, String> settings = new ObjectMap<>();

    /**
     * The phone's store, fetching through libGDX's network instead of an Android task; the text
     * reaches its parsing on the game's thread.
     */
    private final RemoteConfig remoteSettings = new RemoteConfig() {
        @Override
        protected void fetch(String url) {
            Net.HttpRequest request = new Net.HttpRequest(Net.HttpMethods.GET);
            request.setUrl(url);
            Gdx.net.sendHttpRequest(request, new Net.HttpResponseListener() {
                @Override
                public void handleHttpResponse(Net.HttpResponse response) {
                    boolean ok = response.getStatus().getStatusCode() == HttpStatus.SC_OK;
                    deliver(ok ? response.getResultAsString() : null);
                }

                @Override
                public void failed(Throwable t) {
                    deliver(null);
                }

                @Override
                public void cancelled() {
                    deliver(null);
                }
            });
        }

        private void deliver(final String text) {
            Gdx.app.postRunnable(new Runnable() {
                @Override
                public void run() {
                    onMessage(0, text);
                }
            });
        }
    };

    private final BillingManager billing = new BillingManager() {
        @Override
        public void setPurchaseListener(MessageListener listener) {
        }

        @Override
        public void restorePurchases(MessageListener listener) {
            requestProducts(listener);
        }

        @Override
        public void requestProducts(MessageListener listener) {
            if (listener != null) listener.onMessage(-2, null);
        }

        @Override
        public boolean isActive() {
            return false;
        }

        @Override
        public void purchase(int itemId, MessageListener listener) {
            requestProducts(listener);
        }

        @Override
        public void onDestroy() {
        }
    };

    public DesktopSession() {
        for (XmlReader.Element entry : new XmlReader().parse(new FileHandle(DEFAULTS)).getChildrenByName("entry")) {
            String value = entry.getChildByName("value").getText();
            settings.put(entry.getChildByName("key").getText(), value != null ? value : "");
        }
    }

    @Override
    public float getBannerHeight() {
        return 0;
    }

    @Override
    public void openUrl(String url) {
    }

    @Override
    public boolean isNetworkConnected() {
        return false;
    }

    @Override
    public void openOtherGame() {
    }

    @Override
    public void setMusicEnabled(boolean value) {
    }

    @Override
    public void setKeepScreenOn(boolean value) {
    }

    @Override
    public void setPaused(boolean paused) {
    }

    @Override
    public boolean isPaused() {
        return false;
    }

    @Override
    public String getLanguage() {
        return Locale.getDefault().toString();
    }

    @Override
    public void openStorePage() {
    }

    @Override
    public String getPrivacyPolicyLabel() {
        return "Privacy Policy";
    }

    @Override
    public void sendMessage(String to, String subject, String text, String file) {
    }

    @Override
    public boolean isTutorialDone() {
        return false;
    }

    @Override
    public SettingsStore getSettings() {
        return remoteSettings;
    }

    @Override
    public void addBonus(int num, float x) {
    }

    @Override
    public BillingManager getBilling() {
        return billing;
    }

    @Override
    public int getLevelNumber() {
        return 0;
    }

    @Override
    public void restart() {
    }

    @Override
    public void saveProgress() {
    }

    @Override
    public LevelListener getListener() {
        return null;
    }

    @Override
    public void showMenu() {
    }

    @Override
    public BoardView getStage() {
        return null;
    }

    @Override
    public boolean isGameRunning() {
        return false;
    }

    @Override
    public String getDeviceInfo() {
        return System.getProperty("os.name") + " " + System.getProperty("os.version") + ", Java "
                + System.getProperty("java.version");
    }

    @Override
    public void endGame() {
    }

    @Override
    public String translate(String text) {
        return text;
    }

    /**
     * The default for the key, or "" when there is none, as on the phone.
     */
    @Override
    public String getSetting(String key) {
        return settings.get(key, "");
    }

    @Override
    public int getRewardCount() {
        return 0;
    }

    @Override
    public void resetRewardCount() {
    }

    @Override
    public void showRewardedVideo() {
    }

    @Override
    public boolean isRewardedVideoReady() {
        return false;
    }
}

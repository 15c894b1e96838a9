/*
 * Opens store pages through market view intents, for this app's own package or for another listed
 * package, with every failure swallowed.
 */
package app.ads;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.safedk.android.utils.Logger;

public abstract class RateAppHelper {

    public static String[] otherAppPackages = {"com.tfag.threematch2.android", "com.candy.puzzle.android"};

    /**
     * Opens the given store page. Any failure, such as no app handling market URIs, is swallowed
     * so rating never crashes the caller.
     */
    private static void openStore(Activity activity, Uri uri) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(uri);
            addStoreFlags(intent);
            startActivity(activity, intent);

        } catch (Exception e) {
        }
    }

    private static void addStoreFlags(Intent intent) {
        // The new-task flag opens the store in its own task rather than on top of the caller's.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_INCLUDE_STOPPED_PACKAGES);
    }

    public static Uri getStoreUri(Activity activity) {
        return Uri.parse(getStorePrefix() + activity.getPackageName());
    }

    private static String getStorePrefix() {
        return "market://details?id=";
    }

    public static void rateApp(Activity activity) {
        openStore(activity, getStoreUri(activity));
    }

    /**
     * Opens the store page of the maker's other game.
     */
    public static void openOtherApp(Activity activity) {
        // Only the first entry of otherAppPackages is opened.
        openStore(activity, Uri.parse(getStorePrefix() + otherAppPackages[0]));
    }

    public static void startActivity(Activity activity, Intent intent) {
        Logger.d("SafeDK-Special|SafeDK: Call> Landroid/app/Activity;->startActivity(Landroid/content/Intent;)V");
        // A null intent is ignored after the log line is written.
        if (intent == null) {
            return;
        }
        activity.startActivity(intent);
    }
}

// Stand-in for androidx.multidex.MultiDex (AndroidX MultiDex). Nothing to install: the runtime loads
// every dex file itself (API 21 and up).
package androidx.multidex;

import android.content.Context;

public class MultiDex {
    public static void install(Context context) {
    }
}

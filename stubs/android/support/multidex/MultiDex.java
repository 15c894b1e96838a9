// Stand-in for android.support.multidex.MultiDex (Android Support MultiDex). Nothing to install: the
// runtime loads every dex file itself (API 21 and up).
package android.support.multidex;

import android.content.Context;

public class MultiDex {
    public static void install(Context context) {
    }
}

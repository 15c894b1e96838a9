// Stand-in for com.safedk.android.internal.DexBridge (SafeDK, injected at build time). Does nothing.
package com.safedk.android.internal;

import android.content.Context;

public class DexBridge {
    public static void appClassOnCreateBefore(Context context) {
    }
}

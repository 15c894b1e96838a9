// Stand-in for com.safedk.android.utils.Logger (SafeDK, injected at build time). Logs nothing.
package com.safedk.android.utils;

public class Logger {
    public static void d(String message) {
    }
}

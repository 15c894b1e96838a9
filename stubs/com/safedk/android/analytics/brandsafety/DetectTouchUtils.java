// Stand-in for com.safedk.android.analytics.brandsafety.DetectTouchUtils (SafeDK, injected at build
// time). Does nothing with the touch.
package com.safedk.android.analytics.brandsafety;

import android.view.MotionEvent;

public class DetectTouchUtils {
    public static void activityOnTouch(String sdkPackage, MotionEvent event) {
    }
}

/*
 * Robolectric runs this body in place of AndroidGraphics.checkGL20 for tests that register the
 * shadow, so no EGL query happens.
 */
package com.melrilin.gems.free.android;

import com.badlogic.gdx.backends.android.AndroidGraphics;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Robolectric has no EGL to ask for OpenGL ES 2.0: the device's answer is yes.
 */
@Implements(AndroidGraphics.class)
public class ShadowAndroidGraphics {

    @Implementation
    protected boolean checkGL20() {
        return true;
    }
}

/*
 * Application class that installs MultiDex while the base context is attached and runs the
 * DexBridge hook before the normal onCreate. It also fixes the release flag once, at class load,
 * as the inverse of the debug check.
 */
package com.melrilin.gems.free.android;

import android.app.Application;
import android.content.Context;

import androidx.multidex.MultiDex;

import com.safedk.android.internal.DexBridge;
import com.safedk.android.utils.Logger;

import app.core.BoardCell;

public class GameApplication extends Application {

    /**
     * Evaluated once when this class loads, so a later change in the debug state does not alter
     * it.
     */
    public static final boolean isRelease = !BoardCell.isDebug();

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // A failure of the androidx install is ignored, and the second install below still runs.
        try {
            MultiDex.install(this);

        } catch (Throwable t) {
        }

        android.support.multidex.MultiDex.install(this);
    }
    	@Override
    	public void onCreate() {
    		Logger.d("SafeDK|SafeDK: App> Lcom/melrilin/gems/free/android/GameApplication;->onCreate()V");
    		DexBridge.appClassOnCreateBefore(this);
    		super.onCreate();
    	}

}

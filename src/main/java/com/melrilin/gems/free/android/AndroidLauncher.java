/*
 * Hosts the libGDX game inside an Android activity and links it to billing, ads, remote config and
 * per-level reporting. onCreate builds the objects in a fixed order: first the billing manager,
 * then the ad manager that takes it, then the game view wrapped in a FrameLayout that also serves
 * as the ad container. Lifecycle callbacks forward pause, resume and destroy to the banners and
 * billing. The launcher also receives level results as a LevelListener and turns each finished
 * level into one label string. The keepScreenOn field tracks the window's keep-screen-on flag so
 * that setKeepScreenOn and canKeepScreenOn agree on its state.
 */
package com.melrilin.gems.free.android;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.billingnew.BillingDataSource;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.safedk.android.analytics.brandsafety.DetectTouchUtils;

import app.board.GridBoard;

import app.core.BillingManager;
import app.core.BoardCell;
import app.core.GameApp;
import app.core.GameUtil;
import app.core.LevelListener;

import app.ads.GameAdManager;
import app.ads.RateAppHelper;
import app.ads.RemoteConfigHolder;

import app.match3.GameBoard;
import app.match3.GameTarget;

import app.store.LevelRecord;

public class AndroidLauncher extends AndroidApplication implements LevelListener {
	private GameAdManager gameHandler;
	private boolean keepScreenOn;
	private FirebaseRemoteConfig remoteConfig;
	public boolean paused;
	private BillingManager billing;

	/**
	 * Any exception here is swallowed; if getInstance throws, remoteConfig stays null and
	 * getRemoteConfigValue returns null. Fetched values take effect only after a successful fetch
	 * calls activate, so until then reads return the XML defaults.
	 */
	private void fetchRemoteConfig() {
			try {
				remoteConfig = FirebaseRemoteConfig.getInstance();
				remoteConfig.setConfigSettingsAsync(new FirebaseRemoteConfigSettings.Builder().build());
				remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
				remoteConfig.fetch(3600L).addOnCompleteListener(this,
						new OnCompleteListener() {
							@Override
							public void onComplete(Task task) {
								if (task.isSuccessful()) {
									remoteConfig.activate();
								}
							}
						});
			} catch (Exception e) {

			}
	}

	@Override
	public void onMessage(String level, int moves, LevelRecord record){

	}
	
	@Override
	public void onLevelFinished(boolean isRetry, boolean isPass, String levelPath, int moves, int score, int failedStage, GameBoard board, int stage) {

		// Debug builds never report, and release builds skip levels where no move was made.
		if (BoardCell.isDebug()) return;

		if (GameApplication.isRelease && moves > 0) {

			String gaVersion = getString(R.string.gaversion);

			try {

				GameTarget target = board.getTarget();

				StringBuffer label = new StringBuffer();

				// The offset 10 is the length of "levelname_", so a path such as
				// "packs/levelname_12" yields "12"; a path without the marker is used whole.
				String levelName = (levelPath.contains("levelname_") ?
						levelPath.substring(levelPath.indexOf("levelname_") + 10) : levelPath);

				// With version text V, a passed level "12" in 20 moves, the label starts
				// "Vpl_12_m20"; a retry gets "r" and a failure "f" in place of "p", and retry wins
				// when both flags are set.
				label.append(gaVersion).append((isRetry ? "r" : isPass ? "p":"f") + "l_")
						.append(levelName).append("_m").append(moves);

				if (target.getGained() > 0) {
					label.append("_em").append(target.getGained());
				}
				label.append("_im").append(target.getBonus());
				if (target.getRetries() > 0) {
					label.append("_h").append(target.getRetries());
				}

				label.append("_st").append(stage);

				label.append("_s").append(score);

				if (isPass) label.append("_sf").append(failedStage);

				// Reads three threshold entries, so a shorter array throws and is logged by the
				// catch below, and no label is sent.
				label.append("_tf").append(target.getThresholds()[0]).append("_ts").append(target.getThresholds()[1]).append("_th").append(target.getThresholds()[2]).append("_");

				if (gameHandler != null) gameHandler.sendGaLabel(label.toString());

			}catch(Exception e){
				GameUtil.log("GA ERROR=" + e.toString());
			}

		}
	}
	
	public String getRemoteConfigValue(String key){
		if (remoteConfig!=null) return remoteConfig.getString(key);
		return null;
	}

	public boolean isNetworkConnected() {
		ConnectivityManager connectivityManager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
		if (activeNetwork==null) return false;
		return activeNetwork.isConnected();
	}


	/**
	 * Predicts whether setKeepScreenOn would change anything, using the same conditions. With
	 * onlyOne false the answer is always true; with onlyOne true it is true only when the tracked
	 * state differs from the request, e.g. turnON true while keepScreenOn is already true gives
	 * false.
	 */
	public boolean canKeepScreenOn(boolean turnON, boolean onlyOne){
		if (turnON) {
			if (!onlyOne)  {
				return true;

			}else if (onlyOne && !keepScreenOn) {				
				return true;				
			}
		}else{
			if (!onlyOne)  return true;
			if (onlyOne && keepScreenOn){
				return true;				
			}
		}
		return false;
		
	}
	
	public void setKeepScreenOn(boolean turnON, boolean onlyOne){

		if (turnON) {
			// When onlyOne is true the flag is only added if not already tracked as on; when it is
			// false the flag is re-added unconditionally.
			if (!onlyOne || onlyOne && !keepScreenOn) {
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				keepScreenOn = true;				
			}
		}else{
			
			if (!onlyOne || onlyOne && keepScreenOn){
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				keepScreenOn = false;				
			}
		}
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Time marks taken here and below are stored on GameApp and logged as the gaps between
		// setup stages.
		GameApp.startTime = System.currentTimeMillis();

		getWindow().getDecorView();
		try {
			// Loads the AsyncTask class on the main thread before the base activity or any library
			// code runs.
			Class.forName( "android.os.AsyncTask" );
		} catch( ClassNotFoundException e ) {
			Log.w( "myprogramname", "Can't load AsyncTask" );
		}

		super.onCreate(savedInstanceState);

		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		config.useWakelock = false;
		config.useCompass = false;
		config.useAccelerometer = false;
		config.hideStatusBar = false;

		// Billing must exist before GameAdManager, which receives it as a constructor argument.
		billing = new PlayBillingManager(this,
				BillingDataSource.getInstance(this.getApplication(),
								PlayBillingManager.allSkus,
				null,PlayBillingManager.coinSkus));

		gameHandler = new GameAdManager(this, billing,  null, this, null);

		GameApp.timeMarkY = System.currentTimeMillis();
		GameUtil.log("time1=" + (GameApp.timeMarkY - GameApp.startTime));

		ViewGroup layout = new FrameLayout(this);

		GameApp gameApp = new GameApp(gameHandler);

		View gameView = initializeForView(gameApp, config);
		// The FrameLayout is handed to the ad manager as its container and also holds the game
		// view, so ad views are placed in the same layout as the game.
		gameHandler.setAdContainer(layout);

		layout.addView(gameView);

		GameApp.timeMarkZ = System.currentTimeMillis();
		GameUtil.log("time2=" + (GameApp.timeMarkZ - GameApp.timeMarkY));

		setContentView(layout);

		GridBoard.init(this);

		// Remote config is fetched only after the content view is set; values read before the
		// fetch completes come from the defaults.
		fetchRemoteConfig();

		GameApp.timeMarkA = System.currentTimeMillis();
		GameUtil.log("time3=" + (GameApp.timeMarkA - GameApp.timeMarkZ));


	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();			
		if (gameHandler!=null) gameHandler.destroyBanners();
		if (billing != null) billing.onDestroy();
		remoteConfig = null;
		// Also clears the shared remote-config holder so that nothing keeps a reference past this
		// activity.
		RemoteConfigHolder.setInstance(null);
	}	
	@Override
	protected void onPause() {
		super.onPause();
		if (gameHandler!=null) gameHandler.pauseBanner();
		// Public flag that other code can read to see whether the activity is in the background.
		paused = true;
	}
	@Override
	protected void onResume() {
		super.onResume();
		if (gameHandler!=null) gameHandler.resumeBanner();
		// onlyOne is false, so the keep-screen-on flag is added on every resume, whatever its
		// tracked state.
		setKeepScreenOn(true, false);
		paused = false;
	}

	@Override
	protected void onStart() {
		super.onStart();
		
	}

	@Override
	protected void onStop() {
		super.onStop();
		
	}

	public GameAdManager getGameHandler() {
		return gameHandler;		
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent motionEvent) {
		// Every touch is first reported under the libGDX package prefix, then dispatched normally.
		DetectTouchUtils.activityOnTouch("com.badlogic.gdx", motionEvent);
		return super.dispatchTouchEvent(motionEvent);
	}	

	public void rateApp() {

		RateAppHelper.rateApp(this);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}		
	@Override
	protected void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}
}

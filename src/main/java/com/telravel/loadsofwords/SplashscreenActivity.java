/*
 * Shows a splash screen that either initializes the database or generates a crossword, depending
 * on the ACTIVATOR extra. In crossword mode it starts the generation task and, when ads are on,
 * requests an interstitial ad at the same time. proceedToCrossword and the ad listener each set
 * their own flag and check the other's, so the crossword screen opens only once the crossword is
 * ready and the ad has been closed or has failed. It also opens if there is no network or ads are
 * off. Both tasks live in static fields, so a task that is still running is not started again by a
 * new instance of this activity.
 */
package com.telravel.loadsofwords;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.telravel.loadsofwords.task.CrosswordGeneratorAsyncTask;
import com.telravel.loadsofwords.task.DBInitializationAsyncTask;

public class SplashscreenActivity extends Activity {
	public static final String ACTIVATOR = "activator";
	public static final String EXTRA_ADS = "extra_ads";
	public static final String EXTRA_SIZE = "extra_size";
	public static final int ACTIVATOR_INITIALIZATION = 0;
	public static final int ACTIVATOR_CROSSWORD_GENERATOR = 1;
	
	private static DBInitializationAsyncTask iniTask;
	private static CrosswordGeneratorAsyncTask crosswordTask;
	
	/**
	 * Stays true unless the EXTRA_ADS extra says otherwise, so ads are on by default.
	 */
	private boolean areAdsOn = true;
	private InterstitialAd interstitial;
	/**
	 * Set once the crossword screen has been started. The ad callbacks check it, so an ad that
	 * arrives late is neither shown nor allowed to start a second navigation.
	 */
	private boolean alreadyWentToCrossword;
	/**
	 * isAdDismissed and isCrosswordReady together gate the move to the crossword.
	 */
	private boolean isAdDismissed;
	private boolean isCrosswordReady;
	private boolean isAdShown;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_splashscreen);
		fillVersionLabel();
		initializeNoticeAnimations();
		
		// Activation logic, used to specify activation target
		int activator = getIntent().getIntExtra(ACTIVATOR, ACTIVATOR_INITIALIZATION);
		areAdsOn = getIntent().getBooleanExtra(EXTRA_ADS, true);
		switch (activator) {
			case ACTIVATOR_INITIALIZATION:
				((TextView)findViewById(R.id.textSplashNotice)).setText(getString(R.string.splash_initializing));
				initialize();
				break;
			case ACTIVATOR_CROSSWORD_GENERATOR:
				((TextView)findViewById(R.id.textSplashNotice)).setText(getString(R.string.splash_crossword));
				// Initialize flags for interstitial mechanism
				isAdDismissed = false;
				isCrosswordReady = false;
				isAdShown = false;
				alreadyWentToCrossword = false;
				// Start crossword generation
				int size = getIntent().getIntExtra(EXTRA_SIZE, 15);
				generateNewCrossword(size);
				if (areAdsOn) {
					// Create interstitial
					interstitial = new InterstitialAd(SplashscreenActivity.this);
		            interstitial.setAdUnitId(getString(R.string.admob_interstitial));
		            AdRequest adRequest = new AdRequest.Builder()
					.addTestDevice("A16C0D87881D06407357F46840CD3562")
					.build();
		            interstitial.setAdListener(new AdListener() {
		                @Override
		                public void onAdLoaded() {
		                	// The ad is shown only while this screen is still active; moving on
		                	// waits for onAdClosed.
		                	if (!alreadyWentToCrossword) {
		                		if (interstitial.isLoaded()) {
		                			 interstitial.show();
		                		}
		                		isAdShown = true;
		                	}
		                }
		                @Override
		                public void onAdFailedToLoad(int errorCode) {
		                	// A failed ad counts as dismissed, so the crossword opens as soon as
		                	// it is ready instead of waiting for an ad that will never close.
		                	if (!alreadyWentToCrossword) {
		                		isAdDismissed = true;
		                		if (isCrosswordReady) {
		                			proceedToCrossword();
		                		}
		                	}
		                }
		                @Override
		                public void onAdClosed() {
		                	// If the crossword became ready while the ad was showing,
		                	// isCrosswordReady is already true and closing the ad opens the
		                	// crossword here. If the ad closes first, proceedToCrossword opens it
		                	// later, because isAdDismissed is now true.
		                	if (!alreadyWentToCrossword) {
			                	isAdDismissed = true;
			                	if (isCrosswordReady) {
			                		proceedToCrossword();
			                	}
		                	}
		                }
		            });
		            interstitial.loadAd(adRequest);
				}
				break;
		}
	}
	
	/**
	 * Initializes blinking animations for the splashscreen captions
	 */
	private void initializeNoticeAnimations() {
		Animation pulsateAnim = AnimationUtils.loadAnimation(getBaseContext(), R.anim.pulsate_splash);
		findViewById(R.id.llSplashNotice).startAnimation(pulsateAnim);
	}
	/**
	 * Fills out the application name and version number at the top of the screen
	 */
	private void fillVersionLabel() {
		PackageInfo pInfo = null;
		try {
			// If the lookup throws, pInfo stays null and the label shows only the app name, with
			// no version.
			pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
		}
		((TextView)findViewById(R.id.textAppVersionLabel)).setText(getString(R.string.app_name) + (pInfo != null ? ", " + pInfo.versionName : ""));
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning false means no options menu is shown.
		return false;
	}
	/**
	 * Runs database initialization on a separate thread after splashscreen display
	 */
	private void initialize() {
		// A new task is created only when none exists or the previous one is not RUNNING. A
		// finished task is replaced, but a running one is left alone.
		if (iniTask == null || !iniTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
			iniTask = new DBInitializationAsyncTask(this);
			iniTask.execute();
		}
	}
	/**
	 * Initializes and starts a new AsyncTaks, which generates a new crossword
	 * @param size
	 */
	private void generateNewCrossword(int size) {
		if (crosswordTask == null || !crosswordTask.getStatus().equals(AsyncTask.Status.RUNNING)) {
			crosswordTask = new CrosswordGeneratorAsyncTask(this, size);
			crosswordTask.execute();
		}
	}
	/**
	 * Runs a normal application flow to move to the main menu screen
	 */
	public void proceedToMainMenu() {
		Intent intent = new Intent(this, MainMenuActivity.class);
		startActivity(intent);
		finish();
	}
	/**
	 * Runs a normal application flow, moving on from intro screen to the generated crossword
	 */
	public void proceedToCrossword() {
		// The flag is set before the checks, so an ad callback that comes later can complete the
		// move itself.
		isCrosswordReady = true;
		boolean hasInternet = false;
		ConnectivityManager cm = (ConnectivityManager)getBaseContext().getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// With no active network, ni is null and the device counts as offline, so the crossword
		// opens without waiting for an ad.
		if (ni != null) {
			hasInternet = ni.isConnected();
		}		
		
		// Otherwise this returns without leaving, and onAdClosed or onAdFailedToLoad calls back in
		// once the ad is done.
		if (isAdDismissed || !hasInternet || !areAdsOn) {
			alreadyWentToCrossword = true;
			Intent intent = new Intent(getBaseContext(), CrosswordActivity.class);
			startActivity(intent);
			finish();
		}
	}
}

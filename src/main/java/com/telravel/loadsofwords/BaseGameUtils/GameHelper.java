package com.telravel.loadsofwords.BaseGameUtils;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Connects a BaseGameActivity's Play Games client and signs the player in. A player who signed in
 * before, and has not signed out, is connected silently. Otherwise the sign-in flow runs when the
 * user asked for it, or by itself while fewer automatic attempts were made than the activity
 * allows. The attempts are counted in shared preferences, so the count holds across activities
 * and launches: a player who signed out is not asked again by the next screen.
 */
public class GameHelper {
	private static final String TAG = "GameHelper";
	private static final String PREFS_NAME = "game_helper";
	private static final String KEY_AUTO_SIGN_IN_ATTEMPTS = "auto_sign_in_attempts";

	private final BaseGameActivity mActivity;
	private final GoogleApiClient mGoogleApiClient = new GoogleApiClient();
	private int mMaxAutoSignInAttempts = 0;
	// Set by beginUserInitiatedSignIn for the connect it starts.
	private boolean mUserInitiatedSignIn = false;
	private boolean mDebugLog = false;
	// The connect on start runs once the activity is shown, as the service answers later, so the
	// activity's onResume still sees the player not signed in.
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Runnable mConnectOnStart = new Runnable() {
		@Override
		public void run() {
			connect();
		}
	};

	public GameHelper(BaseGameActivity activity) {
		mActivity = activity;
	}

	public void setMaxAutoSignInAttempts(int maxAttempts) {
		mMaxAutoSignInAttempts = maxAttempts;
	}

	/** When enabled, every sign-in step is logged. */
	public void enableDebugLog(boolean enabled) {
		mDebugLog = enabled;
	}

	public GoogleApiClient getApiClient() {
		return mGoogleApiClient;
	}

	public boolean isSignedIn() {
		return mGoogleApiClient.isConnected();
	}

	public void onStart() {
		mHandler.post(mConnectOnStart);
	}

	public void onStop() {
		mHandler.removeCallbacks(mConnectOnStart);
		disconnect();
	}

	/** The player stays signed in, so the next start connects silently. */
	public void disconnect() {
		debugLog("Disconnecting");
		mGoogleApiClient.disconnect();
	}

	public void beginUserInitiatedSignIn() {
		mUserInitiatedSignIn = true;
		connect();
	}

	/** Signs the player out and disconnects, so later starts no longer connect silently. */
	public void signOut() {
		debugLog("Signing out");
		mGoogleApiClient.signOut();
		mGoogleApiClient.disconnect();
	}

	private void connect() {
		mGoogleApiClient.connect();
		if (!mGoogleApiClient.isConnected()) {
			SharedPreferences prefs = mActivity.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
			int attempts = prefs.getInt(KEY_AUTO_SIGN_IN_ATTEMPTS, 0);
			if (mUserInitiatedSignIn || attempts < mMaxAutoSignInAttempts) {
				if (!mUserInitiatedSignIn) {
					prefs.edit().putInt(KEY_AUTO_SIGN_IN_ATTEMPTS, attempts + 1).apply();
				}
				debugLog("Running the sign-in flow, user initiated: " + mUserInitiatedSignIn);
				mGoogleApiClient.signIn();
			}
		}
		mUserInitiatedSignIn = false;

		if (mGoogleApiClient.isConnected()) {
			debugLog("Signed in");
			mActivity.onSignInSucceeded();
		} else {
			debugLog("Not signed in");
			mActivity.onSignInFailed();
		}
	}

	private void debugLog(String message) {
		if (mDebugLog) Log.d(TAG, message);
	}
}

package com.telravel.loadsofwords.BaseGameUtils;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.common.api.GoogleApiClient;

/**
 * Base of the activities that use Play Games services. Its GameHelper connects the player when
 * the activity starts and disconnects when it stops, and the outcome comes back through
 * onSignInSucceeded or onSignInFailed.
 */
public abstract class BaseGameActivity extends Activity {
	// The helper is made in onCreate, so subclasses configure it after super.onCreate.
	protected GameHelper mHelper;
	/**
	 * Clients asked for: 1 games, 4 app state, 8 snapshots (13 asks for all three). The stand-in
	 * client serves all of them, so the value is only kept.
	 */
	private int mRequestedClients = 1;

	/** Must be called before super.onCreate. */
	protected void setRequestedClients(int requestedClients) {
		mRequestedClients = requestedClients;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHelper = new GameHelper(this);
	}

	@Override
	protected void onStart() {
		super.onStart();
		mHelper.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
		mHelper.onStop();
	}

	protected GoogleApiClient getApiClient() {
		return mHelper.getApiClient();
	}

	protected boolean isSignedIn() {
		return mHelper.isSignedIn();
	}

	protected void beginUserInitiatedSignIn() {
		mHelper.beginUserInitiatedSignIn();
	}

	protected void signOut() {
		mHelper.signOut();
	}

	/** Sign-in did not happen: the player is not signed in, or declined to sign in again. */
	public abstract void onSignInFailed();

	/** The player is signed in and the client connected. */
	public abstract void onSignInSucceeded();
}

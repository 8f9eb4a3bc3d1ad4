/*
 * Stand-in for Google Play Games services' API client, a host that cannot be had here. The device
 * has one local player; signIn stands for the account picker and signs that player in at once.
 * Whether the player is signed in is kept in memory for the process.
 */
package com.google.android.gms.common.api;

public class GoogleApiClient {
	// The local player signed in on this device and has not signed out since.
	private static boolean isPlayerSignedIn = false;

	private boolean isConnected = false;

	/** Connects silently, which works only for a player who signed in before. */
	public void connect() {
		isConnected = isPlayerSignedIn;
	}

	/** The sign-in flow: the local player is signed in and connected. */
	public void signIn() {
		isPlayerSignedIn = true;
		isConnected = true;
	}

	/** Later silent connects fail until the player signs in again. */
	public void signOut() {
		isPlayerSignedIn = false;
	}

	public void disconnect() {
		isConnected = false;
	}

	public boolean isConnected() {
		return isConnected;
	}
}

/*
 * Stand-in for Google Play Games services' status codes, a host that cannot be had here: the three
 * codes the game tells apart when it opens a snapshot.
 */
package com.google.android.gms.games;

public final class GamesStatusCodes {
	public static final int STATUS_OK = 0;
	public static final int STATUS_SNAPSHOT_CONTENTS_UNAVAILABLE = 4002;
	public static final int STATUS_SNAPSHOT_CONFLICT = 4004;
}

/*
 * Stand-in for Google Play Games services, a host that cannot be had here: the game's server kept
 * in memory for the process. It knows one local player, keeps the best score submitted to each
 * leaderboard, the unlocked achievements and the saved snapshots, and its leaderboard and
 * achievement screens are intents that carry what they show.
 */
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.snapshot.Snapshots;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public final class Games {
	public static Players Players = new Players();
	public static Leaderboards Leaderboards = new Leaderboards();
	public static Achievements Achievements = new Achievements();
	public static Snapshots Snapshots = new Snapshots();

	// What the leaderboard and achievement screens show
	public static final String EXTRA_LEADERBOARD_ID = "leaderboard_id";
	public static final String EXTRA_BEST_SCORE = "best_score";
	public static final String EXTRA_UNLOCKED_IDS = "unlocked_ids";

	/** Test hook: an empty server, with no scores, achievements, snapshots or queued results. */
	public static void reset() {
		Leaderboards = new Leaderboards();
		Achievements = new Achievements();
		Snapshots = new Snapshots();
	}

	public static class Player {
		private final String displayName;

		Player(String displayName) {
			this.displayName = displayName;
		}

		public String getDisplayName() {
			return displayName;
		}
	}

	public static class Players {
		private final Player localPlayer = new Player("Local Player");

		public Player getCurrentPlayer(GoogleApiClient client) {
			return localPlayer;
		}
	}

	public static class Leaderboards {
		private final Map<String, Long> bestScores = new HashMap<String, Long>();

		/** Keeps the score if it beats the best one of that leaderboard. */
		public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
			Long best = bestScores.get(leaderboardId);
			if (best == null || score > best) bestScores.put(leaderboardId, score);
		}

		/** The leaderboard screen, with its best score when one was submitted. */
		public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
			Intent intent = new Intent("com.google.android.gms.games.SHOW_LEADERBOARD");
			intent.putExtra(EXTRA_LEADERBOARD_ID, leaderboardId);
			if (bestScores.containsKey(leaderboardId)) intent.putExtra(EXTRA_BEST_SCORE, (long) bestScores.get(leaderboardId));
			return intent;
		}
	}

	public static class Achievements {
		private final Set<String> unlockedIds = new LinkedHashSet<String>();

		public void unlock(GoogleApiClient client, String achievementId) {
			unlockedIds.add(achievementId);
		}

		/** The achievements screen, with the ids unlocked so far in unlock order. */
		public Intent getAchievementsIntent(GoogleApiClient client) {
			return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS")
					.putStringArrayListExtra(EXTRA_UNLOCKED_IDS, new ArrayList<String>(unlockedIds));
		}
	}
}

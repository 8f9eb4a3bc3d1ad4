/*
 * Stand-in for Google Play Games services' snapshots (saved games), a host that cannot be had
 * here: the snapshots committed, by name, kept in memory for the process. An open answers with a
 * copy of the saved one, or a new empty one; a conflict or a failed open happens only when a test
 * queues one.
 */
package com.google.android.gms.games.snapshot;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.Map;
import java.util.Queue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public class Snapshots {
	/** Test hook: the next open or resolve answers with the head of this queue. */
	public final Queue<OpenSnapshotResult> queued = new ConcurrentLinkedQueue<OpenSnapshotResult>();

	// Opens run on background threads as well, hence the concurrent collections.
	private final Map<String, Snapshot> saved = new ConcurrentHashMap<String, Snapshot>();

	/** The game always asks to create, so a name never saved opens as a new empty snapshot. */
	public PendingResult<OpenSnapshotResult> open(GoogleApiClient client, String fileName, boolean createIfNotFound) {
		OpenSnapshotResult result = queued.poll();
		if (result == null) {
			Snapshot snapshot = saved.get(fileName);
			snapshot = snapshot == null ? new Snapshot(fileName, new byte[0], 0) : snapshot.copy();
			result = new OpenSnapshotResult(new Status(GamesStatusCodes.STATUS_OK), snapshot, null, null);
		}
		return new PendingResult<OpenSnapshotResult>(result);
	}

	/** Keeps the chosen snapshot under the conflict's name (the conflict id), then opens it again. */
	public PendingResult<OpenSnapshotResult> resolveConflict(GoogleApiClient client, String conflictId, Snapshot snapshot) {
		saved.put(conflictId, snapshot.copy());
		return open(client, conflictId, true);
	}

	/** Keeps the contents written, modified now. */
	public void commitAndClose(GoogleApiClient client, Snapshot snapshot, SnapshotMetadataChange metadataChange) {
		saved.put(snapshot.uniqueName, new Snapshot(snapshot.uniqueName, snapshot.getSnapshotContents().data, System.currentTimeMillis()));
	}

	public static class OpenSnapshotResult {
		private final Status status;
		private final Snapshot snapshot;
		private final Snapshot conflictingSnapshot;
		private final String conflictId;

		/** Tests queue a failure (no snapshot) or a conflict (both snapshots, the name as id) with this. */
		public OpenSnapshotResult(Status status, Snapshot snapshot, Snapshot conflictingSnapshot, String conflictId) {
			this.status = status;
			this.snapshot = snapshot;
			this.conflictingSnapshot = conflictingSnapshot;
			this.conflictId = conflictId;
		}

		public Status getStatus() {
			return status;
		}

		public Snapshot getSnapshot() {
			return snapshot;
		}

		public Snapshot getConflictingSnapshot() {
			return conflictingSnapshot;
		}

		public String getConflictId() {
			return conflictId;
		}
	}
}

/*
 * Stand-in for a Google Play Games services snapshot (a saved game), a host that cannot be had
 * here: a name, a last-modified time and the bytes it holds.
 */
package com.google.android.gms.games.snapshot;

import java.io.IOException;

public class Snapshot {
	final String uniqueName;
	private final SnapshotMetadata metadata;
	private final SnapshotContents contents;

	/** Tests make the other side of a conflict with this. */
	public Snapshot(String uniqueName, byte[] data, long lastModifiedTimestamp) {
		this.uniqueName = uniqueName;
		this.metadata = new SnapshotMetadata(lastModifiedTimestamp);
		this.contents = new SnapshotContents(data.clone());
	}

	public SnapshotMetadata getMetadata() {
		return metadata;
	}

	public SnapshotContents getSnapshotContents() {
		return contents;
	}

	/** A copy to hand out or keep, so writes reach the server only through a commit. */
	Snapshot copy() {
		return new Snapshot(uniqueName, contents.data, metadata.lastModifiedTimestamp);
	}

	public static class SnapshotMetadata {
		private final long lastModifiedTimestamp;

		SnapshotMetadata(long lastModifiedTimestamp) {
			this.lastModifiedTimestamp = lastModifiedTimestamp;
		}

		/** Milliseconds since the epoch. */
		public long getLastModifiedTimestamp() {
			return lastModifiedTimestamp;
		}
	}

	public static class SnapshotContents {
		byte[] data;

		SnapshotContents(byte[] data) {
			this.data = data;
		}

		public byte[] readFully() throws IOException {
			return data.clone();
		}

		public void writeBytes(byte[] content) {
			data = content.clone();
		}
	}
}

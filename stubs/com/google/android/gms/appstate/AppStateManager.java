/*
 * Stand-in for Google Play Games services' App State, a host that cannot be had here: numbered
 * slots of bytes kept in memory for the process. A load answers with the slot's data; a conflict,
 * or any other answer, happens only when a test queues one.
 */
package com.google.android.gms.appstate;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;

import java.util.ArrayDeque;
import java.util.HashMap;
import java.util.Map;
import java.util.Queue;

public final class AppStateManager {
	/** Test hook: the next load answers with the head of this queue. */
	public static final Queue<StateResult> queued = new ArrayDeque<StateResult>();

	private static final Map<Integer, byte[]> slots = new HashMap<Integer, byte[]>();

	/** Test hook: empty slots and queue. */
	public static void reset() {
		queued.clear();
		slots.clear();
	}

	/** A slot never written loads with null data. */
	public static PendingResult<StateResult> load(GoogleApiClient client, int stateKey) {
		StateResult result = queued.poll();
		if (result == null) result = new StateResult(new StateLoadedResult(stateKey, slots.get(stateKey)), null);
		return new PendingResult<StateResult>(result);
	}

	/** Keeps resolvedData in the slot and answers with the slot loaded. */
	public static PendingResult<StateResult> resolve(GoogleApiClient client, int stateKey, String resolvedVersion, byte[] resolvedData) {
		slots.put(stateKey, resolvedData);
		return new PendingResult<StateResult>(new StateResult(new StateLoadedResult(stateKey, resolvedData), null));
	}

	/** Either a loaded slot or a conflict on it; the other is null. */
	public static class StateResult {
		private final StateLoadedResult loadedResult;
		private final StateConflictResult conflictResult;

		public StateResult(StateLoadedResult loadedResult, StateConflictResult conflictResult) {
			this.loadedResult = loadedResult;
			this.conflictResult = conflictResult;
		}

		public StateLoadedResult getLoadedResult() {
			return loadedResult;
		}

		public StateConflictResult getConflictResult() {
			return conflictResult;
		}
	}

	public static class StateLoadedResult {
		private final int stateKey;
		private final byte[] localData;

		public StateLoadedResult(int stateKey, byte[] localData) {
			this.stateKey = stateKey;
			this.localData = localData;
		}

		public int getStateKey() {
			return stateKey;
		}

		public byte[] getLocalData() {
			return localData;
		}
	}

	/** The device's data against the server's, to be resolved against resolvedVersion. */
	public static class StateConflictResult {
		private final int stateKey;
		private final String resolvedVersion;
		private final byte[] localData;
		private final byte[] serverData;

		public StateConflictResult(int stateKey, String resolvedVersion, byte[] localData, byte[] serverData) {
			this.stateKey = stateKey;
			this.resolvedVersion = resolvedVersion;
			this.localData = localData;
			this.serverData = serverData;
		}

		public int getStateKey() {
			return stateKey;
		}

		public String getResolvedVersion() {
			return resolvedVersion;
		}

		public byte[] getLocalData() {
			return localData;
		}

		public byte[] getServerData() {
			return serverData;
		}
	}
}

/*
 * Stand-in for Google Play services' AppStateManager (cloud save): the in-process service keeps
 * each player's bytes per state key for the life of the JVM.
 */
package com.google.android.gms.appstate;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.HashMap;
import java.util.Map;

public final class AppStateManager {
	// Saved bytes by "stateKey:playerId".
	private static final Map<String, byte[]> saved = new HashMap<String, byte[]>();

	private AppStateManager() {
	}

	/**
	 * Answers the player's saved bytes for the key; a key never written answers no bytes.
	 */
	public static PendingResult<StateResult> load(GoogleApiClient client, int stateKey) {
		byte[] data = saved.get(key(client, stateKey));
		StateLoadedResult loaded = new StateLoadedResult(stateKey, data == null ? new byte[0] : data.clone());
		return new PendingResult<StateResult>(new StateResult(new Status(GamesStatusCodes.STATUS_OK), loaded));
	}

	public static void update(GoogleApiClient client, int stateKey, byte[] data) {
		saved.put(key(client, stateKey), data.clone());
	}

	private static String key(GoogleApiClient client, int stateKey) {
		return stateKey + ":" + client.getPlayer().getPlayerId();
	}

	public static class StateResult {
		private final Status status;
		private final StateLoadedResult loadedResult;

		StateResult(Status status, StateLoadedResult loadedResult) {
			this.status = status;
			this.loadedResult = loadedResult;
		}

		public Status getStatus() {
			return status;
		}

		public StateLoadedResult getLoadedResult() {
			return loadedResult;
		}
	}

	public static class StateLoadedResult {
		private final int stateKey;
		private final byte[] localData;

		StateLoadedResult(int stateKey, byte[] localData) {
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
}

/*
 * Stand-in for Google Play Games services' Players: the players of the in-process service.
 */
package com.google.android.gms.games;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

import java.util.ArrayList;
import java.util.List;

public class Players {

	public Player getCurrentPlayer(GoogleApiClient client) {
		return client.getPlayer();
	}

	/**
	 * Answers the player with that id if it has ever signed in, else a failure and no player.
	 */
	public PendingResult<LoadPlayersResult> loadPlayer(GoogleApiClient client, String playerId) {
		List<Player> found = new ArrayList<Player>();
		Player player = GoogleApiClient.findPlayer(playerId);
		if (player != null)
			found.add(player);
		Status status = new Status(player != null ? GamesStatusCodes.STATUS_OK : GamesStatusCodes.STATUS_NETWORK_ERROR_NO_DATA);
		return new PendingResult<LoadPlayersResult>(new LoadPlayersResult(status, new PlayerBuffer(found)));
	}

	public static class LoadPlayersResult {
		private final Status status;
		private final PlayerBuffer players;

		LoadPlayersResult(Status status, PlayerBuffer players) {
			this.status = status;
			this.players = players;
		}

		public Status getStatus() {
			return status;
		}

		public PlayerBuffer getPlayers() {
			return players;
		}
	}
}

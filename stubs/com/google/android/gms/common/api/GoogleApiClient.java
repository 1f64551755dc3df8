/*
 * Stand-in for Google Play services' GoogleApiClient: one app's connection to the in-process
 * games service (see Games), signed in as one player.
 */
package com.google.android.gms.common.api;

import android.database.CharArrayBuffer;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;

import com.google.android.gms.games.Player;

import java.util.HashMap;
import java.util.Map;

public class GoogleApiClient {
	/**
	 * How long the service takes to answer. Every answer waits the same, so answers keep their
	 * order and come after the work the app has already queued, as over a network.
	 */
	public static final long ANSWER_DELAY_MS = 50;

	// Every player who has signed in, and the newest client of each, by player id.
	private static final Map<String, Player> players = new HashMap<String, Player>();
	private static final Map<String, GoogleApiClient> clients = new HashMap<String, GoogleApiClient>();

	private Player player;

	/**
	 * Signs in the account that the host picks, as the account picker does on a phone: the system
	 * property games.account, read at each sign-in, "id" or "id:Display Name" (the name defaults
	 * to the id), "player1:Player 1" when unset. The player's earlier client is disconnected, so
	 * the newest one gets the player's callbacks.
	 */
	public void connect() {
		disconnect();
		String account = System.getProperty("games.account", "player1:Player 1");
		int colon = account.indexOf(':');
		String id = colon < 0 ? account : account.substring(0, colon);
		player = new SignedInPlayer(id, colon < 0 ? id : account.substring(colon + 1));
		players.put(id, player);
		GoogleApiClient earlier = clients.put(id, this);
		if (earlier != null)
			earlier.disconnect();
	}

	public void disconnect() {
		if (player != null)
			clients.remove(player.getPlayerId(), this);
		player = null;
	}

	public boolean isConnected() {
		return player != null;
	}

	/**
	 * @return The signed-in player, or null when not connected.
	 */
	public Player getPlayer() {
		return player;
	}

	/**
	 * Runs the service's answer on the main looper ANSWER_DELAY_MS from now.
	 */
	public static void answerLater(Runnable answer) {
		new Handler(Looper.getMainLooper()).postDelayed(answer, ANSWER_DELAY_MS);
	}

	/**
	 * @return The player with that id if it has ever signed in, else null.
	 */
	public static Player findPlayer(String playerId) {
		return players.get(playerId);
	}

	private static class SignedInPlayer implements Player {
		private final String id;
		private final String displayName;
		private final long retrieved = System.currentTimeMillis();

		SignedInPlayer(String id, String displayName) {
			this.id = id;
			this.displayName = displayName;
		}

		@Override
		public int describeContents() {
			return 0;
		}

		/**
		 * Players never leave this process, so nothing is written.
		 */
		@Override
		public void writeToParcel(Parcel dest, int flags) {
		}

		@Override
		public Player freeze() {
			return this;
		}

		@Override
		public boolean isDataValid() {
			return true;
		}

		@Override
		public String getDisplayName() {
			return displayName;
		}

		@Override
		public void getDisplayName(CharArrayBuffer dataOut) {
			dataOut.data = displayName.toCharArray();
			dataOut.sizeCopied = dataOut.data.length;
		}

		// Stand-in players have no pictures.
		@Override
		public Uri getHiResImageUri() {
			return null;
		}

		@Override
		public Uri getIconImageUri() {
			return null;
		}

		@Override
		public String getPlayerId() {
			return id;
		}

		@Override
		public long getRetrievedTimestamp() {
			return retrieved;
		}

		@Override
		public boolean hasHiResImage() {
			return false;
		}

		@Override
		public boolean hasIconImage() {
			return false;
		}

		@Override
		public int db() {
			return 0;
		}

		@Override
		public long getLastPlayedWithTimestamp() {
			return 0;
		}
	}
}

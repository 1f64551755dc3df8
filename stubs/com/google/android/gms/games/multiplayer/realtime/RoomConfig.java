/*
 * Stand-in for Google Play Games services' RoomConfig: what creating or joining a room of the
 * in-process service asks for, and where its news goes.
 */
package com.google.android.gms.games.multiplayer.realtime;

import android.os.Bundle;

import com.google.android.gms.games.multiplayer.Multiplayer;

import java.util.ArrayList;

public class RoomConfig {
	RoomUpdateListener roomUpdateListener;
	RoomStatusUpdateListener roomStatusUpdateListener;
	RealTimeMessageReceivedListener messageReceivedListener;
	ArrayList<String> invitees = new ArrayList<String>();
	Bundle autoMatchCriteria;
	String invitationId;

	private RoomConfig() {
	}

	public static Builder builder(RoomUpdateListener listener) {
		return new Builder(listener);
	}

	/**
	 * Asks for minPlayers to maxPlayers auto-matched opponents; the bit mask is not used here.
	 */
	public static Bundle createAutoMatchCriteria(int minPlayers, int maxPlayers, long exclusiveBitMask) {
		Bundle criteria = new Bundle();
		criteria.putInt(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS, minPlayers);
		criteria.putInt(Multiplayer.EXTRA_MAX_AUTOMATCH_PLAYERS, maxPlayers);
		return criteria;
	}

	public static class Builder {
		private final RoomConfig config = new RoomConfig();

		Builder(RoomUpdateListener listener) {
			config.roomUpdateListener = listener;
		}

		public Builder setRoomStatusUpdateListener(RoomStatusUpdateListener listener) {
			config.roomStatusUpdateListener = listener;
			return this;
		}

		public Builder setMessageReceivedListener(RealTimeMessageReceivedListener listener) {
			config.messageReceivedListener = listener;
			return this;
		}

		public Builder addPlayersToInvite(ArrayList<String> playerIds) {
			config.invitees.addAll(playerIds);
			return this;
		}

		public Builder setAutoMatchCriteria(Bundle criteria) {
			config.autoMatchCriteria = criteria;
			return this;
		}

		public Builder setInvitationIdToAccept(String invitationId) {
			config.invitationId = invitationId;
			return this;
		}

		public RoomConfig build() {
			return config;
		}
	}
}

/*
 * Stand-in for Google Play Games services' Participant: one player's place in a room of the
 * in-process service.
 */
package com.google.android.gms.games.multiplayer;

import android.net.Uri;

import com.google.android.gms.games.Player;

public class Participant {
	/**
	 * The only status here: a room lists just the players who are in it.
	 */
	public static final int STATUS_JOINED = 2;

	private final String participantId;
	private final Player player;

	public Participant(String participantId, Player player) {
		this.participantId = participantId;
		this.player = player;
	}

	public String getParticipantId() {
		return participantId;
	}

	public Player getPlayer() {
		return player;
	}

	public String getDisplayName() {
		return player.getDisplayName();
	}

	public Uri getIconImageUri() {
		return player.getIconImageUri();
	}

	public Uri getHiResImageUri() {
		return player.getHiResImageUri();
	}

	public int getStatus() {
		return STATUS_JOINED;
	}
}

/*
 * Stand-in for Google Play Games services' Room: one member's view of a room of the in-process
 * service.
 */
package com.google.android.gms.games.multiplayer.realtime;

import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;

public class Room {
	private final String roomId;
	private final long creationTimestamp;
	private final ArrayList<Participant> participants;

	Room(String roomId, long creationTimestamp, ArrayList<Participant> participants) {
		this.roomId = roomId;
		this.creationTimestamp = creationTimestamp;
		this.participants = participants;
	}

	public String getRoomId() {
		return roomId;
	}

	/**
	 * @return When this member created the room (or, having joined it, when its creator did).
	 */
	public long getCreationTimestamp() {
		return creationTimestamp;
	}

	/**
	 * @return The players in the room.
	 */
	public ArrayList<Participant> getParticipants() {
		return participants;
	}
}

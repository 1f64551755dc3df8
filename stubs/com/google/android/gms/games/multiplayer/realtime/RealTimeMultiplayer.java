/*
 * Stand-in for Google Play Games services' RealTimeMultiplayer: the rooms of the in-process
 * service. A room is full with its creator and one player per invitee, or per auto-matched
 * opponent asked for; then every member hears that it is connected. Callbacks come later on the
 * main looper, in the order things happened, and only while the member's client is connected.
 */
package com.google.android.gms.games.multiplayer.realtime;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesStatusCodes;
import com.google.android.gms.games.multiplayer.Invitation;
import com.google.android.gms.games.multiplayer.Multiplayer;
import com.google.android.gms.games.multiplayer.Participant;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

public class RealTimeMultiplayer {
	// The host's select-players screen, which answers with Games.EXTRA_PLAYER_IDS.
	private static final String ACTION_SELECT_OPPONENTS = "com.google.android.gms.games.SELECT_OPPONENTS";

	private final Map<String, OpenRoom> rooms = new LinkedHashMap<String, OpenRoom>();
	// Each invitation still to be answered, by invitation id.
	private final Map<String, Invite> invites = new HashMap<String, Invite>();
	private int lastId = 0;
	private long lastTimestamp = 0;

	public interface ReliableMessageSentCallback {
		void onRealTimeMessageSent(int statusCode, int tokenId, String recipientParticipantId);
	}

	/**
	 * Opens a room with the creator in it. Invitees are sent an invitation; without invitees the
	 * creator is auto-matched into a waiting room of another player, or waits in its own.
	 */
	public void create(GoogleApiClient client, RoomConfig config) {
		final Member creator = new Member(client, config, nextTimestamp());
		boolean autoMatch = config.invitees.isEmpty();
		int opponents = config.invitees.size();
		if (autoMatch && config.autoMatchCriteria != null)
			opponents = config.autoMatchCriteria.getInt(Multiplayer.EXTRA_MIN_AUTOMATCH_PLAYERS);
		if (opponents < 1) {
			post(creator, new Runnable() {
				@Override
				public void run() {
					creator.config.roomUpdateListener.onRoomCreated(GamesStatusCodes.STATUS_MULTIPLAYER_ERROR_INVALID_OPERATION, null);
				}
			});
			return;
		}
		OpenRoom room = autoMatch ? findWaitingRoom(creator) : null;
		if (room == null) {
			room = new OpenRoom("room" + nextId(), 1 + opponents, autoMatch);
			rooms.put(room.id, room);
		}
		room.members.add(creator);
		final Room view = room.viewOf(creator);
		post(creator, new Runnable() {
			@Override
			public void run() {
				creator.config.roomUpdateListener.onRoomCreated(GamesStatusCodes.STATUS_OK, view);
			}
		});
		for (String invitee : config.invitees) {
			Invitation invitation = new Invitation("invitation" + nextId(), creator.participant, System.currentTimeMillis());
			invites.put(invitation.getInvitationId(), new Invite(room, invitee));
			Games.Invitations.add(invitee, invitation);
		}
		connectIfFull(room);
	}

	/**
	 * Joins the room of the invitation config accepts; an invitation that is not there, or not
	 * for this player, fails.
	 */
	public void join(GoogleApiClient client, RoomConfig config) {
		Invite invite = invites.get(config.invitationId);
		if (invite == null || !invite.inviteeId.equals(client.getPlayer().getPlayerId())) {
			final RoomUpdateListener listener = config.roomUpdateListener;
			post(client, new Runnable() {
				@Override
				public void run() {
					listener.onJoinedRoom(GamesStatusCodes.STATUS_REAL_TIME_INACTIVE_ROOM, null);
				}
			});
			return;
		}
		invites.remove(config.invitationId);
		Games.Invitations.remove(config.invitationId);
		final Member joiner = new Member(client, config, invite.room.members.get(0).created);
		invite.room.members.add(joiner);
		final Room view = invite.room.viewOf(joiner);
		post(joiner, new Runnable() {
			@Override
			public void run() {
				joiner.config.roomUpdateListener.onJoinedRoom(GamesStatusCodes.STATUS_OK, view);
			}
		});
		connectIfFull(invite.room);
	}

	/**
	 * The members of the invitation's room hear that the invitee declined.
	 */
	public void declineInvitation(GoogleApiClient client, String invitationId) {
		Invite invite = invites.remove(invitationId);
		Games.Invitations.remove(invitationId);
		if (invite == null)
			return;
		final ArrayList<String> declined = new ArrayList<String>();
		declined.add("participant" + nextId());
		for (final Member member : invite.room.members) {
			final Room view = invite.room.viewOf(member);
			post(member, new Runnable() {
				@Override
				public void run() {
					member.config.roomStatusUpdateListener.onPeerDeclined(view, declined);
				}
			});
		}
	}

	/**
	 * The client leaves the room: it hears onLeftRoom, the others that it left, after hearing that
	 * it is disconnected from them if the room was connected. An emptied room closes and its
	 * invitations are withdrawn.
	 */
	public void leave(final GoogleApiClient client, final RoomUpdateListener listener, final String roomId) {
		OpenRoom room = rooms.get(roomId);
		final Member leaver = room == null ? null : room.memberOf(client);
		final int status = leaver == null ? GamesStatusCodes.STATUS_REAL_TIME_ROOM_NOT_JOINED : GamesStatusCodes.STATUS_OK;
		post(client, new Runnable() {
			@Override
			public void run() {
				listener.onLeftRoom(status, roomId);
			}
		});
		if (leaver == null)
			return;
		room.members.remove(leaver);
		if (room.members.isEmpty()) {
			rooms.remove(roomId);
			for (Iterator<Map.Entry<String, Invite>> it = invites.entrySet().iterator(); it.hasNext(); ) {
				Map.Entry<String, Invite> entry = it.next();
				if (entry.getValue().room == room) {
					Games.Invitations.remove(entry.getKey());
					it.remove();
				}
			}
		}
		final ArrayList<String> left = new ArrayList<String>();
		left.add(leaver.participant.getParticipantId());
		final boolean connected = room.connected;
		for (final Member member : room.members) {
			final Room view = room.viewOf(member);
			post(member, new Runnable() {
				@Override
				public void run() {
					if (connected)
						member.config.roomStatusUpdateListener.onPeersDisconnected(view, left);
					member.config.roomStatusUpdateListener.onPeerLeft(view, left);
				}
			});
		}
	}

	public Intent getSelectOpponentsIntent(GoogleApiClient client, int minPlayers, int maxPlayers) {
		Intent intent = new Intent(ACTION_SELECT_OPPONENTS);
		intent.putExtra("minPlayers", minPlayers);
		intent.putExtra("maxPlayers", maxPlayers);
		return intent;
	}

	/**
	 * Hands the bytes to the recipient's message listener, then tells the sender's callback; a
	 * room the sender is not in, or a recipient that is not there, fails.
	 *
	 * @return The token the callback names.
	 */
	public int sendReliableMessage(GoogleApiClient client, final ReliableMessageSentCallback callback, byte[] messageData,
			String roomId, final String recipientParticipantId) {
		final int token = nextId();
		OpenRoom room = rooms.get(roomId);
		Member sender = room == null ? null : room.memberOf(client);
		final Member recipient = room == null ? null : room.participant(recipientParticipantId);
		final int status;
		if (sender == null) {
			status = GamesStatusCodes.STATUS_REAL_TIME_ROOM_NOT_JOINED;
		} else if (recipient == null || !recipient.client.isConnected()) {
			status = GamesStatusCodes.STATUS_PARTICIPANT_NOT_CONNECTED;
		} else {
			status = GamesStatusCodes.STATUS_OK;
			final RealTimeMessage message = new RealTimeMessage(sender.participant.getParticipantId(), messageData.clone());
			post(recipient, new Runnable() {
				@Override
				public void run() {
					recipient.config.messageReceivedListener.onRealTimeMessageReceived(message);
				}
			});
		}
		post(client, new Runnable() {
			@Override
			public void run() {
				callback.onRealTimeMessageSent(status, token, recipientParticipantId);
			}
		});
		return token;
	}

	private OpenRoom findWaitingRoom(Member creator) {
		String playerId = creator.participant.getPlayer().getPlayerId();
		for (OpenRoom room : rooms.values()) {
			if (room.waiting && room.memberOf(playerId) == null && room.allConnected())
				return room;
		}
		return null;
	}

	/**
	 * Once the room is full, each member hears in turn that the others joined, that it is
	 * connected to the room, that the others are connected, and that the room is connected.
	 */
	private void connectIfFull(OpenRoom room) {
		if (room.members.size() < room.size)
			return;
		room.waiting = false;
		room.connected = true;
		for (final Member member : room.members) {
			final Room view = room.viewOf(member);
			final ArrayList<String> others = new ArrayList<String>();
			for (Member other : room.members) {
				if (other != member)
					others.add(other.participant.getParticipantId());
			}
			post(member, new Runnable() {
				@Override
				public void run() {
					RoomStatusUpdateListener listener = member.config.roomStatusUpdateListener;
					listener.onPeerJoined(view, others);
					listener.onConnectedToRoom(view);
					listener.onPeersConnected(view, others);
					member.config.roomUpdateListener.onRoomConnected(GamesStatusCodes.STATUS_OK, view);
				}
			});
		}
	}

	private void post(Member member, Runnable callback) {
		post(member.client, callback);
	}

	private void post(final GoogleApiClient client, final Runnable callback) {
		GoogleApiClient.answerLater(new Runnable() {
			@Override
			public void run() {
				if (client.isConnected())
					callback.run();
			}
		});
	}

	private int nextId() {
		return ++lastId;
	}

	/**
	 * @return Now in System.currentTimeMillis terms, but after every earlier answer, so that two
	 * creators never tie.
	 */
	private long nextTimestamp() {
		lastTimestamp = Math.max(lastTimestamp + 1, System.currentTimeMillis());
		return lastTimestamp;
	}

	/**
	 * A player in a room: its client, its room config and its participant.
	 */
	private class Member {
		final GoogleApiClient client;
		final RoomConfig config;
		final Participant participant;
		final long created;

		Member(GoogleApiClient client, RoomConfig config, long created) {
			this.client = client;
			this.config = config;
			this.participant = new Participant("participant" + nextId(), client.getPlayer());
			this.created = created;
		}
	}

	private static class OpenRoom {
		final String id;
		final int size;
		// Takes auto-matched players until it is full.
		boolean waiting;
		// Its members have been connected to each other.
		boolean connected;
		final ArrayList<Member> members = new ArrayList<Member>();

		OpenRoom(String id, int size, boolean waiting) {
			this.id = id;
			this.size = size;
			this.waiting = waiting;
		}

		Room viewOf(Member member) {
			ArrayList<Participant> participants = new ArrayList<Participant>();
			for (Member m : members)
				participants.add(m.participant);
			return new Room(id, member.created, participants);
		}

		Member memberOf(GoogleApiClient client) {
			for (Member m : members) {
				if (m.client == client)
					return m;
			}
			return null;
		}

		Member memberOf(String playerId) {
			for (Member m : members) {
				if (m.participant.getPlayer().getPlayerId().equals(playerId))
					return m;
			}
			return null;
		}

		Member participant(String participantId) {
			for (Member m : members) {
				if (m.participant.getParticipantId().equals(participantId))
					return m;
			}
			return null;
		}

		boolean allConnected() {
			for (Member m : members) {
				if (!m.client.isConnected())
					return false;
			}
			return true;
		}
	}

	private static class Invite {
		final OpenRoom room;
		final String inviteeId;

		Invite(OpenRoom room, String inviteeId) {
			this.room = room;
			this.inviteeId = inviteeId;
		}
	}
}

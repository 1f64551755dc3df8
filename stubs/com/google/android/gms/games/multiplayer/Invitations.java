/*
 * Stand-in for Google Play Games services' Invitations: the invitations waiting for each player
 * in the in-process service.
 */
package com.google.android.gms.games.multiplayer;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.games.GamesStatusCodes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class Invitations {
	// The host's invitation inbox, which answers with Multiplayer.EXTRA_INVITATION.
	private static final String ACTION_INVITATION_INBOX = "com.google.android.gms.games.SHOW_INVITATIONS";

	// Invitations by invitee player id, and the listener each client registered.
	private final Map<String, List<Invitation>> waiting = new HashMap<String, List<Invitation>>();
	private final Map<GoogleApiClient, OnInvitationReceivedListener> listeners = new HashMap<GoogleApiClient, OnInvitationReceivedListener>();

	public PendingResult<LoadInvitationsResult> loadInvitations(GoogleApiClient client) {
		List<Invitation> list = new ArrayList<Invitation>(listFor(client.getPlayer().getPlayerId()));
		return new PendingResult<LoadInvitationsResult>(new LoadInvitationsResult(new Status(GamesStatusCodes.STATUS_OK), new InvitationBuffer(list)));
	}

	public void registerInvitationListener(GoogleApiClient client, OnInvitationReceivedListener listener) {
		listeners.put(client, listener);
	}

	public Intent getInvitationInboxIntent(GoogleApiClient client) {
		return new Intent(ACTION_INVITATION_INBOX);
	}

	/**
	 * Hands an invitation to its invitee: the listener of the invitee's connected client hears it
	 * and loadInvitations lists it.
	 */
	public void add(final String inviteeId, final Invitation invitation) {
		listFor(inviteeId).add(invitation);
		GoogleApiClient.answerLater(new Runnable() {
			@Override
			public void run() {
				for (Map.Entry<GoogleApiClient, OnInvitationReceivedListener> entry : new ArrayList<Map.Entry<GoogleApiClient, OnInvitationReceivedListener>>(listeners.entrySet())) {
					GoogleApiClient client = entry.getKey();
					if (client.isConnected() && client.getPlayer().getPlayerId().equals(inviteeId))
						entry.getValue().onInvitationReceived(invitation);
				}
			}
		});
	}

	/**
	 * Takes an accepted, declined or withdrawn invitation off its invitee's list.
	 */
	public void remove(String invitationId) {
		for (List<Invitation> list : waiting.values()) {
			for (Iterator<Invitation> it = list.iterator(); it.hasNext(); ) {
				if (it.next().getInvitationId().equals(invitationId))
					it.remove();
			}
		}
	}

	private List<Invitation> listFor(String playerId) {
		List<Invitation> list = waiting.get(playerId);
		if (list == null) {
			list = new ArrayList<Invitation>();
			waiting.put(playerId, list);
		}
		return list;
	}

	public static class LoadInvitationsResult {
		private final Status status;
		private final InvitationBuffer invitations;

		LoadInvitationsResult(Status status, InvitationBuffer invitations) {
			this.status = status;
			this.invitations = invitations;
		}

		public Status getStatus() {
			return status;
		}

		public InvitationBuffer getInvitations() {
			return invitations;
		}
	}
}

/*
 * Stand-in for Google Play Games services' Invitation: an invitation to a room of the in-process
 * service.
 */
package com.google.android.gms.games.multiplayer;

import android.os.Parcel;
import android.os.Parcelable;

public class Invitation implements Parcelable {
	private final String invitationId;
	private final Participant inviter;
	private final long creationTimestamp;

	public Invitation(String invitationId, Participant inviter, long creationTimestamp) {
		this.invitationId = invitationId;
		this.inviter = inviter;
		this.creationTimestamp = creationTimestamp;
	}

	public String getInvitationId() {
		return invitationId;
	}

	public Participant getInviter() {
		return inviter;
	}

	/**
	 * @return When it was sent, in System.currentTimeMillis terms.
	 */
	public long getCreationTimestamp() {
		return creationTimestamp;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	/**
	 * Invitations never leave this process (intent extras are handed on as they are), so nothing
	 * is written.
	 */
	@Override
	public void writeToParcel(Parcel dest, int flags) {
	}
}

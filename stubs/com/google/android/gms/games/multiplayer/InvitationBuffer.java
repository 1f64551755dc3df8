/*
 * Stand-in for Google Play Games services' InvitationBuffer: invitations answered by the
 * in-process service.
 */
package com.google.android.gms.games.multiplayer;

import java.util.Iterator;
import java.util.List;

public class InvitationBuffer implements Iterable<Invitation> {
	private final List<Invitation> invitations;

	InvitationBuffer(List<Invitation> invitations) {
		this.invitations = invitations;
	}

	public int getCount() {
		return invitations.size();
	}

	public Invitation get(int position) {
		return invitations.get(position);
	}

	@Override
	public Iterator<Invitation> iterator() {
		return invitations.iterator();
	}
}

/*
 * Stand-in for Google Play Games services' Games: the entry points of one in-process games
 * service, shared by every client in this JVM, so two activities are two players who play each
 * other. Its answers and callbacks come later on the main looper, in the order things happened.
 */
package com.google.android.gms.games;

import com.google.android.gms.games.multiplayer.Invitations;
import com.google.android.gms.games.multiplayer.realtime.RealTimeMultiplayer;

public final class Games {
	/**
	 * Intent extra of the select-players screen's answer: the chosen player ids.
	 */
	public static final String EXTRA_PLAYER_IDS = "com.google.android.gms.games.PLAYER_IDS";

	public static final Players Players = new Players();
	public static final Invitations Invitations = new Invitations();
	public static final RealTimeMultiplayer RealTimeMultiplayer = new RealTimeMultiplayer();

	private Games() {
	}
}

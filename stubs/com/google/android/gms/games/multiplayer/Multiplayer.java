/*
 * Stand-in for Google Play Games services' Multiplayer: the extras of the host's multiplayer screens.
 */
package com.google.android.gms.games.multiplayer;

public final class Multiplayer {
	/**
	 * The invitation picked in the invitation inbox.
	 */
	public static final String EXTRA_INVITATION = "com.google.android.gms.games.INVITATION";
	/**
	 * How many auto-matched opponents the select-players screen asks for, at least and at most.
	 */
	public static final String EXTRA_MIN_AUTOMATCH_PLAYERS = "com.google.android.gms.games.MIN_AUTOMATCH_PLAYERS";
	public static final String EXTRA_MAX_AUTOMATCH_PLAYERS = "com.google.android.gms.games.MAX_AUTOMATCH_PLAYERS";

	private Multiplayer() {
	}
}

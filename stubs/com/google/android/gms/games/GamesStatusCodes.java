/*
 * Stand-in for Google Play Games services' GamesStatusCodes: the codes the in-process service answers.
 */
package com.google.android.gms.games;

public final class GamesStatusCodes {
	public static final int STATUS_OK = 0;
	public static final int STATUS_NETWORK_ERROR_NO_DATA = 4;
	public static final int STATUS_MULTIPLAYER_ERROR_INVALID_OPERATION = 6004;
	public static final int STATUS_PARTICIPANT_NOT_CONNECTED = 7003;
	public static final int STATUS_REAL_TIME_ROOM_NOT_JOINED = 7004;
	public static final int STATUS_REAL_TIME_INACTIVE_ROOM = 7005;

	private GamesStatusCodes() {
	}
}

/*
 * Stand-in for Google Play Games services' Player: a signed-in player of the in-process service.
 */
package com.google.android.gms.games;

import android.database.CharArrayBuffer;
import android.net.Uri;
import android.os.Parcelable;

public interface Player extends Parcelable {
	Player freeze();

	boolean isDataValid();

	String getDisplayName();

	void getDisplayName(CharArrayBuffer dataOut);

	Uri getHiResImageUri();

	Uri getIconImageUri();

	String getPlayerId();

	long getRetrievedTimestamp();

	boolean hasHiResImage();

	boolean hasIconImage();

	int db();

	long getLastPlayedWithTimestamp();
}

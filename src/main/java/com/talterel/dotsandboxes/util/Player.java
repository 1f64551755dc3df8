/*
 * Implements the games Player interface with empty values: null names, ids, image URIs and frozen
 * copy, false validity and image flags, zero timestamps, and nothing written to a parcel.
 */
package com.talterel.dotsandboxes.util;

import android.database.CharArrayBuffer;
import android.net.Uri;
import android.os.Parcel;

import com.talterel.dotsandboxes.R;

public class Player implements com.google.android.gms.games.Player {

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {

	}

	@Override
	public Player freeze() {
		return null;
	}

	@Override
	public boolean isDataValid() {
		return false;
	}

	@Override
	public String getDisplayName() {
		return null;
	}

	@Override
	public void getDisplayName(CharArrayBuffer dataOut) {

	}

	@Override
	public Uri getHiResImageUri() {
		return null;
	}

	@Override
	public Uri getIconImageUri() {
		return null;
	}

	@Override
	public String getPlayerId() {
		return null;
	}

	@Override
	public long getRetrievedTimestamp() {
		return 0;
	}

	@Override
	public boolean hasHiResImage() {
		return false;
	}

	@Override
	public boolean hasIconImage() {
		return false;
	}

	/**
	 * This is not part of the interface; it gives a packaged drawable id so a caller can still
	 * show an icon, since getIconImageUri returns null.
	 */
	public int getIconImageResource() {
		return R.drawable.anonymous;
	}

	@Override
	public int db() {
		return 0;
	}

	@Override
	public long getLastPlayedWithTimestamp() {
		return 0;
	}
}

/*
 * Stand-in for the Play Games samples' BaseGameActivity: an activity with a client of the
 * in-process games service. Signing in takes the account the host gives (see
 * GoogleApiClient.connect) and always succeeds.
 */
package com.google.example.games.basegameutils;

import android.app.AlertDialog;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.api.GoogleApiClient;

public abstract class BaseGameActivity extends FragmentActivity {
	public static final int CLIENT_GAMES = 1;
	public static final int CLIENT_APPSTATE = 4;

	private final GoogleApiClient client = new GoogleApiClient();

	/**
	 * @param requestedClients CLIENT_* flags; the one in-process service offers every API to every
	 * client, so they choose nothing here.
	 */
	protected BaseGameActivity(int requestedClients) {
	}

	public GoogleApiClient getApiClient() {
		return client;
	}

	public boolean isSignedIn() {
		return client.isConnected();
	}

	/**
	 * Connects the client, then calls onSignInSucceeded later on the main looper.
	 */
	public void beginUserInitiatedSignIn() {
		client.connect();
		GoogleApiClient.answerLater(new Runnable() {
			@Override
			public void run() {
				if (client.isConnected())
					onSignInSucceeded();
			}
		});
	}

	public void signOut() {
		client.disconnect();
	}

	/**
	 * Shows the message in a dialog with an OK button.
	 */
	protected void showAlert(String message) {
		new AlertDialog.Builder(this).setMessage(message).setNeutralButton(android.R.string.ok, null).create().show();
	}

	public abstract void onSignInSucceeded();

	public abstract void onSignInFailed();
}

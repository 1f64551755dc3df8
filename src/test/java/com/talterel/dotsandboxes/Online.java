package com.talterel.dotsandboxes;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;

import org.robolectric.Robolectric;

/**
 * Players of the games stand-in: each an OnlineGameActivity signed in under its own account. The
 * service lives as long as the JVM, so every call makes a new account.
 */
public class Online {
	private static int accounts = 0;

	public static OnlineGameActivity signIn(String name) {
		accounts++;
		System.setProperty("games.account", name.toLowerCase() + accounts + ":" + name);
		OnlineGameActivity activity = Robolectric.buildActivity(OnlineGameActivity.class).setup().get();
		activity.findViewById(R.id.signin_btn_signIn).performClick();
		idle();
		return activity;
	}

	/** Both players tap Quick Start; the first to tap starts the game. */
	public static void quickStart(OnlineGameActivity starter, OnlineGameActivity other) {
		starter.findViewById(R.id.inv_btn_quick_start).performClick();
		idle();
		other.findViewById(R.id.inv_btn_quick_start).performClick();
		idle();
	}

	/** Runs what is queued and every answer of the stand-in that comes within a second. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
}

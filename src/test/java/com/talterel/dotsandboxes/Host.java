package com.talterel.dotsandboxes;

import com.facebook.Session;
import com.facebook.Settings;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The host's part: Facebook's servers can't be had, so the SDK's background work (its own
 * executor and AsyncTasks) is parked here and never run; tests look at what was queued.
 */
public class Host {
	public static final List<Runnable> parked = new ArrayList<Runnable>();

	public static void park() {
		parked.clear();
		Executor executor = parked::add;
		Settings.setExecutor(executor);
		ShadowPausedAsyncTask.overrideExecutor(executor);
		// No session, nor a token the SDK saved in an earlier test, carries over.
		Session.setActiveSession(null);
		new Session(RuntimeEnvironment.getApplication()).closeAndClearTokenInformation();
	}
}

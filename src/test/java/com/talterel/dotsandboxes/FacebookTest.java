/*
 * Checks the app's Facebook features under Robolectric, with the SDK's network work parked by
 * Host. Covered are the share button's login and permission steps, the sharing on/off toggle and
 * its stored preference, and the feed story a finished online game queues. Also covered are the
 * profile feed dialog and the board-size unlock through a shared post. Sessions are opened locally
 * from a made-up access token instead of a real login. Requests are inspected in the parked queue
 * rather than sent, and Online's helpers set up the online activities.
 */
package com.talterel.dotsandboxes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.HttpMethod;
import com.facebook.LoginActivity;
import com.facebook.Request;
import com.facebook.RequestAsyncTask;
import com.facebook.Session;
import com.facebook.widget.WebDialog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
	/**
	 * The SDK keeps the first test's context and caches each token there; the cached token would
	 * open the next test's session, so it is cleared before and after each test.
	 */
	@Before
	public void park() {
		Host.park();
	}

	/** The host's part of the login: an open session from a token holding these permissions. */
	private static void login(Context context, String... permissions) {
		// A token created from an existing value with a TEST_USER source opens the session without
		// any login screen; the final null passes no status callback.
		Session.openActiveSessionWithAccessToken(context, AccessToken.createFromExistingAccessToken("token",
				new Date(4102444800000L), new Date(), AccessTokenSource.TEST_USER, Arrays.asList(permissions)), null);
		Online.idle();
	}

	private static Object field(Object o, String name) throws Exception {
		// Walks up the class chain until the field is found, rethrowing only when the topmost
		// class also lacks it.
		for (Class<?> c = o.getClass(); ; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return f.get(o);
			} catch (NoSuchFieldException e) {
				if (c.getSuperclass() == null) throw e;
			}
		}
	}

	private static SharedPreferences prefs(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context);
	}

	@Test
	public void shareButtonLogsInAsksForPublishingThenToggles() throws Exception {
		OnlineGameActivity a = Robolectric.buildActivity(OnlineGameActivity.class).setup().get();
		Button share = (Button) a.findViewById(R.id.btn_fb_share);
		share.performClick();
		Online.idle();
		// With no session, the share tap opens the sign-in dialog tagged "FBSignIn" with its login
		// controls showing.
		DialogFragment signIn = (DialogFragment) a.getSupportFragmentManager().findFragmentByTag("FBSignIn");
		assertEquals(View.VISIBLE, signIn.getDialog().findViewById(R.id.fb_sign_in_logiin_container).getVisibility());
		assertEquals(View.VISIBLE, signIn.getDialog().findViewById(R.id.btn_fb_login).getVisibility());
		signIn.dismiss();

		// A session lacking publish_actions makes the tap ask for exactly that permission, which
		// starts the SDK's LoginActivity.
		login(a, "user_likes");
		share.performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(a).getNextStartedActivityForResult().intent.getComponent().getClassName());
		Object asked = field(Session.getActiveSession(), "pendingAuthorizationRequest");
		assertEquals(Arrays.asList("publish_actions"), field(asked, "permissions"));

		// Once publishing is granted, sharing turns on; the stored value's second field follows
		// each toggle, 1 for on and 0 for off.
		login(a, "publish_actions");
		assertEquals("Turn Off Sharing", share.getText().toString());
		assertEquals("0,1", prefs(a).getString("SHARED_PREF_FB_DATA", null));
		share.performClick();
		assertEquals("Turn On Sharing", share.getText().toString());
		assertEquals("0,0", prefs(a).getString("SHARED_PREF_FB_DATA", null));
		share.performClick();
		assertEquals("Turn Off Sharing", share.getText().toString());
		assertEquals("0,1", prefs(a).getString("SHARED_PREF_FB_DATA", null));
	}

	/** The requests queued to the parked executors, read from the RequestAsyncTasks that hold them. */
	@SuppressWarnings("unchecked")
	private static List<Request> queued() throws Exception {
		List<Request> requests = new ArrayList<Request>();
		// Each parked runnable is an inner-class instance of its task, reached through the
		// compiler's this$0 field, so a runnable without that field makes field throw. getRequests
		// is private, hence the reflective call, and tasks that aren't RequestAsyncTasks are
		// skipped.
		for (Runnable r : Host.parked) {
			Object task = field(r, "this$0");
			if (task instanceof RequestAsyncTask) {
				Method get = RequestAsyncTask.class.getDeclaredMethod("getRequests");
				get.setAccessible(true);
				requests.addAll((List<Request>) get.invoke(task));
			}
		}
		return requests;
	}

	@Test
	public void finishedGameQueuesTheResultStoryOnlyWhileSharingIsOn() throws Exception {
		OnlineGameActivity a = Online.signIn("Ann");
		OnlineGameActivity b = Online.signIn("Bob");
		Online.quickStart(a, b);
		login(a, "publish_actions");
		Button annShares = (Button) a.findViewById(R.id.btn_fb_share);
		// Sharing is turned off on one side only, and exactly one feed story is expected
		// afterwards, worded from the other player's side.
		annShares.performClick();
		assertEquals("Turn On Sharing", annShares.getText().toString());
		for (String kind : new String[] { "HORIZONTAL_", "VERTICAL_" }) {
			// Edge numbers up to 12 of each kind cover the default board; each tap goes to
			// whichever activity holds the turn, and a null tag means that edge is already marked.
			for (int i = 0; i <= 12; i++) {
				OnlineGameActivity side = a.currentPlayer == a.me ? a : b;
				View edge = side.findViewById(R.id.container_game).findViewWithTag(kind + i);
				if (edge != null) {
					edge.performClick();
					Online.idle();
				}
			}
		}
		List<String> stories = new ArrayList<String>();
		for (Request r : queued()) {
			if ("me/feed".equals(r.getGraphPath()) && r.getHttpMethod() == HttpMethod.POST) {
				stories.add(r.getParameters().getString("name"));
			}
		}
		int mine = b.me.getScore(), theirs = b.opponent.getScore();
		// The verb follows the other player's final score: a loss or tie gives "played against", a
		// win over a nonzero score "defeated", and a win over 0 "crushed", e.g. 5-4 gives defeated
		// and 9-0 crushed.
		String verb = mine <= theirs ? " played against " : theirs > 0 ? " defeated " : " crushed ";
		String name = b.me.getPlayer().getDisplayName() + verb + b.opponent.getPlayer().getDisplayName();
		assertEquals(Arrays.asList(name + " in Dots and Boxes "), stories);
	}

	@Test
	public void profileShareBuildsTheFeedDialogWithTheRecord() throws Exception {
		// A stored record of 4,2,3, which the feed description is expected to show as wins, losses
		// and ties.
		prefs(RuntimeEnvironment.getApplication()).edit().putString("SHARED_PREF_RECORD", "4,2,3").commit();
		OnlineGameActivity a = Online.signIn("Cat");
		login(a);
		a.findViewById(R.id.player_image).performClick();
		Online.idle();
		View share = ShadowDialog.getLatestDialog().findViewById(R.id.profile_fb_share);
		assertEquals(View.VISIBLE, share.getVisibility());
		share.performClick();
		// The feed dialog's parameters are read back from the url field of the latest WebDialog.
		Uri feed = Uri.parse((String) field((WebDialog) ShadowDialog.getLatestDialog(), "url"));
		assertTrue(feed.getPath().endsWith("dialog/feed"));
		assertEquals("Cat", feed.getQueryParameter("name"));
		assertEquals(" Wins - 4 Losses - 2 Ties - 3", feed.getQueryParameter("description"));
	}

	/**
	 * Returns the resource id the grid cell at a position was drawn from; positions 2 and 3 hold
	 * the 6x6 and 7x7 boards.
	 */
	private static int drawn(View root, int position) {
		GridView grid = (GridView) root.findViewById(R.id.online_gd_matrix);
		return shadowOf(((ImageView) grid.getChildAt(position)).getDrawable()).getCreatedFromResId();
	}

	/**
	 * The share button of a matrix picker shows once a session opens; its feed dialog unlocks the
	 * big boards only when it answers a post_id.
	 */
	private static void shareToUnlock(Context context, View root) throws Exception {
		View share = root.findViewById(R.id.matrix_fb_share);
		assertEquals(View.GONE, share.getVisibility());
		login(context);
		assertEquals(View.VISIBLE, share.getVisibility());
		share.performClick();
		// The completion listener is called directly with hand-made bundles, so no page has to
		// load.
		WebDialog.OnCompleteListener answer = ((WebDialog) ShadowDialog.getLatestDialog()).getOnCompleteListener();
		answer.onComplete(new Bundle(), null);
		Online.idle();
		assertFalse(prefs(context).getBoolean("SHARED_PREF_IS_PREMIUM", false));
		assertEquals(R.drawable.matrix_6x6_disable, drawn(root, 2));
		assertEquals(R.drawable.matrix_7x7_disable, drawn(root, 3));

		Bundle posted = new Bundle();
		posted.putString("post_id", "1_2");
		answer.onComplete(posted, null);
		Online.idle();
		assertTrue(prefs(context).getBoolean("SHARED_PREF_IS_PREMIUM", false));
		assertEquals(R.drawable.sel_matrix_6x6, drawn(root, 2));
		assertEquals(R.drawable.sel_matrix_7x7, drawn(root, 3));
	}

	@Test
	public void matrixDialogSharesToUnlock() throws Exception {
		OfflineGameActivity a = Robolectric.buildActivity(OfflineGameActivity.class).setup().get();
		a.findViewById(R.id.offline_sel_matrix).performClick();
		Online.idle();
		// Here the picker is a dialog, so its views live in the dialog's window rather than the
		// activity's.
		shareToUnlock(a, a.matrixFrag.getDialog().getWindow().getDecorView());
	}

	@Test
	public void signInMatrixFragmentSharesToUnlock() throws Exception {
		OnlineGameActivity a = Robolectric.buildActivity(OnlineGameActivity.class).setup().get();
		// Here the picker is embedded in the activity, so the fragment's own view is the root.
		shareToUnlock(a, a.matrixFrag.getView());
	}
}

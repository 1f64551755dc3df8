/*
 * Drives two or three OnlineGameActivity players, each signed in through Online.signIn under a new
 * account, through sign-in and sign-out, invitations, quick-start matches, moves, quitting, a lost
 * connection, replay and a match started while one side is stopped. Actions are view clicks or
 * direct activity callbacks, and Online.idle follows nearly every step so that queued work and the
 * service's answers arrive before the asserts. The helpers at the end let play pass each tap to
 * whichever side holds the turn and list edge tags in tapping order. They also read a text view,
 * the "Result" dialog, the local record preference and the record in cloud slot 0.
 */
package com.talterel.dotsandboxes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.appstate.AppStateManager;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.games.Games;
import com.talterel.dotsandboxes.util.Constants.OnlineScreen;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class OnlineGameTest {
	@Before
	public void setUp() {
		Host.park();
	}

	@Test
	public void signInLoadsTheInvitationsAndSignOutShowsSignInAgain() {
		// Ann is the only player with no invitations, so after sign-in the invitation screen shows
		// the empty-list text and a count of "0".
		OnlineGameActivity ann = Online.signIn("Ann");
		assertTrue(ann.isSignedIn());
		assertEquals(OnlineScreen.Invitation, ann.currentScreen);
		assertEquals(View.VISIBLE, ann.findViewById(R.id.inv_list_txt_empty).getVisibility());
		assertEquals("0", text(ann, R.id.ivtn_total_inv));

		OnlineGameActivity ben = Online.signIn("Ben");
		ArrayList<String> ids = new ArrayList<String>();
		ids.add(ann.me.getPlayerId());
		// Ben's select-players screen is answered by calling onActivityResult directly with Ann's
		// player id, which sends her an invitation without starting that screen.
		ben.onActivityResult(OnlineGameActivity.RC_SELECT_PLAYERS, Activity.RESULT_OK, new Intent().putStringArrayListExtra(Games.EXTRA_PLAYER_IDS, ids));
		Online.idle();
		// The shown list is kept to prove that Refresh builds a new InvitationListFragment; Ann's
		// count reaches "1" and the empty text hides only after the refresh.
		InvitationListFragment shown = ann.invitationListFrag;
		ann.findViewById(R.id.inv_btn_refresh).performClick();
		Online.idle();
		assertNotSame(shown, ann.invitationListFrag);
		assertEquals("1", text(ann, R.id.ivtn_total_inv));
		assertEquals(View.GONE, ann.findViewById(R.id.inv_list_txt_empty).getVisibility());

		// Signing out leaves the session, sets the screen back to SignInPlay and shows the sign-in
		// button again.
		ann.findViewById(R.id.btn_sign_out).performClick();
		Online.idle();
		assertFalse(ann.isSignedIn());
		assertEquals(OnlineScreen.SignInPlay, ann.currentScreen);
		assertEquals(View.VISIBLE, ann.findViewById(R.id.signin_btn_signIn).getVisibility());

		// Back on the invitation screen: one invited panel, the new screen's.
		ann.findViewById(R.id.signin_btn_signIn).performClick();
		Online.idle();
		// Counts attached fragments tagged "InvitedFragment"; after signing in a second time
		// exactly one may remain.
		int invited = 0;
		for (Fragment fragment : ann.getSupportFragmentManager().getFragments())
			if (fragment != null && "InvitedFragment".equals(fragment.getTag()))
				invited++;
		assertEquals(1, invited);
	}

	@Test
	public void quickStartMatchesAndOnlyTheFirstCreatorMayMove() {
		OnlineGameActivity ann = Online.signIn("Ann");
		OnlineGameActivity ben = Online.signIn("Ben");
		// A 5x5 board is chosen on Ann's side before the match; Ann taps Quick Start first, so she
		// is the starter and holds the first turn.
		ann.MatrixUpdated(5, 5);
		Online.quickStart(ann, ben);

		assertEquals(OnlineScreen.Game, ann.currentScreen);
		assertEquals(OnlineScreen.Game, ben.currentScreen);
		assertTrue(ann.me.isGameStarter());
		assertFalse(ben.me.isGameStarter());
		assertSame(ann.me, ann.currentPlayer);
		assertSame(ben.opponent, ben.currentPlayer);
		// Ben chose no size, yet his board has Ann's: n dots a side give n*(n-1) horizontal edges,
		// 5*4 = 20, so HORIZONTAL_20 exists and HORIZONTAL_21 does not.
		View board = ben.gameFrag.getView();
		assertNotNull(board.findViewWithTag("HORIZONTAL_20"));
		assertNull(board.findViewWithTag("HORIZONTAL_21"));

		// Ben taps while Ann holds the turn: a toast refuses the move and the edge keeps its tag
		// on both boards, so nothing was marked or sent.
		board.findViewWithTag("HORIZONTAL_1").performClick();
		Online.idle();
		assertEquals("It's not your turn", ShadowToast.getTextOfLatestToast());
		assertNotNull(board.findViewWithTag("HORIZONTAL_1"));
		assertNotNull(ann.gameFrag.getView().findViewWithTag("HORIZONTAL_1"));
	}

	@Test
	public void movesPassBetweenBoardsAndTheResultIsRecorded() {
		OnlineGameActivity ann = Online.signIn("Ann");
		OnlineGameActivity ben = Online.signIn("Ben");
		Online.quickStart(ann, ben);

		// After Ann plays HORIZONTAL_1, Ben's view with that tag is gone and one tagged
		// HLAST_MARKED_EDGE appears, so a marked edge is retagged; the turn passes to Ben on both
		// sides.
		play(ann, ben, "HORIZONTAL_1");
		assertNull(ben.gameFrag.getView().findViewWithTag("HORIZONTAL_1"));
		assertNotNull(ben.gameFrag.getView().findViewWithTag("HLAST_MARKED_EDGE"));
		assertSame(ben.me, ben.currentPlayer);
		assertSame(ann.opponent, ann.currentPlayer);

		// In this order Ben closes 6 boxes and Ann 3; Ben's last move ends the game. Both players
		// share the app's preferences, so each record is read right after that side's end.
		List<String> edges = edges(4);
		String last = edges.remove(edges.size() - 1);
		play(ann, ben, edges.subList(1, edges.size()).toArray(new String[0]));
		// No idle after Ben's final tap, so Ben's record "1,0,0" (wins, losses, ties) is read
		// before Ann's side handles the move and writes "0,1,0" into the same preferences.
		ben.gameFrag.getView().findViewWithTag(last).performClick();
		assertEquals("1,0,0", record(ben));
		Online.idle();
		assertEquals("0,1,0", record(ann));
		assertEquals("You Lost !!!!", result(ann, R.id.result_title));
		assertEquals("You Won !!!!", result(ben, R.id.result_title));
		assertEquals("3", text(ann, R.id.statusbar_txt_my_score));
		assertEquals("6", text(ann, R.id.statusbar_txt_opp_score));
		assertEquals("6", text(ben, R.id.statusbar_txt_my_score));
		assertEquals("3", text(ben, R.id.statusbar_txt_opp_score));

		// The negative button of each side's result dialog returns that side to the invitation
		// screen; afterwards cloud slot 0 holds each player's own record.
		for (OnlineGameActivity side : new OnlineGameActivity[] {ann, ben}) {
			dialog(side).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			Online.idle();
			assertEquals(OnlineScreen.Invitation, side.currentScreen);
		}
		assertEquals("0,1,0", cloud(ann));
		assertEquals("1,0,0", cloud(ben));
	}

	@Test
	public void aPlayerWhoQuitsSendsTheOtherBackToTheInvitations() {
		OnlineGameActivity ann = Online.signIn("Ann");
		OnlineGameActivity ben = Online.signIn("Ben");
		Online.quickStart(ann, ben);

		// Ben presses back and confirms the quit dialog, which returns him to invitations with the
		// invited panel hidden; Ann is sent back too.
		ben.onBackPressed();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Online.idle();
		assertEquals(OnlineScreen.Invitation, ben.currentScreen);
		assertEquals(View.GONE, ben.findViewById(R.id.invted_details).getVisibility());
		assertEquals(OnlineScreen.Invitation, ann.currentScreen);
		// Every shown dialog is scanned rather than only the latest, since both activities show
		// dialogs in this test; Ann's notice must still be showing with that exact message.
		boolean told = false;
		for (Dialog shown : ShadowDialog.getShownDialogs()) {
			told |= shown.isShowing() && shown instanceof AlertDialog
					&& "player left or disconnected..".equals(String.valueOf(shadowOf((AlertDialog) shown).getMessage()));
		}
		assertTrue(told);
	}

	@Test
	public void aMoveThatCannotBeSentTakesThePlayerBackToTheInvitations() {
		OnlineGameActivity ann = Online.signIn("Ann");
		OnlineGameActivity ben = Online.signIn("Ben");
		Online.quickStart(ann, ben);

		// Ben's connection is lost, so Ann's first move can't reach him.
		ben.getApiClient().disconnect();
		// Ann holds the first turn after Quick Start, so her tap tries to send a move; when it
		// can't be delivered her game ends and she returns to the invitation screen.
		ann.gameFrag.getView().findViewWithTag("HORIZONTAL_1").performClick();
		Online.idle();
		assertEquals(OnlineScreen.Invitation, ann.currentScreen);
	}

	@Test
	public void replayAsksTheOtherAndTheAskerStarts() {
		OnlineGameActivity ann = Online.signIn("Ann");
		OnlineGameActivity ben = Online.signIn("Ben");
		ann.MatrixUpdated(5, 5);
		Online.quickStart(ann, ben);
		// On 5x5 this order ties 8 to 8.
		play(ann, ben, edges(5).toArray(new String[0]));
		assertEquals("OMG! Its a tie!!!", result(ann, R.id.result_title));
		assertEquals("OMG! Its a tie!!!", result(ben, R.id.result_title));

		// Ben presses the positive button of his result dialog; Ann then sees an AlertDialog whose
		// message starts with Ben's name, and accepting it starts a new game.
		dialog(ben).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Online.idle();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(ask).getMessage().toString().startsWith("Ben wants to play again"));
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Online.idle();

		// In the new game Ben, the asker, holds the first turn, every edge tag is fresh and no
		// "Result" dialog remains.
		assertEquals(OnlineScreen.Game, ann.currentScreen);
		assertEquals(OnlineScreen.Game, ben.currentScreen);
		assertSame(ben.me, ben.currentPlayer);
		assertSame(ann.opponent, ann.currentPlayer);
		assertNotNull(ann.gameFrag.getView().findViewWithTag("HORIZONTAL_1"));
		assertNull(ann.getSupportFragmentManager().findFragmentByTag("Result"));

		// Both ask at once: each takes the other's request as the answer, and the starter swaps.
		play(ann, ben, edges(5).toArray(new String[0]));
		// Both positive buttons are pressed before any idle, so neither request has arrived when
		// the other is sent; after this the turn goes back to Ann.
		dialog(ann).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		dialog(ben).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Online.idle();
		assertSame(ann.me, ann.currentPlayer);
		assertSame(ben.opponent, ben.currentPlayer);
		assertNotNull(ben.gameFrag.getView().findViewWithTag("HORIZONTAL_1"));
		assertNull(ben.getSupportFragmentManager().findFragmentByTag("Result"));
	}

	@Test
	public void aGameStartedWhileStoppedIsNotified() {
		OnlineGameActivity ann = Online.signIn("Ann");
		// Sam signs in by hand instead of through Online.signIn so that the ActivityController is
		// kept for pausing, stopping and restarting; the property follows the same "id:Name" form
		// with a unique id.
		System.setProperty("games.account", "sam" + System.nanoTime() + ":Sam");
		ActivityController<OnlineGameActivity> controller = Robolectric.buildActivity(OnlineGameActivity.class).setup();
		OnlineGameActivity sam = controller.get();
		sam.findViewById(R.id.signin_btn_signIn).performClick();
		Online.idle();

		ann.findViewById(R.id.inv_btn_quick_start).performClick();
		Online.idle();
		// Sam taps Quick Start and is stopped before idle, so the match starts while Sam is
		// stopped; Ann reaches the game and Sam gets exactly one notification titled "Dot and
		// Boxes".
		sam.findViewById(R.id.inv_btn_quick_start).performClick();
		controller.pause().stop();
		Online.idle();
		assertEquals(OnlineScreen.Game, ann.currentScreen);
		NotificationManager manager = (NotificationManager) sam.getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> posted = shadowOf(manager).getAllNotifications();
		assertEquals(1, posted.size());
		assertEquals("Dot and Boxes", shadowOf(posted.get(0)).getContentTitle());
		((TextView) ann.findViewById(R.id.chat_edtxt_content)).setText("are you there?");
		ann.findViewById(R.id.chat_btn_send).performClick();
		Online.idle();

		controller.start();
		Online.idle();
		assertEquals(OnlineScreen.Game, sam.currentScreen);
		assertNotNull(sam.gameFrag.getView());
	}

	/** Each tag is tapped by the side that holds the turn. */
	private static void play(OnlineGameActivity a, OnlineGameActivity b, String... tags) {
		for (String tag : tags) {
			// If a does not hold the turn, b is taken to hold it; each tap is followed by idle so
			// the move reaches the other board first.
			OnlineGameActivity side = a.currentPlayer == a.me ? a : b;
			side.gameFrag.getView().findViewWithTag(tag).performClick();
			Online.idle();
		}
	}

	/** All horizontal edges of an n x n board, then all vertical ones. */
	private static List<String> edges(int n) {
		// Both loops run n*(n-1) times: for n = 4 that is HORIZONTAL_1 to HORIZONTAL_12, then
		// VERTICAL_1 to VERTICAL_12.
		List<String> edges = new ArrayList<String>();
		for (int i = 1; i <= n * (n - 1); i++)
			edges.add("HORIZONTAL_" + i);
		for (int i = 1; i <= n * (n - 1); i++)
			edges.add("VERTICAL_" + i);
		return edges;
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static AlertDialog dialog(OnlineGameActivity side) {
		// The result screen is a DialogFragment tagged "Result"; its dialog is cast to AlertDialog
		// so that its buttons and views can be reached.
		return (AlertDialog) ((DialogFragment) side.getSupportFragmentManager().findFragmentByTag("Result")).getDialog();
	}

	private static String result(OnlineGameActivity side, int id) {
		return ((TextView) dialog(side).findViewById(id)).getText().toString();
	}

	private static String record(Activity activity) {
		// Gives null when no record has been stored under SHARED_PREF_RECORD.
		return PreferenceManager.getDefaultSharedPreferences(activity).getString("SHARED_PREF_RECORD", null);
	}

	private static String cloud(OnlineGameActivity side) {
		// A one-element array lets the anonymous callback hand back the loaded data; it stays null
		// if the callback has not run by the time idle returns.
		final String[] data = new String[1];
		AppStateManager.load(side.getApiClient(), 0).setResultCallback(new ResultCallback<AppStateManager.StateResult>() {
			@Override
			public void onResult(AppStateManager.StateResult result) {
				// The slot's bytes are turned into a String with the platform's default charset,
				// giving the "wins,losses,ties" text.
				data[0] = new String(result.getLoadedResult().getLocalData());
			}
		});
		Online.idle();
		return data[0];
	}
}

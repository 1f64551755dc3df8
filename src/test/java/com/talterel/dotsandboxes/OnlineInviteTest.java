/*
 * Plays Ann, Bob and Cy as OnlineGameActivity players signed in through Online.signIn, checking
 * what each side shows after invitations are sent, accepted, declined, cancelled or replaced.
 * Further tests cover chat, loading a record from the cloud and a help-and-board-size test. invite
 * taps Send and then calls select, which answers the select-players activity that the inviter
 * started with the invitee's player id. select also runs alone after a confirmation dialog.
 * Assertions read text views by id, the latest dialog and the activities' screen, turn and room
 * fields; Online.idle after each step lets the service's answers arrive.
 */
package com.talterel.dotsandboxes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.SoundPool;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talterel.dotsandboxes.util.Constants;
import com.talterel.dotsandboxes.util.SoundPlayer;
import com.google.android.gms.appstate.AppStateManager;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/**
 * Inviting, chat, the record, help and the online board size, played by two OnlineGameActivity
 * instances, two players of the games stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class OnlineInviteTest {
	@Before
	public void setUp() {
		Host.park();
	}

	/** The inviter taps Send and the select-players screen answers with the invitee. */
	private static void invite(OnlineGameActivity inviter, OnlineGameActivity invitee) {
		inviter.findViewById(R.id.inv_btn_send).performClick();
		// select relies on the Send tap having started an activity; with no confirmation pending
		// the tap starts it at once.
		select(inviter, invitee);
	}

	private static void select(OnlineGameActivity inviter, OnlineGameActivity invitee) {
		// The result carries a one-element list of the invitee's player id under
		// Games.EXTRA_PLAYER_IDS, as the select-players screen returns it.
		ArrayList<String> ids = new ArrayList<String>();
		ids.add(invitee.me.getPlayerId());
		// getNextStartedActivity takes the pending intent off the queue, so each started activity
		// can be answered only once.
		shadowOf(inviter).receiveResult(shadowOf(inviter).getNextStartedActivity(), Activity.RESULT_OK,
				new Intent().putStringArrayListExtra(Games.EXTRA_PLAYER_IDS, ids));
		Online.idle();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static void clickYes() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Online.idle();
	}

	@Test
	public void invitedPlayerSeesTheInvitationAndAcceptStartsTheGameOnBoth() {
		OnlineGameActivity ann = Online.signIn("Ann");
		OnlineGameActivity bob = Online.signIn("Bob");
		invite(ann, bob);

		// Ann's invited panel names Bob; Bob sees one invitation from Ann, marked as sent just
		// now.
		assertEquals("Bob", text(ann, R.id.invted_txt_title));
		assertEquals("1", text(bob, R.id.ivtn_total_inv));
		assertEquals("Ann", text(bob, R.id.invtr_txt_name));
		assertEquals("SENT Just Now", text(bob, R.id.invtr_txt_time));

		// Bob accepts and both sides enter the game; Ann, the inviter, holds the first turn and
		// her opponent is Bob.
		bob.findViewById(R.id.invtr_btn_accept).performClick();
		Online.idle();
		assertEquals(Constants.OnlineScreen.Game, ann.currentScreen);
		assertEquals(Constants.OnlineScreen.Game, bob.currentScreen);
		assertSame(ann.me, ann.currentPlayer);
		assertSame(bob.opponent, bob.currentPlayer);
		assertEquals(bob.me.getPlayerId(), ann.opponent.getPlayerId());
	}

	@Test
	public void declineShowsTheInviterThatThePeerDeclined() {
		OnlineGameActivity ann = Online.signIn("Ann");
		OnlineGameActivity bob = Online.signIn("Bob");
		invite(ann, bob);

		// The loop idles twenty steps of ANSWER_DELAY_MS and samples after each whether Ann's
		// panel shows "peer declined..", because the panel is hidden again later; one long idle
		// could pass that moment.
		bob.findViewById(R.id.invtr_btn_decline).performClick();
		boolean seen = false;
		for (int answer = 0; answer < 20; answer++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(GoogleApiClient.ANSWER_DELAY_MS));
			seen |= ann.findViewById(R.id.invted_details).getVisibility() == View.VISIBLE
					&& "peer declined..".equals(text(ann, R.id.invted_txt_status));
		}
		assertTrue(seen);
		// Once it is over, Ann's panel is hidden, she holds no room and Bob's invitation count is
		// back to "0".
		assertEquals(View.GONE, ann.findViewById(R.id.invted_details).getVisibility());
		assertNull(ann.me.getRoomId());
		assertEquals("0", text(bob, R.id.ivtn_total_inv));
	}

	@Test
	public void cancelAsksThenLeavesTheRoomAndWithdrawsTheInvitation() {
		OnlineGameActivity ann = Online.signIn("Ann");
		OnlineGameActivity bob = Online.signIn("Bob");
		invite(ann, bob);

		// The cancel tap only asks: the room id stays set until the dialog is confirmed, which
		// leaves the room, resets currentProcess to None and hides the panel.
		ann.findViewById(R.id.invted_img_cancel).performClick();
		Online.idle();
		assertTrue(ann.me.getRoomId() != null);
		clickYes();
		assertNull(ann.me.getRoomId());
		assertEquals(Constants.CurrentProcess.None, ann.currentProcess);
		assertEquals(View.GONE, ann.findViewById(R.id.invted_details).getVisibility());

		// Bob's list still shows it, but the room has gone.
		bob.findViewById(R.id.invtr_btn_accept).performClick();
		// Accepting the withdrawn invitation shows "Room is no longer active" and keeps Bob on the
		// invitation screen.
		Online.idle();
		assertEquals("Room is no longer active", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertEquals(Constants.OnlineScreen.Invitation, bob.currentScreen);
	}

	@Test
	public void sendingAgainWhileInvitingAsksThenReplacesTheInvitation() {
		OnlineGameActivity ann = Online.signIn("Ann");
		OnlineGameActivity bob = Online.signIn("Bob");
		invite(ann, bob);
		String firstRoom = ann.me.getRoomId();

		// A second Send while an invitation is pending starts no activity at first; select can
		// answer only after clickYes has confirmed the replacement.
		ann.findViewById(R.id.inv_btn_send).performClick();
		assertNull(shadowOf(ann).getNextStartedActivity());
		clickYes();
		select(ann, bob);
		// Bob still counts one invitation, and accepting puts him in Ann's new room, whose id
		// differs from the first.
		assertEquals("1", text(bob, R.id.ivtn_total_inv));

		bob.findViewById(R.id.invtr_btn_accept).performClick();
		Online.idle();
		assertEquals(Constants.OnlineScreen.Game, bob.currentScreen);
		assertEquals(ann.me.getRoomId(), bob.me.getRoomId());
		assertFalse(firstRoom.equals(bob.me.getRoomId()));
	}

	@Test
	public void chatTextShowsOnTheOtherSideWithTheUnreadCounterAndSound() throws Exception {
		OnlineGameActivity ann = Online.signIn("Ann");
		OnlineGameActivity bob = Online.signIn("Bob");
		Online.quickStart(ann, bob);

		TextView box = (TextView) ann.findViewById(R.id.chat_edtxt_content);
		box.setText("hello Bob");
		ann.findViewById(R.id.chat_btn_send).performClick();
		Online.idle();
		ViewGroup bobsList = (ViewGroup) bob.findViewById(R.id.chat_viewer);
		// Each chat row is a LinearLayout whose first child holds the message text.
		assertEquals("hello Bob", ((TextView) ((ViewGroup) bobsList.getChildAt(0)).getChildAt(0)).getText().toString());
		// Received text on the left, one's own on the right.
		assertEquals(Gravity.LEFT, ((LinearLayout) bobsList.getChildAt(0)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		ViewGroup annsList = (ViewGroup) ann.findViewById(R.id.chat_viewer);
		assertEquals(Gravity.RIGHT, ((LinearLayout) annsList.getChildAt(0)).getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		// Only received text raises the unread counter: Bob's reads "1" and Ann's own message
		// leaves hers at "0".
		assertEquals("1", text(bob, R.id.chat_alert_count));
		assertEquals("0", text(ann, R.id.chat_alert_count));
		// SoundPlayer keeps its SoundPool in a private field, read by reflection to check that
		// Bob's chat fragment played the new-message sound.
		Field pool = SoundPlayer.class.getDeclaredField("soundPool");
		pool.setAccessible(true);
		assertTrue(shadowOf((SoundPool) pool.get(bob.chatFrag.soundPlayer)).wasResourcePlayed(R.raw.sound_new_msg));

		// Whitespace-only text is not sent: the box keeps its three spaces and Bob's list still
		// has one row.
		box.setText("   ");
		ann.findViewById(R.id.chat_btn_send).performClick();
		Online.idle();
		assertEquals("   ", box.getText().toString());
		assertEquals(1, bobsList.getChildCount());

		// Opening the chat clears Bob's counter, and while it stays open a further message adds a
		// row without raising the counter.
		bob.findViewById(R.id.chat_open_chat).performClick();
		assertEquals("0", text(bob, R.id.chat_alert_count));
		box.setText("again");
		ann.findViewById(R.id.chat_btn_send).performClick();
		Online.idle();
		assertEquals(2, bobsList.getChildCount());
		assertEquals("0", text(bob, R.id.chat_alert_count));
	}

	@Test
	public void recordLoadsFromTheCloudSaveIntoTheMenuAndProfile() {
		OnlineGameActivity first = Online.signIn("Cy");
		// "2,1,0" is written to cloud slot 0 and the local preferences are cleared, so the next
		// sign-in can only get the record from the cloud.
		AppStateManager.update(first.getApiClient(), 0, "2,1,0".getBytes());
		PreferenceManager.getDefaultSharedPreferences(first).edit().clear().commit();

		// The same account signs in again on a device with no local games.
		OnlineGameActivity cy = Robolectric.buildActivity(OnlineGameActivity.class).setup().get();
		cy.findViewById(R.id.signin_btn_signIn).performClick();
		Online.idle();
		assertEquals(first.me.getPlayerId(), cy.me.getPlayerId());
		// "6/9" follows the PlayerRecord scoring: 2 wins at 3 points plus 0 ties gives 6, over (2
		// + 1 + 0) games at 3 points, 9.
		assertEquals("6/9", text(cy, R.id.rating_udpate));
		assertEquals(R.drawable.star_full, shadowOf(((ImageView) cy.findViewById(R.id.star3)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.star_empty, shadowOf(((ImageView) cy.findViewById(R.id.star4)).getDrawable()).getCreatedFromResId());
		assertEquals("2,1,0", PreferenceManager.getDefaultSharedPreferences(cy).getString("SHARED_PREF_RECORD", null));

		// Tapping the player name opens a profile dialog with the same score and the win and loss
		// counts.
		cy.findViewById(R.id.player_name).performClick();
		Online.idle();
		Dialog profile = ShadowDialog.getLatestDialog();
		assertEquals("Score: 6/9", ((TextView) profile.findViewById(R.id.profile_score)).getText().toString());
		assertEquals("Wins: 2", ((TextView) profile.findViewById(R.id.profile_wins)).getText().toString());
		assertEquals("Losses: 1", ((TextView) profile.findViewById(R.id.profile_loss)).getText().toString());
	}

	@Test
	public void helpOpensAndTheMenuBoardSizeIsTheNextGamesSize() {
		// Before any sign-in the menu selector shows the default "4 X 4".
		OnlineGameActivity signInScreen = Robolectric.buildActivity(OnlineGameActivity.class).setup().get();
		assertEquals("4 X 4", text(signInScreen, R.id.menu_matrix_selector));
		OnlineGameActivity ann = Online.signIn("Ann");
		OnlineGameActivity bob = Online.signIn("Bob");

		ann.findViewById(R.id.btn_help).performClick();
		// Help starts HelpActivity, which is then built from that same intent to check that it
		// sets up.
		Intent help = shadowOf(ann).getNextStartedActivity();
		assertEquals(HelpActivity.class.getName(), help.getComponent().getClassName());
		Robolectric.buildActivity(HelpActivity.class, help).setup();

		ann.findViewById(R.id.menu_matrix_selector).performClick();
		Online.idle();
		Dialog dialog = ShadowDialog.getLatestDialog();
		GridView grid = (GridView) dialog.findViewById(R.id.online_gd_matrix);
		// Tapping grid child 2 leaves the dialog open; child 1 chooses 5x5, closes it and updates
		// both size labels.
		grid.getChildAt(2).performClick();
		Online.idle();
		assertTrue(dialog.isShowing());
		grid.getChildAt(1).performClick();
		Online.idle();
		assertFalse(dialog.isShowing());
		assertEquals("5 X 5", text(ann, R.id.text_matrix_size));
		assertEquals("5 X 5", text(ann, R.id.menu_matrix_selector));

		// Ann taps Quick Start first, so the match uses her size; Bob, who chose none, ends with 5
		// in both a and b.
		Online.quickStart(ann, bob);
		assertEquals(Constants.OnlineScreen.Game, bob.currentScreen);
		assertEquals(5, bob.a);
		assertEquals(5, bob.b);
	}
}

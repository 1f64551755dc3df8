/*
 * Plays offline games under Robolectric by tapping edge and box views found through their tags in
 * the game container. Each game is reached as a user would reach it: start builds HomeActivity,
 * taps a button and builds OfflineGameActivity from the intent it started, so the FLAG_AUTO extra
 * chooses two humans or a device opponent. Dialogs are answered through their AlertDialog buttons,
 * and the main looper is idled around taps so posted moves and dialogs appear. Drawables are
 * compared by the resource id Robolectric records for them.
 */
package com.talterel.dotsandboxes;

import static java.util.concurrent.TimeUnit.MILLISECONDS;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class OfflineGameActivityTest {
	@Before
	public void setUp() {
		// Parks the Facebook SDK's background work and clears any saved session before each test.
		Host.park();
	}

	@Test
	public void twoPlayersScoreKeepTurnsAndGetAResult() {
		// Recreated, as on a rotation: one board, the new one.
		ActivityController<OfflineGameActivity> controller = start(R.id.home_btn_offline);
		controller.recreate();
		OfflineGameActivity game = controller.get();
		idle();
		assertEquals(1, ((ViewGroup) game.findViewById(R.id.offline_container_game)).getChildCount());
		View first = tag(game, "HORIZONTAL_1");
		// All horizontals, then all verticals: B closes boxes 1-3 and 7-9, A boxes 4-6.
		play(game, "HORIZONTAL_", "VERTICAL_");

		assertDrawable(R.drawable.line_a, first);
		// Verticals are played last, so the last marked edge is a vertical, drawn in B's colour.
		assertDrawable(R.drawable.vline_b, tag(game, "VLAST_MARKED_EDGE"));
		for (int box = 1; box <= 9; box++)
			assertDrawable(box >= 4 && box <= 6 ? R.drawable.box_a : R.drawable.box_b, tag(game, "BOX_" + box));
		assertEquals("3", text(game.findViewById(R.id.offline_txt_score_playerA)));
		assertEquals("6", text(game.findViewById(R.id.offline_txt_score_playerB)));

		Dialog result = ShadowDialog.getLatestDialog();
		assertEquals("Player B Win !!!", text(result.findViewById(R.id.offline_res_title)));
		assertDrawable(R.drawable.avator_b, result.findViewById(R.id.offline_res_title_image));
		assertDrawable(R.drawable.result_welldone, result.findViewById(R.id.offline_res_image));
		// The positive answer starts a new board: both scores go back to 0 and edges and boxes
		// return to their unmarked drawables.
		answer(DialogInterface.BUTTON_POSITIVE);
		assertFalse(result.isShowing());
		assertEquals("0", text(game.findViewById(R.id.offline_txt_score_playerA)));
		assertEquals("0", text(game.findViewById(R.id.offline_txt_score_playerB)));
		assertDrawable(R.drawable.line, tag(game, "HORIZONTAL_1"));
		assertDrawable(R.drawable.box, tag(game, "BOX_1"));
	}

	@Test
	public void androidAnswersEachTurnAndTakesAThreeSidedBox() {
		// A long device model is set, so player B's name shows only its first characters followed
		// by two dots.
		ShadowBuild.setModel("Pixel 9 Pro XL");
		OfflineGameActivity game = open(R.id.home_btn_android);
		assertEquals("Pixel 9 ..", text(game.findViewById(R.id.offline_txt_name_playerB)));
		// performClick returns false here, so with the device as player B its avatar has no click
		// handler.
		assertFalse(game.findViewById(R.id.offline_image_playerB).performClick());

		// The human marks the free sides of box 1; the device answers each turn and takes it.
		for (String side : new String[] { "HORIZONTAL_1", "HORIZONTAL_4", "VERTICAL_1", "VERTICAL_2" }) {
			View edge = tag(game, side);
			// A side already marked has lost its tag and is skipped.
			if (edge == null)
				continue;
			// Each human move should be answered by at least one device move, so the free edge
			// count drops by two or more.
			int free = free(game);
			edge.performClick();
			// Half a second of looper time lets the device's posted answer run before the count is
			// taken again.
			ShadowLooper.idleMainLooper(500, MILLISECONDS);
			assertTrue(free(game) <= free - 2);
		}
		assertDrawable(R.drawable.box_b, tag(game, "BOX_1"));
		assertEquals("0", text(game.findViewById(R.id.offline_txt_score_playerA)));
		assertNotEquals("0", text(game.findViewById(R.id.offline_txt_score_playerB)));

		// A new board size, confirmed before the device answers: the old board's move never comes.
		for (int n = 1; n <= 12; n++)
			if (tag(game, "VERTICAL_" + n) != null) {
				tag(game, "VERTICAL_" + n).performClick();
				break;
			}
		openMatrixDialog(game).findViewWithTag("1").performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		ShadowLooper.idleMainLooper(500, MILLISECONDS);
		// The 5x5 board is shown and neither last-marked marker remains, so the answer pending
		// from the old board never landed.
		assertNotNull(tag(game, "HORIZONTAL_20"));
		assertNull(tag(game, "VLAST_MARKED_EDGE"));
		assertNull(tag(game, "HLAST_MARKED_EDGE"));
	}

	@Test
	public void boardSizeIsPickedConfirmedAndLockedBeyondFive() {
		OfflineGameActivity game = open(R.id.home_btn_offline);
		View grid = openMatrixDialog(game);
		Dialog matrix = ShadowDialog.getLatestDialog();
		// Without the premium flag, tags 2 and 3 show disabled drawables, and tapping 3 leaves the
		// same dialog showing.
		assertDrawable(R.drawable.matrix_6x6_disable, grid.findViewWithTag("2"));
		assertDrawable(R.drawable.matrix_7x7_disable, grid.findViewWithTag("3"));
		grid.findViewWithTag("3").performClick();
		assertSame(matrix, ShadowDialog.getLatestDialog());

		grid.findViewWithTag("1").performClick();
		// Cancelling keeps the 4x4 board, whose horizontals stop at 12.
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertNull(tag(game, "HORIZONTAL_13"));

		openMatrixDialog(game).findViewWithTag("1").performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		// Tag 1 gives 5x5 dots: four horizontals in each of five rows, 20 in all.
		assertNotNull(tag(game, "HORIZONTAL_20"));
		assertNull(tag(game, "HORIZONTAL_21"));
		// Sixteen boxes, horizontals first: 8-8.
		play(game, "HORIZONTAL_", "VERTICAL_");
		Dialog result = ShadowDialog.getLatestDialog();
		assertEquals("Game is a draw!", text(result.findViewById(R.id.offline_res_title)));
		assertEquals(View.GONE, result.findViewById(R.id.offline_res_title_image).getVisibility());
		assertDrawable(R.drawable.result_draw, result.findViewById(R.id.offline_res_image));
		answer(DialogInterface.BUTTON_POSITIVE);

		// Setting the premium preference directly unlocks 7x7 the next time the picker opens:
		// seven rows of six, 42 horizontals.
		PreferenceManager.getDefaultSharedPreferences(game).edit().putBoolean("SHARED_PREF_IS_PREMIUM", true).commit();
		grid = openMatrixDialog(game);
		assertDrawable(R.drawable.sel_matrix_7x7, grid.findViewWithTag("3"));
		grid.findViewWithTag("3").performClick();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertNotNull(tag(game, "HORIZONTAL_42"));
		assertNull(tag(game, "HORIZONTAL_43"));
	}

	@Test
	public void pickedAvatarShowsOnScreenAndInTheResult() {
		OfflineGameActivity game = open(R.id.home_btn_offline);
		game.findViewById(R.id.offline_image_playerB).performClick();
		idle();
		Dialog avatars = ShadowDialog.getLatestDialog();
		// The grid hands the view it made for the first avatar back to show the fourth.
		GridView grid = (GridView) avatars.findViewById(R.id.avatr_grid);
		// This checks that a reused view is rebound to the new position, both its image and the
		// avatar its click picks.
		grid.getAdapter().getView(3, grid.getChildAt(0), grid).performClick();
		idle();
		assertFalse(avatars.isShowing());
		assertDrawable(R.drawable.avator_d, game.findViewById(R.id.offline_image_playerB));

		// All verticals, then all horizontals: B takes all nine, a KO.
		play(game, "VERTICAL_", "HORIZONTAL_");
		Dialog result = ShadowDialog.getLatestDialog();
		assertDrawable(R.drawable.avator_d, result.findViewById(R.id.offline_res_title_image));
		// With all nine boxes going to B, the result shows the KO message and image along with B's
		// picked avatar.
		assertEquals("Hey! you blew it", text(result.findViewById(R.id.offline_res_message)));
		assertDrawable(R.drawable.result_ko, result.findViewById(R.id.offline_res_image));
	}

	@Test
	public void morePanelTogglesAndBackAsksToQuit() {
		OfflineGameActivity game = open(R.id.home_btn_offline);
		View more = game.findViewById(R.id.offline_more_container);
		game.findViewById(R.id.offline_more).performClick();
		assertEquals(View.VISIBLE, more.getVisibility());
		game.findViewById(R.id.offline_more).performClick();
		assertEquals(View.GONE, more.getVisibility());
		game.findViewById(R.id.offline_more).performClick();
		// A touch anywhere on the board closes the open panel.
		game.findViewById(R.id.offline_container_game).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(View.GONE, more.getVisibility());

		game.onBackPressed();
		answer(DialogInterface.BUTTON_NEGATIVE);
		assertFalse(game.isFinishing());
		game.onBackPressed();
		answer(DialogInterface.BUTTON_POSITIVE);
		assertTrue(game.isFinishing());
	}

	private static OfflineGameActivity open(int button) {
		return start(button).get();
	}

	/**
	 * Builds the game from HomeActivity's started intent so the button's extras reach it; the
	 * controller is returned so a test can call lifecycle steps such as recreate.
	 */
	private static ActivityController<OfflineGameActivity> start(int button) {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(button).performClick();
		ActivityController<OfflineGameActivity> game = Robolectric.buildActivity(OfflineGameActivity.class, shadowOf(home).getNextStartedActivity()).setup();
		idle();
		return game;
	}

	private static View openMatrixDialog(Activity game) {
		game.findViewById(R.id.offline_sel_matrix).performClick();
		idle();
		// The grid of board sizes in the latest dialog, whose cells are tagged by size index, e.g.
		// "1" for 5x5 and "3" for 7x7.
		return ShadowDialog.getLatestDialog().findViewById(R.id.online_gd_matrix);
	}

	/** Taps every free edge, all of the first kind before the next. */
	private static void play(Activity game, String... kinds) {
		// Numbers 1 to 42 cover every edge of either kind on the 7x7 board, and a missing or
		// marked tag is skipped. The taps run back to back with a single idle at the end.
		for (String kind : kinds)
			for (int n = 1; n <= 42; n++)
				if (tag(game, kind + n) != null)
					tag(game, kind + n).performClick();
		idle();
	}

	/**
	 * Only edge numbers up to 12 of each kind are counted, which covers the 4x4 board.
	 */
	private static int free(Activity game) {
		int free = 0;
		for (int n = 1; n <= 12; n++)
			free += (tag(game, "HORIZONTAL_" + n) != null ? 1 : 0) + (tag(game, "VERTICAL_" + n) != null ? 1 : 0);
		return free;
	}

	private static void answer(int button) {
		// Idling first lets the dialog appear before its button is looked up; the idle after the
		// click runs whatever the click posted.
		idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		idle();
	}

	private static View tag(Activity game, String tag) {
		return game.findViewById(R.id.offline_container_game).findViewWithTag(tag);
	}

	private static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	private static void assertDrawable(int id, View image) {
		assertEquals(id, shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId());
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}
}

/*
 * A modal dialog that lets the player pick a square board size from a four-cell grid and reports
 * each pick to a registered listener. setData wires the inflated views, fills the grid through
 * MatrixGridAdapter and registers with the fragment tagged "FB" for session callbacks. The cell
 * index mSelectedImagePos and the size fields a and b are kept in step: setMatrixSize maps a size
 * to an index before display, and clicks map an index back to a size. The premium flag is re-read
 * from default shared preferences on each grid refresh and decides the share text and which cells
 * the adapter locks.
 */
package com.talterel.dotsandboxes;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.LoginButton;

public class MatrixDialogFragment extends DialogFragment implements
		MatrixGridAdapter.MatrixGridListener, View.OnClickListener,
		FBFragment.FBFragmentListener {

	GridView gv;

	private LoginButton loginButton;
	private Button share;
	TextView textShare;

	MatrixGridAdapter mgAdapter;

	/**
	 * Passed unchanged to the listener with every size pick, so the caller can tell which board
	 * the choice is meant for.
	 */
	boolean updateMyMatrix = true;

	public void setUdpateMyMatrix(boolean updateMyMatrix) {
		this.updateMyMatrix = updateMyMatrix;
	}

	/**
	 * Board size reported to the listener; the switches in this class always set both to the same
	 * value, defaulting to 4 as for index 0.
	 */
	int a = 4;
	int b = 4;

	/**
	 * Index 0 to 3 of the highlighted cell, matching sizes 4 to 7.
	 */
	int mSelectedImagePos = 0;

	// Premium player flag
	boolean isPremiumPlayer = false;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// The parent is null because the AlertDialog hosts the view through setView.
		View content = getActivity().getLayoutInflater().inflate(
				R.layout.frag_matrix, null);
		setData(content);
		// Not cancelable, so the back key and outside touches do nothing and only the Close button
		// dismisses the dialog.
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
				getActivity())

		.setTitle("Select matrix size").setView(content)
				.setCancelable(false)
				.setPositiveButton("Close", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		AlertDialog alertDialog = alertDialogBuilder.create();
		// The fragment sets the dialog's cancelable flag from its own.
		setCancelable(false);

		return alertDialog;
	}

	private void setData(View v) {
		gv = (GridView) v.findViewById(R.id.online_gd_matrix);
		loginButton = (LoginButton) v.findViewById(R.id.matrix_fb_login);
		share = (Button) v.findViewById(R.id.matrix_fb_share);
		textShare = (TextView) v.findViewById(R.id.matrix_share_text);
		share.setOnClickListener(this);
		mgAdapter = new MatrixGridAdapter(getActivity());
		// Sets login and share visibility from the current session; refreshGrid then sets the
		// share text and attaches the adapter.
		updateFBData();
		refreshGrid();

		// Assumes the fragment tagged "FB" is already in the activity's support fragment manager;
		// its session changes and sharing results come back through this object.
		FBFragment fbFrag = (FBFragment) (getActivity()
				.getSupportFragmentManager().findFragmentByTag("FB"));
		fbFrag.setSessionStateChangeListenerMatrix(this);

	}

	@Override
	public void onMatrixClick(View v) {
		// Stays 0 if the tag is missing or not an integer, so such a click falls back to size 4.
		int pos = 0;
		try {
			pos = Integer.parseInt(v.getTag().toString());
		} catch (Exception ex) {
			
		}
		// For example, tag "2" gives pos 2 and a = b = 6.
		switch (pos) {
		case 0:
			a = 4;
			b = 4;
			break;
		case 1:
			a = 5;
			b = 5;
			break;
		case 2:
			a = 6;
			b = 6;
			break;
		case 3:
			a = 7;
			b = 7;
			break;
		default:
			a = 4;
			b = 4;
			break;
		}
		// Stored so the next refreshGrid highlights this cell.
		mSelectedImagePos = pos;
		// setListeners must have been called before any cell can be clicked.
		listener.MatrixDialogUpdated(a, b, updateMyMatrix);
	}

	private void refreshGrid() {
		// Check whether player is premium player
		getIsPremium();
		// Only the text changes here; visibility is left to updateFBData and onSessionStateChange.
		if(isPremiumPlayer){
			share.setText("Share to help us promote and grow game network");
		}else{
			share.setText("Share on facebook to unlock matrices");
		}

		// The adapter uses this flag to lock cells 2 and 3 for non-premium players.
		mgAdapter.setIsPremiumPlayer(isPremiumPlayer);
		mgAdapter.setListener(this);
		// getSelectedImageRes also rewrites a and b from the index, keeping the size in step with
		// the highlighted cell.
		mgAdapter.setSelectedId(getSelectedImageRes(mSelectedImagePos),
				mSelectedImagePos);
		// Setting the adapter again makes the grid rebuild every cell with the new state.
		gv.setAdapter(mgAdapter);
	}

	/**
	 * Maps a cell index to its pressed drawable and, as a side effect, sets a and b; an index
	 * outside 0 to 3 gives the 4x4 drawable and size 4.
	 */
	private int getSelectedImageRes(int selectedPos) {
		int resId = 0;
		switch (selectedPos) {
		case 0:
			a = 4;
			b = 4;
			resId = R.drawable.matrix_4x4_pressed;
			break;
		case 1:
			a = 5;
			b = 5;
			resId = R.drawable.matrix_5x5_pressed;
			break;
		case 2:
			a = 6;
			b = 6;
			resId = R.drawable.matrix_6x6_pressed;
			break;
		case 3:
			a = 7;
			b = 7;
			resId = R.drawable.matrix_7x7_pressed;
			break;

		default:
			resId = R.drawable.matrix_4x4_pressed;
			a = 4;
			b = 4;
			break;
		}
		return resId;
	}

	/***
	 * 
	 * Facebook Section
	 */

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.matrix_fb_share) {
			startSharingProcess();
		}
	}

	private void startSharingProcess() {
		FBFragment fbFrag = (FBFragment) (getActivity()
				.getSupportFragmentManager().findFragmentByTag("FB"));
		// Without the fragment, the share request is silently skipped.
		if (fbFrag != null) {
			fbFrag.shareDotsAndBoxes();
		}
	}

	private void updateFBData() {
		Session session = Session.getActiveSession();
		// With no active session, visibility stays as the layout declares it.
		if (session != null) {

			if (session.getState().isOpened()) {

				loginButton.setVisibility(View.GONE);
				share.setVisibility(View.VISIBLE);
			} else {
				loginButton.setVisibility(View.VISIBLE);
				share.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onSessionStateChange(Session session, SessionState state,
			Exception exception) {
		// States that are neither opened nor closed leave visibility unchanged.
		if (state.isOpened()) {
			loginButton.setVisibility(View.GONE);
			share.setVisibility(View.VISIBLE);
		} else if (state.isClosed()) {
			loginButton.setVisibility(View.VISIBLE);
			share.setVisibility(View.GONE);
		}
		// Share text depends on premium state
		if(isPremiumPlayer){
			// Uses the flag cached by the last refreshGrid; preferences are not read again here.
			share.setText("Share to help us promote and grow game network");
		}else{
			share.setText("Share on facebook to unlock matrices");
		}
	}

	@Override
	public void onFBSharingDataChanged(boolean noChange) {
		// Re-reads the premium flag, rebuilds the grid so unlocked cells appear, then forces a
		// redraw.
		refreshGrid();
		mgAdapter.notifyDataSetChanged();
	}

	/**
	 * Implemented by whoever calls setListeners; it receives the size on every cell click.
	 */
	public interface MatrixDialogUpadateListener {
		public void MatrixDialogUpdated(int a, int b, boolean updateMyMatrix);
	}

	MatrixDialogUpadateListener listener = null;

	public void setListeners(MatrixDialogUpadateListener listener) {
		this.listener = listener;
	}

	/**
	 * Key missing gives false; if the read throws, the player is treated as premium and every cell
	 * is unlocked.
	 */
	void getIsPremium() {
		try {
			isPremiumPlayer = PreferenceManager.getDefaultSharedPreferences(
					getActivity()).getBoolean(
					"SHARED_PREF_IS_PREMIUM", false);
		} catch (Exception ex) {
			isPremiumPlayer = true;
		}
	}

	/**
	 * Call before the dialog is shown so the first highlight matches the current board. For
	 * example, setMatrixSize(6, 6) gives index 2.
	 */
	public void setMatrixSize(int a, int b) {
		this.a = a;
		this.b = b;
		mSelectedImagePos = getSelectedImagePos();
	}

	/**
	 * Only a is consulted: 4 gives 0 and 7 gives 3, and any other value gives 0.
	 */
	private int getSelectedImagePos() {
		int pos = 0;
		switch (a) {
		case 4:
			pos = 0;
			break;
		case 5:
			pos = 1;
			break;
		case 6:
			pos = 2;
			break;
		case 7:
			pos = 3;
			break;
		default:
			pos = 0;
			break;
		}
		return pos;
	}
}

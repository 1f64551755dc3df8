/*
 * An embedded version of the board size picker that reports the size to its listener once when its
 * view is created and again on every cell click. Unlike the dialog, a click swaps drawables on the
 * grid cells directly: the old cell gets its normal image back and the clicked one gets its
 * pressed image. Share button visibility is decided jointly by the session state and the premium
 * flag read from default shared preferences, and premium players never see it. setListeners must
 * be called before the view is created, and the fragment tagged "FB" must already exist.
 */
package com.talterel.dotsandboxes;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.LoginButton;

public class MatrixFragment extends Fragment implements
		MatrixGridAdapter.MatrixGridListener, View.OnClickListener,
		FBFragment.FBFragmentListener {

	/**
	 * Implemented by the host, which receives the chosen size.
	 */
	public interface MatrixUpadateListener {
		public void MatrixUpdated(int a, int b);
	}

	MatrixUpadateListener listener = null;

	public void setListeners(MatrixUpadateListener listener) {
		this.listener = listener;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// attachToRoot is false because the fragment framework adds the view to the container
		// itself.
		View v = inflater.inflate(R.layout.frag_matrix, container, false);
		gv = (GridView) v.findViewById(R.id.online_gd_matrix);
		loginButton = (LoginButton) v.findViewById(R.id.matrix_fb_login);
		share = (Button) v.findViewById(R.id.matrix_fb_share);
		textShare = (TextView) v.findViewById(R.id.matrix_share_text);
		share.setOnClickListener(this);
		mgAdapter = new MatrixGridAdapter(getActivity());
		updateFBData();
		// Runs after updateFBData and can override its share visibility, hiding the button for
		// premium players or when no session is open.
		refreshGrid();
		// Reports the starting size at once; a and b were just set by refreshGrid through
		// getSelectedImageRes.
		listener.MatrixUpdated(a, b);

		FBFragment fbFrag = (FBFragment) (getActivity()
				.getSupportFragmentManager().findFragmentByTag("FB"));
		// Without a null check, creation assumes the "FB" fragment is present.
		fbFrag.setSessionStateChangeListenerMatrix(this);
		return v;
	}

	GridView gv;

	private LoginButton loginButton;
	private Button share;
	TextView textShare;

	MatrixGridAdapter mgAdapter;

	/**
	 * Current board size, defaulting to 4 by 4 as for index 0.
	 */
	int a = 4;
	int b = 4;

	int mSelectedImagePos = 0;

	// Premium player flag
	boolean isPremiumPlayer = false;

	/**
	 * Maps a cell index to its pressed drawable and sets a and b to match; indexes outside 0 to 3
	 * give the 4x4 drawable and size 4.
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

	/**
	 * Finds the previously selected cell by its tag, the index as a string as set by the adapter,
	 * and restores its unpressed image. If no view carries that tag, nothing changes.
	 */
	private void resetPrevImage() {
		ImageView prevImage = (ImageView) getView().findViewWithTag(
				String.valueOf(mSelectedImagePos));
		if (prevImage != null) {
			int resId = 0;
			switch (mSelectedImagePos) {
			case 0:
				resId = R.drawable.matrix_4x4;
				break;
			case 1:
				resId = R.drawable.matrix_5x5;
				break;
			case 2:
				resId = R.drawable.matrix_6x6;
				break;
			case 3:
				resId = R.drawable.matrix_7x7;
				break;
			default:
				resId = R.drawable.matrix_4x4;
				break;
			}
			prevImage.setImageResource(resId);
		}
	}

	@Override
	public void onMatrixClick(View v) {
		// Each cell is an ImageButton from the adapter, a subclass of ImageView, tagged with its
		// position.
		ImageView img = (ImageView) v;
		int pos = Integer.parseInt(img.getTag().toString());
		// get selected image res
		int resId = 0;
		// For example, tag "3" gives a = b = 7 and the pressed 7x7 drawable.
		switch (pos) {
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
		// Must run before mSelectedImagePos is overwritten, because it reads the old index to find
		// the cell to reset.
		resetPrevImage();
		img.setImageResource(resId);
		mSelectedImagePos = pos;
		// Reports the new size to the listener set through setListeners.
		listener.MatrixUpdated(a, b);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.matrix_fb_share) {
			startSharingProcess();
		}
	}

	private void startSharingProcess() {
		FBFragment fbFrag = (FBFragment) (getActivity()
				.getSupportFragmentManager().findFragmentByTag("FB"));
		// Without the fragment, nothing is shared.
		if (fbFrag != null)
			fbFrag.shareDotsAndBoxes();
	}

	private void updateFBData() {
		Session session = Session.getActiveSession();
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

	private void refreshGrid() {
		// Check whether player is premium player
		getIsPremium();
		Session session = Session.getActiveSession();
		// Premium players never see the share button; others see it only while a session is open.
		if (isPremiumPlayer) {
			share.setVisibility(View.GONE);
			share.setText("Share to help us promote and grow game network");
		} else {
			share.setText("Share on facebook to unlock matrices");
			if (session != null && session.isOpened()) {
				
				share.setVisibility(View.VISIBLE);
			} else {
				
				share.setVisibility(View.GONE);
			}
		}

		mgAdapter.setIsPremiumPlayer(isPremiumPlayer);
		mgAdapter.setListener(this);
		mgAdapter.setSelectedId(getSelectedImageRes(mSelectedImagePos),
				mSelectedImagePos);
		gv.setAdapter(mgAdapter);

		// Forces the grid to redraw its cells with the updated lock and highlight state.
		mgAdapter.notifyDataSetChanged();
	}

	@Override
	public void onSessionStateChange(Session session, SessionState state,
			Exception exception) {
		if (state.isOpened()) {
			loginButton.setVisibility(View.GONE);
			share.setVisibility(View.VISIBLE);
		} else if (state.isClosed()) {
			loginButton.setVisibility(View.VISIBLE);
			share.setVisibility(View.GONE);
		}
		// Share button and text depend on premium state
		if (isPremiumPlayer) {
			// Uses the flag cached by the last refreshGrid; preferences are not read again here.
			share.setVisibility(View.GONE);
			share.setText("Share to help us promote and grow game network");
		} else {
			share.setText("Share on facebook to unlock matrices");
		}
	}

	@Override
	public void onFBSharingDataChanged(boolean noChange) {
		// Re-reads the premium flag and rebuilds the grid, for example after a share has unlocked
		// cells.
		refreshGrid();
	}

	void getIsPremium() {
		try {
			isPremiumPlayer = PreferenceManager.getDefaultSharedPreferences(
					getActivity()).getBoolean(
					"SHARED_PREF_IS_PREMIUM", false);
		} catch (Exception ex) {
			// A failed read unlocks every cell by treating the player as premium.
			isPremiumPlayer = true;
		}
	}

	/**
	 * String.valueOf writes "null" for a null object rather than throwing.
	 */
	void log(String tag, Object object) {
		Log.d(tag, String.valueOf(object));
	}

	/**
	 * Call before the view is created so the first highlight and the first listener report match
	 * this size.
	 */
	public void setMatrixSize(int a, int b) {
		this.a = a;
		this.b = b;
		mSelectedImagePos = getSelectedImagePos();
	}

	/**
	 * Only a is used: 4, 5, 6 and 7 give 0 to 3, and anything else gives 0.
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

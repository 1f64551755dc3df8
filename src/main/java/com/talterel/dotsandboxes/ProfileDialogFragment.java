/*
 * Builds an alert dialog showing a GamePlayer's picture, name, star rating, score and win, loss,
 * tie and game counts, reusing MenuFragment's static helpers for the picture and stars. setPlayer
 * has to run before the dialog is created, since onCreateDialog reads the player's record right
 * away. While building, the dialog registers itself with the activity's FBFragment tagged "FB" as
 * its session listener. From then on a session opening or closing swaps the login button for the
 * share button, and the share button hands the player to that fragment's shareProfile.
 */
package com.talterel.dotsandboxes;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talterel.dotsandboxes.util.GamePlayer;
import com.talterel.dotsandboxes.util.PlayerRecord;
import com.facebook.Session;
import com.facebook.SessionState;

/**
 * Profile of a player: picture, name, rating and record, with the Facebook login button while no
 * session is open and the profile share button while one is.
 */
public class ProfileDialogFragment extends DialogFragment implements View.OnClickListener, FBFragment.FBFragmentListener
{
	GamePlayer player;
	/**
	 * Both are views inside the content; showShare keeps exactly one of the two visible.
	 */
	View loginButton;
	View share;

	/**
	 * Must be set, to a non-null player, before the dialog is shown.
	 */
	public void setPlayer(GamePlayer player)
	{
		this.player = player;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		LayoutInflater inflater = getActivity().getLayoutInflater();
		View titleView = inflater.inflate(R.layout.frag_profile_title, null);
		View content = inflater.inflate(R.layout.frag_profile, null);
		PlayerRecord record = player.getRecord();

		MenuFragment.showPlayer((ImageView) titleView.findViewById(R.id.profile_image), (TextView) titleView.findViewById(R.id.profile_name), player.getPlayer());
		MenuFragment.showStars(titleView, record, R.id.profile_star1, R.id.profile_star2, R.id.profile_star3, R.id.profile_star4, R.id.profile_star5);
		((TextView) titleView.findViewById(R.id.profile_score)).setText("Score: " + record.getNetScore() + "/" + record.getTotalScore());
		((TextView) content.findViewById(R.id.profile_wins)).setText("Wins: " + record.getNoOfWins());
		((TextView) content.findViewById(R.id.profile_loss)).setText("Losses: " + record.getNoOfLosses());
		((TextView) content.findViewById(R.id.profile_ties)).setText("Ties: " + record.getNoOfTies());
		((TextView) content.findViewById(R.id.profile_total_games)).setText("Games: " + record.getTotalGamesPlayed());

		loginButton = content.findViewById(R.id.profile_fb_login);
		share = content.findViewById(R.id.profile_fb_share);
		share.setOnClickListener(this);
		// The first state comes from the active session, with no session counting as closed; later
		// changes arrive through onSessionStateChange.
		Session session = Session.getActiveSession();
		showShare(session != null && session.isOpened());

		// Precondition: the activity holds an FBFragment added under the tag "FB", since the
		// result is used without a null check.
		FBFragment fbFrag = (FBFragment) getActivity().getSupportFragmentManager().findFragmentByTag("FB");
		fbFrag.setSessionStateChangeListener(this);

		return new AlertDialog.Builder(getActivity())
				.setCustomTitle(titleView)
				.setView(content)
				.setPositiveButton("Close", new DialogInterface.OnClickListener()
				{
					@Override
					public void onClick(DialogInterface dialog, int id)
					{
						dialog.dismiss();
					}
				}).create();
	}

	private void showShare(boolean opened)
	{
		loginButton.setVisibility(opened ? View.GONE : View.VISIBLE);
		share.setVisibility(opened ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v)
	{
		// Unlike onCreateDialog, a missing "FB" fragment here just makes the tap do nothing.
		FBFragment fbFrag = (FBFragment) getActivity().getSupportFragmentManager().findFragmentByTag("FB");
		if (fbFrag != null)
		{
			fbFrag.shareProfile(player);
		}
	}

	@Override
	public void onSessionStateChange(Session session, SessionState state, Exception exception)
	{
		// Only the state's opened flag is used; the session and exception arguments are ignored.
		showShare(state.isOpened());
	}

	@Override
	public void onFBSharingDataChanged(boolean active)
	{
	}
}

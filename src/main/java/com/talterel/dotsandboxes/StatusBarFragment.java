/*
 * Draws a status bar for a game between two Google Play Games players: names, icons, scores and a
 * baseline that slides to show whose turn it is. setPlayers must run before the view is created,
 * since onCreateView reads me, opponent and player to fill the bar and place the baseline. setSize
 * computes the image sizes that setData then applies, so that order in onCreateView matters. A
 * null player falls back to AnonymousPlayer's icon and name.
 */
package com.talterel.dotsandboxes;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talterel.dotsandboxes.util.AnonymousPlayer;
import com.talterel.dotsandboxes.util.Common;
import com.talterel.dotsandboxes.util.Constants;
import com.talterel.dotsandboxes.util.GamePlayer;
import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.Player;

public class StatusBarFragment extends Fragment
{

	Player me = null;
	Player opponent = null;
	private Player player;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.frag_status_bar, container, false);
		setSize(v);
		setData(v);
		// A reference comparison: true only when the current player's Player object is the same
		// instance as me, which slides the baseline left.
		animate(v, player == me);
		return v;
	}

	private void setSize(View v)
	{
		int width = Common.GetScreenWidth(getActivity());
		// Each avatar is a quarter of the screen width minus 5, e.g. 265 pixels on a
		// 1080-pixel-wide screen.
		imageHeight = width / 4 - 5;
		imageWidth = width / 4 - 5;
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, imageHeight);
		LinearLayout lay = (LinearLayout) v.findViewById(R.id.statusbar_container_score);
		LinearLayout lay_opp = (LinearLayout) v.findViewById(R.id.statusbar_container_score_opp);
		ImageView img = (ImageView) v.findViewById(R.id.statusbar_img_seperator);
		// Both score containers share one params object: half the width minus 5, placed below the
		// name row.
		RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(width / 2 - 5, ViewGroup.LayoutParams.WRAP_CONTENT);
		rlp.addRule(RelativeLayout.BELOW, R.id.statusbar_container_name);
		lay.setLayoutParams(rlp);
		lay_opp.setLayoutParams(rlp);
		// The baseline is half the screen wide and 5 pixels high, so sliding it left or right
		// covers one player's half.
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(width / 2, 5);
		View baseline = v.findViewById(R.id.statusbar_baseline);
		baseline.setLayoutParams(lp1);
		img.setLayoutParams(lp);
	}

	public void setBarHeight(int height)
	{
		this.height = height;
	}

	int height = 0;
	int imageWidth = 0;
	int imageHeight = 0;

	int imageMargin = 5;

	private void setData(View view)
	{
		ImageView img = (ImageView) view.findViewById(R.id.statusbar_img_my_image);
		TextView text = (TextView) view.findViewById(R.id.statusbar_txt_my_name);
		ImageView imgOpp = (ImageView) view.findViewById(R.id.statusbar_img_opp_image);
		TextView textOpp = (TextView) view.findViewById(R.id.statusbar_txt_opp_name);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imageWidth, imageHeight);
		img.setLayoutParams(lp);
		imgOpp.setLayoutParams(lp);
		ImageManager imgManger = ImageManager.create(getActivity());

		// A player with no icon URI still shows their own display name, only with the anonymous
		// icon.
		if (me != null)
		{
			if (me.getIconImageUri() != null)
			{
				imgManger.loadImage(img, me.getIconImageUri());
			}
			else
			{
				img.setImageResource(AnonymousPlayer.getIconImageResource());
			}
			text.setText(me.getDisplayName());
		}
		else
		{
			img.setImageResource(AnonymousPlayer.getIconImageResource());
			text.setText(AnonymousPlayer.getDisplayName());
		}
		if (opponent != null)
		{
			if (opponent.getIconImageUri() != null)
			{
				imgManger.loadImage(imgOpp, opponent.getIconImageUri());

			}
			else
			{
				imgOpp.setImageResource(AnonymousPlayer.getIconImageResource());
			}
			textOpp.setText(opponent.getDisplayName());
		}
		else
		{
			imgOpp.setImageResource(AnonymousPlayer.getIconImageResource());
			textOpp.setText(AnonymousPlayer.getDisplayName());
		}

	}

	public void updateScores(String myScore, String oppScore)
	{
		Log.i(Constants.APP_NAME, "myScore " + myScore);
		Log.i(Constants.APP_NAME, "oppScore " + oppScore);
		// My score label is written only when me is set; the opponent label is written either way.
		if (me != null)
		{
			TextView text = ((TextView) getView().findViewById(R.id.statusbar_txt_my_score));
			if (text != null)
			{
				text.setText(myScore);
			}
		}
		TextView text = ((TextView) getView().findViewById(R.id.statusbar_txt_opp_score));
		if (text != null)
		{
			text.setText(oppScore);
		}
	}

	/**
	 * Only the current player's Player object is kept; the GamePlayer itself is not stored.
	 */
	public void setPlayers(Player me, Player opponent, GamePlayer currentPlayer)
	{
		this.me = me;
		this.opponent = opponent;
		player = currentPlayer.getPlayer();
	}

	/**
	 * The baseline is found through the activity, so this needs the fragment attached and its view
	 * already in the activity's hierarchy.
	 */
	public void animateBseLine(boolean isMine)
	{

		if (isMine)
		{
			Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.move_to_left);
			animation.setFillAfter(true);
			View baseline = getActivity().findViewById(R.id.statusbar_baseline);
			baseline.startAnimation(animation);
		}
		else
		{
			Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.move_to_right);
			animation.setFillAfter(true);
			View baseline = getActivity().findViewById(R.id.statusbar_baseline);
			baseline.startAnimation(animation);
		}
	}

	/**
	 * Used from onCreateView before the view is attached, so the baseline is looked up in the
	 * given view instead of the activity.
	 */
	public void animate(View v, boolean isMine)
	{
		View baseline = v.findViewById(R.id.statusbar_baseline);
		Log.i(Constants.APP_NAME, "is my turn " + isMine);
		if (isMine)
		{
			Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.move_to_left);
			animation.setFillAfter(true);
			baseline.startAnimation(animation);
		}
		else
		{
			Animation animation = AnimationUtils.loadAnimation(getActivity(), R.anim.move_to_right);
			animation.setFillAfter(true);
			baseline.startAnimation(animation);
		}
	}
}

package com.talterel.dotsandboxes;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talterel.dotsandboxes.util.AnonymousPlayer;
import com.talterel.dotsandboxes.util.GamePlayer;
import com.talterel.dotsandboxes.util.PlayerRecord;
import com.google.android.gms.common.images.ImageManager;
import com.google.android.gms.games.Player;

/**
 * Menu strip of the online screens: the player with the record's rating, the board size and the
 * "more" button.
 */
public class MenuFragment extends Fragment implements View.OnClickListener
{

	public interface MenuListener
	{
		public void signOutClick();

		public void showMenuMatrixDialog();

		public void moreMenuContentClick();
	}

	MenuListener listener = null;
	GamePlayer player = null;
	int a = 4;
	int b = 4;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.frag_menu, container, false);
		showPlayer((ImageView) v.findViewById(R.id.player_image), (TextView) v.findViewById(R.id.player_name),
				player == null ? null : player.getPlayer());
		showMatrixSize(v);
		v.findViewById(R.id.player_image).setOnClickListener(this);
		v.findViewById(R.id.player_name).setOnClickListener(this);
		v.findViewById(R.id.menu_matrix_selector).setOnClickListener(this);
		v.findViewById(R.id.online_menu_more).setOnClickListener(this);
		showRating(v);
		return v;
	}

	public void SetListener(MenuListener l)
	{
		this.listener = l;
	}

	public void setMatrixSize(int a, int b)
	{
		this.a = a;
		this.b = b;
	}

	/**
	 * Sets the size and redraws the board-size button; does nothing more while there is no view.
	 */
	public void updateMatrixButton(int a, int b)
	{
		setMatrixSize(a, b);
		if (getView() != null)
		{
			showMatrixSize(getView());
		}
	}

	private void showMatrixSize(View v)
	{
		((TextView) v.findViewById(R.id.menu_matrix_selector)).setText(String.valueOf(a) + " X " + String.valueOf(b));
	}

	/**
	 * null shows the anonymous player with an empty record.
	 */
	public void setPlayer(GamePlayer player)
	{
		this.player = player;
	}

	/**
	 * Redraws the rating from the player's record; does nothing while there is no view.
	 */
	public void updateScores()
	{
		if (getView() != null)
		{
			showRating(getView());
		}
	}

	private void showRating(View v)
	{
		PlayerRecord record = player == null ? new PlayerRecord() : player.getRecord();
		showStars(v, record, R.id.star1, R.id.star2, R.id.star3, R.id.star4, R.id.star5);
		((TextView) v.findViewById(R.id.rating_udpate)).setText(record.getNetScore() + "/" + record.getTotalScore());
	}

	@Override
	public void onClick(View view)
	{
		if (view.getId() == R.id.menu_matrix_selector)
		{
			listener.showMenuMatrixDialog();
		}
		else if (view.getId() == R.id.online_menu_more)
		{
			listener.moreMenuContentClick();
		}
		else if (player != null)
		{
			ProfileDialogFragment profileFrag = new ProfileDialogFragment();
			profileFrag.setPlayer(player);
			profileFrag.show(getActivity().getSupportFragmentManager(), "Profile");
		}
	}

	/**
	 * A missing player or icon URI falls back to the anonymous icon, a missing player also to the
	 * anonymous name, as in StatusBarFragment.
	 */
	static void showPlayer(ImageView img, TextView text, Player p)
	{
		if (p != null && p.getIconImageUri() != null)
		{
			ImageManager.create(img.getContext()).loadImage(img, p.getIconImageUri());
		}
		else
		{
			img.setImageResource(AnonymousPlayer.getIconImageResource());
		}
		text.setText(p != null ? p.getDisplayName() : AnonymousPlayer.getDisplayName());
	}

	/**
	 * The net score out of the total score as 0 to 5 stars in halves, e.g. 15 of 27 gives 2.5.
	 */
	static void showStars(View v, PlayerRecord record, int... starIds)
	{
		int halves = record.getTotalScore() == 0 ? 0 : record.getNetScore() * 10 / record.getTotalScore();
		for (int i = 0; i < starIds.length; i++)
		{
			int res = halves >= 2 * i + 2 ? R.drawable.star_full : halves == 2 * i + 1 ? R.drawable.star_half : R.drawable.star_empty;
			((ImageView) v.findViewById(starIds[i])).setImageResource(res);
		}
	}
}

/*
 * Shows either a sign-in button or a play button and passes their clicks to a SignInListener.
 * setListener must be called before the activity is created, because onActivityCreated calls
 * listener.loadUI at once and the click handler also uses the listener. The host switches the
 * buttons through LoadUI, onSignInSucceeded and onSignOutComplete; after any of these, one button
 * is visible and the other is gone.
 */
package com.talterel.dotsandboxes;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.games.GamesClient;

public class SignInFragment extends Fragment implements View.OnClickListener
{
	public void setGamesClient(GamesClient gamesClient)
	{
		this.gamesClient = gamesClient;
	}

	public interface SignInListener
	{
		void onSignInClick();

		void onPlayClick();

		void loadUI();
	}

	SignInListener listener = null;
	GamesClient gamesClient;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.frag_sign_in, container, false);
		v.findViewById(R.id.signin_btn_signIn).setOnClickListener(this);
		v.findViewById(R.id.signin_btn_play).setOnClickListener(this);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		listener.loadUI();
	}

	public void setListener(SignInListener l)
	{
		this.listener = l;
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.signin_btn_signIn)
		{
			listener.onSignInClick();
		}
		else if (v.getId() == R.id.signin_btn_play)
		{
			listener.onPlayClick();
		}
	}

	/**
	 * Besides swapping the buttons, a successful sign-in starts play straight away through
	 * onPlayClick.
	 */
	public void onSignInSucceeded()
	{
		getView().findViewById(R.id.signin_btn_signIn).setVisibility(View.GONE);
		getView().findViewById(R.id.signin_btn_play).setVisibility(View.VISIBLE);
		listener.onPlayClick();
	}

	/**
	 * The buttons are found through the activity, and nothing changes while the fragment is
	 * detached.
	 */
	public void onSignOutComplete()
	{
		if (getActivity() != null)
		{
			getActivity().findViewById(R.id.signin_btn_signIn).setVisibility(View.VISIBLE);
			getActivity().findViewById(R.id.signin_btn_play).setVisibility(View.GONE);
		}
	}

	public void LoadUI(boolean isSignedIn)
	{
		if (isSignedIn)
		{
			getView().findViewById(R.id.signin_btn_signIn).setVisibility(View.GONE);
			getView().findViewById(R.id.signin_btn_play).setVisibility(View.VISIBLE);

		}
		else
		{
			getView().findViewById(R.id.signin_btn_signIn).setVisibility(View.VISIBLE);
			getView().findViewById(R.id.signin_btn_play).setVisibility(View.GONE);

		}
	}
}

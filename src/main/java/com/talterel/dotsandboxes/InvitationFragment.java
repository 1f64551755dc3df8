/*
 * Invitation screen whose send, refresh and quick-start buttons forward straight to an
 * InvitationListener, which is also asked to load the invitation list once the activity exists.
 * Each time its view is created, it places a fresh InvitedFragment in a child container, passes it
 * the player, status and action given earlier to setInvitedPayerData, and relays that fragment's
 * replay and cancel back to the listener. A text view shows the board size as "columns X rows".
 */
package com.talterel.dotsandboxes;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talterel.dotsandboxes.util.Constants;
import com.google.android.gms.games.Player;

public class InvitationFragment extends Fragment implements View.OnClickListener , InvitedFragment.InvitedBoxListener
{
	/**
	 * Must be set before any button is tapped, because the click, replay and cancel handlers call
	 * it without a null check.
	 */
	InvitationListener listener = null;
	InvitedFragment invitedFrag = null;
	TextView matrixSize;
	/**
	 * Both default to 0, shown as "0 X 0" until a size is set.
	 */
	int columns,rows;
	
	Player player = null;
	Constants.InvitedStatus status = Constants.InvitedStatus.None;
	Constants.InvitedAction action = Constants.InvitedAction.None;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) 
	{
		View v=inflater.inflate(R.layout.frag_invitation, container, false);
				
		v.findViewById(R.id.inv_btn_send).setOnClickListener(this);
		v.findViewById(R.id.inv_btn_refresh).setOnClickListener(this);		
		v.findViewById(R.id.inv_btn_quick_start).setOnClickListener(this);
		
		AddInvitedFragment();
		updateMatrixButton(v);
		
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) 
	{
		super.onActivityCreated(savedInstanceState);
		
		if(listener != null)
		listener.LoadInvitationList();
	}
	
	public void setListener(InvitationListener l)
	{
		this.listener = l;		
	}
	
	/**
	 * Read only when the view is created, so a change made afterwards does not reach the
	 * InvitedFragment already shown.
	 */
	public void setInvitedPayerData(Player player, Constants.InvitedStatus status, Constants.InvitedAction action)
	{
		this.player = player;
		this.status = status;
		this.action = action;
	}

	@Override
	public void onClick(View view) 
	{
		if(view.getId() == R.id.inv_btn_send)
		{
			listener.SendInvitationClicked();
		}
		else if(view.getId() == R.id.inv_btn_refresh)
	    {
	    	listener.LoadInvitationList();
	    }	  
		else if(view.getId() == R.id.inv_btn_quick_start)
	    {
	    	listener.QuickStartClicked();
	    }
		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
	    super.onActivityResult(requestCode, resultCode, data);
		
	}
	
	private void AddInvitedFragment() 
	{
		invitedFrag = new InvitedFragment();
		
		invitedFrag.getTag();
		
		invitedFrag.SetListener(this);
		invitedFrag.setPlayer(player);
		invitedFrag.setStatus(status);
		invitedFrag.setAction(action);
		
		// Added through the activity's fragment manager under the tag "InvitedFragment", in place
		// of the one an earlier view added.
		Fragment oldFrag = getActivity().getSupportFragmentManager().findFragmentByTag(Constants.INVITED_FRAGMENT_TAG);
		if (oldFrag != null)
			getActivity().getSupportFragmentManager().beginTransaction().remove(oldFrag).commit();
		getActivity().getSupportFragmentManager().beginTransaction().add(R.id.inv_invited_contatiner, invitedFrag, Constants.INVITED_FRAGMENT_TAG).commit();
	}

	@Override
	public void onReplay() 
	{
		listener.OnReplayClicked();
	}

	@Override
	public void onCancel() 
	{
		listener.OnCancelClicked();
	}
	
	/**
	 * Keeps the text view so later size updates can change it directly; before the view exists,
	 * updateMatrixButton(int,int) only stores the size.
	 */
	private void updateMatrixButton(View v) 
	{
	    TextView tv = ((TextView)v.findViewById(R.id.text_matrix_size));
	    	    
	    if (tv != null)
	    {
	      matrixSize = tv;
	      
	      tv.setText(String.valueOf(columns) + " X " + String.valueOf(rows));
	    }
	}
	  
  
	public void updateMatrixButton(int columns, int rows) 
	{
	   this.columns = columns;
	   this.rows = rows;
	   
	   if (matrixSize != null)
	   {
		   matrixSize.setText(String.valueOf(columns) + " X " + String.valueOf(rows));
	   }
	}
	
	/**
	 * Stores the size without touching the text, which picks it up the next time the view is
	 * created.
	 */
	public void setMatrixSize(int columns, int rows)
	{
		this.columns = columns;
		this.rows = rows;
	}
	
public interface InvitationListener
{
	public void SendInvitationClicked();
	public void CheckInvitationClicked();
	
	public void LoadInvitationList();
	public void QuickStartClicked();
	
	public void OnReplayClicked();
	public void OnCancelClicked();
}	
	

}

/*
 * Shows a non-cancelable dialog that offers a Facebook login button or, once a session is open, a
 * share button, switching between two containers by session state. setCloseButtonType must be
 * called before the dialog is built, because onCreateDialog reads the flag to label the dialog's
 * only button. setData wires the views and picks the starting container from the active session,
 * and onSessionStateChange flips the containers later as the session opens or closes. Tapping
 * share hands off to the fragment tagged "FB" to request publish permission, then closes this
 * dialog.
 */
package com.talterel.dotsandboxes;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.widget.LoginButton;

import java.util.Arrays;

public class FBSignInDialogFragment extends DialogFragment implements View.OnClickListener
{
	private LoginButton authButton;
	private Button share;
	
	
	private LinearLayout containerLogIn;
	private LinearLayout containerSharing;	
	
	/**
	 * When true, the dialog's single button reads "Skip" instead of "Cancel"; either way it only
	 * closes the dialog.
	 */
	boolean skipType = false;
	
	public void setCloseButtonType(boolean skipType)
	{
		this.skipType = skipType;
	}
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) 
	{
		LayoutInflater inflater=getActivity().getLayoutInflater();  	
		
		View content=inflater.inflate(R.layout.frag_fb_sign_in, null);
		
		String closeTitle = "Cancel";
		String title = "Share your game activity";
		
		if(skipType)
		{
			closeTitle = "Skip";
		}
		
		setData(content);
		
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
 
			// set title
			alertDialogBuilder.setTitle(title);
	 
			// set dialog message
			alertDialogBuilder
				.setView(content)
				.setCancelable(false)	
				.setPositiveButton(closeTitle,new DialogInterface.OnClickListener() {
					@Override
					
					
					public void onClick(DialogInterface dialog,int id)
					{
						dialog.dismiss();
					}
				  });
 
				// create alert dialog
				AlertDialog alertDialog = alertDialogBuilder.create();
				// The fragment sets the dialog's cancelable flag from its own.
				setCancelable(false);
 
				return alertDialog;
	}


	private void setData(View content) 
	{
		authButton=(LoginButton) content.findViewById(R.id.btn_fb_login);
				
		// Read permissions are requested at login; publishing is asked for separately through the
		// share button.
		authButton.setReadPermissions(Arrays.asList("user_likes","user_status"));
		
		share=(Button) content.findViewById(R.id.btn_fb_publish_request);
		share.setOnClickListener(this);
		
		containerLogIn = (LinearLayout) content.findViewById(R.id.fb_sign_in_logiin_container);
		containerSharing = (LinearLayout) content.findViewById(R.id.fb_sign_in_publish_container);
				
		Session session = Session.getActiveSession();
		
		// No active session, or a session in any state other than the two opened ones, shows the
		// login container; only an opened session shows the sharing container.
		if(session != null)
		{		
			if(session.getState() != SessionState.OPENED && session.getState() != SessionState.OPENED_TOKEN_UPDATED)
			{
				containerSharing.setVisibility(View.GONE);
				containerLogIn.setVisibility(View.VISIBLE);
			}
			else
			{
				containerSharing.setVisibility(View.VISIBLE);		
				containerLogIn.setVisibility(View.GONE);	
			}	
		}
		else
		{
			containerSharing.setVisibility(View.GONE);			
			containerLogIn.setVisibility(View.VISIBLE);			
		}		
		
	}



	/**
	 * States that are neither opened nor closed leave the current visibility as it is. The method
	 * uses the containers, so it is meant to run after onCreateDialog has built them.
	 */
	public void onSessionStateChange(Session session, SessionState state, Exception exception) 
	{
		if(state.isOpened())
		{	
				containerSharing.setVisibility(View.VISIBLE);		
				containerLogIn.setVisibility(View.GONE);					
		}
		else if(state.isClosed())
		{	
				containerSharing.setVisibility(View.GONE);						
				containerLogIn.setVisibility(View.VISIBLE);	
		}
		
	}

	@Override
	public void onClick(View view) 
	{
	    if (view.getId() == R.id.btn_fb_publish_request) 
	    {	
	    	FBFragment frag=(FBFragment)getActivity().getSupportFragmentManager().findFragmentByTag("FB");
	    	 
	    	// If no fragment tagged "FB" is attached, the tap does nothing and the dialog stays
	    	// open.
	    	if (frag!=null) 
	    	{	
	    		frag.requestPublishPermission();
	    		dismiss();
	    	}
	    }
	   
	}

}

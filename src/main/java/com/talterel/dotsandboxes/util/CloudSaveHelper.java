/*
 * Receives cloud save callbacks and turns them into the player's record state. A successful load
 * marks the record valid and, for the score slot, hands the decoded text to the record, while a
 * conflict or failed load marks it invalid. Every callback ends by notifying the CloudListener,
 * which is not null-checked, so one must be set before loading starts.
 */
package com.talterel.dotsandboxes.util;

import android.util.Log;

import com.google.android.gms.appstate.OnStateLoadedListener;

public class CloudSaveHelper implements OnStateLoadedListener {
	
	GamePlayer player;
	CloudListener listener = null;
	FBShareData fbData;
	
	public CloudSaveHelper(GamePlayer player) {
		this.player = player;		
	}
	
	public void setListener(CloudListener listener)
	{
		this.listener = listener;
	}
	
	public void setFBShareData(FBShareData fbData)
	{
		this.fbData = fbData;		
	}

	@Override
	public void onStateConflict(int stateKey, String resolvedVersion,
			byte[] localData, byte[] serverData) {
		Log.d(Constants.TAG_ONLINE_GAME, "Cloud save - Conflict occured ");
		if (player != null)
			player.getRecord().setRecordVilidity(false);
		// Conflicting data is not merged; the record is only flagged invalid.
		listener.onStateLoaded(stateKey);
	}

	@Override
	public void onStateLoaded(int statusCode, int stateKey, byte[] localData) {
		Log.d(Constants.TAG_SCORE, "Cloud save - State loaded with " + String.valueOf(statusCode));
		if (statusCode == 0 && localData != null)
		{
			Log.d(Constants.TAG_SCORE, "Cloud save - Data retrieving success ");
			setRecordValidity(true);
			
			// The bytes are decoded with the platform default charset.
			String dataString = new String(localData);
			switch (stateKey){
			case Constants.CLOUD_SCORE_SLOT:
				if (player != null)
					player.getRecord().updateRecord(dataString);				
				break;						
			}
		}
		else if (statusCode == 3)
		{
			setRecordValidity(false);
		}
		else
		{
			Log.d(Constants.TAG_ONLINE_GAME, "Cloud save - Error while data retrieving ");
			setRecordValidity(false);
		}
		
		listener.onStateLoaded(stateKey);
	}
	
	private void setRecordValidity(boolean valid) {
		if (player != null)
			player.getRecord().setRecordVilidity(valid);
	}
	
	public interface CloudListener{
		public void onStateLoaded(int stateKey);
	}	
}

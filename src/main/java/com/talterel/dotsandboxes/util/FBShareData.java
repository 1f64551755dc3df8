/*
 * Holds the share text fields and two flags, sharing on and ask-again for login, and stores the
 * flags as a two-field string for cloud saving. setSharingAllowed, ToggleSharing and
 * UpdateFBCloudFormattedData each save the old sharing value first, then notify the listener only
 * if the value actually changed. setAskAgain never notifies.
 */
package com.talterel.dotsandboxes.util;

import android.util.Log;

public class FBShareData 
{
	private boolean sharingOn = false;
	private boolean askAgainForFBLogin = false;
	private String title = "Dots and Boxes - Multiplayer";
	private String caption = "Play with your friends in your circle";
	private String description = "";
	private String link = "https://play.google.com/store/apps/details?id=com.talterel.dotsandboxes";
	private String pictureUrl = "http://www.studio.example/dotsandboxes/logo.png";
	
	/**
	 * The sharing flag before the latest change, which sendChangeDataInfo compares with sharingOn.
	 */
	private boolean prevSharingData = false;
	
	private FBDataChangeListener listener;
	
	public FBShareData(FBDataChangeListener listener)
	{
		this.listener = listener;
	}	
	
	/**
	 * Leaves the listener null, so no change is reported until setFBDataChangeListener is called.
	 */
	public FBShareData(String title, String caption, String description, String link, String pictureUrl)
	{
		this.title = title;
		this.caption = caption;
		this.description = description;
		this.link = link;
		this.pictureUrl = pictureUrl;
	}
	
	public boolean isSharingAllowed()
	{
		return sharingOn;
	}
	
	public boolean canAskAgainFBLogin() { return askAgainForFBLogin; }
	
	public void setSharingAllowed(boolean val)
	{
		Log.d("sharing", "setting data sharing " + String.valueOf(val));
		// Setting the current value again leaves prev equal to the new value, so no notification
		// is sent.
		prevSharingData = sharingOn;
		sharingOn = val;
		sendChangeDataInfo();
	}
	
	public void setAskAgain(boolean val)
	{
		askAgainForFBLogin = val;		
	}
	
	public void setFBDataChangeListener(FBDataChangeListener listener)
	{
		this.listener = listener;
	}	
	
	public void ToggleSharing()
	{
		prevSharingData = sharingOn;
		sharingOn = !sharingOn;
		sendChangeDataInfo();
	}
	
	public String getFBCloudFormattedData()
	{
		// The format is askAgain,sharing with 1 or 0; for example, ask-again on and sharing off
		// gives 1,0.
		int iAskAgain = 0, iSharing = 0; 
		if (askAgainForFBLogin) iAskAgain = 1;
		if (sharingOn) iSharing = 1;
		return String.valueOf(iAskAgain) + "," + String.valueOf(iSharing);		 
	}
	
	public void UpdateFBCloudFormattedData(String data)
	{
		prevSharingData = sharingOn;
		String[] dataList = data.split(",");
		// Only an exact 1 counts as true, and input with fewer than two fields, such as 1 alone,
		// falls back to sharing off and ask-again on.
		if (dataList.length > 1)
		{
			if (dataList[0].compareTo("1") == 0) askAgainForFBLogin = true;
			else askAgainForFBLogin = false;
			
			if (dataList[1].compareTo("1") == 0) sharingOn = true;
			else sharingOn = false;
		}
		else
		{
			sharingOn = false;
			askAgainForFBLogin = true;
		}
		sendChangeDataInfo();
	}
	
	private void sendChangeDataInfo()
	{
		if (prevSharingData != sharingOn && listener != null)
		{
			listener.fbSharingDataChanged(sharingOn);
		}
	}
	
	public interface FBDataChangeListener
	{
		public void fbSharingDataChanged(boolean sharingAllowed);
	}
	
	public String getTitle()
	{
		return title;
	}
	
	public String getCaption()
	{
		return caption;
	}
	
	public String getDescription()
	{
		return description;
	}
	
	public String getLink()
	{
		return link;
	}
	
	public String getPictureUrl()
	{
		return pictureUrl;
	}
	
	public void setCaption( String caption ) {
		this.caption = caption;
	}
	
	public void setTitle( String title ) {
		this.title = title;
	}
	
	public void setDescription( String description ) {
		this.description = description;
	}
}

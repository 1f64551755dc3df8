/*
 * Supplies the drawable icon resource and display name for an anonymous player.
 */
package com.talterel.dotsandboxes.util;

import com.talterel.dotsandboxes.R;

public class AnonymousPlayer {	
	public static int getIconImageResource() {
		return R.drawable.anonymous;
	}
	
	public static String getDisplayName() {
		return Constants.PlayerAnonymous;
	}
	
}

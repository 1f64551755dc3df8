package com.talterel.dotsandboxes;

import android.app.Activity;
import android.os.Bundle;

/**
 * How to play, opened by the online menu's help button.
 */
public class HelpActivity extends Activity
{
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_help);
	}
}

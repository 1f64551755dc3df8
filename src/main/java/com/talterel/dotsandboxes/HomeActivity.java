package com.talterel.dotsandboxes;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.talterel.dotsandboxes.util.Constants;

/**
 * Home screen with three buttons that each start a game screen: the online screen, or the offline
 * screen with its auto flag set to false or true. When created, it also loads a premium flag from
 * the default shared preferences.
 */
public class HomeActivity extends FragmentActivity implements View.OnClickListener 
{		
	boolean isBillingSetupPending = false;
	boolean isPremiumPlayer = false;
	boolean isBillingInfoValid = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_home);
		
		getIsPremium();
		
		findViewById(R.id.home_btn_online).setOnClickListener(this);
		findViewById(R.id.home_btn_offline).setOnClickListener(this);
		findViewById(R.id.home_btn_android).setOnClickListener(this);
		

	}	
	
	void SetUpBillingProcess()
	{
	}

	
	@Override
	protected void onActivityResult(int request,int response,Intent data) 
	{
		super.onActivityResult(request,response, data);
		
	}
	

	@Override
	protected void onDestroy() 
	{
		super.onDestroy();		
		
	}
	
	@Override
	public void onClick(View v) 
	{
		if(v.getId()==R.id.home_btn_online)
		{
			Intent intent=new Intent(HomeActivity.this,OnlineGameActivity.class);
			startActivity(intent);
		}
		else if(v.getId()==R.id.home_btn_offline)
		{
			Intent intent=new Intent(HomeActivity.this,OfflineGameActivity.class);
			// Both offline buttons open the same activity; only this extra differs, false here and
			// true for the android button.
			intent.putExtra(Constants.INTENT_FLAG_AUTO, false);
			startActivity(intent);
		}
		else if(v.getId()==R.id.home_btn_android)
		{
			Intent intent=new Intent(HomeActivity.this,OfflineGameActivity.class);
			intent.putExtra(Constants.INTENT_FLAG_AUTO, true);
			startActivity(intent);
		}
		
		
	}
	
	/**
	 * Stores the flag under the same key that getIsPremium reads; commit writes synchronously.
	 */
	void updateIsPremium(boolean isPremium) 
    {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(getBaseContext());
        SharedPreferences.Editor spe = sp.edit();
        spe.putBoolean("SHARED_PREF_IS_PREMIUM", isPremium);
        spe.commit();
    }
 
    void getIsPremium() 
    {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(getBaseContext());
        // Defaults to false when the key has never been written.
        isPremiumPlayer = sp.getBoolean("SHARED_PREF_IS_PREMIUM", false);
    }
	
}

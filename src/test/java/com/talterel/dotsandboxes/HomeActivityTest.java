/*
 * Taps each home button and checks the intent it starts. Online opens OnlineGameActivity, while
 * offline and android both open OfflineGameActivity and differ only in the FLAG_AUTO extra.
 */
package com.talterel.dotsandboxes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {
	@Test
	public void eachButtonOpensItsScreen() {
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

		home.findViewById(R.id.home_btn_online).performClick();
		// getNextStartedActivity removes the intent it returns, so each check sees only its own
		// button's start.
		assertEquals(OnlineGameActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

		home.findViewById(R.id.home_btn_offline).performClick();
		Intent offline = shadowOf(home).getNextStartedActivity();
		assertEquals(OfflineGameActivity.class.getName(), offline.getComponent().getClassName());
		// Each default is the opposite of the expected value, so a missing extra fails the check.
		assertFalse(offline.getBooleanExtra("FLAG_AUTO", true));

		home.findViewById(R.id.home_btn_android).performClick();
		Intent android = shadowOf(home).getNextStartedActivity();
		assertEquals(OfflineGameActivity.class.getName(), android.getComponent().getClassName());
		assertTrue(android.getBooleanExtra("FLAG_AUTO", false));
	}
}

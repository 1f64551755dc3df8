/*
 * Checks the record classes without any activity: PlayerRecord's "wins,losses,ties" string and
 * scores, FBShareData's two-field cloud string and its sharing listener, and how CloudSaveHelper
 * applies load and conflict results. Each test builds its own objects.
 */
package com.talterel.dotsandboxes.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RecordsTest {
	@Test
	public void recordReadsBackItsFormatAndKeepsCountsItCannotRead() {
		PlayerRecord record = new PlayerRecord();
		record.setNoOfWins(4);
		record.setNoOfLosses(2);
		record.setNoOfTies(3);
		assertEquals("4,2,3", record.getFormattedScore());
		// A win counts 3 and a tie 1: 4*3 + 3 = 15 net; the total allows 3 per game played: (4 + 2
		// + 3)*3 = 27.
		assertEquals(4 * 3 + 3, record.getNetScore());
		assertEquals(9 * 3, record.getTotalScore());

		PlayerRecord copy = new PlayerRecord();
		copy.updateRecord(record.getFormattedScore());
		assertEquals(Arrays.asList(4, 2, 3), Arrays.asList(copy.getNoOfWins(), copy.getNoOfLosses(), copy.getNoOfTies()));
		// updateRecord works field by field and keeps counts it cannot read: " 7 , x" sets wins to
		// 7 with spaces trimmed, and "y,,9" changes only the ties.
		copy.updateRecord(" 7 , x");
		assertEquals("7,2,3", copy.getFormattedScore());
		copy.updateRecord("y,,9");
		assertEquals("7,2,9", copy.getFormattedScore());
	}

	@Test
	public void shareDataReadsBackItsFormatAndAShortStringResets() {
		FBShareData data = new FBShareData((FBShareData.FBDataChangeListener) null);
		data.UpdateFBCloudFormattedData("0,1");
		assertFalse(data.canAskAgainFBLogin());
		assertTrue(data.isSharingAllowed());
		assertEquals("0,1", data.getFBCloudFormattedData());

		// A string with only one field resets the data: login may be asked for again and sharing
		// is turned off.
		data.UpdateFBCloudFormattedData("0");
		assertTrue(data.canAskAgainFBLogin());
		assertFalse(data.isSharingAllowed());
	}

	@Test
	public void shareListenerIsToldOnlyWhenSharingChanges() {
		List<Boolean> told = new ArrayList<Boolean>();
		FBShareData data = new FBShareData(told::add);
		// Six calls give three reports, so only real changes are reported: "1,1" turns sharing on,
		// the toggle turns it off, and setSharingAllowed(true) turns it on.
		data.UpdateFBCloudFormattedData("1,1");
		data.ToggleSharing();
		data.setSharingAllowed(false);
		data.UpdateFBCloudFormattedData("");
		data.setSharingAllowed(true);
		data.UpdateFBCloudFormattedData("0,1");
		assertEquals(Arrays.asList(true, false, true), told);
	}

	@Test
	public void cloudLoadAppliesTheRecordOnlyOnSuccessAndAlwaysTellsTheListener() {
		GamePlayer me = new GamePlayer();
		PlayerRecord record = me.getRecord();
		CloudSaveHelper helper = new CloudSaveHelper(me);
		List<Integer> told = new ArrayList<Integer>();
		helper.setListener(told::add);

		// A load with status 0, the score slot and data applies the record and marks it valid.
		helper.onStateLoaded(0, Constants.CLOUD_SCORE_SLOT, "4,2,3".getBytes());
		assertTrue(record.isRecordValid());
		assertEquals("4,2,3", record.getFormattedScore());

		byte[] other = "9,9,9".getBytes();
		// Each case starts valid; statuses 3 and 7, null data and a conflict each mark it invalid
		// and keep "4,2,3". The listener gets 0 for every load whatever its status, and 2 for the
		// conflict.
		for (int i = 0; i < 4; i++) {
			record.setRecordVilidity(true);
			if (i == 0) helper.onStateLoaded(3, Constants.CLOUD_SCORE_SLOT, other);
			else if (i == 1) helper.onStateLoaded(7, Constants.CLOUD_SCORE_SLOT, other);
			else if (i == 2) helper.onStateLoaded(0, Constants.CLOUD_SCORE_SLOT, null);
			else helper.onStateConflict(2, "v2", other, other);
			assertFalse("case " + i, record.isRecordValid());
			assertEquals("case " + i, "4,2,3", record.getFormattedScore());
		}
		assertEquals(Arrays.asList(0, 0, 0, 0, 2), told);
	}
}

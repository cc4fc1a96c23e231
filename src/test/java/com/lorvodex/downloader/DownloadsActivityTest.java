/*
 * Checks the Downloads tab against the shared GlobalClass list. Entries are added before the app
 * starts and then removed one by one. Switching to tab 0 and back resumes the tab's activity, and
 * each resume must rebuild the list from GlobalClass, dropping finished entries.
 */
package com.lorvodex.downloader;

import static org.junit.Assert.assertEquals;

import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DownloadsActivityTest {

	@Test
	public void listsTheRunningDownloadsAndDropsFinishedOnesOnResume() {
		GlobalClass global = (GlobalClass) RuntimeEnvironment.getApplication();
		// Set before start, so the tab sees them when its activity is first created.
		global.setListItem("report --Downloading...");
		global.setListItem("song --Downloading...");
		DownloaderMainActivity main = TabHarness.start();

		ListView list = (ListView) TabHarness.showTab(main, 1).findViewById(R.id.downloadingList);
		assertEquals("[report --Downloading..., song --Downloading...]", items(list.getAdapter()));

		global.removeListItem("report --Downloading...");
		// Leaving the tab and returning resumes it; only then is the removal expected to show.
		TabHarness.showTab(main, 0);
		TabHarness.showTab(main, 1);
		assertEquals("[song --Downloading...]", items(list.getAdapter()));

		global.removeListItem("song --Downloading...");
		TabHarness.showTab(main, 0);
		TabHarness.showTab(main, 1);
		assertEquals(0, list.getCount());
	}

	/**
	 * Formats adapter items like List.toString, for example "[a, b]", so a whole list can be
	 * compared as one string.
	 */
	private static String items(ListAdapter adapter) {
		StringBuilder text = new StringBuilder("[");
		for (int i = 0; i < adapter.getCount(); i++) {
			text.append(i == 0 ? "" : ", ").append(adapter.getItem(i));
		}
		return text.append("]").toString();
	}
}

/*
 * Checks the app's start-up through TabHarness.start(). A normal start builds three titled tabs
 * and resumes the browser tab with GlobalClass as its application context. Robolectric's
 * connectivity shadow is made to report no active network. In that case start-up shows a "No
 * Internet Connection" alert whose OK button finishes the main activity.
 */
package com.lorvodex.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TabWidget;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class DownloaderMainActivityTest {

	@Test
	public void startShowsThreeTabsWithTheBrowserFirst() {
		DownloaderMainActivity main = TabHarness.start();

		TabWidget tabs = main.getTabHost().getTabWidget();
		String[] titles = {"New", "Downloads", "Files"};
		assertEquals(titles.length, tabs.getTabCount());
		for (int i = 0; i < titles.length; i++) {
			// Each indicator's title is read from the standard android.R.id.title view.
			TextView title = (TextView) tabs.getChildTabViewAt(i).findViewById(android.R.id.title);
			assertEquals(titles[i], title.getText().toString());
		}
		BrowserActivity browser = (BrowserActivity) main.getLocalActivityManager().getCurrentActivity();
		assertTrue(browser.getApplicationContext() instanceof GlobalClass);
	}

	@Test
	public void withoutNetworkAnAlertAsksForItAndOkFinishes() {
		Context app = RuntimeEnvironment.getApplication();
		// A null active network makes the app see no connection before the activity is created.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

		DownloaderMainActivity main = TabHarness.start();

		AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No Internet Connection", shadowOf(alert).getTitle().toString());
		alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Runs whatever the click queued on the main thread before the finishing state is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(main.isFinishing());
	}
}

/*
 * Test helpers shared by the activity tests. The empty shadow classes have no @Implementation
 * methods, so calls fall through to the real framework code and each tab's activity is actually
 * created. start() launches the main activity, and showTab switches tabs and returns whichever
 * activity the tab host then holds. NoSdkSandbox makes every intent count as an ordinary one.
 */
package com.lorvodex.downloader;

import android.app.Activity;
import android.app.TabActivity;
import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityGroup;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Robolectric's own shadows of TabActivity and TabHost only record tabs. These step aside, so the
 * real TabHost starts each tab's activity as on a device. robolectric.properties lists them.
 */
public class TabHarness {

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivityGroup {
	}

	@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
	public static class NoSdkSandbox {
		/**
		 * Answering false for every intent keeps tab activity starts on the normal path.
		 */
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}

	/** Starts the app as the launcher does. */
	static DownloaderMainActivity start() {
		// setup() takes the activity through create, start and resume and makes it visible.
		return Robolectric.buildActivity(DownloaderMainActivity.class).setup().get();
	}

	/** Shows the tab at index, as a tap on its indicator does, and returns its activity. */
	static Activity showTab(DownloaderMainActivity main, int index) {
		// Switching tabs creates or resumes that tab's activity through the real TabHost.
		main.getTabHost().setCurrentTab(index);
		return main.getLocalActivityManager().getCurrentActivity();
	}
}

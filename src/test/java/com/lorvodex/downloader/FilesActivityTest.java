/*
 * Checks the Files tab against files written straight into "Downloaded Files" on external storage.
 * Each test starts the app afresh and shows tab 2. Rows are checked for name, MB size text and an
 * icon chosen by type. A missing folder must switch the layout, and an unreadable one must list
 * nothing. A tap must either open a chooser or toast that no app can open the file, depending on
 * what the package manager can resolve.
 */
package com.lorvodex.downloader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;

@RunWith(RobolectricTestRunner.class)
public class FilesActivityTest {

	/** Saves a file of the given length in "Downloaded Files", as a finished download does. */
	private static File save(String name, long length) throws Exception {
		File saved = new File(Environment.getExternalStorageDirectory(), "Downloaded Files");
		saved.mkdirs();
		File file = new File(saved, name);
		// setLength gives the file its size without writing content; only the length matters to
		// the list.
		RandomAccessFile data = new RandomAccessFile(file, "rw");
		data.setLength(length);
		data.close();
		return file;
	}

	private ListView fileList() {
		return (ListView) TabHarness.showTab(TabHarness.start(), 2).findViewById(R.id.fileList);
	}

	@Test
	public void listsSavedFilesWithSizeAndIconByType() throws Exception {
		save("report.pdf", 1234567);
		save("song.mp3", 524288);

		ListView list = fileList();
		assertEquals(2, list.getAdapter().getCount());
		// Rows are matched by name, not position, since the order the folder lists them in is not
		// fixed.
		for (int i = 0; i < 2; i++) {
			View row = list.getAdapter().getView(i, null, list);
			String name = ((TextView) row.findViewById(R.id.fileName)).getText().toString();
			String size = ((TextView) row.findViewById(R.id.fileSize)).getText().toString();
			// The drawable's resource id shows which icon the row chose.
			int icon = shadowOf(((ImageView) row.findViewById(R.id.fileImage)).getDrawable()).getCreatedFromResId();
			if (name.equals("report.pdf")) {
				// 1234567 / 1048576 is about 1.177, shown rounded to two places as 1.18.
				assertEquals("Size: 1.18 MB", size);
				assertEquals(R.drawable.pdf, icon);
			} else {
				assertEquals("song.mp3", name);
				// 524288 is exactly half of 1048576, and the text is "0.5", not "0.50".
				assertEquals("Size: 0.5 MB", size);
				assertEquals(R.drawable.audio, icon);
			}
		}
	}

	@Test
	public void withoutTheFolderTheBlankLayoutShowsAndAnUnreadableOneListsNothing() throws Exception {
		DownloaderMainActivity main = TabHarness.start();
		Activity files = TabHarness.showTab(main, 2);
		// With no folder there is no fileList view, so a different layout is in use.
		assertNull(files.findViewById(R.id.fileList));

		// listFiles can't read a plain file standing in the folder's place, as with an unreadable folder.
		new File(Environment.getExternalStorageDirectory(), "Downloaded Files").createNewFile();
		// Switching away and back resumes the tab, so it reads the folder again.
		TabHarness.showTab(main, 0);
		TabHarness.showTab(main, 2);
		assertEquals(0, ((ListView) files.findViewById(R.id.fileList)).getCount());
	}

	@Test
	public void tapOpensAChooserForTheFileOrSaysNoAppCanOpenIt() throws Exception {
		File file = save("report.pdf", 10);
		ListView list = fileList();

		// Only the position matters here; no row view is passed.
		list.performItemClick(null, 0, 0);
		// With nothing able to view a PDF, a toast is shown and no activity starts.
		assertEquals("No application available to open this file", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		// Registers an activity that views file-scheme PDFs, so the same tap can now resolve.
		IntentFilter viewer = new IntentFilter(Intent.ACTION_VIEW);
		viewer.addDataType("application/pdf");
		viewer.addDataScheme("file");
		ComponentName reader = new ComponentName("org.example.reader", "org.example.reader.View");
		ShadowPackageManager packages = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
		packages.addActivityIfNotPresent(reader);
		packages.addIntentFilterForActivity(reader, viewer);
		list.performItemClick(null, 0, 0);
		Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent view = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		// The view intent carries the saved file's own file URI and its PDF MIME type.
		assertEquals(Uri.fromFile(file), view.getData());
		assertEquals("application/pdf", view.getType());
	}
}

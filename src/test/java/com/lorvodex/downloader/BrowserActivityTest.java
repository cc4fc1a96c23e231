/*
 * Drives the browser tab against a local HTTP server whose handler holds every reply until the
 * answer latch opens, so downloads can be seen in progress before any byte arrives. Each test gets
 * a fresh server and a freshly started app showing tab 0. Link taps go straight to the installed
 * WebViewClient. waitUntil then polls the shared GlobalClass list, the saved files and the toasts
 * while download threads work. Opening the latch lets every held request finish together, which is
 * how side-by-side downloads are checked.
 */
package com.lorvodex.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = BrowserActivityTest.ZoomCountingWebView.class)
public class BrowserActivityTest {

	/** Robolectric's WebView shadow with zoom calls counted, which it does not record itself. */
	@Implements(WebView.class)
	public static class ZoomCountingWebView extends ShadowWebView {
		/**
		 * Count zoom calls since this shadow was created; tests read them directly after clicking
		 * the zoom buttons.
		 */
		int zoomIns;
		int zoomOuts;

		@Implementation
		protected boolean zoomIn() {
			zoomIns++;
			return true;
		}

		@Implementation
		protected boolean zoomOut() {
			zoomOuts++;
			return true;
		}
	}

	/** The server holds every answer until this opens. */
	private final CountDownLatch answer = new CountDownLatch(1);
	private HttpServer server;
	private BrowserActivity browser;
	private WebView webView;
	private GlobalClass global;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system choose a free loopback port; link() reads it back from the bound
		// address.
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// A thread pool is needed because the handler blocks on the latch; on the single default
		// dispatcher thread a second held request could not even be accepted.
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", exchange -> {
			try {
				// The await result is ignored, so if a test never opens the latch every reply
				// still goes out after ten seconds.
				answer.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				// Restores the interrupt flag that await cleared, then carries on and answers
				// anyway.
				Thread.currentThread().interrupt();
			}
			// Any path starting with /broken answers 500 with length -1, meaning no body, to make
			// a download fail after connecting.
			if (exchange.getRequestURI().getPath().startsWith("/broken")) {
				exchange.sendResponseHeaders(500, -1);
				exchange.close();
				return;
			}
			byte[] body = body(exchange.getRequestURI().getPath());
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		// Starts the whole tabbed app and shows tab 0, so the browser runs inside its host as it
		// would on a device.
		browser = (BrowserActivity) TabHarness.showTab(TabHarness.start(), 0);
		webView = (WebView) browser.findViewById(R.id.webView1);
		global = (GlobalClass) browser.getApplicationContext();
	}

	@After
	public void tearDown() {
		// Stops at once with no grace period; replies still waiting on the latch are cut off.
		server.stop(0);
	}

	/** What the server sends for a path: several kilobytes, different for each file. */
	private static byte[] body(String path) {
		// For example "/report.pdf" is 11 ASCII characters, so the body is 4400 bytes; different
		// paths give different bytes.
		return path.repeat(400).getBytes(StandardCharsets.UTF_8);
	}

	private String link(String name) {
		return "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort() + "/" + name;
	}

	/** What a tap on a link does: the installed client decides. */
	private boolean tap(String url) {
		// Returns whatever the client decides: true means it took the link itself, for either a
		// download or a load.
		return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
	}

	/** Waits for the download threads; onPostExecute runs only where the main looper is idled. */
	private static void waitUntil(boolean idleMainLooper, BooleanSupplier done) throws InterruptedException {
		// Polls every 20 ms for up to ten seconds; the final assert fails the test if the
		// condition never held.
		long end = System.currentTimeMillis() + 10000;
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			if (idleMainLooper) {
				// Idling runs the main-thread tasks posted by finished download threads, such as
				// list updates and toasts.
				shadowOf(Looper.getMainLooper()).idle();
			}
			Thread.sleep(20);
		}
		assertTrue(done.getAsBoolean());
	}

	private static File saved(String name) {
		// The same folder FilesActivityTest fills; tests check both the existence and the length
		// of files here.
		return new File(Environment.getExternalStorageDirectory(), "Downloaded Files/" + name);
	}

	@Test
	public void enterLoadsTheAddressAddingHttpWhereItHasNoScheme() {
		EditText address = (EditText) browser.findViewById(R.id.addressBar);
		address.setText("example.org");
		address.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals("http://example.org", shadowOf(webView).getLastLoadedUrl());

		// A scheme that is already there must be kept unchanged.
		address.setText("https://example.org/a");
		address.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
		assertEquals("https://example.org/a", shadowOf(webView).getLastLoadedUrl());
	}

	@Test
	public void buttonsActOnTheWebView() {
		ZoomCountingWebView shadow = Shadow.extract(webView);
		// With empty history, back and forward must not reach the WebView at all.
		browser.findViewById(R.id.bBack).performClick();
		browser.findViewById(R.id.bForward).performClick();
		assertEquals(0, shadow.getGoBackInvocations() + shadow.getGoForwardInvocations());

		// Two history entries give the buttons something to act on; each button is then clicked
		// once and each must reach the WebView exactly once.
		shadow.pushEntryToHistory("http://example.org/1");
		shadow.pushEntryToHistory("http://example.org/2");
		int[] buttons = {R.id.bBack, R.id.bForward, R.id.reload, R.id.bZoomIn, R.id.bZoomOut};
		for (int id : buttons) {
			browser.findViewById(id).performClick();
		}
		assertEquals(1, shadow.getGoBackInvocations());
		assertEquals(1, shadow.getGoForwardInvocations());
		assertEquals(1, shadow.getReloadInvocations());
		assertEquals(1, shadow.zoomIns);
		assertEquals(1, shadow.zoomOuts);
	}

	@Test
	public void linkedFilesDownloadSideBySideAndOtherLinksLoad() throws Exception {
		// True because the client takes a file link instead of letting the WebView load it.
		assertTrue(tap(link("report.pdf")));
		assertTrue(ShadowToast.showedToast("Download will start shortly"));
		// The list fills while the server still holds the reply, which shows the first download
		// has not blocked the second tap.
		waitUntil(true, () -> global.getList().size() == 1);
		tap(link("archive.zip"));
		waitUntil(true, () -> global.getList().size() == 2);
		// Entries show the name without its extension and are kept in tap order.
		assertEquals(Arrays.asList("report --Downloading...", "archive --Downloading..."), global.getList());

		// Opens the latch, so both held replies go out together.
		answer.countDown();
		// Both files are copied into storage by the download threads, not on the main thread.
		waitUntil(false, () -> saved("report.pdf").length() == body("/report.pdf").length
				&& saved("archive.zip").length() == body("/archive.zip").length);
		// Entries leave the list only once the main looper runs the finishing work.
		waitUntil(true, () -> global.getList().isEmpty());
		assertArrayEquals(body("/report.pdf"), Files.readAllBytes(saved("report.pdf").toPath()));
		assertArrayEquals(body("/archive.zip"), Files.readAllBytes(saved("archive.zip").toPath()));
		assertTrue(ShadowToast.showedToast("report is downloaded!"));
		assertTrue(ShadowToast.showedToast("archive is downloaded!"));
		// Nothing may be left in the cache directory after a download finishes.
		assertEquals("[]", Arrays.toString(browser.getCacheDir().list()));

		// A page link is also taken by the client, but it is loaded in the WebView and not saved.
		assertTrue(tap(link("page.html")));
		assertEquals(link("page.html"), shadowOf(webView).getLastLoadedUrl());
		assertFalse(saved("page.html").exists());
	}

	@Test
	public void linksStillDownloadAfterReload() throws Exception {
		// The latch opens first, so this test checks only that reload does not lose the download
		// handling.
		answer.countDown();
		browser.findViewById(R.id.reload).performClick();
		assertTrue(tap(link("report.pdf")));
		waitUntil(true, () -> saved("report.pdf").exists() && global.getList().isEmpty());
		assertArrayEquals(body("/report.pdf"), Files.readAllBytes(saved("report.pdf").toPath()));
	}

	@Test
	public void failedDownloadsAreReportedAndSaveNothing() throws Exception {
		answer.countDown();
		// Binding and then closing a socket gives a port that refuses connections, for a download
		// that cannot connect.
		ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		closed.close();
		tap("http://" + server.getAddress().getHostString() + ":" + closed.getLocalPort() + "/offline.pdf");
		tap(link("broken.pdf"));
		// Four toasts: two "Download will start shortly" notices and two failure messages.
		waitUntil(true, () -> ShadowToast.shownToastCount() == 4);
		assertTrue(ShadowToast.showedToast("offline could not be downloaded"));
		assertTrue(ShadowToast.showedToast("broken could not be downloaded"));
		assertFalse(saved("offline.pdf").exists() || saved("broken.pdf").exists());
		// Failed downloads must leave no partial file in the cache, no saved file and no list
		// entry.
		assertEquals("[]", Arrays.toString(browser.getCacheDir().list()));
		assertTrue(global.getList().isEmpty());
	}
}

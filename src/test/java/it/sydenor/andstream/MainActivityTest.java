/*
 * Exercises MainActivity end to end under Robolectric. Before each test, setUp serves a temporary
 * folder through VideoHost, writes clip pages and a page of links, and stores the encoded rules
 * file in the app's files directory. Everything the activity fetches therefore comes from local
 * servers. Tests open the activity with an intent and act through buttons, menu items, list taps
 * and dialogs. They then check fragments, rows, toasts, notifications, started intents and the
 * requests servers receive. Work on background threads is awaited by polling helpers that give up
 * after 200 steps.
 */
package it.sydenor.andstream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.PreferenceManager;
import android.widget.ListView;
import android.widget.TextView;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashSet;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import servers.RulesServer;
import servers.VideoHost;

/** The app's screens and actions through MainActivity, against the stand-in video host on 127.0.0.1 and local rules. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp") // tall enough that a page's rows are all on screen, so all get requested
public class MainActivityTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	/**
	 * Started afresh for each test and stopped in tearDown. base is its root URL with a trailing
	 * slash, and video names the file the clip pages point at.
	 */
	HttpServer host;
	String base, video;

	@Before
	public void setUp() throws Exception {
		File dir = tmp.newFolder();
		// Port 0 lets the system pick an unused port, which is read back on the next line.
		host = VideoHost.start(0, dir);
		base = "http://127.0.0.1:" + host.getAddress().getPort() + "/";
		video = base + "video.mp4";
		new File(dir, "backin.net").mkdir();
		// Each clip page holds a title tag and a file line with the video URL. Tests expect that
		// title to become the download's file name.
		write(new File(dir, "backin.net/clip.html"), "<title>Sample Clip</title> file: \"" + video + "\"");
		write(new File(dir, "backin.net/clip2.html"), "<title>Second Clip</title> file: \"" + video + "\"");
		// Holds only the text for which grabsGoToHistory expects the error404 toast.
		write(new File(dir, "backin.net/gone.html"), "File Not Found");
		// Three links: a working clip, the not-found page, and other.html, which is never written.
		// pageListsItsLinksByWhatTheyGive expects a different colour for each.
		write(new File(dir, "page.html"), "<a href=\"" + base + "backin.net/clip.html\">a</a> <a href=\"" + base
				+ "backin.net/gone.html\">b</a> <a href=\"" + base + "other.html\">c</a>");
		Context app = RuntimeEnvironment.getApplication();
		// The rules text is read relative to the working directory and stored encoded as
		// AndStream.and before any activity opens.
		write(new File(app.getFilesDir(), "AndStream.and"),
				RulesServer.encode(new String(Files.readAllBytes(new File("stubs/servers/rules.txt").toPath()), "UTF-8")));
	}

	@After
	public void tearDown() {
		host.stop(0);
	}

	static void write(File f, String s) throws Exception {
		FileOutputStream out = new FileOutputStream(f);
		out.write(s.getBytes("UTF-8"));
		out.close();
	}

	/**
	 * setup drives the activity through create, start and resume, so fragments and views exist
	 * when the call returns.
	 */
	static MainActivity open(Intent in) {
		return Robolectric.buildActivity(MainActivity.class, in).setup().get();
	}

	static MainActivity open(String url) {
		// The same intent a share from another app delivers, with the URL as its text.
		return open(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, url));
	}

	/** Lets the main looper and the app's worker threads run for a while. */
	static void step() throws Exception {
		// idleFor runs only main-looper tasks due within 50 ms of Robolectric's clock. The real
		// sleep gives background threads time, so 200 steps sleep at least 10 seconds in all.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
		Thread.sleep(50);
	}

	static String field(MainActivity a) {
		return ((TextView) a.mainF.getView().findViewById(R.id.txt_URL)).getText().toString();
	}

	static void press(MainActivity a, int button) {
		a.mainF.getView().findViewById(button).performClick();
	}

	static FileDet row(MainActivity a, int pos) {
		// Returns null until the list has a row at pos, so waiters can poll before the row
		// appears.
		return a.dF.getListAdapter().getCount() > pos ? (FileDet) a.dF.getListAdapter().getItem(pos) : null;
	}

	static FileDet waitRow(MainActivity a, int pos, int state) throws Exception {
		for (int i = 0; i < 200 && (row(a, pos) == null || row(a, pos).getState() != state); i++) {
			step();
		}
		// After 200 steps without a match, this assertion reports the state actually reached.
		assertEquals(state, row(a, pos).getState());
		return row(a, pos);
	}

	static String waitToast() throws Exception {
		// Stops at the first toast of any text, so tests call ShadowToast.reset before an action
		// whose toast they wait for.
		for (int i = 0; i < 200 && ShadowToast.getLatestToast() == null; i++) {
			step();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	/** Taps a row of a list fragment's ListView and picks a choice of the dialog it opens. */
	static void tap(ListView lv, int pos, int choice) {
		// The item click is expected to open a dialog, and the latest dialog is taken to be that
		// one; choice is its item index.
		lv.performItemClick(null, pos, 0);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
	}

	@Test
	public void opensWithThreeViewsAndSettings() {
		MainActivity a = open(new Intent());
		assertTrue(a.mainF.isVisible() && a.dF.isHidden() && a.hF.isHidden());
		// Each menu item is expected to show its fragment and hide the one shown before.
		shadowOf(a).clickMenuItem(R.id.menu_down);
		assertTrue(a.dF.isVisible() && a.mainF.isHidden());
		shadowOf(a).clickMenuItem(R.id.menu_hist);
		assertTrue(a.hF.isVisible() && a.dF.isHidden());
		shadowOf(a).clickMenuItem(R.id.menu_settings);
		Intent settings = shadowOf(a).getNextStartedActivity();
		assertEquals(SetPref.class.getName(), settings.getComponent().getClassName());
		// Written before SetPref is built, so the screen reads it on creation. switch_rename is
		// expected checked without being set here.
		PreferenceManager.getDefaultSharedPreferences(a).edit().putBoolean("switch_manager", false).commit();
		SetPref p = Robolectric.buildActivity(SetPref.class, settings).setup().get();
		assertFalse(p.findPreference("download_path").isEnabled());
		assertTrue(((CheckBoxPreference) p.findPreference("switch_rename")).isChecked());
	}

	@Test
	public void sharedLinksFillTheFieldAndTheNotificationShowsDownloads() {
		assertEquals(video, field(open(video)));
		assertEquals(video, field(open(new Intent(Intent.ACTION_VIEW, Uri.parse(video)))));
		// The FROM_NOTIFICATION extra alone is expected to make dF visible on opening.
		assertTrue(open(new Intent().putExtra("FROM_NOTIFICATION", true)).dF.isVisible());
	}

	@Test
	public void hostLinkDownloadsAndDownloadsAreManaged() throws Exception {
		MainActivity a = open(base + "backin.net/clip.html");
		// Robolectric only records started services, so the test builds
		// DownloadNotificationService from the recorded intent and runs create and one start
		// command itself.
		Robolectric.buildService(DownloadNotificationService.class, shadowOf(a).getNextStartedService()).create().startCommand(0, 1);
		press(a, R.id.start);
		FileDet f = waitRow(a, 0, FileDet.COMPLETED);
		assertTrue(a.dF.isVisible());
		assertEquals("Sample Clip", f.getFile_name());
		// The whole video is 600000 bytes. The path is joined directly to the file name, so
		// getPath must end with a separator for this to find the file.
		assertEquals(600000, new File(f.getPath() + f.getFile_name()).length());
		HashSet<String> texts = new HashSet<String>();
		// Titles and texts of every notification go into a set, so the completion notice is found
		// whatever else was posted.
		for (Notification n : shadowOf((NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
			texts.add(n.extras.getCharSequence(Notification.EXTRA_TITLE) + ": " + n.extras.getCharSequence(Notification.EXTRA_TEXT));
		}
		assertTrue(texts.toString(), texts.contains("Sample Clip: Download Completed"));

		// a row's Download button, then Stop; the file cut to 200000 bytes as if stopped midway, then Resume
		a.onClickAfterGrab(video, "Second Clip", base + "backin.net/clip2.html", false);
		// Item 0 acts on the row's current state: this tap stops the running download, and the
		// same tap after truncation resumes it.
		tap(a.dF.getListView(), 1, 0);
		File f2 = new File(waitRow(a, 1, FileDet.PAUSED).getPath() + "Second Clip");
		// Truncating to 200000 leaves a known amount on disk, whatever had been written when the
		// stop took effect.
		RandomAccessFile part = new RandomAccessFile(f2, "rw");
		part.setLength(200000);
		part.close();
		tap(a.dF.getListView(), 1, 0);
		waitRow(a, 1, FileDet.COMPLETED);
		assertEquals(600000, f2.length()); // the rest only: Range from the bytes on disk

		tap(a.dF.getListView(), 0, 0);
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Uri.fromFile(new File(f.getPath() + "Sample Clip")), view.getData());
		assertEquals("video/*", view.getType());
		// Item 1 removes row 0, so the second download moves up to position 0.
		tap(a.dF.getListView(), 0, 1);
		assertEquals("Second Clip", row(a, 0).getFile_name());
		a.finish();
		// A fresh activity still lists it, so the download list outlives the activity.
		assertEquals("Second Clip", row(open(new Intent()), 0).getFile_name());
	}

	@Test
	public void pageListsItsLinksByWhatTheyGive() throws Exception {
		// A page holding several links is expected to fill listViewLinks rather than start a
		// download.
		MainActivity a = open(base + "page.html");
		press(a, R.id.start);
		ListView links = (ListView) a.mainF.getView().findViewById(R.id.listViewLinks);
		HashSet<Integer> want = new HashSet<Integer>(Arrays.asList(Color.parseColor("#008800"), Color.parseColor("#cc0000"),
				Color.parseColor("#aaaa00")));
		HashSet<Integer> colours = new HashSet<Integer>();
		// Rows are rebuilt with a fresh getView on each step, because a link's colour changes once
		// its check finishes. Polling stops when all three expected colours appear.
		for (int i = 0; i < 200 && !colours.equals(want); i++) {
			step();
			colours.clear();
			for (int r = 0; links.getAdapter() != null && r < links.getAdapter().getCount(); r++) {
				colours.add(((TextView) links.getAdapter().getView(r, null, links).findViewById(R.id.txtLink)).getCurrentTextColor());
			}
		}
		assertEquals(3, links.getAdapter().getCount());
		assertEquals(want, colours);
	}

	// a second grab's rows get only their own results; a rotation keeps them, on the new activity
	@Test
	public void linksKeepTheirTitlesThroughAnotherGrabAndARotation() throws Exception {
		// go holds every response of the slow server until released. asked counts requests that
		// arrived, and served counts responses fully sent.
		final CountDownLatch go = new CountDownLatch(1);
		final AtomicInteger asked = new AtomicInteger(), served = new AtomicInteger();
		HttpServer slow = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		slow.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				asked.incrementAndGet();
				try {
					go.await();
				} catch (InterruptedException e) {
				}
				byte[] b = ("<title>Old Clip</title> file: \"" + video + "\"").getBytes("UTF-8");
				ex.sendResponseHeaders(200, b.length);
				ex.getResponseBody().write(b);
				ex.close();
				served.incrementAndGet();
			}
		});
		slow.start();
		String old = "http://127.0.0.1:" + slow.getAddress().getPort() + "/backin.net/";
		ActivityController<MainActivity> ctl = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
		MainFragment m = ctl.get().mainF;
		m.showLinks(new HashSet<String>(Arrays.asList(old + "a.html", old + "b.html")));
		// Waits until the first batch is in flight, so the second showLinks replaces a list whose
		// checks are still pending.
		for (int i = 0; i < 200 && asked.get() == 0; i++) {
			step();
		}
		m.showLinks(new HashSet<String>(Arrays.asList(base + "backin.net/clip.html")));
		ListView links = (ListView) m.getView().findViewById(R.id.listViewLinks);
		for (int i = 0; i < 200 && !"Sample Clip".equals(title(links)); i++) {
			step();
		}
		// Only now can the old batch finish, after the new row already shows Sample Clip.
		go.countDown();
		// Both old requests must be answered before the title is checked.
		for (int i = 0; i < 200 && served.get() < 2; i++) {
			step();
		}
		for (int i = 0; i < 10; i++) {
			step(); // the old results reach the main thread
		}
		// The title surviving shows that the late results were not written into the new list's
		// row.
		assertEquals("Sample Clip", title(links));
		slow.stop(0);

		// recreate builds a new activity, as a configuration change does. The same MainFragment
		// object is expected back, with its one row.
		ctl.recreate();
		assertSame(m, ctl.get().mainF);
		// Looked up again because the fragment's view may be rebuilt for the new activity.
		links = (ListView) m.getView().findViewById(R.id.listViewLinks);
		assertEquals(1, links.getAdapter().getCount());
		assertEquals("Sample Clip", title(links));
		// The link rows and the history adapter must use the new activity as context, not the
		// destroyed one.
		assertSame(ctl.get(), links.getAdapter().getView(0, null, links).getContext());
		assertSame(ctl.get(), ((HistoryDetListAdapter) ctl.get().hF.getListAdapter()).getContext());
		links.performItemClick(null, 0, 0); // a tap copies the link
		assertEquals(ctl.get().getString(R.string.linkcop), ShadowToast.getTextOfLatestToast());
	}

	static String title(ListView links) {
		// Null while no adapter is set, otherwise the text of row 0.
		return links.getAdapter() == null ? null
				: ((TextView) links.getAdapter().getView(0, null, links).findViewById(R.id.txtLink)).getText().toString();
	}

	@Test
	public void streamPlaysTheLinkOrSendsItToXbmc() throws Exception {
		MainActivity a = open(base + "backin.net/clip.html");
		press(a, R.id.stop);
		// peek leaves the intent queued, so getNextStartedActivity below still returns it.
		for (int i = 0; i < 200 && shadowOf(a).peekNextStartedActivity() == null; i++) {
			step();
		}
		Intent play = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, play.getAction());
		assertEquals(video, play.getDataString());
		assertEquals("video/*", play.getType());

		// Slot 0 receives the request body and slot 1 the Authorization header; the server thread
		// writes them and the test thread polls them.
		final String[] got = new String[2];
		HttpServer xbmc = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		xbmc.createContext("/jsonrpc", new HttpHandler() {
			public void handle(HttpExchange ex) throws java.io.IOException {
				got[0] = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
				got[1] = ex.getRequestHeaders().getFirst("Authorization");
				// Answers 200 only to the expected header and 401 otherwise, with no body (length
				// -1).
				ex.sendResponseHeaders("Basic a29kaTpwdw==".equals(got[1]) ? 200 : 401, -1); // kodi:pw
				ex.close();
			}
		});
		xbmc.start();
		// Points the app's preferences at this server, with the user and password whose Basic
		// header is checked below.
		PreferenceManager.getDefaultSharedPreferences(a).edit().putBoolean("xbmc_check", true).putString("xbmc_ip", "127.0.0.1")
				.putString("xbmc_port", "" + xbmc.getAddress().getPort()).putString("xbmc_user", "kodi").putString("xbmc_psw", "pw").commit();
		// With the last argument true, the test expects a JSON-RPC request at the configured
		// server.
		a.onClickAfterGrab(video, "Sample Clip", base + "backin.net/clip.html", true);
		for (int i = 0; i < 200 && got[1] == null; i++) {
			step();
		}
		// The body is expected to name Player.Open and to carry the URL with each slash written as
		// a backslash and slash.
		assertTrue(got[0], got[0].contains("\"Player.Open\"") && got[0].contains(video.replace("/", "\\/")));
		assertEquals("Basic a29kaTpwdw==", got[1]);
		// A wrong password gets 401 from the handler, which the app is expected to report with an
		// AndStreamAuth error toast.
		PreferenceManager.getDefaultSharedPreferences(a).edit().putString("xbmc_psw", "wrong").commit();
		a.onClickAfterGrab(video, "Sample Clip", base + "backin.net/clip.html", true);
		assertEquals(a.getString(R.string.error) + ": AndStreamAuth", waitToast());
		xbmc.stop(0);
	}

	@Test
	public void withoutOwnManagerDownloadManagerTakesIt() {
		MainActivity a = open(new Intent());
		// With switch_manager off, the download is expected to go to the platform DownloadManager
		// as one request with the video URL and title, and to add no row to dF's list.
		PreferenceManager.getDefaultSharedPreferences(a).edit().putBoolean("switch_manager", false).commit();
		a.onClickAfterGrab(video, "Sample Clip", base + "backin.net/clip.html", false);
		DownloadManager dm = (DownloadManager) a.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(dm).getRequestCount());
		DownloadManager.Request req = shadowOf(dm).getRequest(0);
		assertEquals(video, shadowOf(req).getUri().toString());
		assertEquals("Sample Clip", shadowOf(req).getTitle());
		assertEquals(0, a.dF.getListAdapter().getCount());
	}

	// history, and the grab's refusals and errors
	@Test
	public void grabsGoToHistory() throws Exception {
		MainActivity a = open(new Intent());
		shadowOf(a).clickMenuItem(R.id.menu_hist);
		press(a, R.id.start);
		// Checked at once without waiting, so this refusal shows synchronously.
		assertEquals(a.getString(R.string.emptyUrl), ShadowToast.getTextOfLatestToast());
		// Reset so that waitToast sees only the next grab's toast.
		ShadowToast.reset();
		a.onClickStart(base + "backin.net/gone.html", false);
		assertEquals(a.getString(R.string.error404), waitToast());
		ShadowToast.reset();
		// nothing.html was never written, and for it the test expects the errorImposs toast.
		a.onClickStart(base + "nothing.html", false);
		assertEquals(a.getString(R.string.errorImposs), waitToast());
		// Both failed grabs are still recorded.
		assertEquals(2, a.hF.getListView().getCount()); // the list on screen has both
		a.finish();

		a = open(new Intent());
		ListView h = a.hF.getListView();
		assertEquals(2, h.getAdapter().getCount());
		// Position 1 holds gone.html, the earlier grab, so the latest grab comes first. Tapping it
		// refills the field and shows mainF.
		h.performItemClick(null, 1, 0);
		assertEquals(base + "backin.net/gone.html", field(a));
		assertTrue(a.mainF.isVisible());
		// The long-click listener is called directly, with a null view; item 1 of the dialog it
		// opens is expected to clear the list.
		h.getOnItemLongClickListener().onItemLongClick(h, null, 0, 0);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(d);
		shadowOf(d).clickOnItem(1);
		assertTrue(a.hF.isEmpty());
	}
}

/*
 * Runs DownloadRequest and GetTitleRequest through a SpiceManager and checks results, progress
 * callbacks, the notifications DownloadNotificationService posts, and each entry's state saved in
 * l.dat. setUp starts a local file server and writes l.dat with two FileDet entries, ids 1 and 2.
 * It then creates and starts the notification service, and tearDown destroys it and stops the
 * server. download() starts a manager for a single request, waits on a Heard listener while
 * pumping the main looper, and stops the manager. A raw-socket host covers replies with a line
 * before the status line and redirects to other hosts.
 */
package it.sydenor.andstream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Looper;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.notification.SpiceServiceListenerNotificationService;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;
import com.octo.android.robospice.request.listener.RequestStatus;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Executors;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

/** Requests run through SpiceManager as the app runs them, reported by DownloadNotificationService. */
@RunWith(RobolectricTestRunner.class)
public class SpiceRequestsTest {

	/**
	 * 600000 bytes is 585.9375 KiB, shown as "585.94 KiB" in the progress text.
	 */
	private static final int SIZE = 600000;

	private Context ctx;
	private HttpServer server;
	/**
	 * Kept so the second server in the redirect test can serve the same files.
	 */
	private HttpHandler files;
	private String base;
	/**
	 * Created and started in setUp, destroyed in tearDown.
	 */
	private ServiceController<DownloadNotificationService> notifier;

	/** Records what a listener hears; done once success or failure came. */
	private static class Heard implements RequestListener<Object>, RequestProgressListener {
		List<RequestProgress> progress = new ArrayList<RequestProgress>();
		Object result;
		SpiceException error;
		/**
		 * onMain starts true and is and-ed on every success and progress callback, so one callback
		 * off the main thread leaves it false for good.
		 */
		boolean done, onMain = true;

		public void onRequestSuccess(Object r) {
			onMain &= Looper.myLooper() == Looper.getMainLooper();
			result = r;
			done = true;
		}

		public void onRequestFailure(SpiceException e) {
			error = e;
			done = true;
		}

		public void onRequestProgressUpdate(RequestProgress p) {
			onMain &= Looper.myLooper() == Looper.getMainLooper();
			progress.add(p);
		}

		public void onRequestFixing() {
		}

		public void onRequestFixingProgressUpdate(String key) {
		}

		/**
		 * Callbacks are posted to the main looper, so it is run every 20 ms for up to 20 s. One
		 * more run after the loop delivers messages queued just before done was set.
		 */
		void await() throws InterruptedException {
			long end = System.currentTimeMillis() + 20000;
			while (!done && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			shadowOf(Looper.getMainLooper()).idle();
			assertTrue("request ended", done);
		}
	}

	@Before
	public void setUp() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		// /v.mp4: SIZE bytes with Content-Length and Range, sent over about 1.5 s so that progress is published;
		// /small.mp4: too short to be a video; /full.mp4: Range ignored; a Range past the end: 416 and a page;
		// a Host header that doesn't name the server: 400
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", files = new HttpHandler() {
			public void handle(HttpExchange ex) {
				try {
					String path = ex.getRequestURI().getPath();
					// /full.mp4 ignores Range, so a resumed request gets the whole file again.
					String range = path.equals("/full.mp4") ? null : ex.getRequestHeaders().getFirst("Range");
					// Keeps the digits of the header, so "bytes=200000-" gives 200000.
					int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
					int size = path.equals("/small.mp4") ? 1000 : SIZE;
					if (from >= size || !ex.getRequestHeaders().getFirst("Host").startsWith(ex.getLocalAddress().getHostString())) {
						ex.sendResponseHeaders(from >= size ? 416 : 400, 6);
						ex.getResponseBody().write("Error!".getBytes());
						ex.close();
						return;
					}
					// A ranged reply is 206 with the remaining bytes, e.g. from 200000 it sends
					// 400000.
					ex.sendResponseHeaders(range == null ? 200 : 206, size - from);
					OutputStream os = ex.getResponseBody();
					// Sends 40000-byte chunks and sleeps only for ranged requests. The full SIZE
					// is 15 chunks, about 1.5 s, which gives progress time to be published.
					for (int i = from; i < size; i += 40000) {
						os.write(new byte[Math.min(40000, size - i)]);
						os.flush();
						if (range != null) {
							Thread.sleep(100);
						}
					}
					os.close();
				} catch (Exception e) {
					ex.close();
				}
			}
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
		// The ids 1 and 2 match the ids the tests pass to download(), so state() finds the entry
		// each request updated.
		List<FileDet> list = new ArrayList<FileDet>(Arrays.asList(
				new FileDet("v.mp4", base + "page", 1, ctx.getCacheDir() + "/"),
				new FileDet("small.mp4", base + "page2", 2, ctx.getCacheDir() + "/")));
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(ctx.getFilesDir() + "/l.dat"));
		out.writeObject(list);
		out.close();
		notifier = Robolectric.buildService(DownloadNotificationService.class,
				SpiceServiceListenerNotificationService.createIntent(ctx, DownloadNotificationService.class,
						DownloadService.class, 70, false)).create().startCommand(0, 1);
	}

	@After
	public void tearDown() {
		notifier.destroy();
		server.stop(0);
	}

	private Heard download(String path, long id) throws Exception {
		return download(base + path, path, id);
	}

	/**
	 * Writes to the cache folder under path. The id is also the request's cache key, and the
	 * listener cast is raw because Heard is a listener of Object.
	 */
	private Heard download(String url, String path, long id) throws Exception {
		SpiceManager manager = new SpiceManager(DownloadService.class);
		manager.start(ctx);
		Heard heard = new Heard();
		manager.execute(new DownloadRequest(ctx, url, ctx.getCacheDir() + "/" + path, id), id + "", -1L,
				(RequestListener) heard);
		heard.await();
		manager.shouldStop();
		return heard;
	}

	/**
	 * Reads the list back from l.dat and returns the state of the entry with this id, or -1 if
	 * there is none.
	 */
	private int state(long id) throws Exception {
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(ctx.getFilesDir() + "/l.dat"));
		@SuppressWarnings("unchecked")
		List<FileDet> list = (List<FileDet>) in.readObject();
		in.close();
		for (FileDet f : list) {
			if (f.getId() == id) {
				return f.getState();
			}
		}
		return -1;
	}

	/**
	 * Notifications are looked up by the file name as tag and id 1.
	 */
	private String notified(String tag) {
		NotificationManager nm = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification n = shadowOf(nm).getNotification(tag, 1);
		return n.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
	}

	@Test
	public void downloadReportsProgressAndCompletes() throws Exception {
		Heard heard = download("v.mp4", 1);
		assertEquals("OK", heard.result);
		assertEquals(SIZE, new File(ctx.getCacheDir(), "v.mp4").length());
		assertTrue(heard.onMain);
		RequestProgress last = heard.progress.get(heard.progress.size() - 1);
		// The last progress update is still reported as loading from the network.
		assertSame(RequestStatus.LOADING_FROM_NETWORK, last.getStatus());
		assertEquals(ctx.getCacheDir() + "/v.mp4", last.getFileName());
		assertTrue(last.getByteStr(), last.getByteStr().endsWith(" / 585.94 KiB"));
		assertTrue(last.getKbsStr(), last.getKbsStr().endsWith("/s"));
		assertEquals(1, last.getId());
		assertEquals("Download Completed", notified("v.mp4"));
		assertEquals(FileDet.COMPLETED, state(1));
	}

	@Test
	public void tooSmallFileFailsAndPauses() throws Exception {
		Heard heard = download("small.mp4", 2);
		// The 1000-byte file is too short to be a video, so the request fails.
		assertFalse(heard.error == null);
		assertEquals("Download Error", notified("small.mp4"));
		assertEquals(FileDet.PAUSED, state(2));
	}

	/**
	 * Creates or resizes a cache file to the given length, zero-filled, so it looks like a partly
	 * downloaded file.
	 */
	private File part(String path, int length) throws Exception {
		RandomAccessFile f = new RandomAccessFile(new File(ctx.getCacheDir(), path), "rw");
		f.setLength(length);
		f.close();
		return new File(ctx.getCacheDir(), path);
	}

	@Test
	public void resumeWritesOnlyTheFile() throws Exception {
		File full = part("full.mp4", 200000); // a server that ignores Range sends the whole file again
		assertEquals("OK", download("full.mp4", 1).result);
		// The length is SIZE, not 200000 + SIZE, so the full reply is written from the start of
		// the file.
		assertEquals(SIZE, full.length());
		File done = part("v.mp4", SIZE); // nothing left: 416 and an error page
		assertFalse(download("v.mp4", 1).error == null);
		// The 416 error page must not be appended to the finished file.
		assertEquals(SIZE, done.length());
	}

	/**
	 * One connection of a host that puts a line before its status line: HttpURLConnection reads no
	 * status (-1), the Apache client skips the line. /ok: SIZE bytes (Range: 206); /rel: redirect to
	 * /ok; else a redirect to the URL to.
	 */
	static void oddHost(final Socket s, final String to) {
		// One thread per connection reads the request path and the header lines up to the blank
		// line, keeping the start of any Range header.
		new Thread() {
			public void run() {
				try {
					BufferedReader in = new BufferedReader(new InputStreamReader(s.getInputStream()));
					String path = in.readLine().split(" ")[1], line;
					int from = 0;
					while (!(line = in.readLine()).isEmpty()) {
						from = line.startsWith("Range:") ? Integer.parseInt(line.replaceAll("\\D", "")) : from;
					}
					boolean ok = path.equals("/ok");
					OutputStream out = s.getOutputStream();
					// Every reply starts with "junk". /ok answers 206 with SIZE - from bytes. /rel
					// redirects to /ok on the same host, and any other path redirects to to, with
					// an empty body.
					out.write(("junk\r\nHTTP/1.1 " + (ok ? "206 Partial Content" : "302 Found\r\nLocation: " + (path.equals("/rel") ? "/ok" : to))
							+ "\r\nContent-Length: " + (ok ? SIZE - from : 0) + "\r\nConnection: close\r\n\r\n").getBytes());
					out.write(new byte[ok ? SIZE - from : 0]);
					s.close();
				} catch (Exception e) {
				}
			}
		}.start();
	}

	@Test
	public void unreadableReplyFollowsRelativeAndOtherHostRedirects() throws Exception {
		HttpServer other = HttpServer.create(new InetSocketAddress("127.0.0.2", 0), 0);
		other.setExecutor(Executors.newCachedThreadPool());
		other.createContext("/", files);
		other.start();
		final String to = "http://127.0.0.2:" + other.getAddress().getPort() + "/v.mp4";
		final ServerSocket odd = new ServerSocket(0, 50, InetAddress.getByName("127.0.0.1"));
		// Hands each accepted connection to oddHost. odd.close() makes accept throw, which ends
		// this thread.
		new Thread() {
			public void run() {
				try {
					while (true) {
						oddHost(odd.accept(), to);
					}
				} catch (Exception e) {
				}
			}
		}.start();
		// the size given in the URL (no probe); localhost is looked up, its address used, its name sent as Host
		String size = ";MOEVIDEO_SIZE:" + SIZE;
		// /rel is redirected to /ok on the same socket server, which sends the bytes.
		assertEquals("OK", download("http://127.0.0.1:" + odd.getLocalPort() + "/rel" + size, "rel.mp4", 1).result);
		// /abs is redirected to v.mp4 on the second server, and the whole SIZE bytes must arrive.
		assertEquals("OK", download("http://localhost:" + odd.getLocalPort() + "/abs" + size, "abs.mp4", 1).result);
		assertEquals(SIZE, new File(ctx.getCacheDir(), "abs.mp4").length());
		odd.close();
		other.stop(0);
	}

	@Test
	public void titleRequestDeliversItsResultOnTheMainThread() throws Exception {
		// A real Activity is built so the request and the service get an activity context.
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MainFragment f = new MainFragment();
		f.c = activity;
		SpiceManager manager = new SpiceManager(GrabService.class);
		manager.start(activity);
		Heard heard = new Heard();
		manager.execute(new GetTitleRequest(activity, f.new Link(base + "unknown.example/x")), "0", -1L,
				(RequestListener) heard);
		// Right after execute the request is still pending, and it is no longer counted once the
		// listener has heard its result.
		assertEquals(1, manager.getPendingRequestCount());
		heard.await();
		manager.shouldStop();
		LReq r = (LReq) heard.result;
		assertEquals("ERROR", r.title);
		// A host with no resolver gives an ERROR row whose reason is "generic".
		assertEquals("generic", r.url);
		assertTrue(heard.onMain);
		assertEquals(0, manager.getPendingRequestCount());
	}
}

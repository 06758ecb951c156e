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

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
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

	private static final int SIZE = 600000;

	private Context ctx;
	private HttpServer server;
	private String base;
	private ServiceController<DownloadNotificationService> notifier;

	/** Records what a listener hears; done once success or failure came. */
	private static class Heard implements RequestListener<Object>, RequestProgressListener {
		List<RequestProgress> progress = new ArrayList<RequestProgress>();
		Object result;
		SpiceException error;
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
		// /small: too short to be a video
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/", new HttpHandler() {
			public void handle(HttpExchange ex) {
				try {
					String range = ex.getRequestHeaders().getFirst("Range");
					int from = range == null ? 0 : Integer.parseInt(range.replaceAll("\\D", ""));
					int size = ex.getRequestURI().getPath().equals("/v.mp4") ? SIZE : 1000;
					ex.sendResponseHeaders(range == null ? 200 : 206, size - from);
					OutputStream os = ex.getResponseBody();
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
		SpiceManager manager = new SpiceManager(DownloadService.class);
		manager.start(ctx);
		Heard heard = new Heard();
		manager.execute(new DownloadRequest(ctx, base + path, ctx.getCacheDir() + "/" + path, id), id + "", -1L,
				(RequestListener) heard);
		heard.await();
		manager.shouldStop();
		return heard;
	}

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
		assertFalse(heard.error == null);
		assertEquals("Download Error", notified("small.mp4"));
		assertEquals(FileDet.PAUSED, state(2));
	}

	@Test
	public void titleRequestDeliversItsResultOnTheMainThread() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		MainFragment f = new MainFragment();
		f.c = activity;
		SpiceManager manager = new SpiceManager(GrabService.class);
		manager.start(activity);
		Heard heard = new Heard();
		manager.execute(new GetTitleRequest(activity, f.new Link(base + "unknown.example/x")), "0", -1L,
				(RequestListener) heard);
		assertEquals(1, manager.getPendingRequestCount());
		heard.await();
		manager.shouldStop();
		LReq r = (LReq) heard.result;
		assertEquals("ERROR", r.title);
		assertEquals("generic", r.url);
		assertTrue(heard.onMain);
		assertEquals(0, manager.getPendingRequestCount());
	}
}

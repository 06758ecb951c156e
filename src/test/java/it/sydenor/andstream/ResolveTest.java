/*
 * Checks that the host resolvers get titles and links by running JavaScript rules, downloaded from
 * a local rules server, against pages served from a temporary folder. setUp starts both servers on
 * free ports and writes RULES to the file the rules server serves. It then points the app at them
 * through the andstream.dns and andstream.rules system properties, and tearDown stops both
 * servers. Each test writes the pages it needs with page() before calling a resolver. grab() runs
 * GetTitleRequest directly, so that rule codes can be checked as the ERROR rows they turn into.
 * The last tests exercise HttpM itself: writing tmp.html, links with a host name and port, and
 * cookies kept across requests.
 */
package it.sydenor.andstream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import it.sydenor.andstream.serv.Backin;
import it.sydenor.andstream.serv.Cloudtime;
import it.sydenor.andstream.serv.Cloudzilla;
import it.sydenor.andstream.serv.Exashare;
import it.sydenor.andstream.serv.Flashx;
import it.sydenor.andstream.serv.Megahd;
import it.sydenor.andstream.serv.Serv;
import it.sydenor.andstream.serv.Vidplay;
import it.sydenor.andstream.serv.Vidzi;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import okhttp3.CookieJar;
import servers.RulesServer;
import servers.VideoHost;

/** Resolvers against the stand-in video host and rules server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
public class ResolveTest {

	/**
	 * Holds one function per host, named after it. backin fetches the page with httpget and cuts
	 * out the title and the double-quoted file link with splituz. The others return fixed codes
	 * ("-1", "-3", "-6"), a captcha link for megahd, or the non-URL link "none" for gamovideo, so
	 * each outcome can be checked.
	 */
	private static final String RULES = "backin = function(url) {\n"
			+ "    page = httpget(url);\n"
			+ "    return {\"title\": splituz(page, \"<title>\", \"</title>\"), \"link\": splituz(page, \"file: \\\"\", \"\\\"\")};\n"
			+ "};\n"
			+ "cloudtime = function(url) {\n    return {\"title\": \"-1\", \"link\": \"-1\"};\n};\n"
			+ "cloudzilla = function(url) {\n    return {\"title\": \"-3\", \"link\": \"-3\"};\n};\n"
			+ "vidzi = function(url) {\n    return {\"title\": \"-6\", \"link\": \"-6\"};\n};\n"
			+ "megahd = function(url) {\n    return {\"title\": \"c\", \"link\": \"captchaAndStream:IMG captchaArgsAndStream:ARGS\"};\n};\n"
			+ "gamovideo = function(url) {\n    return {\"title\": \"g\", \"link\": \"none\"};\n};\n"
			+ "vidplay = function(url, isCaptchaSend, captchaArgs) {\n    return {\"title\": \"-1\", \"link\": \"-1\"};\n};\n";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();
	private Context ctx;
	/**
	 * host serves files from the "host" folder under tmp, and rules serves the rules file.
	 */
	private HttpServer host, rules;
	/**
	 * Root URL of the file server, ending in "/", so base + "backin.net/v1" addresses the file
	 * host/backin.net/v1.
	 */
	private String base;

	@Before
	public void setUp() throws Exception {
		ctx = RuntimeEnvironment.getApplication();
		// Port 0 lets the system choose a free port, which is read back through getAddress.
		host = VideoHost.start(0, tmp.newFolder("host"));
		base = "http://127.0.0.1:" + host.getAddress().getPort() + "/";
		File rulesFile = tmp.newFile("rules.txt");
		Files.write(rulesFile.toPath(), RULES.getBytes("UTF-8"));
		rules = RulesServer.start(0, rulesFile);
		System.setProperty("andstream.dns", "127.0.0.1");
		// The rules URL carries the rules server's chosen port, so it can only be set after that
		// server has started.
		System.setProperty("andstream.rules", "http://127.0.0.1:" + rules.getAddress().getPort() + "/AndStream261.and");
	}

	@After
	public void tearDown() {
		host.stop(0);
		rules.stop(0);
	}

	/**
	 * Writes text as UTF-8 to host/<path> under the temporary root, creating parent folders, so
	 * "backin.net/v1" becomes a nested file served at base + "backin.net/v1".
	 */
	private void page(String path, String text) throws Exception {
		File f = new File(tmp.getRoot(), "host/" + path);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), text.getBytes("UTF-8"));
	}

	/**
	 * Gives a fresh MainFragment only its context, wraps the link in the fragment's inner Link
	 * class and calls loadDataFromNetwork on the test thread, so no SpiceManager is involved.
	 */
	private LReq grab(String link) {
		MainFragment f = new MainFragment();
		f.c = ctx;
		return new GetTitleRequest(ctx, f.new Link(link)).loadDataFromNetwork();
	}

	@Test
	public void ruleFromServerThenFromSavedFile() throws Exception {
		page("backin.net/v1", "<title>Clip One</title> file: \"" + base + "video.mp4\"");
		Serv s = new Backin(ctx);
		// The first init downloads the rules from the server; init returns 1 when the rule gives a
		// title and a link.
		assertEquals(1, s.init(base + "backin.net/v1"));
		assertEquals("Clip One", s.getTitle());
		assertEquals(base + "video.mp4", s.getUrl());
		// The downloaded rules are saved as AndStream.and in the app's files folder.
		assertTrue(new File(ctx.getFilesDir(), "AndStream.and").exists());

		// With the rules server gone, the second resolver can only get backin's rule from the
		// saved file.
		rules.stop(0);
		new HttpM(ctx, CookieJar.NO_COOKIES).GetRule(); // a failed download keeps the saved rules
		s = new Backin(ctx);
		assertEquals(1, s.init(base + "backin.net/v1"));
		assertEquals(base + "video.mp4", s.getUrl());
	}

	@Test
	public void ruleCodesBecomeErrorRows() {
		// a captcha rule from the server (no saved file yet) is called with its three arguments
		assertEquals(-1, new Vidplay(false, "", ctx).init(base + "vidplay.net/x"));
		// The four arrays run in parallel: index i pairs a resolver with its host, the code init
		// must return and the reason grab must report, e.g. -6 from vidzi becomes "CONVERTING".
		Serv[] servs = { new Cloudtime(ctx), new Cloudzilla(ctx), new Vidzi(ctx), new Megahd(ctx) };
		String[] hosts = { "cloudtime.to", "cloudzilla.to", "vidzi.tv", "megahd.tv" };
		int[] codes = { -1, -3, -6, -7 };
		String[] reasons = { "404", "SOCKET_TIMEOUT", "CONVERTING", "CAPTCHA" };
		for (int i = 0; i < servs.length; i++) {
			String link = base + hosts[i] + "/x";
			assertEquals(codes[i], servs[i].init(link));
			LReq r = grab(link);
			assertEquals("ERROR", r.title);
			assertEquals(reasons[i], r.url);
		}
		// megahd's link "captchaAndStream:IMG captchaArgsAndStream:ARGS" is split into the captcha
		// "IMG" and its arguments "ARGS", after init has returned -7.
		assertEquals("IMG", servs[3].getCaptcha());
		assertEquals("ARGS", servs[3].getCaptchaArgs());
		// a rule link that is no URL, and a host with no resolver
		assertEquals("generic", grab(base + "gamovideo.com/x").url);
		assertEquals("generic", grab(base + "unknown.example/x").url);
	}

	@Test
	public void firedrivePostsConfirmAndReadsTheFile() throws Exception {
		// The page carries a confirm input and a single-quoted file link. The expected title shows
		// the " | Firedrive" suffix dropped and ".flv" added.
		page("firedrive.com/file/abc", "<title>My Clip | Firedrive</title><input name=\"confirm\" value=\"k1\">"
				+ " file: '" + base + "video.mp4'");
		LReq r = grab(base + "firedrive.com/file/abc");
		assertEquals("My Clip.flv", r.title);
		assertEquals(base + "video.mp4", r.url);
	}

	@Test
	public void plainJsWritesItsPageFirst() throws Exception {
		// The argument is a JavaScript expression that ends up as the value of zAndStream in
		// tmp.html in the files folder.
		new HttpM(ctx, CookieJar.NO_COOKIES).writeHtml("'<p>x</p>'");
		File page = new File(ctx.getFilesDir(), "tmp.html");
		assertTrue(page.exists());
		assertTrue(new String(Files.readAllBytes(page.toPath()), "UTF-8").contains("var zAndStream = '<p>x</p>';"));
	}

	@Test
	public void pagesWithLowercaseTags() throws Exception {
		page("exashare.com/x", "<title>Watch Clip</title> file: \"" + base + "video.mp4\"");
		Serv s = new Exashare(ctx);
		assertEquals(1, s.init(base + "exashare.com/x"));
		// "Watch Clip" becomes "Clip.mp4": the "Watch " prefix is removed and ".mp4" added.
		assertEquals("Clip.mp4", s.getTitle());
		// flashx's play.flashx.tv pages come through the video host as an HTTP proxy
		page("flashx.tv/x", "<title>flashX.tv - Clip</title><a href=\"http://play.flashx.tv/p\">");
		// The flashx page links to play.flashx.tv/p. That page and the ones after it are written
		// at the folder root, where the proxied requests for play.flashx.tv are answered from.
		page("p", "name=\"hash\" type=\"hidden\" value=\"h\" name=\"sechash\" type=\"hidden\" value=\"s\"");
		page("player/player.php", "config=" + base + "cfg\"");
		page("cfg", "<file>" + base + "video.mp4</file>");
		// These are the JVM's standard proxy properties. The finally block clears them so later
		// tests connect directly.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + host.getAddress().getPort());
		try {
			s = new Flashx(ctx);
			assertEquals(1, s.init(base + "flashx.tv/x"));
			assertEquals(base + "video.mp4", s.getUrl());
		} finally {
			System.clearProperty("http.proxyHost");
			System.clearProperty("http.proxyPort");
		}
	}

	@Test
	public void linkWithHostNameAndPort() throws Exception {
		page("backin.net/v1", "Clip");
		// Same server, but addressed by name instead of address, so the link carries
		// "localhost:port".
		String link = base.replace("127.0.0.1", "localhost") + "backin.net/v1";
		HttpM h = new HttpM(ctx, CookieJar.NO_COOKIES);
		// Both the old GET path and the POST to XBMC must return the page body "Clip".
		assertEquals("Clip", h.GetReqOld(link));
		assertEquals("Clip", h.PostToXbmc(link, "{}"));
	}

	@Test
	public void laterCookiesKeepTheEarlierOnes() throws Exception {
		HttpServer srv = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		srv.createContext("/", new HttpHandler() {
			@Override
			public void handle(HttpExchange ex) throws IOException {
				// Each query is echoed back as a Set-Cookie header, so "?session=1" sets the
				// cookie session=1.
				if (ex.getRequestURI().getQuery() != null)
					ex.getResponseHeaders().add("Set-Cookie", ex.getRequestURI().getQuery());
				// The reply body is the Cookie header received, or "null" when none was sent,
				// through String.valueOf.
				byte[] b = String.valueOf(ex.getRequestHeaders().getFirst("Cookie")).getBytes("UTF-8");
				ex.sendResponseHeaders(200, b.length);
				ex.getResponseBody().write(b);
				ex.close();
			}
		});
		srv.start();
		// The HttpM is taken from Serv's private http field, so the requests go through the client
		// and cookie jar a resolver uses.
		Field f = Serv.class.getDeclaredField("http");
		f.setAccessible(true);
		HttpM h = (HttpM) f.get(new Backin(ctx));
		String u = "http://127.0.0.1:" + srv.getAddress().getPort() + "/";
		h.GetReq(u + "?session=1");
		h.GetReq(u + "?lang=en");
		// The third request has no query, so it sets nothing. It must still send both earlier
		// cookies, in the order they were set.
		assertEquals("session=1; lang=en", h.GetReq(u));
		srv.stop(0);
	}
}

/*
 * Turns a shared, viewed or typed link into a stream, a download or an XBMC playback, and keeps
 * history and download lists in step. On first creation the link from the launching intent goes to
 * MainFragment as the urlIntent argument. Three fragments share one container, and show() makes
 * exactly one visible. A start click runs a title request on grabManager, records the link in
 * hFragment, then passes the result to onClickAfterGrab. That method either plays the link, posts
 * it to XBMC, enqueues it with the system DownloadManager, or runs a DownloadRequest on
 * spiceManager whose DownloadListener reports to dFragment by row id. Both managers are started in
 * onStart and stopped in onStop.
 */
package it.sydenor.andstream;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.Base64;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Toast;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;

import org.json.JSONObject;

import java.io.File;
import java.util.HashSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
/**
 * The launcher activity: holds MainFragment, dFragment and hFragment, one shown at a time, and
 * carries out every action they hand to it.
 */
public class MainActivity extends FragmentActivity implements MainFragment.OnHeadlineSelectedListener,
		dFragment.OnHeadlineSelectedListener, hFragment.OnHeadlineSelectedListener {

	/**
	 * Runs DownloadRequests. Each one's cache key is its row id as a string, the same key
	 * onClickDownList uses to cancel it.
	 */
	private SpiceManager spiceManager = new SpiceManager(DownloadService.class);
	/**
	 * Runs GetTitleRequests, keyed by the URL the user entered.
	 */
	private SpiceManager grabManager = new SpiceManager(GrabService.class);
	MainFragment mainF;
	dFragment dF;
	hFragment hF;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// A non-null state means the fragment manager has already restored the three fragments, so
		// they are looked up by tag; adding them again would stack duplicates in the container.
		if (savedInstanceState == null) {
			Intent in = getIntent();
			// Stays empty when the activity is launched by neither ACTION_SEND nor ACTION_VIEW.
			String urlIntent = "";
			if (Intent.ACTION_SEND.equals(in.getAction())) {
				urlIntent = in.getStringExtra(Intent.EXTRA_TEXT);
			} else if (Intent.ACTION_VIEW.equals(in.getAction())) {
				urlIntent = in.getDataString();
			}
			Bundle args = new Bundle();
			args.putString("urlIntent", urlIntent);
			mainF = new MainFragment();
			mainF.setArguments(args);
			dF = new dFragment();
			hF = new hFragment();
			// commitNow rather than commit, so the fragments exist before onNewIntent below calls
			// show(dF) on them.
			getSupportFragmentManager().beginTransaction().add(R.id.container, mainF, "main")
					.add(R.id.container, dF, "down").add(R.id.container, hF, "hist").hide(dF).hide(hF).commitNow();
		} else {
			mainF = (MainFragment) getSupportFragmentManager().findFragmentByTag("main");
			dF = (dFragment) getSupportFragmentManager().findFragmentByTag("down");
			hF = (hFragment) getSupportFragmentManager().findFragmentByTag("hist");
		}
		// The launch intent goes through the same check as later intents, so an activity started
		// from the notification opens on the download list.
		onNewIntent(getIntent());
		startService(DownloadNotificationService.createIntent(this, DownloadNotificationService.class, DownloadService.class, 70, false));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent.getBooleanExtra("FROM_NOTIFICATION", false)) {
			show(dF);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		spiceManager.start(this);
		grabManager.start(this);
	}

	@Override
	protected void onStop() {
		spiceManager.shouldStop();
		grabManager.shouldStop();
		super.onStop();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_main, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		if (id == R.id.menu_grab) {
			show(mainF);
		} else if (id == R.id.menu_down) {
			show(dF);
		} else if (id == R.id.menu_hist) {
			show(hF);
		} else if (id == R.id.menu_settings) {
			startActivity(new Intent(this, SetPref.class));
		}
		return true;
	}

	/**
	 * Hides all three and then shows f, so any earlier visible fragment is replaced.
	 */
	void show(Fragment f) {
		getSupportFragmentManager().beginTransaction().hide(mainF).hide(dF).hide(hF).show(f).commitNow();
	}

	void msg(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	public static boolean checkInternetNow(Context c) {
		NetworkInfo ni = ((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return ni != null && ni.isConnected();
	}

	/**
	 * The answer depends only on the API level: true from Gingerbread onward.
	 */
	public static boolean isDownloadManagerAvailable(Context c) {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}

	@Override
	public void onClickStart(final String url, final boolean stream) {
		// An empty link stops here, before any request is queued.
		if (url.equals("")) {
			msg(getString(R.string.emptyUrl));
			return;
		}
		grabManager.execute(new GetTitleRequest(this, mainF.new Link(url)), url, -1L, new RequestListener<LReq>() {
			@Override
			public void onRequestFailure(SpiceException e) {
				// A failed request still goes into history, with the entered URL as both name and
				// link.
				hF.add(url, url);
				msg(getString(R.string.errorImposs));
			}

			@Override
			public void onRequestSuccess(LReq r) {
				// The request reports errors by setting title to "ERROR" and putting a reason code
				// in url.
				if (!r.title.equals("ERROR")) {
					hF.add(url, r.title);
					// A stream uses urlStreamVid unless it is empty. For example, stream true with
					// urlStreamVid "" falls back to r.url, and a download always uses r.url.
					onClickAfterGrab(stream && !r.urlStreamVid.equals("") ? r.urlStreamVid : r.url, r.title, url, stream);
					return;
				}
				hF.add(url, url);
				if (r.url.equals("404")) {
					msg(getString(R.string.error404));
				} else if (r.url.equals("CONVERTING")) {
					msg(getString(R.string.errorConverting));
				} else if (r.url.equals("generic")) {
					// The "generic" code leads to a scan of the page itself for links.
					grabPage(url);
				} else {
					msg(getString(R.string.errorImposs));
				}
			}
		});
	}

	/** No resolver takes url: fetch it as a page and list the distinct http(s) links it holds. */
	void grabPage(final String url) {
		// The fetch runs off the UI thread, and its result is posted back with runOnUiThread
		// because fragments and toasts must be touched on that thread.
		new Thread(new Runnable() {
			public void run() {
				final HashSet<String> links = new HashSet<String>();
				Matcher m = Pattern.compile("https?://[^\\s\"'<>]+").matcher(new HttpM().GetReq(url));
				while (m.find()) {
					links.add(m.group());
				}
				runOnUiThread(new Runnable() {
					public void run() {
						if (links.isEmpty()) {
							msg(getString(R.string.errorImposs));
						} else {
							show(mainF);
							mainF.showLinks(links);
						}
					}
				});
			}
		}).start();
	}

	@Override
	public void onClickAfterGrab(String link, String titolo, String url, boolean stream) {
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		if (stream) {
			if (prefs.getBoolean("xbmc_check", false)) {
				postToXbmc(prefs, link);
			} else {
				startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse(link), "video/*"));
			}
			return;
		}
		String name = prefs.getBoolean("switch_rename", true) ? titolo : Uri.parse(link).getLastPathSegment();
		// With switch_manager off, the system DownloadManager takes the file, and it never appears
		// in dFragment or reaches DownloadListener.
		if (!prefs.getBoolean("switch_manager", true)) {
			DownloadManager.Request req = new DownloadManager.Request(Uri.parse(link));
			req.setTitle(titolo);
			req.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, name);
			((DownloadManager) getSystemService(DOWNLOAD_SERVICE)).enqueue(req);
			return;
		}
		// An existing row for this link keeps its id. Only -1 makes dFragment create a new row.
		long id = dF.checkIfExist(url, name, link);
		if (id == -1) {
			id = dF.getUrlToDownload(url, name, link);
		}
		// The name is appended directly to this path, and the default path ends with a slash for
		// that reason.
		String path = prefs.getString("download_path", Environment.getExternalStorageDirectory() + "/AndStream/");
		new File(path).mkdirs();
		// The key id+"" lets a later cancel find this request.
		spiceManager.execute(new DownloadRequest(this, link, path + name, id), id + "", -1L, new DownloadListener(id));
		show(dF);
	}

	void postToXbmc(SharedPreferences prefs, String link) {
		final String xurl = "http://" + prefs.getString("xbmc_ip", "") + ":" + prefs.getString("xbmc_port", "8080") + "/jsonrpc";
		// JSONObject.quote escapes the link as a JSON string literal, so quotes inside it cannot
		// break the body.
		final String body = "{\"jsonrpc\":\"2.0\",\"method\":\"Player.Open\",\"params\":{\"item\":{\"file\":"
				+ JSONObject.quote(link) + "}},\"id\":1}";
		// NO_WRAP keeps the Base64 text on one line, as an HTTP header value needs.
		final String auth = "Basic " + Base64.encodeToString((prefs.getString("xbmc_user", "") + ":"
				+ prefs.getString("xbmc_psw", "")).getBytes(), Base64.NO_WRAP);
		new Thread(new Runnable() {
			public void run() {
				HttpM h = new HttpM();
				h.SetHeader("Authorization", auth);
				final String out = h.PostToXbmc(xurl, body);
				// Only these two replies are shown to the user; any other reply is dropped
				// silently.
				if (out.equals("AndStreamAuth") || out.equals("SOCKET_TIMEOUT")) {
					runOnUiThread(new Runnable() {
						public void run() {
							msg(getString(R.string.error) + ": " + out);
						}
					});
				}
			}
		}).start();
	}

	/** Hands one download's progress and end to its row in dFragment. */
	class DownloadListener implements RequestListener<String>, RequestProgressListener {
		/**
		 * The row id in dFragment that this download's updates go to.
		 */
		long id;

		DownloadListener(long id) {
			this.id = id;
		}

		@Override
		public void onRequestFailure(SpiceException e) {
			// A failed download is marked paused, so the list offers Resume for it.
			dF.updateState(id, FileDet.PAUSED);
		}

		@Override
		public void onRequestSuccess(String s) {
			dF.updateState(id, FileDet.COMPLETED);
		}

		@Override
		public void onRequestProgressUpdate(RequestProgress p) {
			// A progress update without a file name is shown as still connecting.
			if (p.getFileName() == null) {
				dF.updateConnecting(id);
			} else {
				dF.updateProgress(id, (int) p.getProgress(), p.getTimeLeft(), p.getByteStr(), p.getKbsStr());
			}
		}

		@Override
		public void onRequestFixing() {
		}

		@Override
		public void onRequestFixingProgressUpdate(String requestCacheKey) {
		}
	}

	@Override
	public void onClickDownList(final int pos, final long id, final String fullPath, String filename,
			final String urlStr, final int temp_state) {
		// Delete is always the last item, whatever the state, and the click handler relies on
		// that.
		final String[] items;
		if (temp_state == FileDet.DOWNLOADING) {
			items = new String[] { getString(R.string.stopD), getString(R.string.delete) };
		} else if (temp_state == FileDet.PAUSED) {
			items = new String[] { getString(R.string.resume), getString(R.string.delete) };
		} else if (temp_state == FileDet.COMPLETED) {
			items = new String[] { getString(R.string.open), getString(R.string.delete) };
		} else {
			items = new String[] { getString(R.string.delete) };
		}
		new AlertDialog.Builder(this).setTitle(filename).setItems(items, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Delete is matched by position first. In states with a single item, which 0 is
				// therefore delete.
				if (which == items.length - 1) {
					dF.DeleteFile(pos);
				} else if (temp_state == FileDet.DOWNLOADING) {
					// Cancels by the same id key used in onClickAfterGrab, then shows the row as
					// paused.
					spiceManager.cancel(String.class, id + "");
					dF.updateState(id, FileDet.PAUSED);
				} else if (temp_state == FileDet.PAUSED) {
					// Resume reruns the whole grab from the original URL; checkIfExist then finds
					// the same row again.
					onClickStart(urlStr, false);
				} else {
					// Reached only for COMPLETED, the one remaining state with two items; it opens
					// the saved file.
					startActivity(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(fullPath)), "video/*"));
				}
			}
		}).show();
	}

	@Override
	public void onClickHistoryList(String urlStr) {
		mainF.setLink(urlStr);
		show(mainF);
	}

	@Override
	public void onLongClickHistoryList(String filename, String urlStr, final int pos) {
		new AlertDialog.Builder(this).setTitle(filename)
				.setItems(new String[] { getString(R.string.delete), getString(R.string.clearAll) },
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// Item 0 deletes this entry; item 1 clears the whole history.
								if (which == 0) {
									hF.clearItem(pos);
								} else {
									hF.clear();
								}
							}
						}).show();
	}

	@Override
	public void onMsgDown(String tag, String msg) {
		msg(msg);
	}
}

/*
 * Starts the whole app under Robolectric and prints a text snapshot of what it shows. run()
 * delivers a share intent, starts the notification service the activity asked for and presses
 * Start. It then advances the main looper and sleeps in turns until screen() returns the same text
 * for 3 s, or until 120 s have passed. screen() joins the three fragments' visible views, walked
 * by dump(), with the latest showing dialog, the latest toast, every posted notification and the
 * next started activity.
 */
package it.sydenor.andstream;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Not a test (surefire runs it only when named): starts the app under Robolectric with an
 * ACTION_SEND of the URL in -Durl (and the notification service it starts), presses Start, runs
 * the main looper until the screen stays the same for 3 s, and prints what it shows. See the README.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp") // tall enough that a page's rows are all on screen, so all get requested
public class RunApp {

	@Test
	public void run() throws Exception {
		// Without the url property the shared text is empty.
		Intent send = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, System.getProperty("url", ""));
		MainActivity a = Robolectric.buildActivity(MainActivity.class, send).setup().get();
		// Robolectric does not start services on its own, so the intent the activity started is
		// taken back and used to create the service and deliver one start command to it.
		Robolectric.buildService(DownloadNotificationService.class, shadowOf(a).getNextStartedService()).create().startCommand(0, 1);
		a.mainF.getView().findViewById(R.id.start).performClick();
		String last = "";
		// still is when the snapshot last changed, and end caps the whole run at 120 s.
		long still = System.currentTimeMillis(), end = still + 120000;
		while (System.currentTimeMillis() - still < 3000 && System.currentTimeMillis() < end) {
			// Runs main-looper tasks due within the next 100 ms, while the sleep gives background
			// threads real time to make progress.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(100);
			String now = screen(a);
			// Any change restarts the 3 s quiet period.
			if (!now.equals(last)) {
				last = now;
				still = System.currentTimeMillis();
			}
		}
		System.out.println(last);
	}

	/**
	 * Builds one snapshot: a section per fragment, marked "(shown)" when visible, followed by
	 * whichever dialog, message, notifications and started activity exist at that moment.
	 */
	static String screen(MainActivity a) {
		StringBuilder sb = new StringBuilder();
		sb.append("== main").append(a.mainF.isVisible() ? " (shown)" : "").append('\n');
		dump(a.mainF.getView(), "  ", sb);
		sb.append("== downloads").append(a.dF.isVisible() ? " (shown)" : "").append('\n');
		dump(a.dF.getView(), "  ", sb);
		sb.append("== history").append(a.hF.isVisible() ? " (shown)" : "").append('\n');
		dump(a.hF.getView(), "  ", sb);
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		// The latest dialog is kept after it is dismissed, so it is listed only while still
		// showing.
		if (d != null && d.isShowing()) {
			sb.append("== dialog: ").append(shadowOf(d).getTitle()).append('\n');
			for (CharSequence item : shadowOf(d).getItems()) {
				sb.append("  ").append(item).append('\n');
			}
		}
		if (ShadowToast.getLatestToast() != null) {
			sb.append("== message: ").append(ShadowToast.getTextOfLatestToast()).append('\n');
		}
		NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			sb.append("== notification: ").append(n.extras.getCharSequence(Notification.EXTRA_TITLE)).append(" - ")
					.append(n.extras.getCharSequence(Notification.EXTRA_TEXT)).append('\n');
		}
		// peek leaves the intent queued, so the same started activity appears in every later
		// snapshot.
		Intent i = shadowOf(a).peekNextStartedActivity();
		if (i != null) {
			sb.append("== started: ").append(i.getAction()).append(' ').append(i.getData()).append(' ').append(i.getType()).append('\n');
		}
		return sb.toString();
	}

	/** Visible texts (with their colour), list rows taken from the adapter. */
	static void dump(View v, String indent, StringBuilder sb) {
		// ListView is tested before ViewGroup because it is one. Its rows are built from the
		// adapter with no recycled view, so rows outside the visible area are listed too.
		if (v instanceof ListView) {
			ListView lv = (ListView) v;
			for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
				sb.append(indent).append("row ").append(i).append('\n');
				dump(lv.getAdapter().getView(i, null, lv), indent + "  ", sb);
			}
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				// Only VISIBLE children are walked, so INVISIBLE and GONE subtrees add nothing.
				if (((ViewGroup) v).getChildAt(i).getVisibility() == View.VISIBLE) {
					dump(((ViewGroup) v).getChildAt(i), indent, sb);
				}
			}
		} else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
			// The colour is masked to 24 bits, dropping alpha, so opaque black 0xff000000 prints
			// as #000000.
			sb.append(indent).append(((TextView) v).getText()).append(String.format("  #%06x", ((TextView) v).getCurrentTextColor() & 0xffffff)).append('\n');
		}
	}
}

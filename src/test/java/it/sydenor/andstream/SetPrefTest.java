/*
 * Opens the settings activity, types paths into the download_path preference and closes its dialog
 * as if confirmed. It then checks the stored value, the summary and the warning dialog. An
 * accepted path has spaces turned into underscores, gains a trailing slash and is created as a
 * folder. An empty path or a path that cannot be created is refused with both warnings.
 */
package it.sydenor.andstream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.preference.PreferenceManager;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The download folder entered in the settings. */
@RunWith(RobolectricTestRunner.class)
public class SetPrefTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void downloadPathIsNormalisedAndCheckedForWriting() {
		SetPref p = Robolectric.buildActivity(SetPref.class).setup().get();
		MyEditTextPreference path = (MyEditTextPreference) p.findPreference("download_path");
		// A refused path shows both warnings, separated by a blank line.
		String warnPath = p.getString(R.string.warningPath) + "\n\n" + p.getString(R.string.warningSdcard);

		path.getEditText().setText(tmp.getRoot() + "/my dir");
		path.onDialogClosed(true);
		// "my dir" is stored as "my_dir/".
		String stored = tmp.getRoot() + "/my_dir/";
		assertEquals(stored, PreferenceManager.getDefaultSharedPreferences(p).getString("download_path", ""));
		assertEquals(stored, path.getSummary().toString());
		assertTrue(new java.io.File(stored).isDirectory());
		// Even an accepted path shows the SD card warning.
		assertEquals(p.getString(R.string.warningSdcard), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		path.getEditText().setText("");
		path.onDialogClosed(true);
		// The empty path leaves the earlier stored value in place.
		assertEquals(stored, PreferenceManager.getDefaultSharedPreferences(p).getString("download_path", ""));
		assertEquals(warnPath, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());

		// /proc does not allow the folder to be created, so this path gets the same two-warning
		// message as the empty one.
		path.getEditText().setText("/proc/no_dir");
		path.onDialogClosed(true);
		assertEquals(warnPath, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}
}

/*
 * Edits the download folder, which defaults to an AndStream folder on external storage; the
 * summary shows the value saved under "download_path". When OK is pressed, the text is normalised,
 * saved if the change listener agrees, and the folder is created. A warning is shown when the text
 * is empty or the folder cannot be written, and also on API 19 and later when it can.
 */
package it.sydenor.andstream;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Environment;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

import java.io.File;

public class MyEditTextPreference extends EditTextPreference {

	/**
	 * The default folder, always ending in "/", like every value saved below.
	 */
	private String path_ex = Environment.getExternalStorageDirectory()
			.toString() + "/AndStream/";

	private Context cc; 
	
	public MyEditTextPreference(Context context) {
		super(context);
		cc = context;
		setDefaultValue(path_ex);
		setSummary(PreferenceManager.getDefaultSharedPreferences(cc).getString("download_path", path_ex));
	}

	public MyEditTextPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		cc = context;
		setDefaultValue(path_ex);
		setSummary(PreferenceManager.getDefaultSharedPreferences(cc).getString("download_path", path_ex));
	}

	public MyEditTextPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		cc = context;
		setDefaultValue(path_ex);
		setSummary(PreferenceManager.getDefaultSharedPreferences(cc).getString("download_path", path_ex));
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {

		// false: the entered text is stored below only once normalised and not empty.
		super.onDialogClosed(false);

		// When the user selects "OK", persist the new value
		if (positiveResult) {

			String path = getEditText().getText().toString();

			if (!path.equals("")) {

				// For example, "/sdcard/My Films" becomes "/sdcard/My_Films/".
				path = path.replace(' ', '_');

				if (path.charAt(path.length() - 1) != '/') {
					path = path + "/";
				}

				// When the listener refuses the value, nothing is saved, but the folder below is
				// still created and checked.
				if (callChangeListener(path)) {
					setText(path);
				}

				File dir = new File(path);

				if (!dir.exists()) {
					dir.mkdirs();
				}

				if (dir.canWrite()) {
					// Read again after setText, so the summary shows the value that was just
					// saved.
					setSummary(PreferenceManager.getDefaultSharedPreferences(cc).getString("download_path", ""));

					// From API 19 a warning about external cards is shown even when the folder can
					// be written.
					if (Build.VERSION.SDK_INT >= 19) {
						showAlert();
					}

				} else {
					showAlert2();
				}
			} else {
				// An empty entry saves nothing and shows the path warning.
				showAlert2();
			}

		}
	}

	public void showAlert() {

		AlertDialog.Builder builder = new AlertDialog.Builder(cc);
		builder.setTitle(cc.getString(R.string.warning));
		builder.setMessage(cc.getString(R.string.warningSdcard))
				.setCancelable(false)
				.setPositiveButton(cc.getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();

	}

	public void showAlert2() {

		AlertDialog.Builder builder = new AlertDialog.Builder(cc);
		builder.setTitle(cc.getString(R.string.warning));
		builder.setMessage(
				cc.getString(R.string.warningPath) + "\n\n"
						+ cc.getString(R.string.warningSdcard))
				.setCancelable(false)
				.setPositiveButton(cc.getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								dialog.cancel();
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

}

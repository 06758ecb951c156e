/*
 * Edits the address saved under "xbmc_ip" and shows it as the summary. When OK is pressed, all
 * spaces are removed and the address is saved if the change listener agrees; an empty entry is
 * ignored and shows no message.
 */
package it.sydenor.andstream;

import android.content.Context;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

public class MyXbmcEditTextPreference extends EditTextPreference {

	
	private Context cc;

	public MyXbmcEditTextPreference(Context context) {
		super(context);
		cc = context;
		setSummary(PreferenceManager.getDefaultSharedPreferences(cc).getString("xbmc_ip", ""));
	}

	public MyXbmcEditTextPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		cc = context;
		setSummary(PreferenceManager.getDefaultSharedPreferences(cc).getString("xbmc_ip", ""));
	}

	public MyXbmcEditTextPreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		cc = context;
		setSummary(PreferenceManager.getDefaultSharedPreferences(cc).getString("xbmc_ip", ""));
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {

		// false: the entered address is stored below only without spaces and not empty.
		super.onDialogClosed(false);

		// When the user selects "OK", persist the new value
		if (positiveResult) {

			String path = getEditText().getText().toString();

			if (!path.equals("")) {

				path = path.replace(" ", "");
				
				if (callChangeListener(path)) {
					setText(path);
				}

				// Read back from preferences, so a value the listener refused leaves the old
				// summary.
				setSummary(PreferenceManager.getDefaultSharedPreferences(cc).getString("xbmc_ip", ""));

			} 
		}
	}

}

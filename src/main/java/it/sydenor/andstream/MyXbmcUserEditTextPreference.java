/*
 * Displays the stored "xbmc_user" name in plain text as this preference's summary, or an empty
 * summary when none is saved. Each constructor reads the name once from the default shared
 * preferences. onDialogClosed stores a confirmed entry, empty text included, and then reads the
 * key back to refresh the summary.
 */
package it.sydenor.andstream;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

public class MyXbmcUserEditTextPreference extends EditTextPreference {

	// context used to read the stored preferences
	private Context context;

	public MyXbmcUserEditTextPreference(Context context) {
		super(context);

		this.context = context;
		
		SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(this.context);
        String xbmcUser = sPref.getString("xbmc_user", "");
		
		setSummary(xbmcUser);
	}

	public MyXbmcUserEditTextPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		
		SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(this.context);
        String xbmcUser = sPref.getString("xbmc_user", "");
		
		setSummary(xbmcUser);
	}

	public MyXbmcUserEditTextPreference(Context context, 
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		this.context = context;
		
		SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(this.context);
        String xbmcUser = sPref.getString("xbmc_user", "");
		
		setSummary(xbmcUser);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		// When the user selects "OK", persist the new value
		super.onDialogClosed(positiveResult);
		
		if (positiveResult) 
		{
			String entered = this.getEditText().getText().toString();
			
			// If the change listener refuses the entry, the old name stays stored, and that old
			// name is what the summary shows.
			if(callChangeListener(entered)) {
				setText(entered);
			}
			
			// Reading the value back instead of using the entry keeps the summary equal to the
			// persisted value.
			SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(this.context);
	        String xbmcUser = sPref.getString("xbmc_user", "");
			
			setSummary(xbmcUser);
		}
	}
}

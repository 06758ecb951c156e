/*
 * Shows the stored "xbmc_port" value as this text preference's summary, falling back to "8080"
 * when nothing is saved, and on confirmation stores the typed port with all spaces removed. Each
 * constructor fills the summary once from the default shared preferences. onDialogClosed refreshes
 * the summary after a save by reading the same key back.
 */
package it.sydenor.andstream;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

public class MyXbmcPortEditTextPreference extends EditTextPreference {

	// context used to read the stored preferences
	private Context context;

	public MyXbmcPortEditTextPreference(Context context) {
		super(context);

		this.context = context;
		
		SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(this.context);
        // "8080" is only the displayed fallback; nothing is written to the preferences here.
        String xbmcPort = sPref.getString("xbmc_port", "8080");
		
		setSummary(xbmcPort);
	}

	public MyXbmcPortEditTextPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		
		SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(this.context);
        String xbmcPort = sPref.getString("xbmc_port", "8080");
		
		setSummary(xbmcPort);
	}

	public MyXbmcPortEditTextPreference(Context context, 
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		this.context = context;
		
		SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(this.context);
        String xbmcPort = sPref.getString("xbmc_port", "8080");
		
		setSummary(xbmcPort);
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		// When the user selects "OK", persist the new value
		// false: the entered port is stored below only without spaces and not empty.
		super.onDialogClosed(false);
		
		if (positiveResult) 
		{
			String entered = this.getEditText().getText().toString();
			// An empty entry returns early, leaving both the stored port and the summary
			// unchanged.
			if(entered.equals("")) return;
			
			// Example: typing " 80 80" stores "8080".
			String XBMCPort = entered.replace(" ", "");
			
			// If the change listener rejects the value, nothing is stored and the summary below
			// shows the previous port.
			if(callChangeListener(XBMCPort)) {
				setText(XBMCPort);
			}
			
			// The value is read back from storage, so the summary matches what setText persisted
			// rather than the raw entry.
			SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(this.context);
	        String xbmcPort = sPref.getString("xbmc_port", "");
			
			setSummary(xbmcPort);
		}
	}
}

/*
 * Masks the "xbmc_psw" preference in the settings list, so the summary reads "***" whenever a
 * non-empty value is stored and never shows the text itself. The constructors set the mask only
 * when a value exists. onDialogClosed stores the entered text and then recomputes the summary from
 * the stored value.
 */
package it.sydenor.andstream;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.util.AttributeSet;

public class MyXbmcPswEditTextPreference extends EditTextPreference {

	// context used to read the stored preferences
	private Context context;

	public MyXbmcPswEditTextPreference(Context context) {
		super(context);

		this.context = context;
		
		SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(this.context);
        String xbmcPsw = sPref.getString("xbmc_psw", "");
        
        // With no saved password, the summary is left untouched.
        if(xbmcPsw.equals("")) { }
        else
        	setSummary("***");
	}

	public MyXbmcPswEditTextPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		this.context = context;
		
		SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(this.context);
        String xbmcPsw = sPref.getString("xbmc_psw", "");
        
        if(xbmcPsw.equals("")) { }
        else
        	setSummary("***");
	}

	public MyXbmcPswEditTextPreference(Context context, 
			AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		this.context = context;
		
		SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(this.context);
        String xbmcPsw = sPref.getString("xbmc_psw", "");
        
        if(xbmcPsw.equals("")) { }
        else
        	setSummary("***");
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		// When the user selects "OK", persist the new value
		super.onDialogClosed(positiveResult);
		
		if (positiveResult) 
		{
			// Unlike the port field, empty text is accepted here, which clears the stored
			// password.
			String entered = this.getEditText().getText().toString();

			
			// A rejected change keeps the old value, and the summary computed below follows that
			// old value.
			if(callChangeListener(entered)) {
				setText(entered);
			}
			
			SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(this.context);
	        String xbmcPsw = sPref.getString("xbmc_psw", "");
	        
	        // Clearing the summary avoids leaving a stale "***" after the password has been
	        // erased.
	        if(xbmcPsw.equals("")) {
	        	setSummary("");
	        }
	        else 
	        	setSummary("***");
		}
	}
}

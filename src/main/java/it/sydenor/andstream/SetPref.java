/*
 * Settings screen built from R.xml.preferences that keeps dependent options enabled or disabled to
 * match two check boxes. The download path and rename option follow "switch_manager", and the four
 * XBMC connection fields follow "xbmc_check". onCreate applies these rules once.
 * onSharedPreferenceChanged reapplies them after any stored change, but only between onResume and
 * onPause, while the activity is registered as a listener.
 */
package it.sydenor.andstream;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;

public class SetPref extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.preferences);
		
		// Without the download manager, the option is locked on, so the check just below always
		// takes the enabling branch.
		if(!MainActivity.isDownloadManagerAvailable(getApplicationContext())) {
			CheckBoxPreference switchManager = (CheckBoxPreference) findPreference("switch_manager");
			switchManager.setEnabled(false);
			switchManager.setChecked(true);
			switchManager.setSummaryOn("You can disable it only on Android>=2.3");
		}
		
		CheckBoxPreference switchManager = (CheckBoxPreference) findPreference("switch_manager");
		EditTextPreference downloadPath = (EditTextPreference) findPreference("download_path");
        CheckBoxPreference switchRename = (CheckBoxPreference) findPreference("switch_rename");
		
        // With the manager switched off, renaming is forced on and cannot be changed, and the
        // download path cannot be edited.
        if(!switchManager.isChecked()) {
			downloadPath.setEnabled(false);
			switchRename.setEnabled(false);
			switchRename.setChecked(true);
		}
		else {
			downloadPath.setEnabled(true);
			switchRename.setEnabled(true);
		}
        
        CheckBoxPreference xbmc_check = (CheckBoxPreference) findPreference("xbmc_check");
        EditTextPreference xbmc_ip = (EditTextPreference) findPreference("xbmc_ip");
        EditTextPreference xbmc_port = (EditTextPreference) findPreference("xbmc_port");
        EditTextPreference xbmc_user = (EditTextPreference) findPreference("xbmc_user");
        EditTextPreference xbmc_psw = (EditTextPreference) findPreference("xbmc_psw");
        
		// The IP, port, user and password fields are editable only while "xbmc_check" is ticked.
		if(xbmc_check.isChecked()) {
			xbmc_ip.setEnabled(true);
			xbmc_port.setEnabled(true);
			xbmc_user.setEnabled(true);
			xbmc_psw.setEnabled(true);
		}
		else {
			xbmc_ip.setEnabled(false);
			xbmc_port.setEnabled(false);
			xbmc_user.setEnabled(false);
			xbmc_psw.setEnabled(false);
		}
        
	}
	
	@Override
	protected void onPause() {
		super.onPause();

		// Stop listening for preference changes while paused
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}
	    
	@Override
	protected void onResume() {
		super.onResume();

		// Listen for preference changes while in the foreground
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}
	    
	@Override
	public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
		// The key argument is ignored, and both rules rerun on every change, so toggling either
		// check box updates its dependent fields at once. The casts assume each key is declared
		// with these preference types in the XML.
		CheckBoxPreference switchManager = (CheckBoxPreference) findPreference("switch_manager");
		EditTextPreference downloadPath = (EditTextPreference) findPreference("download_path");
        CheckBoxPreference switchRename = (CheckBoxPreference) findPreference("switch_rename");
		
        if(!switchManager.isChecked()) {
			downloadPath.setEnabled(false);
			switchRename.setEnabled(false);
			switchRename.setChecked(true);
		}
		else {
			downloadPath.setEnabled(true);
			switchRename.setEnabled(true);
		}
        
        CheckBoxPreference xbmc_check = (CheckBoxPreference) findPreference("xbmc_check");
        EditTextPreference xbmc_ip = (EditTextPreference) findPreference("xbmc_ip");
        EditTextPreference xbmc_port = (EditTextPreference) findPreference("xbmc_port");
        EditTextPreference xbmc_user = (EditTextPreference) findPreference("xbmc_user");
        EditTextPreference xbmc_psw = (EditTextPreference) findPreference("xbmc_psw");
        
		if(xbmc_check.isChecked()) {
			xbmc_ip.setEnabled(true);
			xbmc_port.setEnabled(true);
			xbmc_user.setEnabled(true);
			xbmc_psw.setEnabled(true);
		}
		else {
			xbmc_ip.setEnabled(false);
			xbmc_port.setEnabled(false);
			xbmc_user.setEnabled(false);
			xbmc_psw.setEnabled(false);
		}
	}
}

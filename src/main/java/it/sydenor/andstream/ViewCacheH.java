/*
 * Uses the same lazy lookup as ViewCache, for a row holding a name and a URL text view: each view
 * is found by id on first use and reused afterward.
 */
package it.sydenor.andstream;

import android.view.View;
import android.widget.TextView;

public class ViewCacheH {

	private View baseView;
	private TextView nameView;
	private TextView urlView;

	public ViewCacheH(View baseView) {
		this.baseView = baseView;
	}
	
	public TextView getTextViewName() {
		if (nameView == null) {
			nameView = (TextView) baseView.findViewById(R.id.h_name);
		}
		return nameView;
	}
	
	public TextView getTextViewUrl() {
		if (urlView == null) {
			urlView = (TextView) baseView.findViewById(R.id.h_url);
		}
		return urlView;
	}
}

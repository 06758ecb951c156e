/*
 * Holds one row view and looks up its progress bar and four text views by id on first request,
 * keeping each result so later calls skip findViewById. Each getter is independent, so only the
 * children actually requested are ever searched.
 */
package it.sydenor.andstream;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ViewCache {

	private View baseView;
	private ProgressBar pBarView;
	private TextView fileNameView;
	private TextView bytesView;
	private TextView kbsView;
	private TextView timeElapsedView;

	public ViewCache(View baseView) {
		this.baseView = baseView;
	}

	public ProgressBar getPBarView() {
		if (pBarView == null) {
			// If the id is not found, null is kept, and the search runs again on the next call.
			pBarView = (ProgressBar) baseView.findViewById(R.id.progressBar1);
		}
		return pBarView;
	}
	
	public TextView getTextView() {
		if (fileNameView == null) {
			fileNameView = (TextView) baseView.findViewById(R.id.file_name);
		}
		return fileNameView;
	}
	
	public TextView getTextViewBytes() {
		if (bytesView == null) {
			bytesView = (TextView) baseView.findViewById(R.id.txt_bytes);
		}
		return bytesView;
	}
	
	public TextView getTextViewKbs() {
		if (kbsView == null) {
			kbsView = (TextView) baseView.findViewById(R.id.txt_kbs);
		}
		return kbsView;
	}
	
	public TextView getTextViewTimeElapsed() {
		if (timeElapsedView == null) {
			timeElapsedView = (TextView) baseView.findViewById(R.id.txt_timeElapsed2);
		}
		return timeElapsedView;
	}
}

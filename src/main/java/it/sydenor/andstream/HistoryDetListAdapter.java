/*
 * Binds HistoryDet entries to rows of layout row_list_h, showing each entry's name and URL, and
 * keeps a ViewCacheH in each row's tag so recycled rows skip the view lookups.
 */
package it.sydenor.andstream;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class HistoryDetListAdapter extends ArrayAdapter<HistoryDet> {
	public HistoryDetListAdapter(final Context context,
			final List<HistoryDet> senderGroupList) {
		// Resource id 0 is passed because getView inflates its own layout and never uses the
		// default one.
		super(context, 0, senderGroupList);
	}

	@Override
	public View getView(final int position, final View convertView,
			final ViewGroup parent) {
		View vv = convertView;
		// The cast requires the adapter to be built with an Activity context; any other Context
		// makes getView throw ClassCastException.
		Activity activity = (Activity) getContext();
		HistoryDet item = getItem(position);
		ViewCacheH viewCache;
		if (vv == null) {
			LayoutInflater layoutInflater = activity.getLayoutInflater();

			// Inflated with a null parent, so the row is not attached here and the list view adds
			// it itself.
			vv = layoutInflater.inflate(R.layout.row_list_h, null);
			viewCache = new ViewCacheH(vv);
			vv.setTag(viewCache);
		} else {
			viewCache = (ViewCacheH) vv.getTag();
		}

		TextView textViewName = viewCache.getTextViewName();
		textViewName.setText(item.getName());

		TextView urlView = viewCache.getTextViewUrl();
		urlView.setText(item.getUrl());

		return vv;
	}
}

package it.sydenor.andstream;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.List;

/**
 * A sequence of items as a Java List. Each item is a Java Object
 * that encapsulate a row in the ListView
 * This is the interface between the data and the representation of the data inside a ListView
 * A class that creates views for the data in the list
 */
public class FileDetListAdapter extends ArrayAdapter<FileDet> {
    /**
     * Constructor
     * @param   context     - the {@link Context} under which we are working
     * @param   listFile    - the list of {@link FileDet} instancies
     */
    public FileDetListAdapter (Context context, List<FileDet> listFile) {
        // The context must be an Activity, because getView casts it to reach the layout inflater;
        // any other Context throws ClassCastException. The resource id 0 is never used, since
        // getView inflates its own row layout.
        super (context, 0, listFile);
    }   //  Constructor

    /**
     * Gets a View that displays the data at the specified position in the data set
     * @param   position    - The position of the item within the adapter's data set of the item whose view we want.
     * @param   convertView - The old view to re-use, if possible.
     *                      Note: You should check that this view is non-null and of an appropriate type before using.
     *                      If it is not possible to convert this view to display the correct data,
     *                      this method can create a new view. Heterogeneous lists can specify their number of view types,
     *                      so that this View is always of the right type (see #getViewTypeCount() and #getItemViewType(int)).
     * @param   parent      - The parent that this view will eventually be attached to
     * @return          A View corresponding to the data at the specified position.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //  Get activity that drives our adapter
        Activity activity = (Activity) getContext();

        //  Get FileDet instance at position
        final FileDet fdunit = getItem(position);

        // Check if existing view is being reused, otherwise inflate the view
        ViewCache viewCache; //  A view cache instance to fill
        //  If null rowView, we will create new (we must inflate it initializing it)
        if (convertView == null) {
            //  Load row layout
            convertView = activity.getLayoutInflater().inflate(R.layout.row_list, null);

            //  Create the view cache for the new row
            viewCache = new ViewCache(convertView);
            //  Attach the view cache to the tag of the row view that we will return
            convertView.setTag(viewCache);
        } else {
            // We already have it but we need to get its attached tag
            viewCache = (ViewCache) convertView.getTag();
        }   //  If null rowView, we will create new (we must inflate it initializing it)

        //  Row view for the TextView that displays the file name
        TextView textViewFileName = viewCache.getTextView();
        //  Put File name
        textViewFileName.setText (fdunit.getFile_name());

        //  Retrieve the TextView for the byte counts
        TextView textViewBytes = viewCache.getTextViewBytes();
        //  Saved size / total size; only the saved size once COMPLETED
        String textBytes = DownloadRequest.humanReadableByteCount(fdunit.getSizeOfFileSave(), false) + " / " +
                DownloadRequest.humanReadableByteCount(fdunit.getByteFile(), false);
        if (fdunit.getState() == FileDet.COMPLETED) {
            // A completed file shows only its saved size, with no " / total" part.
            textBytes = DownloadRequest.humanReadableByteCount(fdunit.getSizeOfFileSave(), false);
            //  Set Green to signal completion
            textViewBytes.setTextColor(Color.parseColor("#008800"));
        } else if (fdunit.getState() == FileDet.PAUSED) {
            //  Set Red to signal pause
            textViewBytes.setTextColor(Color.parseColor("#cc0000"));
        } else {
            //  Set Dark gray, as the connecting row below (a recycled row may hold another colour)
            textViewBytes.setTextColor(Color.parseColor("#8B000000"));
        }
        //  Attach byte data
        textViewBytes.setText(textBytes);

        //  Reset Kbs/second text area
        TextView textViewKbs = viewCache.getTextViewKbs();
        // Rows are recycled, so the rate text is cleared on every bind; otherwise a reused row
        // would show the rate of the item it displayed before.
        textViewKbs.setText("");

        //  Row view for the TextView that displays time elapsed
        TextView textViewTimeElapsed = viewCache.getTextViewTimeElapsed();
        //  Put status text
        if (fdunit.getState() == FileDet.COMPLETED) {
            //  Completato
            //  Set Green to signal completion
            textViewFileName.setTextColor (Color.parseColor("#008800"));
            // COMPLETED colours the file name, the bytes and the status all green.
            textViewTimeElapsed.setText (getContext().getString(R.string.completato));
            textViewTimeElapsed.setTextColor (Color.parseColor("#008800"));
        } else if (fdunit.getState() == FileDet.PAUSED) {
            //  Stopped
            //  Set Red to signal pause
            textViewFileName.setTextColor (Color.parseColor("#cc0000"));
            // PAUSED colours the file name, the bytes and the status all red.
            textViewTimeElapsed.setText (getContext().getString(R.string.fermato));
            textViewTimeElapsed.setTextColor (Color.parseColor("#cc0000"));
        } else if (fdunit.getState() == FileDet.FIXED_FILE) {
            //  Fixing
            textViewTimeElapsed.setText(getContext().getString(R.string.fixingfile));
            //  Set Yellow to signal fixing
            textViewBytes.setTextColor (Color.parseColor("#cccc00"));
            // The fixing state colours only the bytes and the status; the file name is dark gray,
            // as while connecting.
            textViewFileName.setTextColor (Color.parseColor("#8B000000"));
            textViewTimeElapsed.setTextColor (Color.parseColor("#cccc00"));
        } else {
            //  Set Dark gray to signal connecting
            textViewFileName.setTextColor (Color.parseColor("#8B000000"));
            // Every state other than COMPLETED, PAUSED and FIXED_FILE ends up here and is shown as
            // connecting.
            textViewTimeElapsed.setText (getContext().getString(R.string.connecting));
            //  Set Dark gray to signal connecting
            textViewTimeElapsed.setTextColor (Color.parseColor("#8B000000"));
        }

        //  Retrieve the ProgressBar view
        ProgressBar progressBar = viewCache.getPBarView();
        //  If this file is completed fill the progress bar with 100%
        if (fdunit.getState() == FileDet.COMPLETED)
            progressBar.setProgress(100);
        else if (fdunit.getState() == FileDet.PAUSED) {
            // A paused row keeps the last progress reached. getProgress is passed on unchanged, on
            // the same scale as the 100 used for a completed file.
            progressBar.setProgress(fdunit.getProgress());
        } else    //    If this file has started fill the ProgressBar with the corresponding status
            progressBar.setProgress(fdunit.getProgress());

        //  Return row view
        return convertView;
    }   //  getView
}   //  FileDetListAdapter

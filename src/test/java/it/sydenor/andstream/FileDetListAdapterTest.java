/*
 * Checks that FileDetListAdapter renders each row's name, colours, status text and progress bar
 * from a FileDet's state, with a Robolectric activity as context. A completed item is expected to
 * show #008800 name text, the completato label and a full bar. A paused item at 40 is expected to
 * show #cc0000 byte text, the fermato label and 40.
 */
package it.sydenor.andstream;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileDetListAdapterTest {

	@Test
	public void rowsShowStateTextAndColour() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FileDet done = new FileDet("done.mp4", "http://127.0.0.1/a", 1, "/nowhere/");
		done.setState(FileDet.COMPLETED);
		FileDet paused = new FileDet("half.mp4", "http://127.0.0.1/b", 2, "/nowhere/");
		paused.setState(FileDet.PAUSED);
		paused.setProgress(40);
		FileDetListAdapter adapter = new FileDetListAdapter(activity, Arrays.asList(done, paused));
		FrameLayout parent = new FrameLayout(activity);

		// A null convertView makes the adapter build a fresh row.
		View row = adapter.getView(0, null, parent);
		TextView name = (TextView) row.findViewById(R.id.file_name);
		assertEquals("done.mp4", name.getText().toString());
		assertEquals(Color.parseColor("#008800"), name.getCurrentTextColor());
		assertEquals(activity.getString(R.string.completato),
				((TextView) row.findViewById(R.id.txt_timeElapsed2)).getText().toString());
		// The bar reads 100 even though setProgress was never called on the completed item.
		assertEquals(100, ((ProgressBar) row.findViewById(R.id.progressBar1)).getProgress());

		// Passing the first row back as convertView checks that a reused view takes the paused
		// item's values instead of keeping the completed row's.
		row = adapter.getView(1, row, parent);
		assertEquals(Color.parseColor("#cc0000"), ((TextView) row.findViewById(R.id.txt_bytes)).getCurrentTextColor());
		assertEquals(activity.getString(R.string.fermato),
				((TextView) row.findViewById(R.id.txt_timeElapsed2)).getText().toString());
		assertEquals(40, ((ProgressBar) row.findViewById(R.id.progressBar1)).getProgress());
	}
}

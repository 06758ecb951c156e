/*
 * Runs the app's RoboSpice requests without caching, using 2 worker threads below API level 14 and
 * 5 otherwise.
 */
package it.sydenor.andstream;

import android.os.Build;

import com.octo.android.robospice.UncachedSpiceService;

public class GrabService extends UncachedSpiceService {

	@Override
	public int getThreadCount() {
		return Build.VERSION.SDK_INT < 14 ? 2 : 5;
	}
}

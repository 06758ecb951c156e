/*
 * RoboSpice service that runs download requests without caching, ten at once.
 */
package it.sydenor.andstream;

import com.octo.android.robospice.UncachedSpiceService;

public class DownloadService extends UncachedSpiceService{
	@Override public int getThreadCount() { 
		return 10;
	}
 }

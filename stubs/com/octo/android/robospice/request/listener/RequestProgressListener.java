// Stand-in for RoboSpice's RequestProgressListener (com.octo.android.robospice:robospice), in the form this app calls it:
// the app's listeners also implement onRequestFixing and onRequestFixingProgressUpdate.
package com.octo.android.robospice.request.listener;

public interface RequestProgressListener {

	void onRequestProgressUpdate(RequestProgress progress);

	void onRequestFixing();

	void onRequestFixingProgressUpdate(String requestCacheKey);
}

// Stand-in for RoboSpice's PendingRequestListener (com.octo.android.robospice:robospice), in the form this app calls it.
package com.octo.android.robospice.request.listener;

public interface PendingRequestListener<T> extends RequestListener<T> {

	void onRequestNotFound();
}

// Stand-in for RoboSpice's RequestStatus (com.octo.android.robospice:robospice): the states SpiceManager's runner goes through.
package com.octo.android.robospice.request.listener;

public enum RequestStatus {
	PENDING, LOADING_FROM_NETWORK, COMPLETE
}

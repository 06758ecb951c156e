// Stand-in for RoboSpice's SpiceService (com.octo.android.robospice:robospice): an Android service class that names
// how many threads SpiceManager runs its requests on; the requests themselves run in SpiceManager.
package com.octo.android.robospice;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public abstract class SpiceService extends Service {

	public abstract int getThreadCount();

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}

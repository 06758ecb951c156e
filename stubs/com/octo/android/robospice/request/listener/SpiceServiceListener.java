// Stand-in for RoboSpice's SpiceServiceListener (com.octo.android.robospice:robospice): the events of the requests run
// for one SpiceService class, told on the main thread by SpiceManager to the listeners added for that class.
package com.octo.android.robospice.request.listener;

import com.octo.android.robospice.request.CachedSpiceRequest;

public interface SpiceServiceListener {

	void onRequestAdded(CachedSpiceRequest<?> request, RequestProcessingContext requestProcessingContext);

	void onRequestProgressUpdated(CachedSpiceRequest<?> request, RequestProcessingContext requestProcessingContext);

	void onRequestSucceeded(CachedSpiceRequest<?> request, RequestProcessingContext requestProcessingContext);

	void onRequestFailed(CachedSpiceRequest<?> request, RequestProcessingContext requestProcessingContext);

	void onRequestCancelled(CachedSpiceRequest<?> request, RequestProcessingContext requestProcessingContext);

	void onRequestProcessed(CachedSpiceRequest<?> request, RequestProcessingContext requestProcessingContext);

	void onServiceStopped();

	public static class RequestProcessingContext {

		private final RequestProgress requestProgress;

		public RequestProcessingContext(RequestProgress requestProgress) {
			this.requestProgress = requestProgress;
		}

		public RequestProgress getRequestProgress() {
			return requestProgress;
		}
	}
}

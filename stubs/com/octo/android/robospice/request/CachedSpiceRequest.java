// Stand-in for RoboSpice's CachedSpiceRequest (com.octo.android.robospice:robospice): a request with its cache key.
package com.octo.android.robospice.request;

public class CachedSpiceRequest<T> {

	private final SpiceRequest<T> spiceRequest;
	private final Object requestCacheKey;

	public CachedSpiceRequest(SpiceRequest<T> spiceRequest, Object requestCacheKey) {
		this.spiceRequest = spiceRequest;
		this.requestCacheKey = requestCacheKey;
	}

	public Object getRequestCacheKey() {
		return requestCacheKey;
	}

	public SpiceRequest<T> getSpiceRequest() {
		return spiceRequest;
	}
}

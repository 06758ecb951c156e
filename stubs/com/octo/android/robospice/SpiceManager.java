// Stand-in for RoboSpice's SpiceManager (com.octo.android.robospice:robospice), in the form this app calls it.
// Requests run on one pool per SpiceService class (getThreadCount() threads), shared by all managers of that class,
// so they go on after a manager stops; a manager's listeners hear of its requests on the main thread until it stops.
// The SpiceServiceListeners added for a class hear of all its requests, and of its service stopping when no manager
// of that class is started and none of its requests runs.
package com.octo.android.robospice;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.CachedSpiceRequest;
import com.octo.android.robospice.request.SpiceRequest;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;
import com.octo.android.robospice.request.listener.RequestStatus;
import com.octo.android.robospice.request.listener.SpiceServiceListener;
import com.octo.android.robospice.request.listener.SpiceServiceListener.RequestProcessingContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class SpiceManager {

	private static class ServiceState {
		ExecutorService pool;
		final List<CachedSpiceRequest<?>> running = new ArrayList<CachedSpiceRequest<?>>();
		final List<SpiceServiceListener> listeners = new ArrayList<SpiceServiceListener>();
		int started;
	}

	private static final Map<Class<?>, ServiceState> STATES = new HashMap<Class<?>, ServiceState>();

	private static final ThreadFactory DAEMON = new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r);
			t.setDaemon(true);
			return t;
		}
	};

	private final Class<? extends SpiceService> spiceServiceClass;
	// this manager's requests not yet done, each with its listener (null once the manager stopped)
	private final Map<CachedSpiceRequest<?>, RequestListener<?>> pending = new HashMap<CachedSpiceRequest<?>, RequestListener<?>>();
	private boolean started;

	public SpiceManager(Class<? extends SpiceService> spiceServiceClass) {
		this.spiceServiceClass = spiceServiceClass;
	}

	private ServiceState state() {
		synchronized (SpiceManager.class) {
			ServiceState s = STATES.get(spiceServiceClass);
			if (s == null) {
				s = new ServiceState();
				STATES.put(spiceServiceClass, s);
			}
			return s;
		}
	}

	private List<SpiceServiceListener> serviceListeners() {
		synchronized (SpiceManager.class) {
			return new ArrayList<SpiceServiceListener>(state().listeners);
		}
	}

	private static void post(Runnable r) {
		new Handler(Looper.getMainLooper()).post(r);
	}

	/**
	 * The context is ignored and no service is bound, unlike RoboSpice, which binds to the
	 * SpiceService through it; here only the per-class start count changes.
	 */
	public synchronized void start(Context context) {
		if (!started) {
			started = true;
			synchronized (SpiceManager.class) {
				state().started++;
			}
		}
	}

	public synchronized void shouldStop() {
		if (started) {
			started = false;
			for (Map.Entry<CachedSpiceRequest<?>, RequestListener<?>> e : pending.entrySet()) {
				e.setValue(null);
			}
			synchronized (SpiceManager.class) {
				state().started--;
			}
			tellIfStopped();
		}
	}

	public synchronized int getPendingRequestCount() {
		return pending.size();
	}

	public void addSpiceServiceListener(SpiceServiceListener listener) {
		synchronized (SpiceManager.class) {
			state().listeners.add(listener);
		}
	}

	public void removeSpiceServiceListener(SpiceServiceListener listener) {
		synchronized (SpiceManager.class) {
			state().listeners.remove(listener);
		}
	}

	public void cancel(Class<?> clazz, Object requestCacheKey) {
		synchronized (SpiceManager.class) {
			for (CachedSpiceRequest<?> r : state().running) {
				if (r.getSpiceRequest().getResultType() == clazz && r.getRequestCacheKey().equals(requestCacheKey)) {
					r.getSpiceRequest().cancel();
				}
			}
		}
	}

	/**
	 * cacheExpiryDuration is ignored: this stub neither reads nor writes a cache and runs every
	 * request, whereas RoboSpice first looks in its cache under the key and joins a request to a
	 * pending one with an equal key.
	 */
	public <T> void execute(final SpiceRequest<T> request, Object requestCacheKey, long cacheExpiryDuration,
			RequestListener<T> requestListener) {
		final CachedSpiceRequest<T> cached = new CachedSpiceRequest<T>(request, requestCacheKey);
		synchronized (this) {
			pending.put(cached, requestListener);
		}
		ExecutorService pool;
		synchronized (SpiceManager.class) {
			ServiceState s = state();
			if (s.pool == null) {
				try {
					// The service class is only built with its no-argument constructor to read its
					// thread count, outside any Android lifecycle; if that fails, the caller of
					// execute gets a RuntimeException.
					s.pool = Executors.newFixedThreadPool(spiceServiceClass.newInstance().getThreadCount(), DAEMON);
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
			s.running.add(cached);
			pool = s.pool;
		}
		request.setRequestProgressListener(new RequestProgressListener() {
			@Override
			public void onRequestProgressUpdate(final RequestProgress progress) {
				post(new Runnable() {
					@Override
					public void run() {
						progressUpdated(cached, progress);
					}
				});
			}

			@Override
			public void onRequestFixing() {
			}

			@Override
			public void onRequestFixingProgressUpdate(String requestCacheKey) {
			}
		});
		post(new Runnable() {
			@Override
			public void run() {
				RequestProcessingContext context = new RequestProcessingContext(new RequestProgress(RequestStatus.PENDING));
				for (SpiceServiceListener l : serviceListeners()) {
					l.onRequestAdded(cached, context);
				}
				progressUpdated(cached, context.getRequestProgress());
			}
		});
		pool.execute(new Runnable() {
			@Override
			public void run() {
				post(new Runnable() {
					@Override
					public void run() {
						progressUpdated(cached, new RequestProgress(RequestStatus.LOADING_FROM_NETWORK));
					}
				});
				T result = null;
				Exception error = null;
				if (!request.isCancelled()) {
					try {
						result = request.loadDataFromNetwork();
					} catch (Exception e) {
						error = e;
					}
				}
				final T r = result;
				final Exception err = error;
				post(new Runnable() {
					@Override
					public void run() {
						finish(cached, r, err);
					}
				});
			}
		});
	}

	private void progressUpdated(CachedSpiceRequest<?> cached, RequestProgress progress) {
		RequestListener<?> listener;
		synchronized (this) {
			listener = pending.get(cached);
		}
		if (listener instanceof RequestProgressListener) {
			((RequestProgressListener) listener).onRequestProgressUpdate(progress);
		}
		RequestProcessingContext context = new RequestProcessingContext(progress);
		for (SpiceServiceListener l : serviceListeners()) {
			l.onRequestProgressUpdated(cached, context);
		}
	}

	@SuppressWarnings("unchecked")
	private <T> void finish(CachedSpiceRequest<T> cached, T result, Exception error) {
		RequestListener<T> listener;
		synchronized (this) {
			listener = (RequestListener<T>) pending.remove(cached);
		}
		RequestProcessingContext context = new RequestProcessingContext(new RequestProgress(RequestStatus.COMPLETE));
		List<SpiceServiceListener> listeners = serviceListeners();
		if (cached.getSpiceRequest().isCancelled()) {
			if (listener != null) {
				// A cancelled request fails with a plain SpiceException here, where RoboSpice
				// passes its RequestCancelledException.
				listener.onRequestFailure(new SpiceException("Request cancelled", null));
			}
			for (SpiceServiceListener l : listeners) {
				l.onRequestCancelled(cached, context);
			}
		} else if (error != null) {
			if (listener != null) {
				listener.onRequestFailure(new SpiceException(String.valueOf(error), error));
			}
			for (SpiceServiceListener l : listeners) {
				l.onRequestFailed(cached, context);
			}
		} else {
			if (listener != null) {
				listener.onRequestSuccess(result);
			}
			for (SpiceServiceListener l : listeners) {
				l.onRequestSucceeded(cached, context);
			}
		}
		for (SpiceServiceListener l : listeners) {
			l.onRequestProcessed(cached, context);
		}
		synchronized (SpiceManager.class) {
			state().running.remove(cached);
		}
		tellIfStopped();
	}

	private void tellIfStopped() {
		synchronized (SpiceManager.class) {
			if (state().started > 0 || !state().running.isEmpty()) {
				return;
			}
		}
		for (SpiceServiceListener l : serviceListeners()) {
			l.onServiceStopped();
		}
	}
}

// Stand-in for RoboSpice's SpiceServiceListenerNotificationService (com.octo.android.robospice:robospice): an Android
// service that, while it runs, hears the requests run for the SpiceService class named in its intent (see createIntent)
// and posts with NotificationManager the notification each onCreateNotificationFor... method gives.
package com.octo.android.robospice.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.SpiceService;
import com.octo.android.robospice.request.CachedSpiceRequest;
import com.octo.android.robospice.request.listener.SpiceServiceListener;
import com.octo.android.robospice.request.listener.SpiceServiceListener.RequestProcessingContext;

public abstract class SpiceServiceListenerNotificationService extends Service {

	public static final String BUNDLE_KEY_NOTIFICATION_ID = "BUNDLE_KEY_NOTIFICATION_ID";
	public static final String BUNDLE_KEY_SERVICE_CLASS = "BUNDLE_KEY_SERVICE_CLASS";
	public static final String BUNDLE_KEY_FOREGROUND = "BUNDLE_KEY_FOREGROUND";

	private SpiceManager spiceManager;
	private SpiceServiceListener listener;
	private NotificationManager notificationManager;

	public static Intent createIntent(Context context, Class<? extends SpiceServiceListenerNotificationService> clazz,
			Class<? extends SpiceService> spiceServiceClass, int notificationId, boolean foreground) {
		Intent intent = new Intent(context, clazz);
		intent.putExtra(BUNDLE_KEY_SERVICE_CLASS, spiceServiceClass);
		intent.putExtra(BUNDLE_KEY_NOTIFICATION_ID, notificationId);
		intent.putExtra(BUNDLE_KEY_FOREGROUND, foreground);
		return intent;
	}

	@Override
	@SuppressWarnings("unchecked")
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (listener == null) {
			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			spiceManager = new SpiceManager((Class<? extends SpiceService>) intent.getSerializableExtra(BUNDLE_KEY_SERVICE_CLASS));
			listener = new NotificationListener();
			spiceManager.addSpiceServiceListener(listener);
			if (intent.getBooleanExtra(BUNDLE_KEY_FOREGROUND, false)) {
				startForeground(intent.getIntExtra(BUNDLE_KEY_NOTIFICATION_ID, 0), onCreateForegroundNotification());
			}
		}
		return START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		if (listener != null) {
			spiceManager.removeSpiceServiceListener(listener);
		}
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	private void post(SpiceNotification spiceNotification) {
		if (spiceNotification != null) {
			notificationManager.notify(spiceNotification.getId(), spiceNotification.getNotification());
		}
	}

	public abstract Notification onCreateForegroundNotification();

	public abstract SpiceNotification onCreateNotificationForRequestAdded(CachedSpiceRequest<?> request,
			RequestProcessingContext requestProcessingContext);

	/**
	 * Nothing in this stub calls this, because its listener gets no aggregated requests, while
	 * RoboSpice reports a request joined to a pending one with the same key.
	 */
	public abstract SpiceNotification onCreateNotificationForRequestAggregated(CachedSpiceRequest<?> request,
			RequestProcessingContext requestProcessingContext);

	public abstract SpiceNotification onCreateNotificationForRequestCancelled(CachedSpiceRequest<?> request,
			RequestProcessingContext requestProcessingContext);

	public abstract SpiceNotification onCreateNotificationForRequestFailed(CachedSpiceRequest<?> request,
			RequestProcessingContext requestProcessingContext);

	/**
	 * This is never called here either, while RoboSpice calls it for a pending request it could
	 * not find.
	 */
	public abstract SpiceNotification onCreateNotificationForRequestNotFound(CachedSpiceRequest<?> request,
			RequestProcessingContext requestProcessingContext);

	public abstract SpiceNotification onCreateNotificationForRequestProcessed(CachedSpiceRequest<?> request,
			RequestProcessingContext requestProcessingContext);

	public abstract SpiceNotification onCreateNotificationForRequestProgressUpdate(CachedSpiceRequest<?> request,
			RequestProcessingContext requestProcessingContext);

	public abstract SpiceNotification onCreateNotificationForRequestSucceeded(CachedSpiceRequest<?> request,
			RequestProcessingContext requestProcessingContext);

	public abstract SpiceNotification onCreateNotificationForServiceStopped();

	public static class SpiceNotification {

		private final int id;
		private final Notification notification;

		public SpiceNotification(int id, Notification notification) {
			this.id = id;
			this.notification = notification;
		}

		public int getId() {
			return id;
		}

		public Notification getNotification() {
			return notification;
		}
	}

	private class NotificationListener implements SpiceServiceListener {

		@Override
		public void onRequestAdded(CachedSpiceRequest<?> request, RequestProcessingContext context) {
			post(onCreateNotificationForRequestAdded(request, context));
		}

		@Override
		public void onRequestProgressUpdated(CachedSpiceRequest<?> request, RequestProcessingContext context) {
			post(onCreateNotificationForRequestProgressUpdate(request, context));
		}

		@Override
		public void onRequestSucceeded(CachedSpiceRequest<?> request, RequestProcessingContext context) {
			post(onCreateNotificationForRequestSucceeded(request, context));
		}

		@Override
		public void onRequestFailed(CachedSpiceRequest<?> request, RequestProcessingContext context) {
			post(onCreateNotificationForRequestFailed(request, context));
		}

		@Override
		public void onRequestCancelled(CachedSpiceRequest<?> request, RequestProcessingContext context) {
			post(onCreateNotificationForRequestCancelled(request, context));
		}

		@Override
		public void onRequestProcessed(CachedSpiceRequest<?> request, RequestProcessingContext context) {
			post(onCreateNotificationForRequestProcessed(request, context));
		}

		@Override
		public void onServiceStopped() {
			post(onCreateNotificationForServiceStopped());
		}
	}
}

/*
 * Turns RoboSpice request events into Android notifications for downloads, with most events
 * rebuilding one shared progress notification under id 70. Active downloads are tracked in a map
 * keyed by the request cache key: one download shows its file name, byte count, speed and percent,
 * while several show a single averaged percent. On success or failure it also posts a separate
 * alert for that file and updates the matching FileDet in the list stored in l.dat. Each such
 * update reads the whole file, changes one entry, then writes the whole list back, all on the same
 * synchronized instance.
 */
package it.sydenor.andstream;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Build;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;

import com.octo.android.robospice.notification.SpiceServiceListenerNotificationService;
import com.octo.android.robospice.request.CachedSpiceRequest;
import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestStatus;
import com.octo.android.robospice.request.listener.SpiceServiceListener;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DownloadNotificationService extends SpiceServiceListenerNotificationService {

	/**
	 * In-memory copy of the list stored in l.dat; it is replaced on each successful read, and if a
	 * read fails the previous contents stay in place.
	 */
	private List<FileDet> listFileDet = new ArrayList<FileDet>();
	/**
	 * Reused across calls for the single-download notification, and set back to null when a
	 * processed request leaves no tracked downloads.
	 */
	private NotificationCompat.Builder builderN = null;
	/**
	 * Reused for the multi-download notification and reset together with builderN.
	 */
	private NotificationCompat.Builder builderN2 = null;
	// running downloads by cache key, for the average progress
	private HashMap<String, FdownReq> downloads = new HashMap<String, FdownReq>();
	/**
	 * Android vibration pattern of alternating off and on times in milliseconds: wait 0, vibrate
	 * 300, pause 200, vibrate 300.
	 */
	private long[] pattern = {0, 300, 200, 300};
	private Notification createCustomSpiceNotification(String message) {
		return createCustomSpiceNotification(message,null);
	}

	/**
	 * The message only takes effect when the builder is first created; later calls change the
	 * builder only when progress data is passed, so a message such as "processed" does not replace
	 * text already on a reused builder.
	 */
	private Notification createCustomSpiceNotification(String message,
			RequestProgress requestProgress) {
		if(builderN==null){
			
			// intent for notification
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("FROM_NOTIFICATION", true);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP 
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// Request code 6 with FLAG_UPDATE_CURRENT means a matching pending intent is reused
			// with its extras refreshed, and SINGLE_TOP with CLEAR_TOP brings an existing
			// MainActivity forward instead of stacking a new one.
			PendingIntent pIntent = PendingIntent.getActivity(this, 6, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			builderN = new NotificationCompat.Builder(this)
			.setContentTitle("AndStream").setContentIntent(pIntent)
			.setContentText(message).setColor(getResources().getColor(R.color.notY))
            .setAutoCancel(true)
			.setSmallIcon(R.drawable.av_download_orange);
			if (requestProgress != null) {
				if (requestProgress.getFileName() == null) {
					builderN.setContentText("Connecting...");
				} else {
					String nn=null;
					try {
						// Keeps the last path segment, so "/sdcard/Download/a.mp4" becomes
						// "a.mp4"; for "/" the split yields an empty array, the index becomes -1,
						// and the catch falls back to the full name.
						nn=((requestProgress.getFileName().split("/"))[(requestProgress.getFileName().split("/").length)-1]);
					} catch (Exception e) {nn=requestProgress.getFileName();}
					builderN.setContentTitle(nn);
					// From API 11 the progress bar carries the percent; on older versions it is
					// appended to the text, as in the byte string followed by " - 45%".
					if (Build.VERSION.SDK_INT >= 11) {
						builderN.setContentText(requestProgress.getByteStr());
					} else {
						builderN.setContentText(requestProgress.getByteStr() + " - "
								+ ((int) requestProgress.getProgress()) + "%");
					}
					builderN.setContentInfo(requestProgress.getKbsStr());
					builderN.setProgress(100, ((int) requestProgress.getProgress()),
							false);
				}
			}
		}else{
			// Same progress mapping as above, applied to the already-built builder.
			if (requestProgress != null) {
				if (requestProgress.getFileName() == null) {
					builderN.setContentText("Connecting...");
				} else {
					String nn=null;
					try {
						nn=((requestProgress.getFileName().split("/"))[(requestProgress.getFileName().split("/").length)-1]);
					} catch (Exception e) {nn=requestProgress.getFileName();}
					builderN.setContentTitle(nn);
					if (Build.VERSION.SDK_INT >= 11) {
						builderN.setContentText(requestProgress.getByteStr());
					} else {
						builderN.setContentText(requestProgress.getByteStr() + " - "
								+ ((int) requestProgress.getProgress()) + "%");
					}
					builderN.setContentInfo(requestProgress.getKbsStr());
					builderN.setProgress(100, ((int) requestProgress.getProgress()),
							false);
				}
			}
		}
		return builderN.build();
	}
	
	/**
	 * Builds the aggregate notification for several downloads; after the first build only the
	 * percent and the message change.
	 */
	private Notification createCustomSpiceNotification2(String message,int percent) {
		if(builderN2==null){
			
			// intent for notification
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("FROM_NOTIFICATION", true);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP 
						| Intent.FLAG_ACTIVITY_CLEAR_TOP);
			PendingIntent pIntent = PendingIntent.getActivity(this, 6, intent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			builderN2 = new NotificationCompat.Builder(this)
			.setContentTitle("AndStream").setContentIntent(pIntent)
			.setProgress(100, percent, false)
			.setContentText(message).setColor(getResources().getColor(R.color.notY))
            .setAutoCancel(true)
			.setSmallIcon(R.drawable.av_download_yellow);
		}else{
			builderN2.setProgress(100, percent, false);
			builderN2.setContentText(message);
		}
		return builderN2.build();
	}
	
	
	/**
	 * Deserializes the list from l.dat in the app files directory; a missing or unreadable file is
	 * silently ignored.
	 */
	public synchronized void ReadObject(){
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(getApplicationContext()
					.getFilesDir()
					+ "/l.dat");
			ObjectInputStream ois = new ObjectInputStream(fis);
			this.listFileDet = (List<FileDet>) ois.readObject();
			ois.close();
		} catch (Exception e) {
		} finally {
			// If the stream was never opened, fis is null and the resulting exception is
			// swallowed.
			try {fis.close();} catch (Exception e) {}
		}
	}
		
	/**
	 * Overwrites l.dat with the whole current list, so callers should read first to avoid losing
	 * entries saved elsewhere.
	 */
	public synchronized void SaveObject(){
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(getApplicationContext().getFilesDir()
					+ "/l.dat");
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(this.listFileDet);
			oos.flush();
			oos.close();
		} catch (Exception e) {
		} finally {
			try {fos.close();} catch (Exception e) {}
		}
	}
	
	/**
	 * Marks the first entry with this id as PAUSED; if no entry matches, the list is saved back
	 * unchanged.
	 */
	public synchronized void downErr(long id) {
		ReadObject();
		for(int i=0;i<this.listFileDet.size();i++){
			FileDet e=this.listFileDet.get(i);
			if (e.getId()==id) {
				e.setState(FileDet.PAUSED);
				break;
			}
		}
		SaveObject();
	}
	
	/**
	 * Marks the first matching entry as COMPLETED at 100 percent, using the same read-modify-write
	 * cycle as downErr.
	 */
	public synchronized void downExec(long id) {
		ReadObject();
		for(int i=0;i<this.listFileDet.size();i++){
			FileDet e=this.listFileDet.get(i);
			if (e.getId()==id) {
				e.setState(FileDet.COMPLETED);
				e.setProgress(100);
				break;
			}
		}
		SaveObject();
	}
	
	@Override
	public Notification onCreateForegroundNotification() {
		return createCustomSpiceNotification("Connecting...");
	}

	@Override
	public SpiceNotification onCreateNotificationForRequestAdded(CachedSpiceRequest<?> request,
			SpiceServiceListener.RequestProcessingContext requestProcessingContext) {
		// Every event notification uses id 70, so each one replaces the previous one instead of
		// adding another.
		return new SpiceNotification(70, createCustomSpiceNotification("added"));
	}

	@Override
	public SpiceNotification onCreateNotificationForRequestAggregated(
			CachedSpiceRequest<?> request,
			SpiceServiceListener.RequestProcessingContext requestProcessingContext) {
		// Returning null produces no notification for aggregated requests.
		return null;
	}

	@Override
	public SpiceNotification onCreateNotificationForRequestCancelled(CachedSpiceRequest<?> request,
			SpiceServiceListener.RequestProcessingContext requestProcessingContext) {
		// Removing the key keeps a cancelled download out of the count and the average.
		downloads.remove(request.getRequestCacheKey().toString());
		return new SpiceNotification(70, createCustomSpiceNotification("cancelled"));
	}

	@Override
	public SpiceNotification onCreateNotificationForRequestFailed(CachedSpiceRequest<?> request,
			SpiceServiceListener.RequestProcessingContext requestProcessingContext) {
		String nn=request.getRequestCacheKey().toString();
		try {
			// An unknown key gives a null entry, and the exception leads to a generic notice
			// without touching l.dat.
			nn = downloads.get(nn).fileName;
		} catch (Exception e) {
			return new SpiceNotification(70, createCustomSpiceNotification("fallito"));
		}
		try {
			nn=((nn.split("/"))[(nn.split("/").length)-1]);
		} catch (Exception e) {}
		downloads.remove(request.getRequestCacheKey().toString());
		// The cache key must be the decimal id of a FileDet entry.
		downErr(Long.parseLong(request.getRequestCacheKey().toString()));
				
		NotificationManager mNotificationManager =
			    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		//intent for notification
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("FROM_NOTIFICATION", true);
		PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent,0);
		NotificationCompat.Builder m = new NotificationCompat.Builder(this)
		.setContentTitle(nn)
		.setContentIntent(pIntent)
		.setContentText("Download Error")
		.setColor(getResources().getColor(R.color.notR))
        .setAutoCancel(true)
		.setSmallIcon(R.drawable.av_download_red);
		// vibrazione e notifica
		Context context=getApplicationContext();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Both switches default to true when the user never set them.
		boolean v1 = prefs.getBoolean("switch_vibrazione", true);
		boolean v2 = prefs.getBoolean("switch_sound", true);
		if(v1){
			m.setVibrate(pattern);
		}
		if(v2){
			m.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			// LED on for 500 ms, off for 2000 ms; it is tied to the sound switch.
			m.setLights(Color.RED, 500, 2000);
		}
		// The alert is tagged with the file name under id 1, so a later alert for the same name
		// replaces it, while different names stay side by side.
		mNotificationManager.notify(nn,1,m.build());
		return new SpiceNotification(70, createCustomSpiceNotification("fallito"));
	}

	@Override
	public SpiceNotification onCreateNotificationForRequestNotFound(CachedSpiceRequest<?> request,
			SpiceServiceListener.RequestProcessingContext requestProcessingContext) {
		return new SpiceNotification(70, createCustomSpiceNotification("not found"));
	}

	@Override
	public SpiceNotification onCreateNotificationForRequestProcessed(CachedSpiceRequest<?> request,
			SpiceServiceListener.RequestProcessingContext requestProcessingContext) {
		downloads.remove(request.getRequestCacheKey().toString());
		try {
			// With nothing left to track, both builders are dropped so the next notification
			// starts fresh with its own message.
			if(downloads.size()==0){
				builderN=null;
				builderN2=null;
			}
		} catch (Exception e) {}
		return new SpiceNotification(70, createCustomSpiceNotification("processed"));
	}

	@Override
	public SpiceNotification onCreateNotificationForRequestProgressUpdate(CachedSpiceRequest<?> request,
			SpiceServiceListener.RequestProcessingContext requestProcessingContext) {
		// The size is read before this call may add an entry, and the branches below depend on
		// that earlier count.
		int size=downloads.size();
		RequestProgress requestProgress = requestProcessingContext.getRequestProgress();
		SpiceNotification spiceNotification=null;
		String key=request.getRequestCacheKey().toString();
		if(requestProgress.getStatus()==RequestStatus.PENDING){
			try {
				downloads.put(key, new FdownReq(((DownloadRequest)request.getSpiceRequest()).getFileName()));
			} catch (Exception e) {
				
			}
		}else
		if(requestProgress.getStatus()==RequestStatus.LOADING_FROM_NETWORK){
			try {
				FdownReq temp=downloads.get(key);
				// If the key was never registered, temp is null and the exception is swallowed, so
				// that download is not counted.
				temp.progress=(int)requestProgress.getProgress();
			} catch (Exception e) {
				
			}
		}
		// When the map was empty, this download is registered and no notification is returned for
		// this update.
		if (size==0) {
			try {
				downloads.put(key, new FdownReq(((DownloadRequest)request.getSpiceRequest()).getFileName()));
			} catch (Exception e) {
				
			}
		}else{
			if (size==1) {
				// With one tracked download, only network-loading updates refresh the detailed
				// notification.
				if (requestProgress.getStatus() == RequestStatus.LOADING_FROM_NETWORK) {
					spiceNotification=new SpiceNotification(70, createCustomSpiceNotification("progress", requestProgress));
				}
			}else{
				// average progress over all active downloads
				int prog=0;
				for (FdownReq fdownReq: downloads.values()) {
					prog+=fdownReq.progress;
				}
				// For example, three downloads at 30, 60 and 90 give 180 / 3 = 60.
				prog = prog / size;
				// A PENDING entry added in this same call makes the sum cover one more download
				// than size, so 90 + 90 + 50 divided by 2 gives 115, which is capped here at 100.
				if (prog > 100) {
					prog = 100;
			    }
				spiceNotification=new SpiceNotification(70, createCustomSpiceNotification2(size+" files in download",prog));
			}
		}
		// This stays null when no branch built a notification.
		return spiceNotification;
	}

	@Override
	public SpiceNotification onCreateNotificationForRequestSucceeded(CachedSpiceRequest<?> request,
			SpiceServiceListener.RequestProcessingContext requestProcessingContext) {
		String nn=request.getRequestCacheKey().toString();
		try {
			nn = downloads.get(nn).fileName;
		} catch (Exception e) {
			return new SpiceNotification(70, createCustomSpiceNotification("successo"));
		}
		try {
			nn=((nn.split("/"))[(nn.split("/").length)-1]);
		} catch (Exception e) {}
		downloads.remove(request.getRequestCacheKey().toString());
		// Records completion in l.dat only after the key has left the map.
		downExec(Long.parseLong(request.getRequestCacheKey().toString()));
				
		NotificationManager mNotificationManager =
			    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		//intent for notification
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("FROM_NOTIFICATION", true);
		PendingIntent pIntent = PendingIntent.getActivity(this, 0, intent,0);
		NotificationCompat.Builder m = new NotificationCompat.Builder(this)
		.setContentTitle(nn)
		.setContentIntent(pIntent)
		.setContentText("Download Completed")
		.setColor(getResources().getColor(R.color.notG))
        .setAutoCancel(true)
		.setSmallIcon(R.drawable.av_download_green);
		// vibrazione e notifica
		Context context=getApplicationContext();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		boolean v1 = prefs.getBoolean("switch_vibrazione", true);
		boolean v2 = prefs.getBoolean("switch_sound", true);
		if(v1){
			m.setVibrate(pattern);
		}
		if(v2){
			m.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
			m.setLights(Color.RED, 500, 2000);
		}
		// Uses the same tag and id scheme as the failure alert, so a success alert replaces an
		// earlier failure alert for the same file name.
		mNotificationManager.notify(nn,1,m.build());
		return new SpiceNotification(70, createCustomSpiceNotification("successo"));
	}
	
	@Override
	public SpiceNotification onCreateNotificationForServiceStopped() {
		return new SpiceNotification(70, createCustomSpiceNotification("Stop"));
	}
}

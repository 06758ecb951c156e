// Stand-in for RoboSpice's SpiceRequest (com.octo.android.robospice:robospice), in the form this app calls it:
// publishProgress also carries byte and speed strings, file name, id and time left.
package com.octo.android.robospice.request;

import com.octo.android.robospice.request.listener.RequestProgress;
import com.octo.android.robospice.request.listener.RequestProgressListener;
import com.octo.android.robospice.request.listener.RequestStatus;

public abstract class SpiceRequest<T> {

	private final Class<T> resultType;
	private volatile boolean cancelled;
	private volatile RequestProgressListener progressListener;

	public SpiceRequest(Class<T> resultType) {
		this.resultType = resultType;
	}

	public abstract T loadDataFromNetwork() throws Exception;

	public Class<T> getResultType() {
		return resultType;
	}

	public boolean isCancelled() {
		return cancelled;
	}

	/**
	 * In this stub, cancel only sets the flag, so a load already under way runs to its end;
	 * RoboSpice also cancels the running future.
	 */
	public void cancel() {
		cancelled = true;
	}

	public void setRequestProgressListener(RequestProgressListener progressListener) {
		this.progressListener = progressListener;
	}

	protected void publishProgress(int progress, String byteStr, String kbsStr, String fileName,
			long id, float timeLeft) {
		if (progressListener != null) {
			progressListener.onRequestProgressUpdate(new RequestProgress(
					RequestStatus.LOADING_FROM_NETWORK, progress, byteStr, kbsStr, fileName, id, timeLeft));
		}
	}
}

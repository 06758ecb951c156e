// Stand-in for RoboSpice's RequestProgress (com.octo.android.robospice:robospice), in the form this app calls it:
// besides status and percent it carries what SpiceRequest.publishProgress gives (byte and speed strings, file name,
// id, time left in seconds).
package com.octo.android.robospice.request.listener;

public class RequestProgress {

	private final RequestStatus status;
	private final int progress;
	private final String byteStr;
	private final String kbsStr;
	private final String fileName;
	private final long id;
	private final float timeLeft;

	public RequestProgress(RequestStatus status) {
		this(status, 0, null, null, null, 0, 0);
	}

	public RequestProgress(RequestStatus status, int progress, String byteStr, String kbsStr,
			String fileName, long id, float timeLeft) {
		this.status = status;
		this.progress = progress;
		this.byteStr = byteStr;
		this.kbsStr = kbsStr;
		this.fileName = fileName;
		this.id = id;
		this.timeLeft = timeLeft;
	}

	public RequestStatus getStatus() {
		return status;
	}

	public int getProgress() {
		return progress;
	}

	public String getByteStr() {
		return byteStr;
	}

	public String getKbsStr() {
		return kbsStr;
	}

	public String getFileName() {
		return fileName;
	}

	public long getId() {
		return id;
	}

	public float getTimeLeft() {
		return timeLeft;
	}
}

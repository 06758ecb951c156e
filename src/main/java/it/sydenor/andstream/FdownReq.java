package it.sydenor.andstream;

/**
 * One download tracked by DownloadNotificationService: its file name and last percent.
 */
public class FdownReq {

	public String fileName;
	public int progress;

	public FdownReq(String fileName) {
		this.fileName = fileName;
	}
}

/*
 * Holds the outcome of resolving a link: on success a title and stream URLs, on failure title
 * "ERROR" and a reason in url; urlStreamVid is empty unless given.
 */
package it.sydenor.andstream;

public class LReq {
	public String title;
	public String url;
	public String urlStreamVid;

	public LReq(String title, String url) {
		this.title = title;
		this.url = url;
		this.urlStreamVid = "";
	}

	public LReq(String title, String url, String second) {
		this.title = title;
		this.url = url;
		this.urlStreamVid = second;
	}
}

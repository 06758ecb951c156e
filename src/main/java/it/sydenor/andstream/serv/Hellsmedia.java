/*
 * Resolves a hellsmedia page in four steps: read the player iframe and title, GET v.js with the
 * three path segments after "player/", GET the playlist file named there, and take its
 * <jwplayer:file> entry. "?start=0" is appended and the URL is replaced by the result of
 * http.getLastRedirect before the online check.
 */
package it.sydenor.andstream.serv;

import android.content.Context;

import it.sydenor.andstream.HttpM;

public class Hellsmedia extends Serv {

	public Hellsmedia(Context context) {
		super(context);
	}

	@Override
	public int init(String link) {
		int errCode = 1;
		ORIG_URL = link;

		try {

			String page = http.GetReq(link);
			if (page.equals("SOCKET_TIMEOUT")) {
				errCode = -3;
			} else if (page.contains("Video not found!")
					|| page.contains("AndStream404Error")) {
				errCode = -1;
			} else {
				link = page.split("<iframe class=\"player\" src=\"")[1].split("\"")[0];
				title = page.split("<title>HELLSMEDIA.COM - ")[1].split("</title>")[0];
				title += ".flv";
				// Example: ".../player/a1/b2/c3" gives a1, b2 and c3; a link with fewer than three
				// segments throws here and falls through to testR.
				String param1=link.split("player/")[1].split("/")[0];
				String param2=link.split("player/")[1].split("/")[1];
				String param3=link.split("player/")[1].split("/")[2];
				page = http.GetReq("http://hellsmedia.com/js/v.js/" + param1 + "/" + param2 + "/" + param3);
				link = page.split("'playlistfile': '")[1].split("'")[0];
				page = http.GetReq(link);

				url=page.split("<jwplayer:file>")[1].split("</jwplayer:file>")[0]+"?start=0";

				url=http.getLastRedirect(url);

				if (!http.isFileOnline(url))
					throw new Exception();
				else
					HttpM.getHost(url);
			}
		} catch (Exception e) {
			errCode=testR("hellsmedia");
		}
		return errCode;

	}

}

/*
 * Records the link as ORIG_URL and throws before any request, so init returns whatever
 * testR("movshare") returns through the catch block, and title and url are not assigned.
 */
package it.sydenor.andstream.serv;

import android.content.Context;

import it.sydenor.andstream.HttpM;

public class MovShare extends Serv {
	public MovShare(Context context) {
		super(context);
	}

	@Override
	public int init(String link) {
		int errCode = 1;

		try {
			ORIG_URL = link;
			String page = "";

			// always throws, so the result comes from testR
			if (page.equals(""))
				throw new Exception();

			String id = "";

			if (link.contains("id=")) {
				id = link.split("id=")[1];
				link = "http://www.movshare.net/video/" + id;
			} else if (link.contains("#/videos/")) {
				id = link.split("#/videos/")[1];
				link = "http://www.movshare.net/video/" + id;
			} else if (link.contains("video/")) {
				id = link.split("video/")[1];
				link = "http://www.movshare.net/video/" + id;
			}

			ORIG_URL = link;
			page = http.GetReq(link);
			if (page.equals("SOCKET_TIMEOUT")) {
				errCode = -3;
			} else if (page.contains("This file no longer exists")
					|| page.contains("AndStream404Error")) {
				errCode = -1;
			} else {

				page = http.GetReq("http://www.movshare.net/mobile/ajax.php?videoId="
						+ id);
				if (page.contains("\"error\":\"yes\"")
						|| page.contains("AndStream404Error")) {
					errCode = -1;
				} else {
					title = page.split("\"title\":\"")[1].split("\"")[0];
					title += ".flv";
					url = "http://www.movshare.net/mobile/"
							+ page.split("\"download\":\"")[1].split("\"")[0];

					if (!http.isFileOnline(url))
						throw new Exception();
					else
						HttpM.getHost(url);
				}
			}
		} catch (Exception e) {
			errCode=testR("movshare");
		}
		return errCode;
	}

}

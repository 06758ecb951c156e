/*
 * Fetches the page only to classify it. It returns -3 on the SOCKET_TIMEOUT text, and -1 for a
 * removed or private video or the 404 marker. In every other case the stream URL stays empty, the
 * check throws, and testR with the name veehd gives the result.
 */
package it.sydenor.andstream.serv;

import android.content.Context;

import it.sydenor.andstream.HttpM;

public class Veehd extends Serv {

	public Veehd(Context context) {
		super(context);
	}

	@Override
	public int init(String link) {

		int r = 1;
		try {
			ORIG_URL = link;
			
			String page = http.GetReq(link);
			
			if (page.equals("SOCKET_TIMEOUT"))
				r = -3;
			else if (page.contains("This video has been removed") || page.contains("This is a private video") || page.contains("AndStream404Error"))
				r = -1;
			else {
				
				// No extractor for this host: always falls back to testR
				String furl = "";
				
				if (furl.equals(""))
					throw new Exception();
				
				url = furl;
				
				if (!http.isFileOnline(furl))
					throw new Exception();
				
				HttpM.getHost(furl);
				
			}
				
		} catch (Exception e) {
			r = testR("veehd");
		}
		return r;
	}

}

/*
 * Reads the title from the iShared page's <title> and the file URL from the string assigned to the
 * JavaScript variable xxxx. No further request is made before the online check, and any missing
 * marker ends in testR("ishared").
 */
package it.sydenor.andstream.serv;

import android.content.Context;

import it.sydenor.andstream.HttpM;

public class Ishared extends Serv {
	public Ishared(Context context) {
		super(context);
	}

	@Override
	public int init(String link) {
		int errCode = 1;
		try {
			ORIG_URL = link;
			String page = http.GetReq(link);
			if (page.equals("SOCKET_TIMEOUT")) {
				errCode = -3;
			} else if (page.contains("Choose file from your computer")
					|| page.contains("AndStream404Error")) {
				errCode = -1;
			} else {
				title = page.split("<title>iShared - Watch - ")[1].split(
						"</title>")[0];
				title += ".mp4";
				
				url = page.split("var xxxx = \"")[1].split("\"")[0];
				
				if (!http.isFileOnline(url)) {
					throw new Exception();
				} else
					HttpM.getHost(url);

			}
		} catch (Exception e) {
			errCode=testR("ishared");
		}
		return errCode;

	}

}

/*
 * GETs the link only to classify it: a SOCKET_TIMEOUT body gives -3 and known not-found texts give
 * -1, while any other page throws, so testR("moevideo") supplies the result.
 */
package it.sydenor.andstream.serv;

import android.content.Context;

public class Moevideo extends Serv {
	public Moevideo(Context context) {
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
			} else if (page.contains("File Not Found")
					|| page.contains("File was deleted")
					|| page.contains("AndStream404Error")) {
				errCode = -1;
			} else {
				throw new Exception();
			}
		} catch (Exception e) {
			errCode=testR("moevideo");
		}
		return errCode;

	}
}

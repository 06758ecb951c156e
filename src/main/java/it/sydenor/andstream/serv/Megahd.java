/*
 * Records the link as ORIG_URL and hands the result code to testR("megahd") through the catch
 * block; title and url are never assigned by this class.
 */
package it.sydenor.andstream.serv;

import android.content.Context;

import it.sydenor.andstream.HttpM;

public class Megahd extends Serv {
	public Megahd(Context context) {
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

			url = "";
			if (!http.isFileOnline(url))
				throw new Exception();
			else
				HttpM.getHost(url);
		} catch (Exception e) {
			errCode=testR("megahd");
		}
		return errCode;

	}

}

/*
 * Records the link in ORIG_URL and returns testR's result for the name tumitv. The stream URL is
 * never filled in, so the empty check throws into the catch.
 */
package it.sydenor.andstream.serv;

import android.content.Context;

import it.sydenor.andstream.HttpM;

public class Tumitv extends Serv {

	public Tumitv(Context context) {
		super(context);
	}

	@Override
	public int init(String link) {
		int r = 1;
		try {
			ORIG_URL = link;
			
			// No extractor for this host: always falls back to testR
			String furl = "";
			
			if (furl.equals(""))
				throw new Exception();
			
			url = furl;
			
			if (!http.isFileOnline(furl))
				throw new Exception();
			
			HttpM.getHost(furl);
				
		} catch (Exception e) {
			r = testR("tumitv");
		}
		return r;
	}

}

/*
 * Records the link as ORIG_URL and returns the code that testR("wstream") gives, because the
 * empty-data check throws before any request.
 */
package it.sydenor.andstream.serv;

import android.content.Context;

import it.sydenor.andstream.HttpM;

public class Wstream extends Serv {

	public Wstream(Context c) {
		super(c);
	}

	public int init(String URL) {
		int toR = 1;//tuto OK
		String data = "";
		try{
		ORIG_URL = URL;
		if (data.equals("")) throw new Exception();
		url = "";

		if(!http.isFileOnline(url)) 	throw new Exception();
		HttpM.getHost(url);
		}catch(Exception e){
			toR = testR("wstream");
		}
		
		return toR;
	}
}

/*
 * Records the link as ORIG_URL and returns the code that testR("vidzi") gives, because the
 * empty-data check throws before any request.
 */
package it.sydenor.andstream.serv;

import android.content.Context;

import it.sydenor.andstream.HttpM;

public class Vidzi extends Serv {

	public Vidzi(Context c) {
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
			toR = testR("vidzi");
		}
		
		return toR;
	}
}

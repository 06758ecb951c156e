/*
 * Resolver that stores src as ORIG_URL and returns whatever testR("sharesix") reports, without
 * fetching the page itself.
 */
package it.sydenor.andstream.serv;

import android.content.Context;

import it.sydenor.andstream.HttpM;

public class Sharesix extends Serv {
	
	public Sharesix(Context ctx){
		super(ctx);
	}
	
	public int init(String src){
		try{
			ORIG_URL = src;
			
			if("".equals(""))
				throw new Exception();
			
			url = "";
			
			if(!http.isFileOnline(url))
				throw new Exception();
			
			HttpM.getHost(url);
			return 1;
			
		} catch (Exception e) {
			return testR("sharesix");
		}
	}
}

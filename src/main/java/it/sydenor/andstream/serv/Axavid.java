package it.sydenor.andstream.serv;

import android.content.Context;

import it.sydenor.andstream.HttpM;

/**
 * init always throws after storing ORIG_URL, so it never returns 1.
 */
public class Axavid extends Serv{

	public Axavid(Context ctx) {
		super(ctx);
	}
	
	@Override
	public int init(String url_page) {

		try {
			ORIG_URL = url_page;

			// extraction not implemented: always fall back to testR
			if (true) throw new Exception();
		
			url = "";
			
			//STEP4: CHECK IF FILE OUTPUT URL IS ONLINE AND FINISH	
			if(!http.isFileOnline(url)) throw new Exception();
			HttpM.getHost(url);
			return 1;
			//THE END
		} 
		catch (Exception e) {
			// Reached on every call, so the return value is always testR's.
			return testR("axavid");
		}
	}

}

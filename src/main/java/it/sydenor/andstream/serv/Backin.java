package it.sydenor.andstream.serv;

import android.content.Context;

public class Backin extends Serv {

	public Backin(Context ctx) {
		super(ctx);
	}
	
	@Override
	public int init(String url_page) {

		ORIG_URL = url_page;
		try{
			
			// extraction not implemented: always fall back to testR
			throw new Exception();
			
		}
		catch(Exception e){
			// This is always reached, since the try block only throws.
			return testR("backin");
		}
	}

}

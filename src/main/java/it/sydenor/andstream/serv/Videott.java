package it.sydenor.andstream.serv;

import android.content.Context;

public class Videott extends Serv {

	public Videott(Context c) {
		super(c);
	}

	public int init(String URL) {
		int toR = -2;//tuto NO
		try{
		ORIG_URL = URL;
		if(!ORIG_URL.startsWith("http"))
			ORIG_URL = "http://" + ORIG_URL;

		throw new Exception();
		}catch(Exception e){
			toR = testR("videott");
		}
		
		return toR;
	}
}

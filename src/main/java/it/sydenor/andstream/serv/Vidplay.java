/*
 * Records the link as ORIG_URL. The empty-data check then throws at once, so the code comes from
 * testCaptcha("vidplay", ...) with the captcha values given to the constructor.
 */
package it.sydenor.andstream.serv;

import android.content.Context;

import it.sydenor.andstream.HttpM;

public class Vidplay extends Serv {
	
	/**
	 * Passed unchanged to testCaptcha together with captchaArgs.
	 */
	private boolean isCaptchaSend = false;
	private String captchaArgs;
	 
	
	public Vidplay(boolean isCaptchaSend, String captchaArgs, Context c) {
		super(c);
		this.isCaptchaSend = isCaptchaSend;
		this.captchaArgs = captchaArgs;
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
			toR = testCaptcha("vidplay", isCaptchaSend, captchaArgs);
		}
		
		return toR;
	}
}

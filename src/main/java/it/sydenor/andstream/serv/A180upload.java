package it.sydenor.andstream.serv;

import android.content.Context;

import it.sydenor.andstream.HttpM;

/**
 * Every call ends in testCaptcha, because init throws right after storing ORIG_URL.
 */
public class A180upload extends Serv{


	private boolean isCaptchaSend=false;
	private String captchaArgs;
	/**
	 * The captcha flag and arguments are kept only to be passed to testCaptcha.
	 */
	public  A180upload(boolean captchpass,String CaptchaArgs, Context ctx) {
		super(ctx);
		isCaptchaSend=captchpass;
		captchaArgs=CaptchaArgs;
	}

	@Override
	public int init(String url_page) {

		try {
			ORIG_URL = url_page;

			// extraction not implemented: always fall back to the captcha check
			if (true) throw new Exception();

			url = "";

			//STEP4: CHECK IF FILE OUTPUT URL IS ONLINE AND FINISH
			if(!http.isFileOnline(url)) throw new Exception();
			HttpM.getHost(url);
			return 1;
			//THE END
		} 
		catch (Exception e) {
			// Reached on every call, so the result is always testCaptcha's.
			return testCaptcha("centottantaupload",isCaptchaSend,captchaArgs);
		}
	}


}

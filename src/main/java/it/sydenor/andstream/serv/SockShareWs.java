/*
 * Fetches the page, takes the title from the <h1> text before <strong> plus ".mp4", and posts the
 * first hidden input value back as a free-user form. The link comes from the player anchor's href
 * with &amp; undone. Timeout and removed-file pages return -3 and -1; any other failure prints the
 * stack trace and falls back to testR("socksharews").
 */
package it.sydenor.andstream.serv;

import android.content.Context;

import it.sydenor.andstream.HttpM;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SockShareWs extends Serv{
	
	public SockShareWs(Context ctx){
		super(ctx);
	}
	
	public int init(String src){
		try{
			ORIG_URL = src;
			String htmlString = http.GetReq(src);
			
			if(htmlString.equals("SOCKET_TIMEOUT"))
				return -3;
			
			if(htmlString.contains("This file doesn't exist, or has been removed.") || htmlString.contains("AndStream404Error"))
				return -1;
			
			title = htmlString.split("<h1>")[1].split("<strong>")[0];
			title = title+".mp4";
			
			String hash = htmlString.split("<input type=\"hidden\" value=\"")[1].split("\"")[0];

			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			parameters.add(new BasicNameValuePair("hash", hash));
			parameters.add(new BasicNameValuePair("agreeButton", "Continue as Free User"));
			
			
			// Blocks the calling thread for four seconds, then posts the form twice; only the
			// second reply is parsed.
			Thread.sleep(4000);
			htmlString = http.PostReq(src,parameters);

			
			htmlString = http.PostReq(src,parameters);
						
			htmlString =htmlString.split("<a id=\"player\" href=\"")[1].split("\"")[0];
			htmlString= htmlString.replace("&amp;", "&");
			this.url = htmlString;
			
			if(!http.isFileOnline(url))
				throw new Exception();
			
			HttpM.getHost(url);
			return 1;
			
		} catch (Exception e) {
			e.printStackTrace();
			return testR("socksharews");
		}
	}
}

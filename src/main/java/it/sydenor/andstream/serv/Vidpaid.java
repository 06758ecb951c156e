/*
 * Resolves a Vidpaid page. It fetches the page, reads the id, fname and hash hidden form fields,
 * posts them back with op=download1 and takes the quoted file: value from the reply as the video
 * URL. Returns -3 on a socket timeout and -1 when the page reports the file missing. Otherwise it
 * returns 1 unless a step throws, in which case the code comes from testR("vidpaid").
 */
package it.sydenor.andstream.serv;

import android.content.Context;

import it.sydenor.andstream.HttpM;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Vidpaid extends Serv {

	public Vidpaid(Context c) {
		super(c);
	}

	public int init(String URL) {
		int toR = 1;//tuto OK
		String data = "";
		try{

		ORIG_URL = URL;
		data = http.GetReq(URL);

		if(data.equals("SOCKET_TIMEOUT")){
			toR = -3;
		}else if(data.contains("File Not Found") || data.contains("AndStream404Error")){
			toR = -1;
		}else{
			
			// Each field is the text between its name/value marker and the next quote; a missing
			// marker makes [1] throw, which ends in testR.
			String page = data.split("name=\"id\" value=\"")[1];
			String data_id = page.split("\"")[0];
			page = data.split("name=\"fname\" value=\"")[1];
			String data_fn = page.split("\"")[0];
			page = data.split("name=\"hash\" value=\"")[1];
			String data_hs = page.split("\"")[0];
	
			title = data_fn;
			title += ".mp4";

			//POST METHOD
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("op", "download1"));
			nameValuePairs.add(new BasicNameValuePair("id", data_id));
			nameValuePairs.add(new BasicNameValuePair("usr_login",""));
			nameValuePairs.add(new BasicNameValuePair("fname",data_fn));
			nameValuePairs.add(new BasicNameValuePair("referer",""));
			nameValuePairs.add(new BasicNameValuePair("hash",data_hs));
			nameValuePairs.add(new BasicNameValuePair("imhuman","Proceed to video"));
			// The form goes back to the same page URL, and the reply is searched for the player's
			// file: "..." setting.
			data = http.PostReq(URL, nameValuePairs);
		
			//URL
			page = data.split("file: \"")[1];
			String data_url = page.split("\"")[0];
			
			url = data_url;
	
			if(!http.isFileOnline(url)) 	throw new Exception();
			HttpM.getHost(url);
				
		}
		}catch(Exception e){
			toR = testR("vidpaid");
		}
		
		return toR;
	}
}

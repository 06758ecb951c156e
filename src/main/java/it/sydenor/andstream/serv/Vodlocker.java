/*
 * Resolves a Vodlocker page. It reads the id, fname and hash hidden fields, waits three seconds,
 * posts them back with op=download1 and takes the quoted file: value in the reply as the video
 * URL, with fname plus .mp4 as the title. Returns -3 on a socket timeout, and -1 for a missing
 * file, no encoded videos, or a video still processing. Otherwise it returns 1 unless a step
 * throws, in which case testR("vodlocker") decides.
 */
package it.sydenor.andstream.serv;

import android.content.Context;

import it.sydenor.andstream.HttpM;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Vodlocker extends Serv {

	public Vodlocker(Context c) {
		super(c);
	}

	public int init(String URL) {
		// Starts at -1 rather than 1; it becomes 1 only just before the online check of the
		// extracted URL.
		int toR = -1;
		String data = "";
		try{

		ORIG_URL = URL;
		data = http.GetReq(URL);

		if(data.equals("SOCKET_TIMEOUT")){
			toR = -3;
		}else if(data.contains("<b>File Not Found</b>") || data.contains("No encoded videos available") || data.contains("AndStream404Error")){
			toR = -1;
		}else{
			
			String page = data.split("name=\"id\" value=\"")[1];
			String data_id = page.split("\"")[0];
			page = data.split("name=\"fname\" value=\"")[1];
			String data_fn = page.split("\"")[0];
			page = data.split("name=\"hash\" value=\"")[1];
			String data_hs = page.split("\"")[0];
			
			title = data_fn;
			title += ".mp4";
			
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("op", "download1"));
			nameValuePairs.add(new BasicNameValuePair("usr_login",""));
			nameValuePairs.add(new BasicNameValuePair("id", data_id));
			nameValuePairs.add(new BasicNameValuePair("fname",data_fn));
			nameValuePairs.add(new BasicNameValuePair("referer",""));
			nameValuePairs.add(new BasicNameValuePair("hash",data_hs));
			nameValuePairs.add(new BasicNameValuePair("imhuman","Proceed to video"));
			
			// Waits 3 seconds on the calling thread before posting the form; an interruption goes
			// to testR.
			Thread.sleep(3*1000);//3 sec
			data = http.PostReq(URL, nameValuePairs);
			
			//Verifica se è in encoding
			if(data.contains("Video is processing now")){
				toR = -1;
			}else{
				page = data.split("file: \"")[1];
				String data_url = page.split("\"")[0];

				url = data_url;
		
				toR = 1;//tuto OK
				if(!http.isFileOnline(url)) 	throw new Exception();
				HttpM.getHost(url);
			}
				
		}
		}catch(Exception e){
			toR = testR("vodlocker");
		}
		
		return toR;
	}
}

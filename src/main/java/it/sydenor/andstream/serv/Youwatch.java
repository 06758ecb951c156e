/*
 * Resolves a Youwatch link. It maps embed links to the plain page, reads the id, fname and hash
 * hidden fields, waits ten seconds, posts the slow-download form, and unpacks the reply's eval
 * script with getPlainJs to take its file:"..." value as the video URL. Returns -3 on a socket
 * timeout and -1 when the file is reported missing. Otherwise it returns 1 unless a step throws,
 * in which case testR("youwatch") decides.
 */
package it.sydenor.andstream.serv;

import android.content.Context;

import it.sydenor.andstream.HttpM;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Youwatch extends Serv {
	
	public Youwatch(Context c) {
		super(c);
	}

	public int init(String URL) {
		int toR = 1;//tuto OK
		String data = "";
		// Set before the try, so ORIG_URL holds the raw link even if parsing an embed- link
		// throws.
		ORIG_URL = URL;
		
		try{
		if(URL.contains("embed-")) 
			URL = "http://youwatch.org/" + URL.split("embed-")[1].split("-")[0];
		
		ORIG_URL = URL;
		data = http.GetReq(URL);
		
		if(data.equals("SOCKET_TIMEOUT")){
			toR = -3;
		}else if(data.contains("<b>File Not Found</b>") || data.contains("AndStream404Error")){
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
			nameValuePairs.add(new BasicNameValuePair("id", data_id));
			nameValuePairs.add(new BasicNameValuePair("usr_login",""));
			nameValuePairs.add(new BasicNameValuePair("fname",data_fn));
			nameValuePairs.add(new BasicNameValuePair("referer",""));
			nameValuePairs.add(new BasicNameValuePair("hash",data_hs));
			nameValuePairs.add(new BasicNameValuePair("imhuman","Slow Download"));
			nameValuePairs.add(new BasicNameValuePair("method_premium",""));
			
			// Blocks the calling thread for 10 seconds before posting; an interruption lands in
			// testR.
			Thread.sleep(10*1000);//10 sec
			data = http.PostReq(URL, nameValuePairs);
			
			//get URL
			String js = data.split("<script type='text/javascript'>eval")[1].split("</script>")[0];
			js = http.getPlainJs(js);
			js = js.split("file:\"")[1].split("\"")[0];
			
			url = js;

			if(!http.isFileOnline(url)) 	throw new Exception();
			HttpM.getHost(url);
		}
			
		}catch(Exception e){
			toR = testR("youwatch");
		}
		
		return toR;
	}
}

package it.sydenor.andstream.serv;

import android.content.Context;

import it.sydenor.andstream.HttpM;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Videopremium extends Serv {
	
	private boolean isStream = false;
	
	/**
	 * isStream picks the direct file link instead of an rtmp command line, and it is also passed
	 * on to testR.
	 */
	public Videopremium(boolean isStream, Context c) {
		super(c);
		this.isStream = isStream;
	}

	public int init(String URL) {
		int toR = 1;//tuto OK
		String data = "";
		try{
			
		ORIG_URL = URL;
		
		if(URL.contains("embed-")) 
			URL = "http://videopremium.me/" + URL.split("embed-")[1].split("-")[0];

		// split takes a regex, so the ? must be escaped here, while contains treats it literally.
		if(URL.contains("main?%2F")) 
			URL = "http://videopremium.me/" + URL.split("main\\?%2F")[1];

		if(URL.contains("www.")) 
			URL = URL.replace("www.", "");
		
		//Setup ORIGINALURL
		ORIG_URL = URL;
		// Only ORIG_URL gets the scheme; URL is requested as it stands.
		if(!ORIG_URL.startsWith("http"))
			ORIG_URL = "http://" + ORIG_URL;
		
		//Do request
		data = http.GetReq(URL);
		data = http.GetReq(URL);
	
		//Verifica File
		if(data.contains("Page not found") || data.contains("No such file") || data.contains("AndStream404Error")){
			toR = -1;
		} else {
		
			String data_id = data.split("name=\"id\" value=\"")[1].split("\"")[0];
			String data_fname = data.split("name=\"fname\" value=\"")[1].split("\"")[0];
			
			//Posto Request
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("op", "download1"));
			nameValuePairs.add(new BasicNameValuePair("id", data_id));
			nameValuePairs.add(new BasicNameValuePair("fname", data_fname));
			nameValuePairs.add(new BasicNameValuePair("usr_login",""));
			nameValuePairs.add(new BasicNameValuePair("referer",""));
			nameValuePairs.add(new BasicNameValuePair("method_free","Watch Free!"));
			data = http.PostReq(URL, nameValuePairs);
			
			//get title
			title = data_fname;
			title += ".flv";
		
			//get URL video
			if(!isStream){
				String js = data.split("<script type='text/javascript'>eval")[1].split("</script>")[0];
				js = http.getPlainJs(js);
				js = "rtmp://" + js.split("rtmp://")[1].split("\"")[0];
				
				String[] jk = js.split("\\/");
				String tcUrl = "rtmp://" + jk[2] + "/" + jk[3]; 
				String playpath = jk[4];
				String app = jk[3] + "/";
				
				// The options are space-separated after the stream address, and pageUrl uses the
				// normalized ORIG_URL.
				js += " tcUrl=" + tcUrl + " swfUrl=http://videopremium.me/uplayer/uppod.swf swfVfy=1 pageUrl=" + ORIG_URL +  " playpath=" + playpath +  " app=" + app + " conn=N:3";
				
				url = js;
			}else{
				String js = data.split("<script type='text/javascript'>eval")[1].split("</script>")[0];
				js = http.getPlainJs(js);
				js = js.split("file:\"")[1].split("\"")[0];
				
				url = js;
			}
				
			
			if(!http.isFileOnline(url)) 	throw new Exception();
			HttpM.getHost(url);
		}
			
		}catch(Exception e){
			toR = testR("videopremium", isStream);
		}
		
		return toR;
	}
}

/*
 * Resolves a Vidup page. It reads the id and fname hidden fields, posts the free-download form,
 * unpacks the eval script in the reply with getPlainJs and takes its file:"..." value as the video
 * URL. Status is -3 on a socket timeout and -1 on a not-found page. Otherwise it is 1, unless a
 * step throws, in which case testR("vidup") decides.
 */
package it.sydenor.andstream.serv;

import android.content.Context;

import it.sydenor.andstream.HttpM;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Vidup extends Serv {

	public Vidup(Context c) {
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
			
			String page = data.split("name=\"id\" value=\"")[1];
			String data_id = page.split("\"")[0];
			page = data.split("name=\"fname\" value=\"")[1];
			String data_fn = page.split("\"")[0];

			title = data_fn;
			title += ".mp4";

			//POST METHOD
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("op", "download1"));
			nameValuePairs.add(new BasicNameValuePair("id", data_id));
			nameValuePairs.add(new BasicNameValuePair("usr_login",""));
			nameValuePairs.add(new BasicNameValuePair("fname",data_fn));
			nameValuePairs.add(new BasicNameValuePair("referer",""));
			nameValuePairs.add(new BasicNameValuePair("method_free_01","Free Download"));
			data = http.PostReq(URL, nameValuePairs);
		
			// The packed script is the text from the first >eval up to </script>; getPlainJs turns
			// it into searchable script before the file: value is read.
			page = data.split(">eval")[1];
			String js = page.split("</script>")[0];
			js = http.getPlainJs(js);
			
			page = js.split("file:\"")[1];
			String data_url = page.split("\"")[0];
			
			url = data_url;
	
			if(!http.isFileOnline(url)) 	throw new Exception();
			HttpM.getHost(url);
				
		}
		}catch(Exception e){
			toR = testR("vidup");
		}
		
		return toR;
	}
}

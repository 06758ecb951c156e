/*
 * Scrapes a two-step page: the first fetch yields the hidden id, fname and hash fields, which are
 * posted back as an "op=download1" form, and the reply holds the link in a file: "..." setting.
 * The title is fname plus ".mp4". Timeout and not-found pages return -3 and -1; any missing field
 * or offline link falls back to testR("slickvid").
 */
package it.sydenor.andstream.serv;

import android.content.Context;

import it.sydenor.andstream.HttpM;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SlickVid extends Serv{
	
	public SlickVid(Context ctx){
		super(ctx);
	}
	
	public int init(String src){
			try{
				ORIG_URL = src;
				String htmlString = http.GetReq(src);
				
				if(htmlString.equals("SOCKET_TIMEOUT"))
					return -3;
				
				if(htmlString.contains("File Not Found") || htmlString.contains("AndStream404Error"))
					return -1;
				
				// Each split throws when its field is absent, which routes the link to the rule
				// script.
				String id = htmlString.split("name=\"id\" value=\"")[1].split("\"")[0];
				String fname = htmlString.split("name=\"fname\" value=\"")[1].split("\"")[0];
				String hash = htmlString.split("name=\"hash\" value=\"")[1].split("\"")[0];
				
				title = fname;
				title = title+".mp4";
			
				List<NameValuePair> parameters = new ArrayList<NameValuePair>();
				parameters.add(new BasicNameValuePair("op", "download1"));
				parameters.add(new BasicNameValuePair("usr_login", ""));
				parameters.add(new BasicNameValuePair("id", id));
				parameters.add(new BasicNameValuePair("fname", fname));
				parameters.add(new BasicNameValuePair("referer", ""));
				parameters.add(new BasicNameValuePair("hash", hash));
				parameters.add(new BasicNameValuePair("imhuman", "Watch"));
			
				htmlString = http.PostReq(src,parameters);
				
				String url = htmlString.split("file: \"")[1].split("\"")[0];
				
				this.url = url;
				if(!http.isFileOnline(url))
					throw new Exception();
				
				HttpM.getHost(url);
				return 1;
				
			} catch (Exception e) {
				return testR("slickvid");
			}
	}
}

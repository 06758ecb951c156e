/*
 * Rewrites an embed link to the plain videla.org page for its id, then reads the hidden id, fname
 * and hash. It waits five seconds and posts them back with imhuman set. The stream URL is the text
 * between file: " and the next quote in the reply, and the title is fname plus .mp4. A timeout
 * gives -3 and a not-found marker -1. Any exception or an offline URL leads to testR.
 */
package it.sydenor.andstream.serv;

import android.content.Context;

import it.sydenor.andstream.HttpM;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Videla extends Serv {

	public Videla(Context context) {
		super(context);
	}

	@Override
	public int init(String link) {
		
		int r = 1;
		ORIG_URL = link;
		
		try {
			
			if (link.contains("embed-")) {
				
				// The id is the text between embed- and the next hyphen, so a link ending in
				// embed-abc123-640x360.html gives abc123.
				String id = link.split("embed-")[1].split("-")[0];
				
				link = "http://videla.org/" + id;
			}
			
			ORIG_URL = link;
			
			String page = http.GetReq(link);
			
			if (page.equals("SOCKET_TIMEOUT"))
				r = -3;
			else if (page.contains("File Not Found") || page.contains("AndStream404Error"))
				r = -1;
			else {
				
				String id = page.split("name=\"id\" value=\"")[1].split("\"")[0];
				
				String fname = page.split("name=\"fname\" value=\"")[1].split("\"")[0];
				
				String hash = page.split("name=\"hash\" value=\"")[1].split("\"")[0];
				
				title = fname;
				
				title += ".mp4";
				
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				
				params.add(new BasicNameValuePair("op", "download1"));
				
				params.add(new BasicNameValuePair("id", id));
				
				params.add(new BasicNameValuePair("usr_login", ""));
				
				params.add(new BasicNameValuePair("fname", fname));
				
				params.add(new BasicNameValuePair("referer", ""));
				
				params.add(new BasicNameValuePair("hash", hash));
				
				params.add(new BasicNameValuePair("imhuman", "Proceed to video"));
				
				Thread.sleep(5000);
				
				String ret_url = http.PostReq(link, params);
				
				String furl = ret_url.split("file: \"")[1].split("\"")[0];
				
				// url is set before isFileOnline runs, so after a rejected check it still holds
				// this address when testR is called.
				url = furl;
				
				if (!http.isFileOnline(furl))
					throw new Exception();
				
				HttpM.getHost(furl);
				
			}
		} catch (Exception e) {
			r = testR("videla");
		}
		return r;
	}

}

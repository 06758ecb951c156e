/*
 * Normalises an embed link by deleting embed- from it, stores that form in ORIG_URL and fetches
 * the page. SOCKET_TIMEOUT gives -3. Every other reply reaches the empty furl check, which throws,
 * so the result comes from testR with the name vidspot.
 */
package it.sydenor.andstream.serv;

import android.content.Context;

import it.sydenor.andstream.HttpM;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class VidSpot extends Serv {
	
	public VidSpot(Context context) {
		super(context);
	}

	@Override
	public int init(String link) {
	
		int r = 1;
		ORIG_URL = link;
		try {
			
			// A link ending in embed-xyz.html is requested as one ending in xyz.html, and that
			// rewritten link replaces the one stored in ORIG_URL just before.
			if (link.contains("embed-"))
				link = link.replace("embed-", "");
			
			ORIG_URL = link;
			
			String page = http.GetReq(link);
	
			// The timeout test runs first, so a timed-out fetch is the only path that returns a
			// value not chosen by testR.
			if (page.equals("SOCKET_TIMEOUT"))
				r = -3;
			else {
				
				// Extraction is disabled: always falls back to testR
				String furl = "";
				
				if (furl.equals(""))
					throw new Exception();
				
				if (page.contains("File was removed") 
						|| page.contains("File Not Found") 
						|| page.contains("Removed for Copyright Infringement") 
						|| page.contains("AndStream404Error"))
					r = -1;
				else {
					
					String id = page.split("name=\"id\" value=\"")[1].split("\"")[0];
					
					String fname = page.split("name=\"fname\" value=\"")[1].split("\"")[0];
					
					title = fname;
					
					title += ".mp4";
					
					List<NameValuePair> params = new ArrayList<NameValuePair>();
					
					params.add(new BasicNameValuePair("op", "download1"));
					
					params.add(new BasicNameValuePair("usr_login", ""));
					
					params.add(new BasicNameValuePair("id", id));
					
					params.add(new BasicNameValuePair("fname", fname));
					
					params.add(new BasicNameValuePair("referer", ""));
					
					params.add(new BasicNameValuePair("method_free", "1"));
	
					furl = http.PostReq(link, params).split("\"sources\" :")[1].split("\"file\" : \"")[1].split("\"")[0];
					
					url = furl;
					
					if (!http.isFileOnline(furl))
						throw new Exception();
					
					HttpM.getHost(furl);
						
				}
			}
		} catch (Exception e) {
			r = testR("vidspot");
		}
		return r;
	}

}

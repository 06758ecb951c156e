/*
 * Turns a page link into a direct stream URL. It reads the hidden id, fname and hash form fields
 * from the page, waits, and posts them back as a download1 request. It then cuts the address that
 * follows file: " out of the reply. The result starts at 1, becomes -3 when GetReq returns the
 * SOCKET_TIMEOUT text and -1 on a not-found marker. Any exception, including a missing marker,
 * goes to testR.
 */
package it.sydenor.andstream.serv;

import android.content.Context;

import it.sydenor.andstream.HttpM;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Thevideome extends Serv {

	public Thevideome(Context context) {
		super(context);
	}

	@Override
	public int init(String link) {
		int r = 1;
		ORIG_URL = link;
		try {
			
			if (link.contains("embed-")) {
				
				String id = link.split("embed-")[1].split("-")[0];

				link = "http://www.thevideo.me/" + id;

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

				params.add(new BasicNameValuePair("ihu", "foff"));

				Thread.sleep(5000);
				
				String ret_url = http.PostReq(link, params);

				String furl = ret_url.split("file: \"")[1].split("\"")[0];
				
				url = furl;
				
				// url is assigned before this check, so it still holds the rejected address when
				// the catch calls testR.
				if (!http.isFileOnline(furl))
					throw new Exception();
				
				HttpM.getHost(furl);

			}
				
		} catch (Exception e) {
			r = testR("thevideome");
		}
		return r;
	}
}

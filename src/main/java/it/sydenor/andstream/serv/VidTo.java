/*
 * Fetches the page and returns -3 when GetReq gives the SOCKET_TIMEOUT text. Any other reply meets
 * an empty furl, so the check throws and testR with the name vidto supplies the result. ORIG_URL
 * keeps the link exactly as passed in, with no embed rewriting.
 */
package it.sydenor.andstream.serv;

import android.content.Context;

import it.sydenor.andstream.HttpM;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class VidTo extends Serv {

	public VidTo(Context context) {
		super(context);
	}

	@Override
	public int init(String link) {

		int r = 1;

		try {

			ORIG_URL = link;
			
			String page = http.GetReq(link);
			
			// This test runs before the empty furl check, so a timeout is the only case where the
			// result does not come from testR.
			if (page.equals("SOCKET_TIMEOUT"))
				r = -3;
			else {
				
				// Extraction is disabled: always falls back to testR
				String furl = "";
				
				if (furl.equals(""))
					throw new Exception();

				if (page.contains("File was removed") || page.contains("File Not Found") || page.contains("AndStream404Error"))
					r = -1;
				else {
					
					String id = page.split("name=\"id\" value=\"")[1].split("\"")[0];
					
					String fname = page.split("name=\"fname\" value=\"")[1].split("\"")[0];
					
					String hash = page.split("name=\"hash\" value=\"")[1].split("\"")[0];
					
					title = fname;

					title += ".mp4";

					List<NameValuePair> params = new ArrayList<NameValuePair>();

					params.add(new BasicNameValuePair("op", "download1"));

					params.add(new BasicNameValuePair("usr_login", ""));

					params.add(new BasicNameValuePair("id", id));

					params.add(new BasicNameValuePair("fname", fname));

					params.add(new BasicNameValuePair("referer", ""));

					params.add(new BasicNameValuePair("hash", hash));

					params.add(new BasicNameValuePair("imhuman", "Proceed to video"));

					Thread.sleep(6500);

					furl = http.PostReq(link, params).split("var file_link = '")[1].split("'")[0];

					url = furl;
					
					if (!http.isFileOnline(furl))
						throw new Exception();
					
					HttpM.getHost(furl);

				}

			}

		} catch (Exception e) {
			// Exceptions thrown by GetReq itself also land here, so a network failure reported
			// other than by the timeout text ends in testR too.
			r = testR("vidto");
		}
		return r;
	}

}

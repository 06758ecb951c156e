/*
 * Follows a two-step form. The fetched page gives the form action and the hidden usr_login, id,
 * fname and hash values. These are posted to that action with imhuman set. The reply holds an eval
 * script that getPlainJs turns into text containing file:"...", and the address inside is stored
 * in url. The title is fname plus .mp4. A timeout gives -3 and a not-found marker gives -1. Any
 * other failure prints its stack trace and then takes testR's result.
 */
package it.sydenor.andstream.serv;

import android.content.Context;

import it.sydenor.andstream.HttpM;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TopVideo extends Serv {

	public TopVideo(Context context) {
		super(context);
	}

	@Override
	public int init(String link) {

		int r = 1;
		ORIG_URL = link;
		try {
			ORIG_URL = link;
			
			String page = http.GetReq(link);
			
			if (page.equals("SOCKET_TIMEOUT"))
				r = -3;
			else if (page.contains("File Not Found") || page.contains("AndStream404Error"))
				r = -1;
			else {
				
				// The action attribute is quoted with single quotes, so the cut stops at the next
				// apostrophe. When the marker is absent, split(...)[1] throws
				// ArrayIndexOutOfBoundsException, which the catch handles.
				String post_url = page.split("method=\"POST\" action='")[1].split("'")[0];
				
				String usr_login = page.split("name=\"usr_login\" value=\"")[1].split("\"")[0];
				
				String id = page.split("name=\"id\" value=\"")[1].split("\"")[0];
				
				String fname = page.split("name=\"fname\" value=\"")[1].split("\"")[0];
				
				String hash = page.split("name=\"hash\" value=\"")[1].split("\"")[0];
				
				title = fname;

				title += ".mp4";

				List<NameValuePair> params = new ArrayList<NameValuePair>();

				params.add(new BasicNameValuePair("op", "download1"));

				params.add(new BasicNameValuePair("usr_login", usr_login));

				params.add(new BasicNameValuePair("id", id));

				params.add(new BasicNameValuePair("fname", fname));

				params.add(new BasicNameValuePair("referer", ""));

				params.add(new BasicNameValuePair("hash", hash));

				params.add(new BasicNameValuePair("imhuman", "Proceed to video"));

				http.SetRef(link);

				String eval_value = http.PostReq(post_url, params).split("<script type='text/javascript'>eval")[1].split("</script>")[0];

				String furl = http.getPlainJs(eval_value).split("file:\"")[1].split("\"")[0];

				url = furl;
				
				if (!http.isFileOnline(furl))
					throw new Exception();
				
				HttpM.getHost(furl);

			}
				
		} catch (Exception e) {
			e.printStackTrace();
			r = testR("topvideo");
		}
		return r;
	}

}

/*
 * Resolves a stream URL in two requests. It GETs the page, reads the form action and the hidden
 * usr_login, id, fname and hash fields, and posts them back with imhuman after handing the page
 * link to SetRef. It then decodes the eval script in the reply with getPlainJs and takes the text
 * inside file:"...". The title becomes fname plus .mp4. A timeout gives -3, a not-found marker -1,
 * and every exception ends in testR with the name topvideocc.
 */
package it.sydenor.andstream.serv;

import android.content.Context;

import it.sydenor.andstream.HttpM;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class TopVideoCc extends Serv {

	public TopVideoCc(Context context) {
		super(context);
	}

	@Override
	public int init(String link) {
		int r = 1;
		try {
			ORIG_URL = link;
			
			String page = http.GetReq(link);
			
			if (page.equals("SOCKET_TIMEOUT"))
				r = -3;
			else if (page.contains("File Not Found") || page.contains("AndStream404Error"))
				r = -1;
			else {
				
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

				// The script body runs from just after eval to the closing script tag; if either
				// marker is missing, indexing [1] throws.
				String eval_value = http.PostReq(post_url, params).split("<script type='text/javascript'>eval")[1].split("</script>")[0];

				String furl = http.getPlainJs(eval_value).split("file:\"")[1].split("\"")[0];
				
				url = furl;
				
				if (!http.isFileOnline(furl))
					throw new Exception();
				
				HttpM.getHost(furl);

			}
				
		} catch (Exception e) {
			e.printStackTrace();
			r = testR("topvideocc");
		}
		return r;
	}

}

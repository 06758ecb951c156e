/*
 * Gets the page, reads the hidden id and fname, and posts them back as a download2 request with
 * the free-access fields. The reply is searched first for a 'file',' value. Otherwise the code
 * looks for a packed player script under the player_code div, whose decoded text carries a src
 * parameter. A third removal phrase, This file has been removed, also yields -1. A timeout gives
 * -3 and every exception goes to testR.
 */
package it.sydenor.andstream.serv;

import android.content.Context;

import it.sydenor.andstream.HttpM;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class UploadC extends Serv {

	public UploadC(Context context) {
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
			else if (page.contains("File Not Found") || page.contains("This file has been removed") || page.contains("AndStream404Error"))
				r = -1;
			else {

				String id = page.split("name=\"id\" value=\"")[1].split("\"")[0];

				String fname = page.split("name=\"fname\" value=\"")[1].split("\"")[0];
				
				title = fname;

				title += ".mp4";

				List<NameValuePair> params = new ArrayList<NameValuePair>();

				params.add(new BasicNameValuePair("op", "download2"));

				params.add(new BasicNameValuePair("usr_login", ""));

				params.add(new BasicNameValuePair("id", id));

				params.add(new BasicNameValuePair("fname", fname));

				params.add(new BasicNameValuePair("ipcount_val", "10"));

				params.add(new BasicNameValuePair("referer", ""));

				params.add(new BasicNameValuePair("method_free", "Slow access"));
				
				String furl;
				
				String tmp = http.PostReq(link, params);
				
				// The direct pattern is tried first because it needs no getPlainJs decoding. In
				// the else branch both the player_code div and a following eval script must be
				// present, or split throws.
				if (tmp.contains("'file','"))
					furl = tmp.split("'file','")[1].split("'")[0];
				else {
				
					// The player is packed inside an eval script
					String eval_value = tmp.split("<div id=\"player_code\"")[1].split("<script type='text/javascript'>eval")[1].split("</script>")[0];
					
					furl = http.getPlainJs(eval_value).split("name=\"src\"value=\"")[1].split("\"")[0];
				
				}
				
				url = furl;
				
				if (!http.isFileOnline(furl))
					throw new Exception();
				
				HttpM.getHost(furl);

			}
				
		} catch (Exception e) {
			r = testR("uploadc");
		}
		return r;
	}

}

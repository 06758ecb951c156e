/*
 * Resolves a mooshare link by reposting the page's id, fname and hash with op download1 and
 * imhuman after a pause, using fname plus ".mp4" as title. The reply yields either a single file:
 * "..." URL or, when it has a streamer: setting, a combined streamer-and-playpath string. Both go
 * through the same online check, with -3, -1 or testR("mooshare") on the failure paths.
 */
package it.sydenor.andstream.serv;

import android.content.Context;

import it.sydenor.andstream.HttpM;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Mooshare extends Serv {
	public Mooshare(Context context) {
		super(context);
	}

	@Override
	public int init(String link) {
		int errCode = 1;
		try {

			ORIG_URL = link;
			String page = http.GetReq(link);
			if (page.equals("SOCKET_TIMEOUT")) {
				errCode = -3;
			} else if (page.contains("Video Not Found or Deleted")
					|| page.contains("AndStream404Error")) {
				errCode = -1;
			} else {
				String id = page.split("name=\"id\" value=\"")[1].split("\"")[0];
				String fname = page.split("name=\"fname\" value=\"")[1]
						.split("\"")[0];
				String hash = page.split("name=\"hash\" value=\"")[1]
						.split("\"")[0];
				title = fname;
				title += ".mp4";
				String e = "";

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("op", "download1"));
				nameValuePairs.add(new BasicNameValuePair("id", id));
				nameValuePairs.add(new BasicNameValuePair("usr_login", ""));
				nameValuePairs.add(new BasicNameValuePair("fname", fname));
				nameValuePairs.add(new BasicNameValuePair("referer", ""));
				nameValuePairs.add(new BasicNameValuePair("hash", hash));
				nameValuePairs.add(new BasicNameValuePair("imhuman",
						"Proceed to video"));
				// The 5000 ms sleep blocks the calling thread; an interruption lands in the catch
				// and goes to testR.
				Thread.sleep(5000);

				page = http.PostReq(link, nameValuePairs);

				if (page.contains("streamer:")) {

					// Example: streamer "s" and file "v.mp4" give the url "s tcUrl=s
					// playpath=mp4:v.mp4".
					e = "mp4:" + page.split("file: \"")[1].split("\"")[0];
					String streamer = page.split("streamer: \"")[1]
							.split("\"")[0];
					url = streamer + " tcUrl=" + streamer + " playpath=" + e;

				} else {

					url = page.split("file: \"")[1].split("\"")[0];

				}

				if (!http.isFileOnline(url))
					throw new Exception();
				else
					HttpM.getHost(url);
			}
		} catch (Exception e) {
			errCode=testR("mooshare");
		}
		return errCode;

	}
}

/*
 * Resolves a gorillavid link to a file URL and title. Embed links are first rewritten to the plain
 * page form. A page whose op field is download1 is reposted with its id and fname after a pause;
 * any other page already holds the file: "..." setting. Returns 1, -3 for a SOCKET_TIMEOUT body,
 * -1 for not-found text, or testR("gorillavid") on any failure.
 */
package it.sydenor.andstream.serv;

import android.content.Context;

import it.sydenor.andstream.HttpM;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Gorillavid extends Serv {

	public Gorillavid(Context context) {
		super(context);
	}

	@Override
	public int init(String link) {
		int errCode = 1;
		ORIG_URL = link;
		try {

			if (link.contains("embed")) {
				link = "http://gorillavid.in/"
						+ link.split("embed-")[1].split("-")[0];
			}

			ORIG_URL = link;
			String page = http.GetReq(link);
			if (page.equals("SOCKET_TIMEOUT"))
				errCode = -3;
			else if (page.contains("File Not Found")
					|| page.contains("AndStream404Error"))
				errCode = -1;
			else {
				String op = page.split("name=\"op\" value=\"")[1].split("\"")[0];
				if (op.equals("download1")) {
					String id = page.split("name=\"id\" value=\"")[1].split(
							"\"")[0];
					String fname = page.split("name=\"fname\" value=\"")[1]
							.split("\"")[0];
					title = fname;
					title += ".mp4";
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
					nameValuePairs.add(new BasicNameValuePair("op", op));
					nameValuePairs.add(new BasicNameValuePair("id", id));
					nameValuePairs.add(new BasicNameValuePair("usr_login", ""));
					nameValuePairs.add(new BasicNameValuePair("fname", fname));
					nameValuePairs.add(new BasicNameValuePair("referer", ""));
					nameValuePairs.add(new BasicNameValuePair("method_free",
							"Free Download"));
					// The 6000 ms pause blocks the calling thread; an interruption is caught below
					// and handed to testR like any parse failure.
					Thread.sleep(6000);
					page = http.PostReq(link, nameValuePairs);
					url = page.split("file: \"")[1].split("\"")[0];
				} else {
					title = page.split("<span class=\"t\" style=\"z-index: 10000;\">")[1]
							.split("</span>")[0];
					title += ".mp4";
					url = page.split("file: \"")[1].split("\"")[0];
				}
				if (!http.isFileOnline(url))
					throw new Exception();
				else
					HttpM.getHost(url);
			}
		} catch (Exception e) {
			errCode=testR("gorillavid");
		}
		return errCode;
	}

}

/*
 * Resolves a mightyupload link by copying five hidden form values (id, rand,
 * plugins_are_not_allowed, method_free, method_premium) from the page and posting them back with
 * op download2 and an empty referer. The reply's JavaScript gives both the title, from file_name =
 * escape('...'), and the file URL, from file_link = '...'. Returns 1, -3 for a SOCKET_TIMEOUT
 * body, -1 for either not-found text, or testR("mightyupload") when a field is missing or the file
 * is offline.
 */
package it.sydenor.andstream.serv;

import android.content.Context;

import it.sydenor.andstream.HttpM;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Mightyupload extends Serv {
	public Mightyupload(Context context) {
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
			} else if (page.contains("<b>File Not Found</b>")
					|| page.contains("No such file with this filename")
					|| page.contains("AndStream404Error")) {
				errCode = -1;
			} else {
				String id = page.split("name=\"id\" value=\"")[1].split("\"")[0];
				String rand = page.split("name=\"rand\" value=\"")[1]
						.split("\"")[0];
				String plugins = page.split("name=\"plugins_are_not_allowed\" value=\"")[1]
						.split("\"")[0];
				String method_free = page.split("name=\"method_free\" value=\"")[1]
						.split("\"")[0];
				String method_premium = page
						.split("name=\"method_premium\" value=\"")[1]
						.split("\"")[0];

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("op", "download2"));
				nameValuePairs.add(new BasicNameValuePair("id", id));
				nameValuePairs.add(new BasicNameValuePair("rand", rand));
				nameValuePairs.add(new BasicNameValuePair("referer", ""));
				nameValuePairs.add(new BasicNameValuePair(
						"plugins_are_not_allowed", plugins));
				nameValuePairs.add(new BasicNameValuePair("method_free",
						method_free));
				nameValuePairs.add(new BasicNameValuePair("method_premium",
						method_premium));

				page = http.PostReq(link, nameValuePairs);

				// split takes a regular expression, so the parenthesis is escaped; for file_name =
				// escape('Clip') the title becomes "Clip.mp4".
				title = page.split("file_name = escape\\('")[1].split("'")[0];
				title += ".mp4";

				url = page.split("file_link = '")[1].split("'")[0];

				if (!http.isFileOnline(url))
					throw new Exception();
				else
					HttpM.getHost(url);
			}
		} catch (Exception e) {
			errCode=testR("mightyupload");
		}
		return errCode;
	}

}

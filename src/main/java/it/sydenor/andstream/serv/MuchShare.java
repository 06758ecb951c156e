/*
 * Resolves a muchshare link by posting the page's usr_login, id and fname back with op download1
 * and method_free. The file URL is then rebuilt from the pipe-separated tokens of the reply plus a
 * server segment, which is the text after "//7.6.5." up to the next slash. Returns 1, -3 for a
 * SOCKET_TIMEOUT body, -1 for either not-found text, or testR("muchshare") on failure.
 */
package it.sydenor.andstream.serv;

import android.content.Context;

import it.sydenor.andstream.HttpM;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MuchShare extends Serv {
	public MuchShare(Context context) {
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
			} else if (page.contains("File Not Found")
					|| page.contains("No such file with this filename")
					|| page.contains("AndStream404Error")) {
				errCode = -1;
			} else {

				String usr_login = page.split("name=\"usr_login\" value=\"")[1]
						.split("\"")[0];
				String id = page.split("name=\"id\" value=\"")[1].split("\"")[0];
				String fname = page.split("name=\"fname\" value=\"")[1]
						.split("\"")[0];
				title = fname;
				title += ".avi";
				String op = "download1";
				String referer = "";
				String method_free = "Proceed to Video";
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("op", op));
				nameValuePairs.add(new BasicNameValuePair("usr_login",
						usr_login));
				nameValuePairs.add(new BasicNameValuePair("id", id));
				nameValuePairs.add(new BasicNameValuePair("fname", fname));
				nameValuePairs.add(new BasicNameValuePair("referer", referer));
				nameValuePairs.add(new BasicNameValuePair("method_free",
						method_free));

				page = http.PostReq(link, nameValuePairs);
				String server = page.split("//7.6.5.")[1].split("/")[0];
				// The pipe is escaped because split takes a regular expression. s counts the
				// tokens before "previewImage", so it holds that token's index when the loop
				// breaks.
				String[] pp = page.split("\\|");
				String l1 = "";
				int s = 0;
				// rebuild the link from the packed tokens around "previewImage"
				for (String string : pp) {
					if (string.equals("previewImage")) {
						l1 = "http://" + pp[s - 2] + "." + pp[s - 3] + "."
								+ pp[s - 4] + "." + server + ":" + pp[s + 27]
								+ "/d/" + pp[s + 26] + "/" + pp[s + 1] + "."
								+ pp[s + 25];
						break;
					} else {
						s++;
					}
				}

				url = l1;

				if (!http.isFileOnline(url))
					throw new Exception();
				else
					HttpM.getHost(url);
			}

		} catch (Exception e) {
			errCode=testR("muchshare");
		}
		return errCode;
	}

}

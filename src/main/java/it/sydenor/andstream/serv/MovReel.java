/*
 * Resolves a movreel link by posting the page's id and rand back with op download2 and down_script
 * set to 1, then reading the href of the link in the reply's player_code block. The title comes
 * from the case-sensitive "<Title>Download " prefix on the first page. Returns 1, -3 for a
 * SOCKET_TIMEOUT body, -1 for known not-found text, or testR("movreel") on failure.
 */
package it.sydenor.andstream.serv;

import android.content.Context;

import it.sydenor.andstream.HttpM;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MovReel extends Serv {
	public MovReel(Context context) {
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
					|| page.contains("The file was removed")
					|| page.contains("AndStream404Error")) {
				errCode = -1;
			} else {
				title = page.split("<Title>Download ")[1].split("</Title>")[0];
				title += ".mp4";
				String id = page.split("name=\"id\" value=\"")[1].split("\"")[0];
				String rand = page.split("name=\"rand\" value=\"")[1]
						.split("\"")[0];

				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("op", "download2"));
				nameValuePairs.add(new BasicNameValuePair("id", id));
				nameValuePairs.add(new BasicNameValuePair("rand", rand));
				nameValuePairs.add(new BasicNameValuePair("referer", ""));
				nameValuePairs.add(new BasicNameValuePair("method_free", ""));
				nameValuePairs
						.add(new BasicNameValuePair("method_premium", ""));
				nameValuePairs.add(new BasicNameValuePair("down_script", "1"));
				page = http.PostReq(link, nameValuePairs);
				url = page.split("<div id=\"player_code\">")[1]
						.split("\">Download Link")[0].split("<a href=\"")[1];

				if (!http.isFileOnline(url))
					throw new Exception();
				else
					HttpM.getHost(url);
			}
		} catch (Exception e) {
			errCode=testR("movreel");
		}
		return errCode;
	}

}

/*
 * Resolves an Ecostream page link. init reads the video id and two script variables from the page
 * and posts them to the site's XHR endpoint, which answers with a site-relative stream path. It
 * returns -3 on timeout, -1 when the page reports the file missing, 1 when the built address is
 * online, and otherwise the result of testR under the ecostream key.
 */
package it.sydenor.andstream.serv;

import android.content.Context;

import it.sydenor.andstream.HttpM;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Ecostream extends Serv {

	public Ecostream(Context ctx) {
		super(ctx);
	}

	@SuppressWarnings("deprecation")
	@Override
	public int init(String url_page) {

		try {
			ORIG_URL = url_page;
			// 1. ######## PAGA A+ ########
			ORIG_URL = url_page;
			String a_page = http.GetReq(url_page);

			if (a_page.equals("SOCKET_TIMEOUT"))
				return -3;

			else if (a_page.contains("File not found")
					|| a_page.contains("AndStream404Error"))
				return -1;

			String id = a_page.split("data-id=\"")[1].split("\"")[0];
			String anlytcs = a_page.split("var anlytcs='")[1].split("'")[0];
			String superslots = a_page.split("var superslots='")[1]
					.split("'")[0];

			// There is no file name on the page here, so the data-id value plus .mp4 serves as the
			// title.
			title = id;
			title = title + ".mp4";

			// *POSTDATA*
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("id", id));
			// tpm is the two variables joined with no separator, e.g. ab and cd give abcd.
			nameValuePairs.add(new BasicNameValuePair("tpm", anlytcs
					+ superslots));

			// POST REQ
			// QUERY SUL ENDPOINT
			http.SetHeader("X-Requested-With", "XMLHttpRequest");
			String b_page = http.PostReq("http://www.ecostream.tv/" + "xhr/video/vodio",
					nameValuePairs);

			// The url value in the reply is relative, so the host is prefixed; &amp; entities are
			// then turned back into plain ampersands.
			url = "http://www.ecostream.tv" + b_page.split("\"url\":\"")[1].split("\"")[0];
			url=url.replace("&amp;", "&");
			
			// CHECK IF FILE ONLINE and finish
			if (!http.isFileOnline(url))
				throw new Exception();
			HttpM.getHost(url);
			return 1;

			// THE END
		} catch (Exception e) {
			return testR("ecostream");
		}
	}
}

/*
 * Resolves an Allmyvideos page link to a stream. It strips any embed- prefix from the link,
 * fetches the page and maps known failure text to status codes, then always hands over to testR
 * under the allmyvideos key. init returns -3 on a socket timeout and -1 when the page says the
 * file is missing or removed; in every other case it returns whatever testR gives.
 */
package it.sydenor.andstream.serv;

import android.content.Context;

import it.sydenor.andstream.HttpM;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Allmyvideos extends Serv {

	public Allmyvideos(Context ctx) {
		super(ctx);
	}

	@Override
	public int init(String url_page) {

		try {
			ORIG_URL = url_page;

			// Antibug url rehunter
			if (url_page.contains("embed-")) {
				// Turns an embed link into the plain page link, e.g. .../embed-abc123.html becomes
				// .../abc123.html; replace removes every occurrence of embed-, not just the first.
				url_page = url_page.replace("embed-", "");
			}

			// 1. ######## PAGA A+ ########
			ORIG_URL = url_page;
			// A timeout shows up as the exact returned text SOCKET_TIMEOUT, so it is compared with
			// equals before any marker search.
			String a_page = http.GetReq(url_page);

			if (a_page.equals("SOCKET_TIMEOUT"))
				return -3;

			else if (a_page.contains("File Not Found")
					|| a_page.contains("No such file with this filename")
					|| a_page.contains("Removed for Copyright Infringement")
					|| a_page.contains("AndStream404Error"))
				return -1;

			// extraction disabled: always fall back to testR
			if (true) throw new Exception();

			// 2. ######## PRIMA PAGINA POST ########

			// ID
			String id = a_page.split("name=\"id\" value=\"")[1].split("\"")[0];

			// FNAME
			String fname = a_page.split("name=\"fname\" value=\"")[1].split("\"")[0];

			title = fname;
			title = title + ".mp4";

			// *POSTDATA*
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("op", "download1"));
			nameValuePairs.add(new BasicNameValuePair("usr_login", ""));
			nameValuePairs.add(new BasicNameValuePair("id", id));
			nameValuePairs.add(new BasicNameValuePair("fname", fname));
			nameValuePairs.add(new BasicNameValuePair("referer", ""));

			// !!!METHOD!!!
			nameValuePairs.add(new BasicNameValuePair("method_free", "1"));

			// POST REQ
			String b_page = http.PostReq(url_page, nameValuePairs);

			if (b_page.contains("No such file with this filename")
					|| b_page.contains("Removed for Copyright Infringement"))
				return -1;

			// 5. ######## ESTRAI URL FINALE ########
			String urlPlaylist = b_page.split("\"playlist\" :")[1];
			url = urlPlaylist.split("\"file\" : \"")[1].split("\"")[0];



			// CHECK IF FILE ONLINE and finish
			if (!http.isFileOnline(url))
				throw new Exception();
			HttpM.getHost(url);
			return 1;

		}

		catch (Exception e) {
			// Every exception raised inside try ends here, including the deliberate throw above,
			// so only the two early status returns bypass testR.
			return testR("allmyvideos");
		}
	}
}

/*
 * Resolves a Fastvideo link. It rewrites an embed link to the plain page address and records that
 * in ORIG_URL, then always hands over to testR under the fastvideo key, so init itself never
 * fetches the page.
 */
package it.sydenor.andstream.serv;

import android.content.Context;

import it.sydenor.andstream.HttpM;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Fastvideo extends Serv {

	public Fastvideo(Context ctx) {
		super(ctx);
	}

	@Override
	public int init(String url_page) {


		try {
			// ORIG_URL first holds the link as given and is overwritten below with the rewritten
			// one.
			ORIG_URL = url_page;
			
			// ### ANTIBUG URL REHUNTER ###
			if (url_page.contains("embed-")) {
				url_page = "http://fastvideo.eu/"+url_page.split("embed-")[1].split("-")[0];
			}
			

			// 1. ######## PAGA A+ ########
			ORIG_URL = url_page;

			// extraction disabled: always fall back to testR
			if (true) throw new Exception();

			String a_page = http.GetReq(url_page);

			if (a_page.equals("SOCKET_TIMEOUT"))
				return -3;

			if (a_page.contains("File Not Found") ||
					a_page.contains("AndStream404Error"))
				return -1;

			// 2. ######## PRIMA PAGINA POST ########

			// ID
			String id = a_page.split("name=\"id\" value=\"")[1]
					.split("\"")[0];

			
			// FNAME
			String fname = a_page.split("name=\"fname\" value=\"")[1]
					.split("\"")[0];

			
			// HASH
			String hash = a_page.split("name=\"hash\" value=\"")[1]
					.split("\"")[0];

			title = fname;
			title = title + ".mp4";

			// *POSTDATA*
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("op", "download1"));
			nameValuePairs.add(new BasicNameValuePair("id", id));
			nameValuePairs.add(new BasicNameValuePair("usr_login", ""));
			nameValuePairs.add(new BasicNameValuePair("fname", fname));
			nameValuePairs.add(new BasicNameValuePair("referer", ""));
			nameValuePairs.add(new BasicNameValuePair("hash", hash));
			nameValuePairs.add(new BasicNameValuePair("imhuman",
					"Proceed to video"));

			// POST REQ
			// QUERY SUL ENDPOINT
			// RISULTATO IN B_PAGE
			http.SetHeader("Referer", url_page);
			String b_page = http.PostReq(url_page, nameValuePairs);

			// 3. ######## ESTRAI VERSO JS CRIPTATO ########
			String jsCode = b_page
					.split("<script type='text/javascript'>eval")[1]
					.split("</script>")[0];

			// Estraggo FileParam
			String flvPlain = http.getPlainJs(jsCode);
			url = "http" + flvPlain.split("file:\"http")[1].split("\"")[0];

			// CHECK IF FILE ONLINE AND FINISH
			if (!http.isFileOnline(url))
				throw new Exception();
			HttpM.getHost(url);
			return 1;
			// THE END
		} catch (Exception e) {
			return testR("fastvideo");
		}
	}

}

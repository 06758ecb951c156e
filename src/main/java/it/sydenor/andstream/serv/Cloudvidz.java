/*
 * Resolves a Cloudvidz page link to a direct .flv stream by replaying the site's two-step
 * free-download form. init fetches the page and copies the hidden usr_login, id and fname fields
 * into a download1 POST. It reads rand and id from that reply into a download2 POST, then unpacks
 * the eval script in the last page with http.getPlainJs and takes the file address from it. The
 * address counts only if http.isFileOnline confirms it; a missing marker, a failed check or any
 * other exception falls back to testR under the cloudvidz key.
 */
package it.sydenor.andstream.serv;

import android.content.Context;

import it.sydenor.andstream.HttpM;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Cloudvidz extends Serv {

	public Cloudvidz(Context ctx) {
		super(ctx);
	}
	
	@Override
	public int init(String url_page) {

		try {
			ORIG_URL = url_page;
			
			// 1. ######## PAGA A+ ########
			ORIG_URL = url_page;
			// Each later split(marker)[1].split on the quote, taking [0], yields the text between
			// a marker and the next double quote. When a marker is absent, index 1 is out of
			// bounds and the catch turns that into the testR fallback.
			String a_page = http.GetReq(url_page);

			if (a_page.equals("SOCKET_TIMEOUT"))
				return -3;

			if (a_page.contains("File Not Found")
					|| a_page.contains("No such file with this filename")
					|| a_page.contains("AndStream404Error"))
				return -1;

			// 2. ######## PRIMA PAGINA POST ########

			String usr_login = a_page.split("name=\"usr_login\" value=\"")[1]
					.split("\"")[0];

			// ID
			String id = a_page.split("name=\"id\" value=\"")[1].split("\"")[0];

			// FNAME
			String fname = a_page.split("name=\"fname\" value=\"")[1].split("\"")[0];

			title = fname;
			// The title is the form's fname with .flv appended, e.g. clip becomes clip.flv.
			title = title + ".flv";

			// *POSTDATA*
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("op", "download1"));
			nameValuePairs.add(new BasicNameValuePair("usr_login", usr_login));
			nameValuePairs.add(new BasicNameValuePair("id", id));

			// *VALORI DINAMICI*
			nameValuePairs.add(new BasicNameValuePair("fname", fname));
			nameValuePairs.add(new BasicNameValuePair("referer", ""));

			// !!!METHOD!!!
			nameValuePairs.add(new BasicNameValuePair("method_free",
					"Free Stream/Download"));

			// POST REQ
			// QUERY SUL ENDPOINT
			// RISULTATO IN B_PAGE
			String b_page = http.PostReq(url_page, nameValuePairs);

			// 3. ######## SECONDA PAGINA POST ########

			String rand = b_page.split("name=\"rand\" value=\"")[1].split("\"")[0];
			// The id sent in the second form is read from the download1 reply, not from the first
			// page.
			String id2 = b_page.split("name=\"id\" value=\"")[1].split("\"")[0];
			String file_id = id2;
			String down_script = "1";

			// Starting to Post the HTML
			List<NameValuePair> nameValuePairs2 = new ArrayList<NameValuePair>();
			nameValuePairs2.add(new BasicNameValuePair("op", "download2"));
			nameValuePairs2.add(new BasicNameValuePair("id", file_id));
			nameValuePairs2.add(new BasicNameValuePair("rand", rand));
			nameValuePairs2.add(new BasicNameValuePair("referer", ""));
			nameValuePairs2.add(new BasicNameValuePair("method_free",
					"Free Stream/Download"));
			nameValuePairs2.add(new BasicNameValuePair("method_premium", ""));
			nameValuePairs2.add(new BasicNameValuePair("down_script", down_script));

			// Both POSTs go to the original page address; only op and the other fields tell the
			// two steps apart.
			String v_page = http.PostReq(url_page, nameValuePairs2);

			// 4. ######## ESTRAI VERSO JS CRIPTATO ########
			String jsCode = v_page.split("<script type='text/javascript'>eval")[1]
					.split("</script>")[0];

			// Estraggo FileParam
			String flvPlain = http.getPlainJs(jsCode);
			// Takes the text between file:" and the next quote in the unpacked script.
			url = flvPlain.split("file:\"")[1].split("\"")[0];

			// CHECK IF FILE ONLINE and finish
			if (!http.isFileOnline(url))
				throw new Exception();
			HttpM.getHost(url);
			return 1;

		} catch (Exception e) {
			return testR("cloudvidz");
		}
	}

}

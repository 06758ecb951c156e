/*
 * Resolves a Filenuke page link to a .flv stream. init posts the page's hidden id and fname fields
 * back as a download1 free request, then cuts the reply down to the player_code block before the
 * download-col3 div. From that it takes the script after eval up to </script> and unpacks it with
 * http.getPlainJs. It returns -3 on timeout, -1 for a missing file, 1 once the found address is
 * online, and otherwise testR's result.
 */
package it.sydenor.andstream.serv;

import android.content.Context;

import it.sydenor.andstream.HttpM;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Filenuke extends Serv {


	public Filenuke(Context ctx) {
		super(ctx);
	}

	@Override
	public int init(String url_page) {

		try {
			ORIG_URL = url_page;
			
			// 1. ######## PAGA A+ ########
			ORIG_URL = url_page;
			String a_page = http.GetReq(url_page);

			if (a_page.equals("SOCKET_TIMEOUT"))
				return -3;

			// The not-found marker includes the bold tags, so only that exact markup returns -1.
			if (a_page.contains("<b>File Not Found</b>") ||
					a_page.contains("AndStream404Error"))
				return -1;

			// 2. ######## PRIMA PAGINA POST ########

			// ID
			String id = a_page.split("name=\"id\" value=\"")[1]
					.split("\"")[0];

			// FNAME
			String fname = a_page.split("name=\"fname\" value=\"")[1]
					.split("\"")[0];

			
			title = fname;
			title = title + ".flv";

			// *POSTDATA*
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("op", "download1"));
			nameValuePairs.add(new BasicNameValuePair("id", id));
			nameValuePairs.add(new BasicNameValuePair("usr_login", ""));
			nameValuePairs.add(new BasicNameValuePair("fname", fname));
			nameValuePairs.add(new BasicNameValuePair("referer", ""));
			nameValuePairs.add(new BasicNameValuePair("method_free",
					"Free"));

			
			// POST REQ
			// QUERY SUL ENDPOINT
			// RISULTATO IN a_page 
			// NB: posso riusare a_page
			a_page = http.PostReq(url_page, nameValuePairs);

			// 3. ######## ESTRAI VERSO JS CRIPTATO ########
			String jsCode = a_page.split("<div id=\"player_code\">")[1]
					.split("<div class=\"download-col3\">")[0]
							.split("eval")[1]
									.split("</script>")[0];
			
	
			// Estraggo FileParam
			String flvPlain = http.getPlainJs(jsCode);
			// The unpacked script gives the address in one of two shapes: 'file','<url>' is tried
			// first, else name="src"value="<url>". If neither is present, the second split throws
			// and the catch falls back to testR.
			if (flvPlain.contains("'file','"))
			url = flvPlain.split("'file','")[1].split("'")[0];
			else
			url = flvPlain.split("name=\"src\"value=\"")[1].split("\"")[0];
			
			
			// 4. ######## CHECK IF DIRECT LINK IS ONLINE ########
			if (!http.isFileOnline(url))
				throw new Exception();
			HttpM.getHost(url);
			return 1;
			// THE END
		} catch (Exception e) {
			return testR("filenuke");
		}
	}
}

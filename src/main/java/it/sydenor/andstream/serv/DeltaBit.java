package it.sydenor.andstream.serv;

import android.content.Context;

import it.sydenor.andstream.HttpM;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Only the page fetch and the timeout check run before init throws. Apart from -3, the result is
 * always testR's.
 */
public class DeltaBit extends Serv{

	public DeltaBit(Context ctx) {
		super(ctx);
	}
	
	@Override
	public int init(String url_page) {

		try {
			ORIG_URL = url_page;
	
			// 1. ######## PAGA A+ ########
			String a_page = http.GetReq(url_page);

		
			// An exact match on the timeout sentinel returns -3. Any other page goes to testR,
			// including a missing-file page, because the -1 check comes after the throw.
			if (a_page.equals("SOCKET_TIMEOUT"))
				return -3;

			// extraction disabled: always fall back to testR
			if (true) throw new Exception();

			if (a_page.contains("File was removed") ||
					a_page.contains("File Not Found") ||
							a_page.contains("AndStream404Error"))
				return -1;	

			// 2. ######## PRIMA PAGINA POST ########

			String id = a_page.split("name=\"id\" value=\"")[1].split("\"")[0];
			String fname = a_page.split("name=\"fname\" value=\"")[1].split("\"")[0];
			String hash = a_page.split("name=\"hash\" value=\"")[1].split("\"")[0];

			// TITLE
			String id_title = fname;
			title = id_title;
			title = title + ".mp4";

			// *POSTDATA*
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("op", "download1"));
			nameValuePairs.add(new BasicNameValuePair("usr_login", ""));
			nameValuePairs.add(new BasicNameValuePair("id", id));
			nameValuePairs.add(new BasicNameValuePair("fname", fname));
			nameValuePairs.add(new BasicNameValuePair("referer", ""));
			nameValuePairs.add(new BasicNameValuePair("hash", hash));
			nameValuePairs.add(new BasicNameValuePair("imhuman", "Proceed to video"));


			Thread.sleep(6500);

			// POST REQ
			// QUERY SUL ENDPOINT
			// RISULTATO IN B_PAGE
			String b_page = http.PostReq(url_page, nameValuePairs);

			//STEP4: CHECK IF FILE OUTPUT URL IS ONLINE AND FINISH	

			url = b_page.split("var file_link = '")[1].split("'")[0];

			if(!http.isFileOnline(url)) throw new Exception();
			HttpM.getHost(url);
			return 1;
			//THE END
		} 
		catch (Exception e) {
			// Catches the unconditional throw as well as anything thrown by http.GetReq.
			return testR("deltabit");
			}
	}

}

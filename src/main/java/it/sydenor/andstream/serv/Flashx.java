package it.sydenor.andstream.serv;

import android.content.Context;

import it.sydenor.andstream.HttpM;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Resolves a flashx page to a stream URL. Every [1] index throws when its marker is missing, and
 * the catch then takes the result from testR("flashx").
 */
public class Flashx extends Serv {

	public Flashx(Context context) {
		super(context);
	}

	@Override
	public int init(String link) {
		int errCode = 1;
		ORIG_URL = link;
		try {

			ORIG_URL = link;
			String page = http.GetReq(link);
			// GetReq reports a timeout by returning this exact string, so it is checked before any
			// page parsing. Success stays at 1.
			if (page.equals("SOCKET_TIMEOUT")) {
				errCode = -3;
			} else if (page.contains("Video not found")
					|| page.contains("AndStream404Error")) {
				errCode = -1;
			} else {

				title = page.split("<title>flashX.tv - ")[1].split("</title>")[0];
				title += ".flv";
				// Takes the first play.flashx.tv address in the page, up to the next double quote.
				link = "http://play.flashx.tv"
						+ page.split("http://play.flashx.tv")[1].split("\"")[0];
				page = http.GetReq(link);
				String hash=page.split("name=\"hash\" type=\"hidden\" value=\"")[1].split("\"")[0];
				String sechash=page.split("name=\"sechash\" type=\"hidden\" value=\"")[1].split("\"")[0];
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("hash", hash));
				nameValuePairs.add(new BasicNameValuePair("sechash", sechash));
				// Posts back the two hidden form values read from the player page.
				page = http.PostReq("http://play.flashx.tv/player/player.php", nameValuePairs);
				
				link = page.split("config=")[1].split("\"")[0];
				page = http.GetReq(link);
				
				// Escaped ampersands are restored before the URL is checked.
				url=page.split("<file>")[1].split("</file>")[0].replace("&amp;", "&");
				
				if (!http.isFileOnline(url))
					throw new Exception();
				else
					HttpM.getHost(url);
			}
		} catch (Exception e) {
			errCode=testR("flashx");
		}
		return errCode;

	}

}

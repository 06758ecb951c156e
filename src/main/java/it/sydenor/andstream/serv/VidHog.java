/*
 * Reads the title from the red font inside a strong tag, and the hidden id and rand fields. It
 * then blocks the calling thread for sixteen seconds and posts a download2 request. The stream URL
 * is the text after product_download_url= up to the next apostrophe. A timeout gives -3 and a
 * removal marker -1. Any exception, including an interrupted sleep or a missing marker, goes to
 * testR.
 */
package it.sydenor.andstream.serv;

import android.content.Context;

import it.sydenor.andstream.HttpM;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class VidHog extends Serv {

	public VidHog(Context context) {
		super(context);

	}

	@Override
	public int init(String link) {
		int r = 1;
		try {
			ORIG_URL = link;
			
			String page = http.GetReq(link);
			
			if (page.equals("SOCKET_TIMEOUT"))
				r = -3;
			else if (page.contains("<b>File Not Found</b>") || page.contains("The file was removed") || page.contains("AndStream404Error"))
				r = -1;
			else {
				
				// The opening parenthesis is escaped because String.split takes a regular
				// expression. Unescaped, the group would be unbalanced and split would throw
				// PatternSyntaxException.
				title = page.split("<strong>\\(<font color=\"red\">")[1].split("</font>")[0];
				
				title += ".mp4";
				
				String id = page.split("name=\"id\" value=\"")[1].split("\"")[0];
				
				String rand = page.split("name=\"rand\" value=\"")[1].split("\"")[0];
				
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				
				params.add(new BasicNameValuePair("op", "download2"));
				
				params.add(new BasicNameValuePair("id", id));
				
				params.add(new BasicNameValuePair("rand", rand));
				
				params.add(new BasicNameValuePair("method_free", ""));

				params.add(new BasicNameValuePair("method_premium", ""));

				params.add(new BasicNameValuePair("down_direct", "1"));

				Thread.sleep(16000);
				
				String furl = http.PostReq(link, params).split("product_download_url=")[1].split("'")[0];

				url = furl;
				
				if (!http.isFileOnline(furl))
					throw new Exception();
				
				HttpM.getHost(furl);
			}
		} catch (Exception e) {
			r = testR("vidhog");
		}
		return r;
	}

}

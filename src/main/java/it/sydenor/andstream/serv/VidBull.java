/*
 * Reads the hidden id and rand fields and waits three seconds. It then posts them back as
 * download2 with down_direct set to 1 and checks the reply for removal markers before parsing it.
 * Here the not-found markers are tested before the timeout text. A page that reads SOCKET_TIMEOUT
 * still gets -3 because it contains none of those markers.
 */
package it.sydenor.andstream.serv;

import android.content.Context;

import it.sydenor.andstream.HttpM;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class VidBull extends Serv {

	public VidBull(Context context) {
		super(context);
	}

	@Override
	public int init(String link) {

		int r = 1;
		try {
			ORIG_URL = link;
			
			String page = http.GetReq(link);

			if (page.contains("File Not Found") || page.contains("File Not Found") || page.contains("AndStream404Error") )
				r = -1;
			else if (page.equals("SOCKET_TIMEOUT"))
				r = -3;
			else {

				String id = page.split("name=\"id\" value=\"")[1].split("\"")[0];

				String rand = page.split("name=\"rand\" value=\"")[1].split("\"")[0];

				List<NameValuePair> params = new ArrayList<NameValuePair>();

				params.add(new BasicNameValuePair("op", "download2"));

				params.add(new BasicNameValuePair("id", id));

				params.add(new BasicNameValuePair("rand", rand));

				params.add(new BasicNameValuePair("referer", ""));

				params.add(new BasicNameValuePair("method_free", ""));

				params.add(new BasicNameValuePair("method_premium", ""));

				params.add(new BasicNameValuePair("down_direct", "1"));

				Thread.sleep(3000);

				String tmp = http.PostReq(link, params);

				if (tmp.contains("No such file")|| tmp.contains("File Not Found") || tmp.contains("AndStream404Error"))
					r = -1;
				else {
					
					// A reply titled VidBull - Watch Foo gives the title Foo.flv. The title comes
					// from the POST reply, not the first page.
					title = tmp.split("<title>VidBull - Watch ")[1].split("</title>")[0];

					title += ".flv";
					
					String func = tmp.split("</script><script type='text/javascript'>eval")[1].split("</script>")[0];
					
					String js = http.getPlainJs(func);
					
					// The eval script that follows a closing script tag is unpacked by getPlainJs,
					// and the stream URL is the text inside file:"...".
					String furl = js.split("file:\"")[1].split("\"")[0];
					
					url = furl;
					
					if (!http.isFileOnline(furl))
						throw new Exception();

					HttpM.getHost(furl);
					
				}
			}

		} catch (Exception e) {
			r = testR("vidbull");
		}
		return r;
	}

}

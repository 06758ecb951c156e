/*
 * Resolves a megavids link by reposting its id and rand hidden fields with op download2, then
 * reading the title from the first <h3> in the reply. The player script following "eval" is passed
 * to http.getPlainJs, and the file URL is read from the src value in its output. Returns 1, -3 for
 * a SOCKET_TIMEOUT body, -1 for either not-found text, or testR("megavids") on failure.
 */
package it.sydenor.andstream.serv;

import android.content.Context;

import it.sydenor.andstream.HttpM;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Megavids extends Serv {
	public Megavids(Context context) {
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
					|| page.contains("No such file with this filename")
					|| page.contains("AndStream404Error")) {
				errCode = -1;
			} else {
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
				page = http.PostReq(link, nameValuePairs);
				title = page.split("<h3>")[1].split("</h3>")[0];
				title += ".avi";
				// Only the text between the eval marker and the next </script> is kept, so
				// getPlainJs receives the script starting just after "eval".
				page = page.split("<div id=\"player_code\"><script type='text/javascript'>eval")[1]
						.split("</script>")[0];

				page = http.getPlainJs(page);
				// The marker is matched literally, with no space between the src attribute and
				// value=.
				url = page.split("name=\"src\"value=\"")[1].split("\"")[0];

				if (!http.isFileOnline(url))
					throw new Exception();
				else
					HttpM.getHost(url);
			}
		} catch (Exception e) {
			errCode=testR("megavids");
		}
		return errCode;
	}

}

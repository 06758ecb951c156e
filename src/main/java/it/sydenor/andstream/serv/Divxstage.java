/*
 * Resolves a Divxstage link by normalising it to the /video/ form, reading the player variables
 * from that page and asking the site's player API for the stream address. The title comes from a
 * separate fetch of the mobile page for the same id. init returns -3 on timeout, -1 for a removed
 * file and 1 once isFileOnline passes; any other failure goes to testR under the divxstage key.
 */
package it.sydenor.andstream.serv;

import android.content.Context;

import it.sydenor.andstream.HttpM;

public class Divxstage extends Serv {

	public Divxstage(Context ctx) {
		super(ctx);
	}

	@Override
	public int init(String url_page) {

		ORIG_URL = url_page;
		try {
			// 0. ##### ANTIBUG URL REHUNTER #######
			String urlForHunt = url_page;

			if (urlForHunt.contains("#/videos/")) {
				urlForHunt = "http://www.divxstage.eu/video/"
						+ urlForHunt.split("#/videos/")[1];
			}

			if (urlForHunt.contains("mobile/")) {
				urlForHunt = urlForHunt.replace("mobile/?id=", "video/");
				urlForHunt = urlForHunt.replace("mobile/index.php?id=", "video/");
			}

			String id = urlForHunt.split("video/")[1];

			// 1. ######## PAGA A+ ########
			ORIG_URL = urlForHunt;
			String a_page = http.GetReq(urlForHunt);

			if (a_page.equals("SOCKET_TIMEOUT"))
				return -3;

			if (a_page.contains("This file no longer exists") || a_page.contains("AndStream404Error"))
				return -1;

			// 2. ######### XML ############
			String file = a_page.split("flashvars.file=\"")[1].split("\"")[0];
			String key = a_page.split("flashvars.filekey=\"")[1].split("\"")[0];
			String cid = a_page.split("flashvars.cid=\"")[1].split("\"")[0];
			String openApi = "http://www.divxstage.eu/api/player.api.php?file="
					+ file
					+ "&numOfErrors=0&user=undefined&pass=undefined&cid="
					+ cid + "&key=" + key + "&cid2=undefined&cid3=google%2Eit";
			// The player API reply carries the stream address after url=, cut at the first
			// ampersand below.
			String b_page = http.GetReq(openApi);
			String c_page = http.GetReq("http://www.divxstage.eu/mobile/?id="
					+ id);
			// The title is the link text between .flv"> and </a> on the mobile page, with .flv
			// added.
			title = c_page.split(".flv\">")[1].split("</a>")[0];
			title = title + ".flv";

			// 5. ######## ESTRAI URL FINALE ########

			url = b_page.split("url=")[1].split("&")[0].replace("&amp;", "&");

			// CHECK IF FILE ONLINE and finish
			if (!http.isFileOnline(url))
				throw new Exception();
			HttpM.getHost(url);
			return 1;

		} catch (Exception e) {
			return testR("divxstage");
		}
	}

}

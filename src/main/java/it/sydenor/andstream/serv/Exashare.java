/*
 * Resolves an Exashare link by rewriting embed links to the page address, reading the title and
 * the player's file address straight from the page, and confirming the address is online. Timeouts
 * give -3; missing or still-processing files give -1; any other failure goes to testR.
 */
package it.sydenor.andstream.serv;

import android.content.Context;

import it.sydenor.andstream.HttpM;

public class Exashare extends Serv {


	public Exashare(Context ctx) {
		super(ctx);
	}

	@Override
	public int init(String url_page) {
		
		try {
			
			ORIG_URL = url_page;

			// ### ANTIBUG URL REHUNTER ###
			if (url_page.contains("embed-")) {
				url_page = "http://exashare.com/"+url_page.split("embed-")[1].split("-")[0];
			}
			

			// 1. ######## PAGA A+ ########
			ORIG_URL = url_page;
			String a_page = http.GetReq(url_page);

			if (a_page.equals("SOCKET_TIMEOUT"))
				return -3;

			if (a_page.contains("File Not Found") ||
				a_page.contains("Video is processing now") ||
					a_page.contains("AndStream404Error"))
				return -1;

			// The title is the page title after the Watch prefix, with .mp4 added.
			title=a_page.split("<title>Watch ")[1].split("</title>")[0];
			title = title + ".mp4";
			
			url = a_page.split("file: \"")[1].split("\"")[0];
			
			// 4. ######## CHECK IF DIRECT LINK IS ONLINE ########
			if (!http.isFileOnline(url))
				throw new Exception();
			HttpM.getHost(url);
			return 1;

		} catch (Exception e) {
			return testR("exashare");
		}
	}
}

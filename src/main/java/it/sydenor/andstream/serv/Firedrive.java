/*
 * Resolves a Firedrive link. It normalises mobile, embed, m-host and https forms to the plain http
 * file page, then reads the title and the confirm token from that page. It posts the token back
 * and takes the stream address from the reply, either a player file entry or the last link before
 * the external download anchor. It returns -3 on timeout and -1 for missing, password-protected,
 * private or group-only files; any other failure gives testR's result.
 */
package it.sydenor.andstream.serv;

import android.content.Context;

import it.sydenor.andstream.HttpM;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Firedrive extends Serv {

	public Firedrive(Context ctx) {
		super(ctx);
	}

	@Override
	public int init(String url_page) {

		try {
			ORIG_URL = url_page;

			// ### ANTIBUG FIREDRIVE ###
			if (url_page.contains("mobile/")) {
				url_page = url_page.replace("mobile/", "");
			}

			if (url_page.contains("embed/")) {
				url_page = url_page.replace("embed/", "file/");
			}

			if (url_page.contains("m.firedrive.com")) {
				url_page = url_page
						.replace("m.firedrive.com", "www.firedrive.com");
			}

			if (url_page.contains("https://")) {
				url_page = url_page.replace("https://", "http://");
			}

			// 1. ######## PAGA A+ ########
			ORIG_URL = url_page;
			String a_page = http.GetReq(url_page);

			if (a_page.equals("SOCKET_TIMEOUT"))
				return -3;

			if (a_page.contains("File Does Not Exist")
					|| a_page
							.contains("This file might have been moved, replaced or deleted")
					|| a_page.contains("This file is password")
					|| a_page.contains("This file is private")
					|| a_page.contains("only group members can view")
					|| a_page.contains("AndStream404Error"))
				return -1;

			// riempisco il titolo
			String title_id = a_page.split("<title>")[1].split(" \\| Firedrive</title>")[0];
			// The title is the page title before " | Firedrive", with .flv added; the pipe is
			// escaped because split takes a regex.
			title = title_id;
			title = title + ".flv";

			// prendo la chiave confirm
			String confirm = a_page.split("name=\"confirm\" value=\"")[1]
					.split("\"")[0];

			// Starting to Post the HTML
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("confirm", confirm));

			// from now, a_page holds the POST response
			a_page = http.PostReq(url_page, nameValuePairs);

			// A file: entry in the reply wins; the text between its quotes is the address.
			if (a_page.contains("file: '")) {
				url = a_page.split("file: '")[1].split("'")[0];
			}

			else {
				a_page = a_page
						.split("\" target=\"_blank\" id='top_external_download'")[0];
				String[] adial = a_page.split("href=\"");
				int k = adial.length;
				url = a_page.split("href=\"")[k - 1];
			}

			// Unescapes the query, e.g. a=1&amp;b=2 becomes a=1&b=2.
			url = url.replace("&amp;", "&");

			// 4. ######## CHECK IF DIRECT LINK IS ONLINE ########
			if (!http.isFileOnline(url))
				throw new Exception();
			HttpM.getHost(url);
			return 1;

		} catch (Exception e) {
			return testR("firedrive");
		}
	}

}

/*
 * Resolves a Wilbi page. It reads the id, fname and hash hidden fields, waits five seconds, posts
 * them back with op=download1 and takes the quoted src: value in the reply as the video URL, with
 * fname plus .flv as the title. Returns -3 on a socket timeout and -1 when the file is reported
 * missing. Otherwise it returns 1 unless a step throws, in which case testR("wilbi") decides.
 */
package it.sydenor.andstream.serv;

import android.content.Context;

import it.sydenor.andstream.HttpM;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Wilbi extends Serv {

	public Wilbi(Context c) {
		super(c);
	}

	public int init(String URL) {
		int toR = 1;//tuto OK
		String data = "";
		try{

		ORIG_URL = URL;
		data = http.GetReq(URL);

		if(data.equals("SOCKET_TIMEOUT")){
			toR = -3;
		}else if(data.contains("File Not Found") || data.contains("AndStream404Error")){
			toR = -1;
		}else{
			
			String page = data.split("name=\"id\" value=\"")[1];
			String data_id = page.split("\"")[0];
			page = data.split("name=\"fname\" value=\"")[1];
			String data_fn = page.split("\"")[0];
			page = data.split("name=\"hash\" value=\"")[1];
			String data_hs = page.split("\"")[0];

			title = data_fn;
			title += ".flv";

			//POST METHOD
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("op", "download1"));
			nameValuePairs.add(new BasicNameValuePair("id", data_id));
			nameValuePairs.add(new BasicNameValuePair("usr_login",""));
			nameValuePairs.add(new BasicNameValuePair("fname",data_fn));
			nameValuePairs.add(new BasicNameValuePair("referer",""));
			nameValuePairs.add(new BasicNameValuePair("hash",data_hs));
			// Holds the calling thread five seconds before the POST; an interruption is caught and
			// answered by testR.
			Thread.sleep(5*1000);//5 sec
			data = http.PostReq(URL, nameValuePairs);
		
			//URL
			page = data.split("src: \"")[1];
			String data_url = page.split("\"")[0];

			url = data_url;
	
			if(!http.isFileOnline(url)) 	throw new Exception();
			HttpM.getHost(url);
				
		}
		}catch(Exception e){
			toR = testR("wilbi");
		}
		
		return toR;
	}
}

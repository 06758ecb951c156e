/*
 * Turns a VideoWeed link into a stream URL by mapping it onto a /video/ page, scraping the title
 * and flashvars, asking the player API for the file URL, and storing ORIG_URL, title and url in
 * inherited fields. Any exception hands the return code to testR("videoweed").
 */
package it.sydenor.andstream.serv;

import android.content.Context;

import it.sydenor.andstream.HttpM;

public class VideoWeed extends Serv {

	public VideoWeed(Context c) {
		super(c);
	}

	public int init(String URL) {
		int toR = 1;//tuto OK
		String data = "";
		try{
		ORIG_URL = URL;
		// data still holds its empty initial value here, so this throws and the catch supplies the
		// return code.
		if (data.equals("")) throw new Exception();
		
		if(URL.contains("id="))
			URL = "http://www.videoweed.es/video/" +URL.split("id=")[1];
		else if(URL.contains("#/videos/"))
			URL = "http://www.videoweed.es/video/" +URL.split("#/videos/")[1];
		
		//Verifica File
		ORIG_URL = URL;
		data = http.GetReq(URL);
		if(data.equals("SOCKET_TIMEOUT")){
			toR = -3;
		}else if(data.contains("This file no longer exists") || data.contains("AndStream404Error")){
			toR = -1;
		}else{
		
			//get title
			String data_name = data.split("<meta name=\"title\" content=\"")[1].split("\"")[0];
			title = data_name;
			
			// Each value is the quoted text after its flashvars assignment; a missing marker makes
			// [1] throw, which ends in testR.
			String data_file = data.split("flashvars.file=\"")[1].split("\"")[0];
			String data_filek = data.split("flashvars.filekey=\"")[1].split("\"")[0];
			String data_cid   = data.split("flashvars.cid=\"")[1].split("\"")[0];
			
			String newURL= "http://www.videoweed.es/api/player.api.php?";
			newURL+= "file="+data_file;
			newURL+= "&numOfErrors=0&user=undefined&pass=undefined";
			newURL+= "&cid="+data_cid;
			newURL+= "&key="+data_filek;
			newURL+= "&cid2=undefined&cid3=google%2Eit";
			
			data = http.GetReq(newURL);
		
			title += ".flv";
			data_file = data.split("url=")[1].split("&")[0].replace("&amp;", "&").replace("%3A", ":").replace("%2F", "/");
			url = data_file;
			
			if(!http.isFileOnline(url)) 	throw new Exception();
			HttpM.getHost(url);
		}
		}catch(Exception e){
			toR = testR("videoweed");
		}
		
		return toR;
	}
}

/*
 * Rewrites an embed link to the page form and fetches it. It returns -3 on a timeout or -1 on a
 * not-found page; otherwise it always defers to testR("speedvideo").
 */
package it.sydenor.andstream.serv;

import android.content.Context;

public class Speedvideo extends Serv {
public Speedvideo(Context ctx){
	super(ctx);
}

public int init(String src){
	ORIG_URL = src;
	try{	
		if(src.contains("embed-")){
			src = "http://speedvideo.net/"+ src.split("embed-")[1].split("-")[0];
		}
		
		ORIG_URL = src;
		
		String htmlString = http.GetReq(src);
		
		if(htmlString.equals("SOCKET_TIMEOUT"))
			return -3;
		
		if(htmlString.contains("File Not Found") || htmlString.contains("AndStream404Error"))
			return -1;
		
		throw new Exception();	
		
	}catch(Exception ee){
		return testR("speedvideo");
	}
	}
}

/*
 * Rewrites an embed link to its file form and fetches the page. It returns -3 on a timeout marker
 * or -1 when the page reports the file removed; every other outcome ends in testR("sockshare"),
 * whose result is returned.
 */
package it.sydenor.andstream.serv;

import android.content.Context;

import it.sydenor.andstream.HttpM;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class SockShare extends Serv {
	
	public SockShare(Context ctx){
		super(ctx);
	}
	
	public int init(String src){
		ORIG_URL = src;
		try{
			// ".../embed/ABC" becomes ".../file/ABC", and ORIG_URL is updated so the rule script
			// sees the rewritten link.
			if(src.contains("embed/")){
				src = src.replace("embed/", "file/");
			}
				
			ORIG_URL = src;
			String htmlString = http.GetReq(src);
			
			if(htmlString.equals("SOCKET_TIMEOUT"))
				return -3;
			
			if(htmlString.contains("This file doesn't exist, or has been removed.") || htmlString.contains("AndStream404Error"))
				return -1;
		
			if("".equals(""))
				throw new Exception();
		
			title = htmlString.split("<title>")[1].split(" \\| Sockshare</title>")[0];
			title = title+".flv";
		
			String hash = htmlString.split("\" name=\"hash\">")[0].split("<input type=\"hidden\" value=\"")[1];
		
			List<NameValuePair> parameters = new ArrayList<NameValuePair>();
			parameters.add(new BasicNameValuePair("hash", hash));
			parameters.add(new BasicNameValuePair("confirm", "Continue as Free User"));
		
		
			htmlString = http.PostReq(src,parameters);
		
			if(htmlString.contains("This file requires a password") || htmlString.contains("AndStream404Error"))
				return -1;
		
			String link = "";
			if(htmlString.contains("'/get_file.php")){
				link = "http://www.sockshare.com/get_file.php"+htmlString.split("'/get_file.php")[1].split("'")[0];
				htmlString = http.GetReq(link);
				link = htmlString.split("url=\"")[1].split("\"")[0];	
			}else{
				link = "http://www.sockshare.com/get_file.php"+htmlString.split("\"/get_file.php")[1].split("\"")[0];
			}
		
			link = link.replace("&amp;", "&");
		
			this.url = link;
		
			if(!http.isFileOnline(link))
				throw new Exception();
			
			HttpM.getHost(link);
			return 1;
		
				
			} catch (Exception e) {
				return testR("sockshare");
			}
	}
}

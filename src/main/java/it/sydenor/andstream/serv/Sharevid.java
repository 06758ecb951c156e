/*
 * Scrapes a hoster page by fetching it and posting its hidden download form back. From the reply
 * it reads the title and pulls the media link either from a packed script, unpacked by
 * http.getPlainJs, or from a plain player setting. Timeout and not-found pages return -3 and -1
 * directly; any parse failure or offline link falls back to testR("sharevid").
 */
package it.sydenor.andstream.serv;

import android.content.Context;

import it.sydenor.andstream.HttpM;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Sharevid extends Serv {
public Sharevid(Context ctx){
	super(ctx);
}
public int init(String src){
	
	ORIG_URL = src;
	try{
		// Embed links are reduced to the page form: ".../embed-ab12cd-640x360.html" keeps only
		// "ab12cd" after the fixed host prefix, and ORIG_URL follows the rewrite.
		if(src.contains("embed-")){
			src = "http://sharevid.org/"+ src.split("embed-")[1].split("-")[0];
		}
		ORIG_URL = src;
		String htmlString = http.GetReq(src);
		
		if(htmlString.equals("SOCKET_TIMEOUT"))
			return -3;
		
		if(htmlString.contains("<b>File Not Found</b>") || htmlString.contains("No such file with this filename") || htmlString.contains("AndStream404Error"))
			return -1;
		
		// Each split throws when its hidden field is missing, which hands the link to the rule
		// script.
		String id = htmlString.split("name=\"id\" value=\"")[1].split("\"")[0];
		String rand = htmlString.split("name=\"rand\" value=\"")[1].split("\"")[0];
		
		List<NameValuePair> parameters = new ArrayList<NameValuePair>();
		parameters.add(new BasicNameValuePair("op", "download2"));
		parameters.add(new BasicNameValuePair("id", id));
		parameters.add(new BasicNameValuePair("rand", rand));
		parameters.add(new BasicNameValuePair("referer", ""));
		parameters.add(new BasicNameValuePair("method_free", ""));
		parameters.add(new BasicNameValuePair("method_premium", ""));
		
		htmlString = http.PostReq(src,parameters);
		
		String downloadUrl;
		
		// The first <h3> text of the form reply, plus ".avi", becomes the title.
		downloadUrl = htmlString.split("<h3>")[1].split("</h3>")[0];
		
		title = downloadUrl+".avi";
		
		String url="";
		
		if(htmlString.contains("<div id=\"player_code\"><script type='text/javascript'>eval")){
			htmlString = htmlString.split("<div id=\"player_code\"><script type='text/javascript'>eval")[1].split("</script>")[0];
			htmlString = http.getPlainJs(htmlString);
			url = htmlString.split("name=\"src\"value=\"")[1].split("\"")[0];		
		}else{
			url = htmlString.split("file: '")[1].split("'")[0];
		}
		
		this.url = url;
		if(!http.isFileOnline(url))
			throw new Exception();
		
		HttpM.getHost(url);
		return 1;	
	}catch(Exception ee){
		return testR("sharevid");
	}
	}
}

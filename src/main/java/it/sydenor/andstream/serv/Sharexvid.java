/*
 * Fetches the page and takes the title from its "<Title>Download ...</Title>" text plus ".mp4". It
 * then unpacks the first packed eval script with http.getPlainJs and reads the link from a src
 * parameter or, failing that, a file:'...' setting. Timeout and not-found markers return -3 and
 * -1; other failures go to testR("sharexvid").
 */
package it.sydenor.andstream.serv;

import android.content.Context;

import it.sydenor.andstream.HttpM;

public class Sharexvid extends Serv{
	
	public Sharexvid(Context ctx){
		super(ctx);
	}
	
	public int init(String src){
			try{
				ORIG_URL = src;
				String htmlString = http.GetReq(src);
			
				if(htmlString.equals("SOCKET_TIMEOUT"))
					return -3;
			
				if(htmlString.contains("File Not Found") || htmlString.contains("AndStream404Error"))
					return -1;
			
				String downloadUrl;
				downloadUrl = htmlString.split("<Title>Download ")[1].split("</Title>")[0];
				title = downloadUrl+".mp4";
				
				downloadUrl = htmlString.split("<script type='text/javascript'>eval")[1].split("</script>")[0];
				
				htmlString = http.getPlainJs(downloadUrl);
				
				String url;
				if(htmlString.contains("name=\"src\"value=\"")){
					url = htmlString.split("name=\"src\"value=\"")[1].split("\"")[0];
				}else{
					url = htmlString.split("file:'")[1].split("'")[0];
				}
				
				this.url = url;
				if(!http.isFileOnline(url))
					throw new Exception();
				
				HttpM.getHost(url);
				return 1;
				
			} catch (Exception e) {
				return testR("sharexvid");
			}
	}
}

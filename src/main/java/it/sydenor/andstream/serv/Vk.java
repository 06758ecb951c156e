package it.sydenor.andstream.serv;

import android.content.Context;

import it.sydenor.andstream.HttpM;

public class Vk extends Serv {

	public Vk(Context c) {
		super(c);
	}

	public int init(String URL) {
		int toR = 1;//tuto OK
		String data = "";
		try{
			ORIG_URL = URL = URL.replace("www.", "");
			URL = URL.replace("&amp;", "&");
			
			data = http.GetReq(URL);
			
			if(data.equals("SOCKET_TIMEOUT")){
				toR = -3;
			}else if(data.contains("This video has been removed from public access") || data.contains("No videos found") || data.contains("AndStream404Error")){
				toR = -1;
			}else{
			
				String sdata;
				// These values sit in single quotes, so each one is cut at the next '.
				sdata = data.split("video_host = '")[1];
				String data_video_host = sdata.split("'")[0];
				sdata = data.split("video_uid = '")[1];
				String data_video_uid = sdata.split("'")[0];
				sdata = data.split("video_vtag = '")[1];
				String data_video_vtag = sdata.split("'")[0];
			
				sdata = data.split("video_title = '")[1];
				String data_title = sdata.split("'")[0];
				
				title = data_title;
				title += ".mp4";
				
				String new_video_src = data_video_host; 
				new_video_src += "u"+data_video_uid;
				new_video_src += "/videos/"+data_video_vtag;
				new_video_src += ".360.mp4";
				new_video_src = new_video_src.replace("&amp;", "&");
				
				//Verifica File
				url = new_video_src;
				if(!http.isFileOnline(new_video_src)) 	throw new Exception();
				HttpM.getHost(new_video_src);
					
		}
		}catch(Exception e){
			toR = testR("vk");
		}
		
		return toR;
	}
}

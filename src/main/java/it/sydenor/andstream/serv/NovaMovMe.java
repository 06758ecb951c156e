/*
 * Resolves a video page into url and title. It fetches the page once to check for a timeout or a
 * removal, then posts videoplayer=go to the same address and reads the page that comes back. The
 * result is 1, -3, -1, or testR("novamovme") when any step throws or the stream is offline.
 */
package it.sydenor.andstream.serv;

import android.content.Context;

import it.sydenor.andstream.HttpM;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class NovaMovMe extends Serv {

    public NovaMovMe(Context c){
        super(c);
    }

    public int init(String data){
        try{

            this.ORIG_URL = data;

            String Response = http.GetReq(data);

            if(Response.equals("SOCKET_TIMEOUT")) {
                return -3;
            }
            else if (Response.contains("This file no longer exists") || Response.contains("AndStream404Error")){
                return -1;
            }
            else{

                List<NameValuePair> pairs = new ArrayList<NameValuePair>();

                pairs.add(new BasicNameValuePair("videoplayer","go"));

                String Response2 = http.PostReq(data,pairs);

                // The title is the meta title text after "Watch " up to the next quote, so "Watch
                // Clip" becomes "Clip.mp4".
                this.title = Response2.split("<meta name=\"title\" content=\"Watch ")[1].split("\"")[0];
                this.title  = this.title + ".mp4";
                this.url = Response2.split("file: \"")[1].split("\"")[0].replace("&amp;","&").replace("%3A",":").replace("%2F","/");
                if(!http.isFileOnline(url))throw new Exception();
                HttpM.getHost(url);
            }
            return 1;

        }catch(Exception e){
            return this.testR("novamovme");
        }
    }

}

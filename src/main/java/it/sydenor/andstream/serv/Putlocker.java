/*
 * Resolves a file page into url and title. The link is rewritten into the current host's file
 * form, the page's confirm token is posted back, and the stream URL is read from the getVideoUrl
 * script in the reply. It returns 1, -3 on the timeout marker, -1 on a missing-file page, or
 * testR("putlocker") after printing any exception.
 */
package it.sydenor.andstream.serv;

import android.content.Context;

import it.sydenor.andstream.HttpM;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Putlocker extends Serv {

    public Putlocker(Context c){
        super(c);
    }

    public int init(String data){
        this.ORIG_URL = data;
        try{

            if(data.contains("mobile/")){
                data = data.replace("mobile/","");
            }

            // Mobile and embed links become the plain file path, so "/mobile/embed/x" turns into
            // "/file/x".
            if(data.contains("embed/"))data = data.replace("embed/","file/");

            data = data.replace("putlocker.com","firedrive.com");

            this.ORIG_URL = data;

            String Response = http.GetReq(data);

            if(Response.equals("SOCKET_TIMEOUT")) {
                return -3;
            }
            else if(Response.contains("File Does Not Exist") || Response.contains("AndStream404Error")){
                return -1;
            }
            else{
                // split takes a regex, so the pipe is escaped; "Clip | ...</title>" gives
                // "Clip.flv".
                this.title = Response.split("<title>")[1].split(" \\| Firedrive</title>")[0];
                this.title  = this.title + ".flv";

                String confirm = Response.split("name=\"confirm\" value=\"")[1].split("\"")[0];

                List<NameValuePair> pairs = new ArrayList<NameValuePair>();
                pairs.add(new BasicNameValuePair("confirm",confirm));

                String Response2 = http.PostReq(data,pairs);

                // The first single-quoted argument of the post call after getVideoUrl is the
                // stream URL.
                this.url = Response2.split("getVideoUrl")[1].split("\\$.post\\('")[1].split("'")[0].replace("&amp;","&");

                if(!http.isFileOnline(url))throw new Exception();

                HttpM.getHost(url);
            }
            return 1;
        }catch(Exception e){
            e.printStackTrace();
            return this.testR("putlocker");
        }
    }

}

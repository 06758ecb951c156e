/*
 * Builds a stream URL and title from a video link through the host's mobile page and its JSON
 * endpoint. The first check in init compares an empty string with itself, so init always keeps the
 * raw link in ORIG_URL and returns testR("nowvideo"). The steps after it take the id, fetch the
 * page, read the title and download path from ajax.php, apply Get302 and test the result.
 */
package it.sydenor.andstream.serv;

import android.content.Context;

import it.sydenor.andstream.HttpM;

public class NowvideoSx extends Serv {

    public NowvideoSx(Context c){
        super(c);
    }

    public int init(String data){
        try{

            this.ORIG_URL = data;

            String Response;
            String id;

            if("".equals(""))throw new Exception();

            if(data.contains("id=")){
                data = "http://www.nowvideo.sx/mobile/#/videos/"+data.split("id=")[1];
            }

            if(!data.contains("mobile")){

                // The id is the text after the last slash: "/video/ab12" yields "ab12".
                id = data.split("/")[(data.split("/")).length-1];

                this.ORIG_URL = "http://www.nowvideo.sx/mobile/#/videos/"+id;

                Response = http.GetReq("http://www.nowvideo.sx/mobile/#/videos/"+id);
            }
            else{
                id = data.split("#/videos/")[1];

                this.ORIG_URL = data;

                Response = http.GetReq(data);
            }


            if(Response.equals("SOCKET_TIMEOUT")) {
                return -3;
            }else
            if (Response.contains("This file no longer exists on our servers") || Response.contains("AndStream404Error")){
                return -1;
            }else{
                String ResponseJson = http.GetReq("http://www.nowvideo.sx/mobile/ajax.php?videoId="+id);

                // An error flag in the JSON gives -1, as a removed page does.
                if(ResponseJson.contains("\"error\":\"yes\"") || ResponseJson.contains("AndStream404Error")){
                    return -1;
                }

                this.title = ResponseJson.split("\"title\":\"")[1].split("\"")[0];
                this.title  = this.title + ".flv";

                this.url = "http://www.nowvideo.sx/mobile/"+ResponseJson.split("\"download\":\"")[1].split("\"")[0];
                this.url = this.url.replace("&amp;","&");
                // An empty Get302 result leaves the built link in place.
                String URL_Test = http.Get302(url);

                if(!URL_Test.equals("")){
                    this.url = URL_Test;
                }
                if(!http.isFileOnline(url))throw new Exception();

                HttpM.getHost(url);
            }
            return 1;

        }catch(Exception e){
            return this.testR("nowvideo");
        }
    }

}

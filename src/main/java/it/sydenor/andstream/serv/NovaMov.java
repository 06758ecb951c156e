/*
 * Turns a link to one video host's page into a playable stream URL and a file name, stored in the
 * Serv fields url and title. init normalizes the link, fetches the page, reads three player values
 * from it and asks the player API for the stream. It returns 1 on success, -3 on the timeout
 * marker, -1 on a removed-file page, or testR("novamov") when any step throws.
 */
package it.sydenor.andstream.serv;

import android.content.Context;

import it.sydenor.andstream.HttpM;

public class NovaMov extends Serv {

    public NovaMov(Context c){
        super(c);
    }

    public int init(String data){
        try{
            // The raw link stays here if normalizing throws: input ending in "id=" splits into one
            // piece, so index 1 fails.
            this.ORIG_URL = data;

            if(data.contains("id=")){
                data = "http://www.novamov.com/video/"+data.split("id=")[1];
            }
            else if(data.contains("#/videos/")){
                data = "http://www.novamov.com/video/"+data.split("#/videos/")[1];
            }


            this.ORIG_URL = data;

            String Response = http.GetReq(data);

            if(Response.equals("SOCKET_TIMEOUT")) {
                return -3;
            }
            else if (Response.contains("This file no longer exists") || Response.contains("AndStream404Error")){
                return -1;
            }
            else{

                this.title = Response.split("<h3>")[1].split("</h3>")[0];
                String file = Response.split("flashvars.file=\"")[1].split("\"")[0];
                String file_key = Response.split("flashvars.filekey=\"")[1].split("\"")[0];
                // The file, cid and filekey values feed this API query; a missing marker throws
                // and ends in testR.
                String link = "http://www.novamov.com/api/player.api.php?file="+file+"&numOfErrors=0&user=undefined&pass=undefined&cid="+Response.split("flashvars.cid=\"")[1].split("\"")[0]+"&key="+file_key+"&cid2=undefined&cid3=google%2Eit";

                String Response2 = http.GetReq(link);

                this.title  = this.title+".flv";
                // Only &amp;, %3A and %2F are undone; other escapes stay in the URL.
                this.url = Response2.split("url=")[1].split("&")[0].replace("&amp;","&").replace("%3A",":").replace("%2F","/");
                if(!http.isFileOnline(url))throw new Exception();
                HttpM.getHost(url);
            }
            return 1;

        }catch(Exception e){
            return this.testR("novamov");
        }
    }

}

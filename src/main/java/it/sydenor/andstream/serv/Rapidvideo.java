/*
 * Checks a video page only: init reduces embed links to the id path and returns -1 on a not-found
 * page or the 404 marker. Any other outcome throws, so it returns testR("rapidvideo"), a timeout
 * marker included.
 */
package it.sydenor.andstream.serv;

import android.content.Context;

public class Rapidvideo extends Serv {

    public Rapidvideo(Context c){
        super(c);
    }

    public int init(String data){
        try{
            this.ORIG_URL = data;


            if(data.contains("embed-")){
                data = "http://www.rapidvideo.org/"+data.split("embed-")[1].split("-")[0];
            }

            this.ORIG_URL = data;

            String Response = http.GetReq(data);

            if(Response.contains("File Not Found") || Response.contains("AndStream404Error")){
                return -1;
            }else{
                throw new Exception();
            }
        }catch (Exception e){
            e.printStackTrace();
            return this.testR("rapidvideo");
        }
    }

}

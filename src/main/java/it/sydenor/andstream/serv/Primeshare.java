/*
 * Stores the given link in ORIG_URL and, because its first check compares an empty string with
 * itself, always returns testR("primeshare").
 */
package it.sydenor.andstream.serv;

import android.content.Context;

import it.sydenor.andstream.HttpM;

public class Primeshare extends Serv {

    public Primeshare(Context c){
        super(c);
    }

    public int init(String data){
        try{
            this.ORIG_URL = data;

            if("".equals(""))throw new Exception();

            this.url = "";

            if(!http.isFileOnline(url))throw new Exception();

            HttpM.getHost(url);

            return 1;
        }catch (Exception e){
            // Every call ends up in this handler.
            return this.testR("primeshare");
        }
    }

}

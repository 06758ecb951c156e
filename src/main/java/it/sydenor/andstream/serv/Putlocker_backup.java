/*
 * An alternative resolution path for the same host. It rewrites mobile and embed links, reads a
 * hidden hash from the page and posts it with the free-user confirm value. It then follows the
 * get_file.php path found in the reply and takes url from the url attribute there. It returns 1,
 * -3, -1 when the site's home title comes back, or testR("putlocker").
 */
package it.sydenor.andstream.serv;

import android.content.Context;

import it.sydenor.andstream.HttpM;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class Putlocker_backup extends Serv {

    public Putlocker_backup(Context c){
        super(c);
    }

    public int init(String data){
        try{


            if(data.contains("mobile/")){
                data = data.replace("mobile/","");
            }

            if(data.contains("embed/"))data = data.replace("embed/","file/");

            this.ORIG_URL = data;

            String Response = http.GetReq(data);

            if(Response.equals("SOCKET_TIMEOUT"))return -3;
            else if(Response.contains("<title>Store Files Easily on PutLocker</title>"))return -1;
            else{
                this.title = Response.split("<title>")[1].split(" \\| PutLocker</title>")[0];
                this.title  = this.title + ".flv";

                // Cutting at the hash input's name leaves text that ends in its value, so
                // value="abc" name="hash"> yields "abc" from the next split.
                Response = Response.split("\" name=\"hash\">")[0];
                String hash = Response.split("<input type=\"hidden\" value=\"")[1];

                List<NameValuePair> pairs = new ArrayList<NameValuePair>();
                pairs.add(new BasicNameValuePair("hash",hash));
                pairs.add(new BasicNameValuePair("confirm","Continue as Free User"));

                String Response2 = http.PostReq(data,pairs);

                // The relative path up to the next single quote is made absolute.
                Response2 = "http://www.putlocker.com/get_file.php"+Response2.split("/get_file.php")[1].split("'")[0];

                this.url = http.GetReq(Response2).split("url=\"")[1].split("\"")[0].replace("&amp;","&");

                if(!http.isFileOnline(url))throw new Exception();

                HttpM.getHost(url);
            }
            return 1;
        }catch(Exception e){
            return this.testR("putlocker");
        }
    }

}

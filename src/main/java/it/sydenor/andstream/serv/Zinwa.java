/*
 * Resolves a page link into a stream address. It fetches the page, takes the page title as the
 * file name, and pulls the arguments of a decodejs call out of the page. It runs those arguments
 * through a JavaScript copy of that decoder, then reads the file and streamer values from the
 * decoded text. The results go into the inherited title and url fields and a return code, and any
 * exception becomes the code from testR.
 */
package it.sydenor.andstream.serv;

import android.content.Context;

import it.sydenor.andstream.HttpM;

public class Zinwa extends Serv{
	
	
	public Zinwa(Context ctx){
		//Invoco il costruttore della classe Generica
		super(ctx);
	}	
	
	public  int init(String linke){
		// The method keeps -3 when a fetch reports SOCKET_TIMEOUT. The page is fetched once for
		// that check and again for its content, and the second result is checked as well.
		int r=-3;
			try{
                        this.ORIG_URL=linke;
                        if(!this.ORIG_URL.startsWith("http")){
                            this.ORIG_URL="http://"+this.ORIG_URL;
                        }
			
    
			
			if(!this.http.GetReq(linke).equals("SOCKET_TIMEOUT")){
                            linke = this.http.GetReq(linke);
                            if(!linke.equals("SOCKET_TIMEOUT")){
                                // A return of -1 marks a page that reports a missing file.
                                if(linke.contains("File Not Found !") || linke.contains("AndStream404Error")) return -1;
				
				title = linke.split("<title>")[1].split("</title>")[0];
				title = title+".mp4";

				// The page hides the stream data in a rotated char-code list; decode it with the page's own JS
				String args=linke.split("eval\\(decodejs")[1].split("\\)")[0];
				// Arguments are a quoted comma-separated char-code list and a rotation count
				if(!args.matches("\\(\\s*([\"'])[0-9,\\s]*\\1\\s*,\\s*[0-9]+\\s*")){
					throw new Exception();
				}
				String js = http.getPlainJs("function decodejs(instr,icount){"
						+"var arr = new Array();"+
						"var chars;"+
						"arr = instr.split(',');"+
						"for(var i=1;i<=icount;i++){"+
							"charZ = arr.pop();"+
							"arr.unshift(charZ);"+
						"};"+
						"var restr = '';"+
						"for(var i=0;i<arr.length;i++){"+
							"restr+=String.fromCharCode(arr[i]);"+
						"};"+
						"return restr;};"+
						"var zAndStream = decodejs"+args+");");
				// The file value gets an "mp4:" prefix so it can serve as the playpath.
				String file= "mp4:"+js.split("file: \"")[1].split("\"")[0];
				String streamer = js.split("streamer: \"")[1].split("\"")[0];

				url=streamer+" tcUrl="+streamer+" playpath="+file; 
				if(http.isFileOnline(url)){
					HttpM.getHost(url);
					r=1;
				}else{
					throw new Exception();
				}
                            }
			}
			}catch(Exception e){r=this.testR("zinwa");}
			return r;

	}
}

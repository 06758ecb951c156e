/*
 * Runs one file download as a RoboSpice request and resumes it from whatever part of the file is
 * already on disk. loadDataFromNetwork first rewrites the address: it takes a size, referer and
 * user agent from markers appended to it, and swaps the host name for a looked-up IP while keeping
 * the name in a Host header. Unless the size came from the address, a probe request then reads the
 * total size. The real request then streams the missing bytes into fileName with a Range header.
 * When the plain connection gives status -1, it falls back to Apache HttpClient with
 * CustomRedirectHandler, then reconnects to the last redirect target to pick the stream to read.
 * Sizes go into the serialized FileDet list in l.dat through updateByte, which reloads and resaves
 * it under this object's lock, and the finished file is handed to the media scanner.
 */
package it.sydenor.andstream;

import android.content.Context;
import android.media.MediaScannerConnection;
import android.net.Uri;

import com.octo.android.robospice.request.SpiceRequest;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.ProtocolException;
import org.apache.http.client.CircularRedirectException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.impl.client.RedirectLocations;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.HttpContext;

public class DownloadRequest extends SpiceRequest<String >{



	/**
	 * In-memory copy of the list stored in l.dat; ReadObject replaces it and SaveObject writes it
	 * whole, so it matches the disk only right after one of those calls.
	 */
	private List<FileDet> listFileDet=new ArrayList<FileDet>();
	/**
	 * Id of the FileDet record in l.dat whose size this download sets; it is also sent with each
	 * progress report.
	 */
	private long id;
	private String url;
    private String fileName;
    /**
     * Gives the app files directory that holds l.dat and is passed to the media scanner.
     */
    private Context c;
    public DownloadRequest(Context c,String url, String fileName,long id) 
    {
        // String.class is the result type RoboSpice expects; a successful run returns "OK".
        super(String.class);
        this.url = url;
        this.fileName = fileName;
        this.id=id;
        this.c=c;
    }
   
    /**
     * Picks the largest unit not above the value as exp = floor(log(bytes)/log(unit)) and prints
     * two decimals in the default locale. Example with si false: 1536 gives exp 1, prefix "Ki" and
     * "1.50 KiB". With si true, 1500 gives "1.50 kB".
     */
    public static String humanReadableByteCount(long bytes, boolean si) {
        int unit = si ? 1000 : 1024;
        // Values below one unit, zero and negatives included, come back as plain bytes; this also
        // keeps exp at 1 or more, so charAt(exp-1) stays in range.
        if (bytes < unit) return bytes + " B";
        int exp = (int) (Math.log(bytes) / Math.log(unit));
        String pre = (si ? "kMGTPE" : "KMGTPE").charAt(exp-1) + (si ? "" : "i");
        return String.format("%.2f %sB", bytes / Math.pow(unit, exp), pre);
    }
    
    
    /**
     * Loads the list saved in l.dat into listFileDet. Any failure, such as a missing file or
     * unreadable data, is printed and leaves the current list unchanged.
     */
    public synchronized void ReadObject(){
		FileInputStream fileIn = null;
		try{
			fileIn = new FileInputStream(
					   this.c.getFilesDir()+"/l.dat"); //your data file
		    ObjectInputStream in = new ObjectInputStream(fileIn);
		    this.listFileDet = (List<FileDet>) in.readObject();
		    in.close();
	}catch(Exception e){
		e.printStackTrace();
	}finally{
		// The stream is closed even when building the object stream failed; any error from this
		// close is ignored.
		try{fileIn.close();}catch(Exception e){}
	}
	}
    /**
     * Overwrites l.dat with the whole current list, one entry per FileDet. Errors are printed and
     * not passed on to the caller.
     */
    public synchronized void SaveObject(){
		FileOutputStream fileOut = null;
		try{
			fileOut = new FileOutputStream(
					   this.c.getFilesDir()+"/l.dat"); //your data file
			ObjectOutputStream out = new ObjectOutputStream(fileOut);
			out.writeObject(this.listFileDet);
			out.flush();
			out.close();
	}catch(Exception e){
		e.printStackTrace();
	}finally{
		try{fileOut.close();}catch(Exception e){}
	}
	}
    
    public String getFileName(){
    	return this.fileName;
    }
    /**
     * Downloads url into fileName and returns "OK"; any thrown Exception makes RoboSpice report
     * the request as failed. An address containing "rtmp" skips all network work and goes straight
     * to the media scan.
     */
    @Override
    public String loadDataFromNetwork() throws Exception {
		    	// actual holds the byte count of the last read; progress holds the last percentage
		    	// computed in the read loop and is checked against 98 at the end.
		    	int actual=0;
		    	int progress=0;
	    		String userAgent= "";
	    		String ref="";
	    		// true when the total size is given in the URL, so no probing request is made
	    		boolean isCustomH=false;
	    		// Expected length of the whole file: taken from the size marker when there is one,
	    		// otherwise from the probe's Content-Length.
	    		long totalSize=0;
	    		// Working copy of the address that the steps below rewrite in order.
	    		String udir=this.url;
	    		
	    		if (!udir.contains("rtmp")){
	    		
	    		// These fixed referer and user-agent values for certain hosts can still be
	    		// overridden by the AND_REF and AND_UA markers below.
	    		if(udir.contains("uploadc.ch")){
	    			ref="http://www.uploadc.ch/";
	    		}
	    		if(udir.contains("videomega.tv")){
	    			userAgent= "Mozilla/5.0 (iPhone; CPU iPhone OS 7_0 like Mac OS X; en-us) AppleWebKit/537.51.1 (KHTML, like Gecko) Version/7.0 Mobile/11A465 Safari/9537.53";
	    		}
	    		if(udir.contains(";MOEVIDEO_SIZE:")){
	    			isCustomH=true;
	    			String[] s=udir.split(";MOEVIDEO_SIZE:");
	    			totalSize=Long.parseLong(s[1]);
	    			udir=s[0];
	    		}
	    		
	    		
	    		if(udir.contains(";AND_REF:")){
	    			String[] s=udir.split(";AND_REF:");
	    			ref=s[1];
	    			if(s[1].contains(";")){
	    				ref=s[1].split(";")[0];
	    			}
	    		}
	    		// The user agent takes everything after its marker, so any marker written after it
	    		// becomes part of the user agent.
	    		if(udir.contains(";AND_UA:")){
	    			String[] s=udir.split(";AND_UA:");
	    			userAgent=s[1];
	    		}
	    		
	    		// udir is replaced by what HttpM.Get302F returns unless that is empty.
	    		if(udir.contains("firedrive")){
	    			String udir2=new HttpM().Get302F(udir);
	    			if(!udir2.equals("")){
	    				udir=udir2;
	    				
	    			}
	    		}
	    		
	    		boolean isIP=false;
	    		String hostHeader="";
	    		// host_h[0] is the host name. When it is not an IP address, each occurrence of it
	    		// in udir is replaced by the address from HttpM.lookup. The name is kept in
	    		// hostHeader for the Host header of every later request.
	    		String[] host_h=HttpM.getHost(udir);
	    		isIP=HttpM.isIP(host_h[0]);
	    		if(isIP==false){
	    		 hostHeader=host_h[0];
	    		 String host_p=host_h[1];
	    		 String ip=HttpM.lookup(host_h[0]);
	    		 udir=udir.replace(hostHeader, ip);
	    		}
	    		
	    		

	    		// Spaces are encoded, then the first ";AND_" marker and everything after it are
	    		// cut off before the URL is built.
	    		udir=udir.replace(" ", "%20");
	    		udir=udir.split(";AND_")[0];
	    		
	    		URL url = new URL(udir.replace(" ", "%20"));
	    		
	    		// The https and http branches run the same steps. They differ only in how the
	    		// probe connection and the reconnect to udir are cast.
	    		if(udir.startsWith("https")){
	    			HttpsURLConnection urlConnection = (HttpsURLConnection)url.openConnection();
	    			
	    			// Probe request: it connects only to read Content-Length and stores that size
	    			// in l.dat through updateByte. It is skipped when the size came from the
	    			// address.
	    			if(!isCustomH){
	    				urlConnection.setInstanceFollowRedirects(true);
	    				// This static setter changes the default for every HttpURLConnection
	    				// created later in the process, not just this one.
	    				HttpsURLConnection.setFollowRedirects(true);
	    				urlConnection.setRequestMethod("GET");
	    				urlConnection.setConnectTimeout(40000);
	    				urlConnection.setReadTimeout(40000);
	    				if (!userAgent.equals(""))
	    				{
	    					urlConnection.addRequestProperty("User-Agent", userAgent);
	    				}
	    				else
	    				{
	    					urlConnection.addRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2272.101 Safari/537.36");
	    				}
	    				if (!ref.equals(""))
	    				{
	    					urlConnection.setRequestProperty( "Referer", ref);
	    				}
	    				if(!isIP){
	    					System.setProperty("sun.net.http.allowRestrictedHeaders","true");
		    				// The URL now holds the looked-up IP, so the server gets the original
		    				// name through this header.
		    				urlConnection.setRequestProperty("Host", hostHeader);
		    			}
	    				
	    				urlConnection.connect();
	    				
	    				// getContentLength gives -1 when the length is unknown, which also fails
	    				// the check below.
	    				totalSize = urlConnection.getContentLength();
	    				
	    				// Any answer under 500000 bytes, or of unknown length, fails the request
	    				// before anything is written.
	    				if(totalSize<500000){
	    					urlConnection.disconnect();
	    					throw new Exception(); //contenuto danneggiato o troppo piccolo
	    				}
	    				this.updateByte(id, totalSize);
	    				urlConnection.disconnect();
	    			}
	    			
	    			

					// The same path is opened for writing below, so its current length sets both
					// the Range start and the starting point of the byte count.
					File file = new File(fileName);
	    			HttpURLConnection urlConnection2 = (HttpURLConnection)url.openConnection();
	    	        urlConnection2.setRequestMethod("GET");
	    			urlConnection2.setConnectTimeout(40000);
	    			urlConnection2.setReadTimeout(40000);
	    			if (!userAgent.equals(""))
	    			{
	    				urlConnection2.addRequestProperty("User-Agent", userAgent);
	    			}
	    			else
	    			{
	    				urlConnection2.addRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2272.101 Safari/537.36");
	    			}
	    			if (!ref.equals(""))
	    			{
	    				urlConnection2.setRequestProperty( "Referer", ref);
	    			}
	    			// Asks only for the bytes not yet on disk. Below, the file is opened for appending
	    			// unless the answer is 200 (a server that ignored the Range sends the whole file,
	    			// which replaces it). A new file has length 0, giving "bytes=0-".
	    			urlConnection2.addRequestProperty("Range", "bytes=" + (file.length()) + "-");
	    			if(!isIP){
	    				System.setProperty("sun.net.http.allowRestrictedHeaders","true");
	    				urlConnection2.setRequestProperty("Host", hostHeader);
	    			}
	    			
	    			urlConnection2.connect();
	    			// getResponseCode gives -1 when the answer is not valid HTTP; only that case
	    			// takes the HttpClient path.
	    			int statusCode = urlConnection2.getResponseCode();
	    		
	    			HttpResponse response = null;
	    			InputStream vu = null;
	    			// Fallback: a first HttpClient GET checks the size, and a second GET with
	    			// Range opens a body. A new HttpURLConnection to the last redirect, or to udir
	    			// if there was none, then decides which of the two streams is read.
	    			if (statusCode == -1)
	    			{
	    					DefaultHttpClient mHttpClient = new DefaultHttpClient();
    						mHttpClient.getParams().setParameter("http.useragent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2272.101 Safari/537.36");
    						mHttpClient.getParams().setParameter("http.connection.timeout", Integer.valueOf(40000));
	    					mHttpClient.getParams().setParameter("http.socket.timeout", Integer.valueOf(40000));
	    					// Redirects are followed through cc, which remembers the last target
	    					// so the reconnect below can go straight there.
	    					mHttpClient.getParams().setParameter("http.protocol.handle-redirects", true);
	    					
	    					
	    					CustomRedirectHandler cc=new CustomRedirectHandler();
	    					mHttpClient.setRedirectHandler(cc);
	    					HttpGet method = new HttpGet(udir);
	    					if(!isIP){
	    						System.setProperty("sun.net.http.allowRestrictedHeaders","true");
	    						method.addHeader(new BasicHeader("Host", hostHeader));
	    					}
	    					 
	    					 // totalSize here is still the value from the probe or the marker, not
	    					 // a length read from this response.
	    					 if((mHttpClient.execute(method).getEntity() !=null)){
	    						 if(totalSize<500000){
			    					throw new Exception(); //contenuto danneggiato o troppo piccolo
			    				 }
			    				this.updateByte(id, totalSize);
		    				 }
	    					 // Its body is left unread, so the request is aborted to free the connection.
	    					 method.abort();
	    					 
	    					
	    					 // Second request asks only for the bytes past those on disk; its
	    					 // response stays open as one possible body.
	    					 HttpGet method2 = new HttpGet(udir);
	    					 method2.addHeader("Range", "bytes=" + (file.length()) + "-"); 
	    					 if(!isIP){
	    						 System.setProperty("sun.net.http.allowRestrictedHeaders","true");
	    						 method2.addHeader(new BasicHeader("Host", hostHeader));
	    					 }
	    					 response = mHttpClient.execute(method2);
	    					 
	    					 HttpEntity entityP = response.getEntity();
	    					 
	    					 // An empty value means no redirect was seen on either request.
	    					 if(cc.getLastRedirect().equals("")){
	    						 urlConnection2 = (HttpsURLConnection)new URL(udir).openConnection();
	    					 }
	    					 else{
	    						 urlConnection2 = (HttpURLConnection)new URL(cc.getLastRedirect()).openConnection();
	    					 }
	    					 urlConnection2.setRequestMethod("GET");
	    	    			 urlConnection2.setConnectTimeout(40000);
	    	    			 urlConnection2.setReadTimeout(40000);
	    	    			 urlConnection2.addRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2272.101 Safari/537.36");
	    	    			 urlConnection2.addRequestProperty("Range", "bytes=" + (file.length()) + "-");
	    	    			 // The name goes with the address that replaced it; a redirect to another
	    	    			 // host keeps that host's own Host header.
	    	    			 if(!isIP && urlConnection2.getURL().getHost().equals(url.getHost())){
	    	    				 System.setProperty("sun.net.http.allowRestrictedHeaders","true");
	    	    				 urlConnection2.setRequestProperty("Host", hostHeader);
	    	    			 }
	    	    			 urlConnection2.connect();
	    	    			 statusCode = urlConnection2.getResponseCode();
	    					 // If the reconnect also has no valid status, the second HttpClient
	    					 // response is used: its own status is checked and its entity is
	    					 // streamed.
	    					 if(statusCode == -1){
	    					 	statusCode = response.getStatusLine().getStatusCode();
	    					 	if (statusCode >= 400) {
	    					 		throw new Exception(); //risposta di errore
	    					 	}
	    					 	vu = new BufferedInputStream(entityP.getContent());
	    					 }else{
	    					 	// The reconnect answered with a valid status, so the HttpClient
	    					 	// body is dropped and the reconnect's stream is read.
	    					 	method2.abort();
	    						 // Codes of 400 and up carry an error page, not the file.
	    						 if (statusCode >= 400) {
	    							 throw new Exception(); //risposta di errore
	    			 		 }
	    			 		 else vu = new BufferedInputStream(urlConnection2.getInputStream());
	    					 }
	    			}
	    			else
	    			{
	    				// Normal path: the status of the Range request decides, and any code below
	    				// 400 is read.
	    				if (statusCode >= 400) {
	    					throw new Exception(); //risposta di errore
	    		 		}
	    		 		else vu = new BufferedInputStream(urlConnection2.getInputStream());
	    			}
	    			
	    			 // statusCode belongs to whichever response supplies vu, so whether the file
	    			 // is appended follows the stream actually read.
	    			 OutputStream os = new BufferedOutputStream(new FileOutputStream(new File(this.fileName), statusCode != 200));
	    		      String progStr, speedStr;
					
	    	   			  // downloaded starts at the bytes kept on disk, so progress covers the
	    	   			  // whole file. downloadSpeed counts only this session's bytes.
	    	   			  long downloaded = file.length();
							// The whole second after which the next progress report is sent; each
							// report moves it on by one, so there is at most one report per
							// second.
							int lastUpdate = 1;
							// 16 KiB read buffer.
							byte data[] = new byte[1024*16];
							long downloadSpeed = 0;
							long beginDownload = System.nanoTime();
							
							try{
							while ((actual = vu.read(data)) != -1) {
								if(!isCancelled()){                   	
									downloaded += actual;
									downloadSpeed += actual;
									// The sum uses long arithmetic, so downloaded*100 cannot
									// overflow. Example: 3000000 of 6000000 bytes gives 50.
									progress =(int) ((downloaded*100)/totalSize);
									
									long timeCalc = System.nanoTime() - beginDownload;
									if (timeCalc > (1000000000L*lastUpdate))
									{
										// Seconds left = bytes left / bytes read this session ×
										// whole seconds elapsed. Example: 4000000 left, with
										// 2000000 read in 5 s, gives 10. convert truncates the
										// elapsed time to whole seconds.
										float totalTimeRemain = ((float) (totalSize
												- downloaded) / downloadSpeed)
												* TimeUnit.SECONDS.convert(timeCalc,
														TimeUnit.NANOSECONDS);
		
										progStr = humanReadableByteCount(downloaded,
												false)
												+ " / "
												+ humanReadableByteCount(totalSize,
														false);
										// Average speed since start: 2000000 bytes over 5 s gives
										// 400000 bytes per second, shown as "390.63 KiB/s".
										speedStr = humanReadableByteCount(
												(long) (downloadSpeed / ((float) timeCalc / 1000000000)),
												false) + "/s";
										
										if(!isCancelled()){
											publishProgress(progress, progStr, speedStr,fileName,id,totalTimeRemain);
										}
										lastUpdate++;
									}
									os.write(data, 0, actual);
								}
								else{
									// Once the request is cancelled, this branch closes both
									// streams instead of writing the chunk.
									vu.close();
									os.flush();
						 			os.close();
								}

							}
							}finally{
							 // Also runs on any exception, so the partial file stays on disk for a
							 // later Range resume.
							 vu.close();
							 os.flush();
			       			 os.close();
							}
	    		
			             }
	    	else{
	    			
	    			// Same probe as in the https branch, over a plain HttpURLConnection, with the
	    			// same 500000-byte minimum.
	    			HttpURLConnection urlConnection = (HttpURLConnection)url.openConnection();
	    			
	    			if(!isCustomH){
	    				urlConnection.setInstanceFollowRedirects(true);
	    				HttpURLConnection.setFollowRedirects(true);
	    				urlConnection.setRequestMethod("GET");
	    				urlConnection.setConnectTimeout(40000);
	    				urlConnection.setReadTimeout(40000);
	    				if (!userAgent.equals(""))
	    				{
	    					urlConnection.addRequestProperty("User-Agent", userAgent);
	    				}
	    				else
	    				{
	    					urlConnection.addRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2272.101 Safari/537.36");
	    				}
	    				if (!ref.equals(""))
	    				{
	    					urlConnection.setRequestProperty( "Referer", ref);
	    				}
	    				if(!isIP){
	    					System.setProperty("sun.net.http.allowRestrictedHeaders","true");
		    				urlConnection.setRequestProperty("Host", hostHeader);
		    			}
	    				
	    				urlConnection.connect();
	    				
	    				totalSize = urlConnection.getContentLength();
	    				
	    				if(totalSize<500000){
	    					urlConnection.disconnect();
	    					throw new Exception(); //contenuto danneggiato o troppo piccolo
	    				}
	    				this.updateByte(id, totalSize);
	    				urlConnection.disconnect();
	    			}
	    			
	    			

					// Its length sets the Range start, as in the https branch.
					File file = new File(fileName);
	    			HttpURLConnection urlConnection2 = (HttpURLConnection)url.openConnection();
	    	        urlConnection2.setRequestMethod("GET");
	    			urlConnection2.setConnectTimeout(40000);
	    			urlConnection2.setReadTimeout(40000);
	    			if (!userAgent.equals(""))
	    			{
	    				urlConnection2.addRequestProperty("User-Agent", userAgent);
	    			}
	    			else
	    			{
	    				urlConnection2.addRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2272.101 Safari/537.36");
	    			}
	    			if (!ref.equals(""))
	    			{
	    				urlConnection2.setRequestProperty( "Referer", ref);
	    			}
	    			// Resume point: asks only for the bytes past those already on disk.
	    			urlConnection2.addRequestProperty("Range", "bytes=" + (file.length()) + "-");
	    			if(!isIP){
	    				System.setProperty("sun.net.http.allowRestrictedHeaders","true");
	    				urlConnection2.setRequestProperty("Host", hostHeader);
	    			}
	    			
	    			urlConnection2.connect();
	    			int statusCode = urlConnection2.getResponseCode();
	    		
	    			HttpResponse response = null;
	    			InputStream vu = null;
	    			// Same HttpClient fallback as in the https branch, taken when the connection
	    			// returns no valid status.
	    			if (statusCode == -1)
	    			{
	    					DefaultHttpClient mHttpClient = new DefaultHttpClient();
    						mHttpClient.getParams().setParameter("http.useragent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2272.101 Safari/537.36");
    						mHttpClient.getParams().setParameter("http.connection.timeout", Integer.valueOf(40000));
	    					mHttpClient.getParams().setParameter("http.socket.timeout", Integer.valueOf(40000));
	    					mHttpClient.getParams().setParameter("http.protocol.handle-redirects", true);
	    					
	    					CustomRedirectHandler cc=new CustomRedirectHandler();
	    					mHttpClient.setRedirectHandler(cc);
	    					HttpGet method = new HttpGet(udir);
	    					if(!isIP){
	    						System.setProperty("sun.net.http.allowRestrictedHeaders","true");
	    						method.addHeader(new BasicHeader("Host", hostHeader));
	    					}
	    					 
	    					 // Fails on the probe's or the marker's size, as above, whenever this
	    					 // response has a body.
	    					 if((mHttpClient.execute(method).getEntity() !=null)){
	    						 if(totalSize<500000){
			    					throw new Exception(); //contenuto danneggiato o troppo piccolo
			    				 }
			    				this.updateByte(id, totalSize);
		    				 }
	    					 // Its body is left unread, so the request is aborted to free the connection.
	    					 method.abort();
	    					 
	    					
	    					 HttpGet method2 = new HttpGet(udir);
	    					 method2.addHeader("Range", "bytes=" + (file.length()) + "-"); 
	    					 if(!isIP){
	    						 System.setProperty("sun.net.http.allowRestrictedHeaders","true");
	    						 method2.addHeader(new BasicHeader("Host", hostHeader));
	    					 }
	    					 response = mHttpClient.execute(method2);
	    					 
	    					 HttpEntity entityP = response.getEntity();
	    					 
	    					 // With no redirect recorded, the reconnect goes back to udir.
	    					 if(cc.getLastRedirect().equals("")){
	    						 urlConnection2 = (HttpURLConnection) new URL(udir).openConnection();
	    						 
	    					 }
	    					 else{
	    						 urlConnection2 = (HttpURLConnection) new URL(cc.getLastRedirect()).openConnection();
	    						
	    					 }
	    					 urlConnection2.setRequestMethod("GET");
	    	    			 urlConnection2.setConnectTimeout(40000);
	    	    			 urlConnection2.setReadTimeout(40000);
	    	    			 urlConnection2.addRequestProperty("User-Agent", "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/41.0.2272.101 Safari/537.36");
	    	    			 urlConnection2.addRequestProperty("Range", "bytes=" + (file.length()) + "-");
	    	    			 // The name goes with the address that replaced it; a redirect to another
	    	    			 // host keeps that host's own Host header.
	    	    			 if(!isIP && urlConnection2.getURL().getHost().equals(url.getHost())){
	    	    				 System.setProperty("sun.net.http.allowRestrictedHeaders","true");
	    	    				 urlConnection2.setRequestProperty("Host", hostHeader);
	    	    			 }
	    	    			 urlConnection2.connect();
	    	    			 statusCode = urlConnection2.getResponseCode();
	    					 // The reconnect also has no valid status, so the second HttpClient
	    					 // response supplies both the status and the body.
	    					 if(statusCode == -1){
	    					 	statusCode = response.getStatusLine().getStatusCode();
	    					 	if (statusCode >= 400) {
	    					 		throw new Exception(); //risposta di errore
	    					 	}
	    					 	vu = new BufferedInputStream(entityP.getContent());
	    					 }else{
	    					 	method2.abort();
	    						 if (statusCode >= 400) {
	    							 throw new Exception(); //risposta di errore
	    			 		 }
	    			 		 else vu = new BufferedInputStream(urlConnection2.getInputStream());
	    					 }
	    			}
	    			else
	    			{
	    				if (statusCode >= 400) {
	    					throw new Exception(); //risposta di errore
	    		 		}
	    		 		else vu = new BufferedInputStream(urlConnection2.getInputStream());
	    			}
	    			
	    			 // Appends unless the status is 200, so a 206 continues after the bytes
	    			 // already saved.
	    			 OutputStream os = new BufferedOutputStream(new FileOutputStream(new File(this.fileName), statusCode != 200));
	    		      String progStr, speedStr;
					
	    	   			  // Starts at the bytes kept on disk, so the percentage covers the whole
	    	   			  // file.
	    	   			  long downloaded = file.length();
							int lastUpdate = 1;
							byte data[] = new byte[1024*16];
							long downloadSpeed = 0;
							long beginDownload = System.nanoTime();
							
							try{
							while ((actual = vu.read(data)) != -1) {
								if(!isCancelled()){                   	
									downloaded += actual;
									downloadSpeed += actual;
									// Example: 1500000 of 3000000 bytes gives 50.
									progress =(int) ((downloaded*100)/totalSize);
									
									long timeCalc = System.nanoTime() - beginDownload;
									if (timeCalc > (1000000000L*lastUpdate))
									{
										float totalTimeRemain = ((float) (totalSize
												- downloaded) / downloadSpeed)
												* TimeUnit.SECONDS.convert(timeCalc,
														TimeUnit.NANOSECONDS);
		
										progStr = humanReadableByteCount(downloaded,
												false)
												+ " / "
												+ humanReadableByteCount(totalSize,
														false);
										// Bytes read this session divided by elapsed seconds,
										// shown with binary prefixes.
										speedStr = humanReadableByteCount(
												(long) (downloadSpeed / ((float) timeCalc / 1000000000)),
												false) + "/s";
										
										if(!isCancelled()){
											publishProgress(progress, progStr, speedStr,fileName,id,totalTimeRemain);
										}
										lastUpdate++;
									}
									os.write(data, 0, actual);
								}
								else{
									vu.close();
									os.flush();
						 			os.close();
								}

							}
							}finally{
							 // Runs on a normal end and on any exception, keeping the partial file
							 // for a resume.
							 vu.close();
							 os.flush();
			       			 os.close();
							}
	    		}
	    		
	    		// Both branches end here: a download below 98 percent fails the request and the
	    		// partial file stays on disk.
	    		if(progress<98){
	    			throw new Exception();
	    		}
	    		}
		try{
			// Asks the media scanner to index the file; the listener only logs the path and URI.
			// Exceptions here are ignored, so the result stays "OK".
			MediaScannerConnection.scanFile(this.c, new String[] { this.fileName }, null,
		      new MediaScannerConnection.OnScanCompletedListener() {
		      public void onScanCompleted(String path, Uri uri) {
		          System.out.println("Scanned " + path + ":");
		          System.out.println("-> uri=" + uri);
		      }
			});
		}catch (Exception e) {
		}
		
        return "OK";
    }
    
    
    
    /**
     * Sets the total size on the record with this id and rewrites l.dat. It reloads the file first
     * so the rest of the list is saved as stored. With no matching id (as when l.dat could not be
     * read), nothing is saved.
     */
    public synchronized void updateByte(long id,long byteFile){
		
		ReadObject();
			try{
				for(int i=0;i<this.listFileDet.size();i++){
					FileDet tt = this.listFileDet.get(i);
					if(tt.getId()==id){
						tt.setByteFile(byteFile);
						// Saves at once and stops at the first match, so later records with the
						// same id are left unchanged.
						SaveObject();
						break;
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}
	}
    
    
    /**
     * HttpClient redirect handler that records the last redirect target, strips carriage returns
     * from Location, and treats only 301, 302, 303 and 307 as redirects.
     */
    public class CustomRedirectHandler extends DefaultRedirectHandler
    {
    private static final String REDIRECT_LOCATIONS = "http.protocol.redirect-locations";
    /**
     * Empty until the first redirect; it is read after execute so the final address can be
     * reopened with HttpURLConnection.
     */
    private String lastRedirect="";

    public String getLastRedirect()
    {
      return this.lastRedirect;
    }

    public URI getLocationURI(HttpResponse response, HttpContext context)
      throws ProtocolException
    {
      if (response == null) {
        throw new IllegalArgumentException("HTTP response may not be null");
      }

      Header locationHeader = response.getFirstHeader("location");
      if (locationHeader == null)
       throw new ProtocolException("Received redirect response " + response.getStatusLine() + " but no location header");
      
      String location =locationHeader.getValue();
      // strip CR characters from the location value
      try
      {
        location = URLEncoder.encode(location, "UTF-8");
        location = location.replaceAll("%0D", "");
        location = location.replaceAll("%0d", "");
        location = URLDecoder.decode(location, "UTF-8");
      }
      catch (UnsupportedEncodingException e1)
      {
        e1.printStackTrace();
      }
      // An absolute location is recorded as given; a relative one is overwritten below with its
      // resolved form.
      this.lastRedirect=location;
      URI uri;
      try
      {
        uri = new URI(location);
      } catch (URISyntaxException ex) {
        throw new ProtocolException("Invalid redirect URI: " + location, ex);
      }

      HttpParams params = response.getParams();

      if (!uri.isAbsolute()) {
        if (params.isParameterTrue("http.protocol.reject-relative-redirect")) {
          throw new ProtocolException("Relative redirect location '" + uri + "' not allowed");
        }

        HttpHost target = (HttpHost)context.getAttribute("http.target_host");

        if (target == null) {
          throw new IllegalStateException("Target host not available in the HTTP context");
        }

        HttpRequest request = (HttpRequest)context.getAttribute("http.request");
        try
        {
          URI requestURI = new URI(request.getRequestLine().getUri());
          URI absoluteRequestURI = URIUtils.rewriteURI(requestURI, target, true);
          uri = URIUtils.resolve(absoluteRequestURI, uri);
          // Kept resolved, since it is reopened on its own with new URL.
          this.lastRedirect=uri.toString();
        } catch (URISyntaxException ex) {
          throw new ProtocolException(ex.getMessage(), ex);
        }
      }
        
      // When circular redirects are disallowed, each target is stored in the context without its
      // fragment, and a repeated target throws CircularRedirectException.
      if (params.isParameterFalse("http.protocol.allow-circular-redirects"))
      {
        RedirectLocations redirectLocations = (RedirectLocations)context.getAttribute("http.protocol.redirect-locations");

        if (redirectLocations == null) {
          redirectLocations = new RedirectLocations();
          context.setAttribute("http.protocol.redirect-locations", redirectLocations);
        }

        URI redirectURI;
        if (uri.getFragment() != null)
          try {
            HttpHost target = new HttpHost(uri.getHost(), uri.getPort(), uri.getScheme());
            redirectURI = URIUtils.rewriteURI(uri, target, true);
          } catch (URISyntaxException ex) {
            throw new ProtocolException(ex.getMessage(), ex);
          }
        else {
          redirectURI = uri;
        }

        if (redirectLocations.contains(redirectURI)) {
          throw new CircularRedirectException("Circular redirect to '" + redirectURI + "'");
        }
        redirectLocations.add(redirectURI);
      }

      return uri;
    }

    public boolean isRedirectRequested(HttpResponse response, HttpContext context)
    {
      if (response == null) {
        throw new IllegalArgumentException("HTTP response may not be null");
      }

      int statusCode = response.getStatusLine().getStatusCode();

      // Only these four codes count as redirects, whatever the request method; any other code, 300
      // and 308 included, is treated as the final response.
      switch (statusCode) {
      case 307:
      case 303:
      case 302:
      case 301:
        return true;
      }

      return false;
    }
  }

}

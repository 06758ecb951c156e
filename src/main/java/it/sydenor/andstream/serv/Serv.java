/*
 * Base for per-hoster resolvers that turn a page link into a direct media link (url) and a file
 * name (title), reporting an int status. Subclasses override init and set ORIG_URL. When their own
 * scraping throws, they fall back to testR, which runs a named function of a rule script through
 * Interpreter, first from http.GetLocalRule() and then from http.GetRule(). One HttpM is shared by
 * the Java code and every Interpreter, so with the Context constructor the in-memory cookie jar
 * carries cookies between those requests. Status 1 means a reachable link, and -7 means a captcha
 * whose data getCaptcha and getCaptchaArgs expose.
 */
package it.sydenor.andstream.serv;

import android.content.Context;
import android.util.Base64;

import it.sydenor.andstream.HttpM;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.garvanor.lang.Interpreter;
import net.garvanor.lang.runtime.Dictionary;
import net.garvanor.lang.runtime.ZemString;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

public class Serv {
	
	HttpM http;
	
	String url;
	String title; 
	
	String ORIG_URL;
	
	/**
	 * Captcha mode switches, written only by testCaptcha and read by the one-argument testR.
	 * Nothing resets them, so later testR calls on the same object still build the three-argument
	 * captcha call.
	 */
	boolean isCaptchaRule=false;
	boolean isCaptchaSend=false;
	String captchaArgs2="";
	
	/**
	 * Filled only when a rule's link carries the captcha markers, just before testR returns -7.
	 */
	String captcha;
	String captchaArgs;

	public Serv(){
		http = new HttpM();
	}
	
	public Serv(Context ctx){
		CookieJar cookieJar = new CookieJar() {
		    private final HashMap<String, List<Cookie>> cookieStore = new HashMap<String, List<Cookie>>();

		    @Override
		    public void saveFromResponse(HttpUrl url, List<Cookie> cookies) {
		        // Copies the stored list, then drops each stored cookie whose name a received
		        // cookie repeats, so newer values win: stored [a=1, b=2] plus received [a=3]
		        // leaves [b=2, a=3].
		        List<Cookie> stored = new ArrayList<Cookie>(loadForRequest(url));
		        for (Cookie cookie : cookies)
		            for (int i = stored.size() - 1; i >= 0; i--)
		                if (stored.get(i).name().equals(cookie.name()))
		                    stored.remove(i);
		        stored.addAll(cookies);
		        cookieStore.put(url.host(), stored);
		    }

		    @Override
		    public List<Cookie> loadForRequest(HttpUrl url) {
		        List<Cookie> cookies = cookieStore.get(url.host());
		       return cookies != null ? cookies : new ArrayList<Cookie>();
		    }
		};
		http = new HttpM(ctx,cookieJar);
	}
	
	public String getCaptcha(){
		return captcha;
	}
	
	public String getCaptchaArgs(){
		return captchaArgs;
	}
	
	public String getTitle(){
		return title;
	}
	
	public String getUrl(){
		return url;
	}
	
	/**
	 * Default for a type with no resolver of its own: reports 0 and leaves url and title
	 * untouched.
	 */
	public int init(String src){
		return 0;
	}
	
	public void setTitle(String title){
		this.title = title;
	}
	
	/**
	 * Percent-escapes backslash, double quote, CR and LF so a value can sit inside the
	 * double-quoted script literal built by testR without ending it or breaking the line; a"b
	 * becomes a%22b.
	 */
	private static String quoteValue(String s){
		if(s == null)
			return null;
		return s.replace("\\", "%5C")
				.replace("\"", "%22")
				.replace("\r", "%0D")
				.replace("\n", "%0A");
	}
	
	/**
	 * Turns on captcha mode with the caller's send flag and arguments, then resolves through
	 * testR, so the rule receives (url, isCaptchaSend, captchaArgs).
	 */
	public int testCaptcha(String rule, boolean captchaSend, String args2){
		isCaptchaRule=true; isCaptchaSend=captchaSend; captchaArgs2 = args2;
		return testR(rule);
	}
	
	public int testR(String rule){
		System.out.println("LOCAL STEP");
		if(!ORIG_URL.startsWith("http")){
			ORIG_URL = "http://"+ORIG_URL;
		}
		
		String rules = http.GetLocalRule();
		try {
			// Keeps only the named function from the local rule set: the text after "<rule> =
			// function" up to the first newline followed by "};", rebuilt into a full definition.
			// When the name is absent, index [1] throws and the whole local set is used unchanged.
			rules = rules.split(rule+" = function")[1].split("\\n\\};")[0];
			rules = rule+" = function"+rules+"};";
		} catch (Exception el) {
			el.printStackTrace();
		}
		// the call of the rule, appended to the local rules here and to the downloaded ones below
		String call = "url = \""+quoteValue(ORIG_URL)+"\";";
		
		// In captcha mode the send flag and the escaped arguments become script variables; when
		// not sending, the arguments are empty.
		if(isCaptchaRule){
			if(isCaptchaSend){
				call+="isCaptchaSend = true; captchaArgs = \""+quoteValue(captchaArgs2)+"\";";
			}else{
				call+="isCaptchaSend = false; captchaArgs = \"\";";
			}
			call+=rule+"(url,isCaptchaSend,captchaArgs);";
		}else{
			call+=rule+"(url);";
		}
		rules += call;
		
		try {
			Interpreter interpreter = new Interpreter(http);
			// The script's last value must be a Dictionary with "title" and "link"; any cast
			// failure or exception ends this pass and moves on to the downloaded rules.
			Dictionary d = (Dictionary) interpreter.eval(rules);
			title = d.get(new ZemString("title")).toString();
			url = d.get(new ZemString("link")).toString();
			// Pairs where title and link both hold the same negative code go straight back; the
			// subclasses use -3 for a timed-out fetch and -1 for a missing file.
			if(title.equals("-1") && url.equals("-1"))
				return -1;
			else if(title.equals("-6") && url.equals("-6"))
				return -6;
			else if(title.equals("-3") && url.equals("-3"))
				return -3;
			
			// For a link "captchaAndStream:K9 captchaArgsAndStream:p=1", captcha becomes "K9" (up
			// to the first space) and captchaArgs becomes "p=1". A link lacking the second marker
			// throws into the catch.
			if(url.contains("captchaAndStream")){
				captcha = url.split("captchaAndStream:")[1].split(" ")[0];
				captchaArgs = url.split("captchaArgsAndStream:")[1];
				return -7;
			}
			
			
			// DECODIFICHE
			url = url.replace("&amp;", "&");
			url = url.replace("%3A", ":");
			url = url.replace("%2F", "/");
			
			// For this rule a link that is not online is taken as Base64 and decoded as UTF-8; if
			// decoding throws, url becomes empty.
			if(rule.equals("videott") && !http.isFileOnline(url)){
				try {
					byte[] b = Base64.decode(url, Base64.DEFAULT);
					url = new String(b,"UTF-8");
				} catch (Exception e) {
					url = "";
				}
			}
			
			if(rule.equals("moevideo")){
				url = url.replace("\\/", "/");
			}
			
			// Runs on the result of the first decode, so a link still offline after one decode is
			// decoded again.
			if(rule.equals("videott") && !http.isFileOnline(url)){
				try {
					byte[] b = Base64.decode(url, Base64.DEFAULT);
					url = new String(b,"UTF-8");
				} catch (Exception e) {
					url = "";
				}
			}
			
			if(rule.equals("videomeh") && !http.isFileOnline(url)){
				try {
					byte[] b = Base64.decode(url, Base64.DEFAULT);
					url = new String(b,"UTF-8");
				} catch (Exception e) {
					url = "";
				}
			}
			
			if(rule.equals("hellsmedia")){
				url = http.getLastRedirect(url);
			}
			
			// An empty result from Get302 keeps the current link; any other result replaces it.
			if(rule.equals("nowvideo")){
				String re = http.Get302(url);
				if(!re.equals(""))	
					url = re;
			}
			
			// VERIFICA E DOWNLOAD
			if(http.isFileOnline(url)){
				HttpM.getHost(url);
				return 1;
			}
			// Throwing sends an offline link into the same catch as script and parse errors, so
			// the downloaded rule set gets its turn.
			throw new Exception();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		System.out.println("2STEP");
		
		
		// Second pass: the full downloaded rule set, not trimmed to one function, followed by the
		// same call statement.
		rules = http.GetRule();
		rules += call;
		
		try {
			Interpreter interpreter = new Interpreter(http);
			Dictionary d = (Dictionary) interpreter.eval(rules);
			title = d.get(new ZemString("title")).toString();
			url = d.get(new ZemString("link")).toString();
			
			// DECODIFICHE
			url = url.replace("&amp;", "&");
			// Unlike the first pass, escapes are undone before the sentinel and captcha checks, so
			// captcha arguments arrive here already decoded.
			url = url.replace("%3A", ":");
			url = url.replace("%2F", "/");
			
			if(title.equals("-1") && url.equals("-1"))
				return -1;
			else if(title.equals("-6") && url.equals("-6"))
				return -6;
			else if(title.equals("-3") && url.equals("-3"))
				return -3;
			
			if(url.contains("captchaAndStream")){
				captcha = url.split("captchaAndStream:")[1].split(" ")[0];
				captchaArgs = url.split("captchaArgsAndStream:")[1];
				return -7;
				}
			
			if(rule.equals("videott") && !http.isFileOnline(url)){
				try {
					byte[] b = Base64.decode(url, Base64.DEFAULT);
					url = new String(b,"UTF-8");
				} catch (Exception e) {
					url = "";
				}
			}
			
			if(rule.equals("videomeh") && !http.isFileOnline(url)){
				try {
					byte[] b = Base64.decode(url, Base64.DEFAULT);
					url = new String(b,"UTF-8");
				} catch (Exception e) {
					url = "";
				}
			}
			
			if(rule.equals("moevideo")){
				url = url.replace("\\/", "/");
			}
			
			if(rule.equals("hellsmedia")){
				url = http.getLastRedirect(url);
			}
			
			if(rule.equals("nowvideo")){
				String re = http.Get302(url);
				if(!re.equals(""))	
					url = re;
			}
			
			// VERIFICA E DOWNLOAD
			if(http.isFileOnline(url)){
				HttpM.getHost(url);
				return 1;
			}
			
			throw new Exception();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		
		// Reached when both passes ended in an exception or an offline link.
		return -2;
	}
	
	
	/**
	 * Stream variant that calls rule(url, isStream) on the whole local rule set, then on the
	 * downloaded one. It returns the same codes as testR(String) but ignores the captcha flags and
	 * skips the per-rule Base64, redirect and 302 steps.
	 */
	public int testR(String rule, boolean streamLocal){
		System.out.println("LOCAL STEP");
		if(!ORIG_URL.startsWith("http")){
			ORIG_URL = "http://"+ORIG_URL;
		}	
		
		String rules = http.GetLocalRule();
		rules+="url = \""+quoteValue(ORIG_URL)+"\";";
		
		if(streamLocal)
			rules+="isStream = true;";
		else
			rules+="isStream = false;";
		
		rules+=rule+"(url,isStream);";
		
		try {
			Interpreter interpreter = new Interpreter(http);
			Dictionary d = (Dictionary) interpreter.eval(rules);
			title = d.get(new ZemString("title")).toString();
			url = d.get(new ZemString("link")).toString();
			if(title.equals("-1") && url.equals("-1"))
				return -1;
			else if(title.equals("-6") && url.equals("-6"))
				return -6;
			else if(title.equals("-3") && url.equals("-3"))
				return -3;
			
			if(url.contains("captchaAndStream")){
				captcha = url.split("captchaAndStream:")[1].split(" ")[0];
				captchaArgs = url.split("captchaArgsAndStream:")[1];
				return -7;
			}
			
			
			// DECODIFICHE
			url = url.replace("&amp;", "&");
			url = url.replace("%3A", ":");
			url = url.replace("%2F", "/");
			
			
			
			// VERIFICA E PREPARAZIONE PER STREAM
			if(http.isFileOnline(url)){
				return 1;
			}
			throw new Exception();
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		System.out.println("2STEP");
		{
			
			// The call is rebuilt because the first pass appended it to the local rules.
			rules = http.GetRule();
			rules+="url = \""+quoteValue(ORIG_URL)+"\";";
			
			if(streamLocal)
				rules+="isStream = true;";
			else
				rules+="isStream = false;";
			
			rules+=rule+"(url,isStream);";
			
			try {
				Interpreter interpreter = new Interpreter(http);
				Dictionary d = (Dictionary) interpreter.eval(rules);
				title = d.get(new ZemString("title")).toString();
				url = d.get(new ZemString("link")).toString();
				if(title.equals("-1") && url.equals("-1"))
					return -1;
				else if(title.equals("-6") && url.equals("-6"))
					return -6;
				else if(title.equals("-3") && url.equals("-3"))
					return -3;
				
				if(url.contains("captchaAndStream")){
					captcha = url.split("captchaAndStream:")[1].split(" ")[0];
					captchaArgs = url.split("captchaArgsAndStream:")[1];
					return -7;
					}
				
				
				// DECODIFICHE
				
				url = url.replace("&amp;", "&");
				url = url.replace("%3A", ":");
				url = url.replace("%2F", "/");
				
				// VERIFICA E DOWNLOAD
				if(http.isFileOnline(url)){
					return 1;
				}
				
				throw new Exception();
				
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return -2;
	}
	
}

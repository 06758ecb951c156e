/*
 * Fetches web pages, redirect targets and a rules file over HTTP, using HttpURLConnection, OkHttp
 * and the Apache client side by side, and resolves host names itself instead of relying only on
 * system DNS. For the HttpURLConnection and Apache paths, a non-IP host is resolved by lookup, the
 * URL's host text is replaced with the address, and the original name is sent in a Host header;
 * the OkHttp client resolves through MyDns instead. The instance keeps mutable state across calls:
 * an accumulated cookie string, and a one-shot Referer and extra header that the next request
 * sending them clears. getPlainJs and getAdp render content in a WebView on the UI thread and
 * block the caller until a JavaScript bridge hands back a string. Failures mostly come back as the
 * strings "AndStream404Error", "SOCKET_TIMEOUT", "AndStreamAuth" or "" rather than as exceptions.
 */
package it.sydenor.andstream;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.franmontiel.persistentcookiejar.ClearableCookieJar;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.SocketTimeoutException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.CookieJar;
import okhttp3.Dns;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.apache.http.Header;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.ProtocolException;
import org.apache.http.client.CircularRedirectException;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultRedirectHandler;
import org.apache.http.impl.client.RedirectLocations;
import org.apache.http.message.BasicHeader;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.ExecutionContext;
import org.apache.http.protocol.HttpContext;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xbill.DNS.Lookup;
import org.xbill.DNS.Record;
import org.xbill.DNS.SimpleResolver;
import org.xbill.DNS.TextParseException;

public class HttpM {
    public static String jsonDNS = "{ \"allmyvideos.net\": [ \"188.164.249.147\"], \"backin.net\": [ \"108.162.197.104\", \"108.162.196.104\" ], \"divxstage.eu\": [ \"185.7.35.131\", \"185.7.35.135\", \"185.7.35.127\" ], \"ecostream.tv\": [ \"5.79.67.227\" ], \"exashare.com\": [ \"212.7.194.45\" ], \"fastvideo.eu\": [ \"46.244.18.179\", \"193.105.134.76\" ], \"fastvideo.me\": [ \"104.24.112.71\", \"104.24.113.71\" ], \"filenuke.com\": [ \"5.79.83.170\" ], \"firedrive.com\": [ \"190.93.245.69\", \"190.93.246.69\", \"190.93.244.69\", \"141.101.115.69\", \"190.93.247.69\" ], \"flashx.tv\": [ \"198.41.188.81\", \"198.41.191.81\", \"198.41.184.82\", \"198.41.190.81\", \"198.41.189.81\" ], \"m.flashx.tv\": [ \"109.163.229.157\" ], \"mobil.flashx.tv\": [ \"109.163.229.157\" ], \"gorillavid.com\": [ \"178.175.132.235\" ], \"gorillavid.in\": [ \"178.175.132.235\" ], \"hellsmedia.com\": [ \"91.121.65.122\" ], \"ishared.eu\": [ \"109.121.134.10\" ], \"mega-vids.com\": [ \"93.115.93.66\" ], \"mightyupload.com\": [ \"93.115.87.139\" ], \"moevideo.net\": [ \"78.140.184.170\", \"78.140.184.174\", \"78.140.184.163\" ], \"playreplay.net\": [ \"78.140.184.186\", \"78.140.184.187\", \"78.140.184.188\" ], \"mooshare.biz\": [ \"212.7.192.131\" ], \"movreel.com\": [ \"81.17.27.81\" ], \"movshare.net\": [ \"185.7.35.127\", \"185.7.35.131\", \"185.7.35.135\" ], \"movshare.ag\": [ \"185.7.35.127\", \"185.7.35.131\", \"185.7.35.135\" ], \"movshare.sx\": [ \"185.7.35.127\", \"185.7.35.131\", \"185.7.35.135\" ], \"muchshare.net\": [ \"212.7.193.143\" ], \"novamov.com\": [ \"185.7.35.127\", \"185.7.35.131\", \"185.7.35.135\" ], \"nowvideo.ch\": [ \"185.7.33.93\", \"37.46.121.215\", \"37.46.121.220\", \"37.46.121.221\", \"37.46.121.235\", \"37.46.121.240\", \"37.46.121.241\", \"128.127.105.220\", \"128.127.105.221\", \"185.7.33.92\" ], \"nowvideo.co\": [ \"185.7.33.93\", \"37.46.121.215\", \"37.46.121.220\", \"37.46.121.221\", \"37.46.121.235\", \"37.46.121.240\", \"37.46.121.241\", \"128.127.105.220\", \"128.127.105.221\", \"185.7.33.92\" ], \"nowvideo.eu\": [ \"185.7.33.93\", \"37.46.121.215\", \"37.46.121.220\", \"37.46.121.221\", \"37.46.121.235\", \"37.46.121.240\", \"37.46.121.241\", \"128.127.105.220\", \"128.127.105.221\", \"185.7.33.92\" ], \"nowvideo.li\": [ \"185.7.33.93\", \"37.46.121.215\", \"37.46.121.220\", \"37.46.121.221\", \"37.46.121.235\", \"37.46.121.240\", \"37.46.121.241\", \"128.127.105.220\", \"128.127.105.221\", \"185.7.33.92\" ], \"nowvideo.sx\": [ \"185.7.33.93\", \"37.46.121.215\", \"37.46.121.220\", \"37.46.121.221\", \"37.46.121.235\", \"37.46.121.240\", \"37.46.121.241\", \"128.127.105.220\", \"128.127.105.221\", \"185.7.33.92\" ], \"nowvideo.at\": [ \"185.7.33.93\", \"37.46.121.215\", \"37.46.121.220\", \"37.46.121.221\", \"37.46.121.235\", \"37.46.121.240\", \"37.46.121.241\", \"128.127.105.220\", \"128.127.105.221\", \"185.7.33.92\" ], \"nowvideo.ag\": [ \"185.7.33.93\", \"37.46.121.215\", \"37.46.121.220\", \"37.46.121.221\", \"37.46.121.235\", \"37.46.121.240\", \"37.46.121.241\", \"128.127.105.220\", \"128.127.105.221\", \"185.7.33.92\" ], \"nowvideo.ec\": [ \"185.7.33.93\", \"37.46.121.215\", \"37.46.121.220\", \"37.46.121.221\", \"37.46.121.235\", \"37.46.121.240\", \"37.46.121.241\", \"128.127.105.220\", \"128.127.105.221\", \"185.7.33.92\" ], \"played.to\": [ \"141.101.117.119\", \"141.101.116.119\" ], \"rapidvideo.org\": [ \"104.28.20.112\", \"104.28.21.112\" ], \"rapidvideo.tv\": [ \"104.28.21.69\", \"104.28.20.69\" ], \"sharevid.org\": [ \"93.115.93.66\" ], \"sharexvid.com\": [ \"37.221.162.211\" ], \"slickvid.com\": [ \"95.211.194.229\" ], \"sockshare.com\": [ \"190.93.246.172\", \"141.101.115.173\", \"190.93.245.172\", \"141.101.114.173\", \"190.93.247.172\" ], \"speedvideo.net\": [ \"104.28.6.21\", \"104.28.7.21\" ], \"streamcloud.eu\": [ \"93.115.81.41\" ], \"thevideo.me\": [ \"162.159.243.240\", \"162.159.242.240\" ], \"uploadc.com\": [ \"82.199.133.18\" ], \"veehd.com\": [ \"93.114.42.80\" ], \"vidbull.com\": [ \"162.159.247.224\", \"162.159.246.224\" ], \"videla.org\": [ \"94.242.228.170\" ], \"videopremium.me\": [ \"31.131.5.81\" ], \"videopremium.net\": [ \"31.131.5.81\" ], \"video.tt\": [ \"185.7.77.56\", \"185.7.79.69\", \"185.7.79.64\", \"185.7.79.68\", \"185.7.77.2\" ], \"videoweed.es\": [ \"185.7.35.131\", \"185.7.35.135\", \"185.7.35.127\" ], \"vidhog.com\": [ \"213.5.181.24\" ], \"vidpaid.com\": [ \"85.12.5.195\" ], \"vidspot.net\": [ \"188.164.249.224\" ], \"vidto.me\": [ \"92.222.0.171\", \"46.28.203.11\" ], \"vidup.me\": [ \"162.159.241.222\", \"162.159.240.222\" ], \"vidx.to\": [ \"178.175.130.66\" ], \"vk.com\": [ \"87.240.131.99\", \"87.240.143.241\", \"87.240.131.117\" ], \"vodlocker.com\": [ \"162.159.247.224\", \"162.159.246.224\" ], \"wilbi.net\": [ \"85.12.5.225\" ], \"youwatch.org\": [ \"31.7.61.230\", \"46.19.140.190\", \"81.17.31.18\", \"46.19.138.122\", \"81.17.31.22\" ], \"daclips.in\": [ \"178.175.132.148\"], \"daclips.com\": [ \"178.175.132.148\"], \"shared.sx\": [ \"37.221.165.197\"], \"vshare.eu\": [ \"31.204.128.179\"], \"faststream.in\": [ \"104.28.29.60\", \"104.28.28.60\"], \"axavid.com\": [ \"5.79.73.74\"], \"flashdrive.cc\": [ \"5.199.168.36\"], \"v-vids.com\": [ \"93.115.93.67\"], \"primeshare.tv\": [ \"93.115.95.92\"], \"streamin.to\": [ \"95.211.156.136\"], \"videomega.tv\": [ \"162.159.255.155\", \"162.159.253.155\", \"162.159.252.156\", \"162.159.253.156\", \"162.159.254.155\"], \"videowood.tv\": [ \"104.28.21.3\", \"104.28.20.3\"], \"videomeh.com\": [ \"185.7.77.86\"], \"xvidstage.com\": [ \"93.115.82.173\"], \"sharesix.com\": [ \"104.28.31.15\", \"104.28.30.15\"], \"vidstream.in\": [ \"199.27.134.123\", \"199.27.135.123\"], \"sharerepo.com\": [ \"37.1.200.212\"], \"akstream.net\": [ \"104.28.18.120\", \"104.28.19.120\"], \"gamovideo.com\": [ \"104.28.22.30\", \"104.28.23.30\"], \"junkyvideo.com\": [ \"185.45.12.83\"], \"mystream.la\": [ \"104.28.26.59\", \"104.28.27.59\"], \"tumi.tv\": [ \"185.7.34.12\"], \"vivo.sx\": [ \"81.17.19.15\"], \"vidplay.net\": [ \"176.126.236.76\"], \"cloudtime.to\": [ \"31.7.63.190\", \"46.19.137.254\", \"46.19.140.86\", \"46.19.141.66\", \"141.255.162.26\", \"81.17.20.34\"], \"cloudzilla.to\": [ \"37.59.46.143\"], \"vidzi.tv\": [ \"46.28.202.183\"], \"megahd.tv\": [ \"104.31.91.69\", \"104.31.90.69\"], \"zinwa.com\": [ \"109.163.231.136\" ]}";

    Looper looper;
    /**
     * Sent as User-Agent on every request built in this class, whichever HTTP stack carries it.
     */
    public static String USERAGENT = "Mozilla/5.0 (Windows NT 6.1; WOW64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/48.0.2564.116 Safari/537.36";
    /**
     * cookie grows with each Set-Cookie seen by GetReqOld and is sent by GetReqOld, PostReqOld and
     * the relative-redirect follow-ups; only GetRule resets it. cookieSet holds just the part
     * added by the latest response. plainJS is written by the JavaScript bridge.
     */
    String cookie="", cookieSet="", plainJS="";
    /**
     * Volatile because showHTML sets it on the WebView's JavaScript thread while getPlainJs and
     * getAdp poll it from the calling thread.
     */
    volatile boolean isPlain =false;
    Context context;
    /**
     * At most one WebView is kept; each getPlainJs or getAdp call destroys the previous one before
     * creating a new one.
     */
    WebView webview = null;
    ClearableCookieJar cookieJar;
    OkHttpClient okClient;
    /**
     * Each holds one pending value for the next request; an empty string means none. HEADER[0] is
     * the header name and HEADER[1] its value, and clearing only HEADER[0] is enough to stop it
     * being sent again.
     */
    String REFERER = "", HEADER[]={"",""};

    /**
     * Leaves context null, so this instance can only be used for calls that never touch context:
     * the rules-file and log methods and the WebView methods all read it.
     */
    public HttpM(){
        this(null, CookieJar.NO_COOKIES);
    }

    /**
     * The given jar serves only OkHttp calls (GetReq, PostReq); it is separate from the cookie
     * string used by the HttpURLConnection methods. Connect timeout is 30 s, read timeout 25 s.
     */
    public HttpM(Context c, CookieJar cookieJar){
        this.context = c;
        OkHttpClient.Builder b = new OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(25, TimeUnit.SECONDS)
                .cookieJar(cookieJar);
        // Every OkHttp request resolves its host through MyDns rather than the system resolver.
        b.dns(new MyDns());
        okClient = b.build();
    }

    // Repeating-key XOR with "AndStream"
    private static String xorDecrypt(String data) {

        // The buffer starts as a copy of the input, so the output has the same length and each
        // character is replaced in place.
        StringBuffer decoded = new StringBuffer(data);
        int inDataLength = data.length();
        int keyLength = "AndStream".length();

        // c1 walks the data and c2 walks the nine-character key, wrapping to 0; for example data
        // index 9 is XORed with key index 0 again. Since XOR is its own inverse, applying this
        // twice returns the input.
        for (int c1 = 0, c2 = 0; c1 < inDataLength; c1++, c2++) {
            if (c2 >= keyLength) {
                c2 = 0;
            }
            decoded.setCharAt(c1, (char) (data.charAt(c1) ^ "AndStream".charAt(c2)));
        }

        return decoded.toString();
    }

    /**
     * Follows a redirect chain with the Apache client and returns the last raw Location value that
     * CustomRedirectHandler recorded, which may be relative; when no redirect was seen or the
     * request failed before one, the input url is returned unchanged.
     */
    public String getLastRedirect(String url){
        boolean isIP = isIP(getHost(url)[0]);
        String host = "";
        String requestUrl = url;
        if(!isIP){
            host = getHost(url)[0];
            String port = getHost(url)[1];
            String newHost = lookup(host);
            // String.replace swaps every occurrence of the host text, so the same text elsewhere
            // in the path or query changes too.
            requestUrl = url.replace(host, newHost);
        }

        DefaultHttpClient client = new DefaultHttpClient();
        client.getParams().setParameter("http.useragent", USERAGENT);
        // 20 s for both connecting and waiting on the socket.
        client.getParams().setParameter(CoreConnectionPNames.CONNECTION_TIMEOUT, 20000);
        client.getParams().setParameter(CoreConnectionPNames.SO_TIMEOUT, 20000);
        client.getParams().setBooleanParameter("http.protocol.handle-redirects", true);
        // A fresh handler per call, so lastRedirect reflects only this request's chain.
        CustomRedirectHandler redirectHandler = new CustomRedirectHandler();
        client.setRedirectHandler(redirectHandler);
        HttpGet get = new HttpGet(requestUrl);
        if(!isIP){
            System.setProperty("sun.net.http.allowRestrictedHeaders", "true");
            // The URL now names an address, so the original host name has to travel in the Host
            // header for the server to pick the right site.
            get.addHeader(new BasicHeader("Host", host)); }
        try {
            // Failures are only logged; the handler still holds whatever Location it saw before
            // the failure, so an interrupted chain still yields its last hop.
            client.execute(get); } catch (ClientProtocolException e) {
            e.printStackTrace(); } catch (IOException e) {
            e.printStackTrace(); }
        // The client is built per call, so its connections are released here.
        client.getConnectionManager().shutdown();
        String lastRedirect = redirectHandler.getLastRedirect();
        if(lastRedirect.equals("")){ lastRedirect = url; }
        return lastRedirect;
    }

    /**
     * Mirrors the default redirect handling but records each cleaned Location in lastRedirect
     * before it is parsed, and limits what counts as a redirect in isRedirectRequested.
     */
    public class CustomRedirectHandler extends DefaultRedirectHandler{

        /**
         * Context attribute under which the set of visited redirect URIs is kept across hops of
         * one execution.
         */
        private static final String REDIRECT_LOCATIONS = "http.protocol.redirect-locations";
        private String lastRedirect = "";

        public String getLastRedirect(){
            return lastRedirect;
        }

        @Override
        public URI getLocationURI(HttpResponse response, HttpContext context) throws ProtocolException {
            if (response == null) {
                throw new IllegalArgumentException("HTTP response may not be null");
            }
            Header locationHeader = response.getFirstHeader("location");
            if (locationHeader == null) {
                throw new ProtocolException("Received redirect response " + response.getStatusLine()
                        + " but no location header");
            }
            String location = locationHeader.getValue();
            // Strip carriage returns from the location
            try {
                location = URLEncoder.encode(location, "UTF-8");
                location = location.replaceAll("%0D", "");
                location = location.replaceAll("%0d", "");
                location = URLDecoder.decode(location, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
            // Stored before parsing, so even a Location that fails URI parsing below becomes the
            // value getLastRedirect returns.
            lastRedirect = location;
            URI uri;
            try {
                uri = new URI(location);
            } catch (URISyntaxException ex) {
                throw new ProtocolException("Invalid redirect URI: " + location , ex);
            }
            HttpParams params = response.getParams();
            if (!uri.isAbsolute()) {
                if (params.isParameterTrue(ClientPNames.REJECT_RELATIVE_REDIRECT)) {
                    throw new ProtocolException("Relative redirect location '"
                            + uri + "' not allowed");
                }
                HttpHost target = (HttpHost) context.getAttribute(
                        ExecutionContext.HTTP_TARGET_HOST);
                if (target == null) {
                    throw new IllegalStateException("Target host not available " +
                            "in the HTTP context");
                }

                HttpRequest request = (HttpRequest) context.getAttribute(
                        ExecutionContext.HTTP_REQUEST);

                try {
                    URI requestURI = new URI(request.getRequestLine().getUri());
                    URI absoluteRequestURI = URIUtils.rewriteURI(requestURI, target, true);
                    uri = URIUtils.resolve(absoluteRequestURI, uri);
                } catch (URISyntaxException ex) {
                    throw new ProtocolException(ex.getMessage(), ex);
                }
            }

            // Circular checking runs only when the parameter is explicitly false.
            if (params.isParameterFalse(ClientPNames.ALLOW_CIRCULAR_REDIRECTS)) {

                RedirectLocations redirectLocations = (RedirectLocations) context.getAttribute(
                        REDIRECT_LOCATIONS);
                if (redirectLocations == null) {
                    redirectLocations = new RedirectLocations();
                    context.setAttribute(REDIRECT_LOCATIONS, redirectLocations);
                }
                URI redirectURI;
                // rewriteURI with dropFragment true strips the fragment, so "x#1" and "x#2" count
                // as the same location.
                if (uri.getFragment() != null) {
                    try {
                        HttpHost target = new HttpHost(
                                uri.getHost(),
                                uri.getPort(),
                                uri.getScheme());
                        redirectURI = URIUtils.rewriteURI(uri, target, true);
                    } catch (URISyntaxException ex) {
                        throw new ProtocolException(ex.getMessage(), ex);
                    }
                } else {
                    redirectURI = uri;
                }
                // A repeat ends the chain with an exception that getLastRedirect catches through
                // its IOException handlers.
                if (redirectLocations.contains(redirectURI)) {
                    throw new CircularRedirectException("Circular redirect to '" +
                            redirectURI + "'");
                } else {
                    redirectLocations.add(redirectURI);
                }
            }
            return uri;
        }

        @Override
        public boolean isRedirectRequested(HttpResponse response, HttpContext context) {
            if (response == null) {
                throw new IllegalArgumentException("HTTP response may not be null");
            }

            // Only 301, 302, 303 and 307 are followed, whatever the request method; every other
            // status ends the chain.
            int statusCode = response.getStatusLine().getStatusCode();
            switch (statusCode) {
                case HttpStatus.SC_MOVED_TEMPORARILY:
                case HttpStatus.SC_MOVED_PERMANENTLY:
                case HttpStatus.SC_SEE_OTHER:
                case HttpStatus.SC_TEMPORARY_REDIRECT:
                    return true;
                default:
                    return false;
            }
        }
    }

    // Returns {host, port}; the port defaults to "80"
    public static String[] getHost(String url) {
        // Null or empty input returns {"", ""}.
        String result[] = new String[] { "", "" };
        if (url == null || url.length() == 0) {
            return result;
        }

        int doubleslash = url.indexOf("//");
        if (doubleslash == -1) {
            doubleslash = 0;
        } else {
            doubleslash += 2;
        }

        // The host runs to the first '/' after it, or to the end of the string.
        int end = url.indexOf('/', doubleslash);
        end = end >= 0 ? end : url.length();

        result[0] = url.substring(doubleslash, end);
        if(result[0].contains(":")){
            result[1] = result[0].split(":")[1];
            result[0] = result[0].split(":")[0];
        }else{
            result[1] = "80";
        }

        return result;
    }

    public static boolean isIP(String url){
        return url.matches("^\\d+\\.\\d+\\.\\d+\\.\\d+$");
    }

    public static String inDNS(String domain){
        if(domain.contains("www.")){domain = domain.replace("www.", "");}
        try {
            JSONObject jObj = new JSONObject(jsonDNS);
            // getJSONArray throws JSONException for a domain not in the table; the catch below
            // then leaves domain as the stripped name.
            JSONArray _jsonArray = jObj.getJSONArray(domain);
            List<String> list = new ArrayList<>();
            for(int i = 0; i< _jsonArray.length(); i++){
                list.add(_jsonArray.getString(i));
            }
            // Shuffling and taking the first element picks one of the listed addresses at random
            // on each call, spreading requests across them.
            Collections.shuffle(list);
            domain = list.get(0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return domain;
    }

    /**
     * Returns the final URL after HttpURLConnection follows redirects, or "" when the final status
     * is not 200 or anything fails. With no redirect, the result holds the resolved address rather
     * than the host name.
     */
    public String Get302(String link){
        if(link.startsWith("//")){
            link = "http:"+link;
        }
        if(!link.startsWith("http")){
            link = "http://"+link;
        }
        String url = "";
        int serverResponseCode = 0;
        try {
            String laddr = "";
            String host = "";
            boolean isIP = isIP(getHost(link)[0]);
            if(!isIP){
                host = getHost(link)[0];
                laddr = host;
                String newHost = lookup(host);
                String newLink = link.replace(host, newHost);
                link = newLink;
            }
            URL myURL = new URL(link);
            HttpURLConnection myURLConnection = (HttpURLConnection) myURL.openConnection();
            myURLConnection.setInstanceFollowRedirects(true);
            // This static setter changes the default for every HttpURLConnection created later in
            // the process; Get302F, GetReqOld and others reset it, so the default depends on which
            // of them ran last.
            HttpURLConnection.setFollowRedirects(true);
            myURLConnection.setReadTimeout(10000);
            myURLConnection.setConnectTimeout(15000);
            myURLConnection.setRequestProperty("User-Agent", USERAGENT);
            if(!isIP){
                System.setProperty("sun.net.http.allowRestrictedHeaders", "true");
                // The URL now holds the address, so the original name goes in the Host header; the
                // system property is set process-wide first.
                myURLConnection.setRequestProperty("Host", laddr);
            }
            myURLConnection.setRequestMethod("GET");
            myURLConnection.connect();
            serverResponseCode = myURLConnection.getResponseCode();
            if(serverResponseCode==200){
                url = myURLConnection.getURL().toString();
            }
        } catch (SocketTimeoutException T) {
            url = "";
        } catch (Exception e) {
            url = "";
        }
        return url;
    }

    /**
     * Makes one request without following redirects and returns the raw Location header of a 301,
     * 302 or 303, which may be relative; 307 and all other statuses, and any failure, give "".
     */
    public String Get302F(String link){
        if(link.startsWith("//")){
            link = "http:"+link;
        }
        if(!link.startsWith("http")){
            link = "http://"+link;
        }
        String url = "";
        int serverResponseCode = 0;
        try {
            String laddr = "";
            String host = "";
            boolean isIP = isIP(getHost(link)[0]);
            if(!isIP){
                host = getHost(link)[0];
                laddr = host;
                String newHost = lookup(host);
                String newLink = link.replace(host, newHost);
                link = newLink;
            }
            URL myURL = new URL(link);
            HttpURLConnection myURLConnection = (HttpURLConnection) myURL.openConnection();
            myURLConnection.setInstanceFollowRedirects(false);
            HttpURLConnection.setFollowRedirects(false);
            myURLConnection.setReadTimeout(10000);
            myURLConnection.setConnectTimeout(15000);
            myURLConnection.setRequestProperty("User-Agent", USERAGENT);
            if(!isIP){
                System.setProperty("sun.net.http.allowRestrictedHeaders", "true");
                myURLConnection.setRequestProperty("Host", laddr);
            }
            myURLConnection.setRequestMethod("GET");
            myURLConnection.connect();
            serverResponseCode = myURLConnection.getResponseCode();
            if(serverResponseCode==302 || serverResponseCode==301 || serverResponseCode==303){
                url = myURLConnection.getHeaderField("Location");
            }
        } catch (SocketTimeoutException T) {
            T.printStackTrace();
            url = "";
        } catch (Exception e) {
            e.printStackTrace();
            url = "";
        }
        return url;
    }

    /**
     * Reads the stream to the end and joins its lines with no separator, so "a\nb" comes back as
     * "ab". A null stream makes the reader constructor throw, which is caught, so null yields "";
     * on a read error, whatever was read so far is returned. The stream is always closed in
     * finally.
     */
    private String getOutputFromUrl(InputStream stream) {
        StringBuffer output = new StringBuffer("");
        try {
            // No charset is given, so the platform default decodes the bytes.
            BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
            String s = "";
            while ((s = reader.readLine()) != null) {
                output.append(s); }
        } catch (IOException e)
        { return output.toString(); } catch (Exception ee)
        { return output.toString(); } finally {
            try { stream.close(); } catch (Exception e) { }
        }
        return output.toString();
    }

    /**
     * Builds a form-encoded body; for example pairs (a, "1") and (b, "x y") give "a=1&b=x+y". An
     * empty list gives "".
     */
    private String getQuery(List<NameValuePair> params) throws UnsupportedEncodingException
    {
        StringBuilder result = new StringBuilder();
        boolean first = true;
        for (NameValuePair pair : params)
        {
            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
            result.append("=");
            result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
        }
        return result.toString();
    }

    // Resolves through public DNS servers, falling back to the built-in table
    public static String lookup(String domain){
        try {
            Lookup dnsLookup = new Lookup(domain);
            SimpleResolver resolver = new SimpleResolver(System.getProperty("andstream.dns", "208.67.222.222"));
            resolver.setTimeout(2);
            dnsLookup.setResolver(resolver);
            Record[] records = dnsLookup.run();
            if (records == null) {
                System.out.println("failed to look up record: " + dnsLookup.getErrorString());
                resolver = new SimpleResolver(System.getProperty("andstream.dns", "208.67.220.220"));
                resolver.setTimeout(2);
                dnsLookup.setResolver(resolver);
                records = dnsLookup.run();
                if (records == null) {
                    System.out.println("failed to look up record: " + dnsLookup.getErrorString());
                    resolver = new SimpleResolver(System.getProperty("andstream.dns", "8.8.8.8"));
                    resolver.setTimeout(2);
                    dnsLookup.setResolver(resolver);
                    records = dnsLookup.run();
                    if (records == null) {
                        System.out.println("failed to look up record: " + dnsLookup.getErrorString());
                        // After three failed queries the built-in table is used; inDNS may return
                        // the name itself, so callers can get a host name back instead of an
                        // address.
                        return inDNS(domain);
                    }
                }
            }
            domain = records[0].rdataToString();
        } catch (TextParseException | UnknownHostException e) {
            domain = inDNS(domain);
        }
        return domain;
    }

    /**
     * GET over HttpURLConnection with the resolved address, the accumulated cookie and the
     * one-shot Referer and header. Each status is handled on its own: bodies come from the input
     * stream on 200/303 and from the error stream on most errors, 302 hands the Location to
     * GetReq, 404 returns "AndStream404Error", and timeouts or refused connections return
     * "SOCKET_TIMEOUT".
     */
    public String GetReqOld(String link){
        InputStream stream = null;
        HttpURLConnection myURLConnection;
        // This one exact URL loses its query string before anything else; GetReq and PostReq do
        // the same.
        if(link.equals("http://speedvideo.net/js/base64.js?v=4")){link="http://speedvideo.net/js/base64.js";}
        if(link.startsWith("//")){
            link = "http:"+link;
        }
        if(!link.startsWith("http")){
            link = "http://"+link;
        }
        // origLink keeps the name-based URL because link is rewritten to the address below.
        String origLink = link;
        try {
            String laddr = "";
            String host = "";
            boolean isIP = isIP(getHost(link)[0]);
            if(!isIP){
                host = getHost(link)[0];
                laddr = host;
                String newHost = lookup(host);
                String newLink = link.replace(host, newHost);
                link = newLink;
            }
            URL myURL = new URL(link);
            System.out.println("URL: " + link);
            myURLConnection = (HttpURLConnection) myURL.openConnection();
            // Redirects are not followed for URLs containing "videopremium", so their 302 reaches
            // the branch below, which collects cookies before requesting the Location.
            if(!origLink.contains("videopremium")){
                myURLConnection.setInstanceFollowRedirects(true);
                HttpURLConnection.setFollowRedirects(true);
            }else{
                myURLConnection.setInstanceFollowRedirects(false);
                HttpURLConnection.setFollowRedirects(false);
            }
            myURLConnection.setReadTimeout(25000);
            myURLConnection.setConnectTimeout(30000);
            myURLConnection.setRequestProperty("User-Agent", USERAGENT);
            // Cleared once sent, so the Referer applies to this request only.
            if(!REFERER.equals("")){
                myURLConnection.setRequestProperty("Referer", REFERER);
                REFERER = "";
            }
            if(cookie.length()>0){
                myURLConnection.setRequestProperty("Cookie", cookie);
            }
            if(!isIP){
                System.setProperty("sun.net.http.allowRestrictedHeaders", "true");
                myURLConnection.setRequestProperty("Host", laddr);
            }
            // Cleared once sent, so the extra header applies to this request only.
            if(!HEADER[0].equals("")){
                myURLConnection.setRequestProperty(HEADER[0], HEADER[1]);
                HEADER[0]="";
            }
            myURLConnection.setRequestMethod("GET");
            myURLConnection.connect();
            // Here whole Set-Cookie values are appended, attributes included: "a=1; Path=/" adds
            // "a=1; Path=/;", while the 302 and 503 branches keep only "a=1;". Without a
            // Set-Cookie header, list is null and the exception leaves cookie unchanged.
            if(myURLConnection.getResponseCode() == 200 || myURLConnection.getResponseCode() == 303){
                try {
                    List<String> list;
                    list = myURLConnection.getHeaderFields().get("Set-Cookie");
                    cookieSet = "";
                    for(int i=0; i<list.size(); i++){cookieSet += list.get(i)+";";}
                    cookie += cookieSet; }catch (Exception e)
                { StringWriter sw = new StringWriter();
                    PrintWriter pw = new PrintWriter(sw); e.printStackTrace(pw);}
                stream = myURLConnection.getInputStream();
                // A final URL containing "/?404" returns the page at once; if the page contains
                // the literal checked here, a fixed not-found message is returned instead.
                if(myURLConnection.getURL().toString().contains("/?404")){
                    String page = getOutputFromUrl(stream);
                    return page.contains("sockshare") ? "This file doesn't exist, or has been removed." : page;
                }
            }
            else if(myURLConnection.getResponseCode() == 302){
                try {
                    List<String> list;
                    list = myURLConnection.getHeaderFields().get("Set-Cookie");
                    cookieSet = "";
                    for(int i=0; i<list.size(); i++){
                        if(list.get(i).contains(";")) {
                            String value = list.get(i).split(";")[0];
                            cookieSet += value+";";
                        }else{
                            cookieSet += list.get(i)+";";
                        }
                    }
                    cookie += cookieSet;
                } catch (Exception e) { }
                try {
                    return GetReq(myURLConnection.getHeaderField("Location")); }catch (Exception e)
                { e.printStackTrace(); stream = null; }
            } else if(myURLConnection.getResponseCode() == 410){
                try {
                    stream = myURLConnection.getErrorStream(); }catch (Exception e)
                { e.printStackTrace(); return  "AndStream404Error"; }
            } else if(myURLConnection.getResponseCode() == 404){
                return "AndStream404Error";
            }else if(myURLConnection.getResponseCode() == 503){
                try {
                    List<String> list;
                    list = myURLConnection.getHeaderFields().get("Set-Cookie");
                    cookieSet = "";
                    for(int i=0; i<list.size(); i++){
                        if(list.get(i).contains(";")) {
                            String value = list.get(i).split(";")[0];
                            cookieSet += value+";";
                        }else{
                            cookieSet += list.get(i)+";";
                        }
                    }
                    cookie += cookieSet;
                } catch (Exception e) { }
                try {
                    stream = myURLConnection.getErrorStream(); }catch (Exception e)
                { e.printStackTrace(); return  "AndStream404Error"; }
            }else if(myURLConnection.getResponseCode()==403){
                try {
                    stream = myURLConnection.getErrorStream(); }catch (Exception e)
                { e.printStackTrace(); return  "AndStream404Error"; }
            }else if(myURLConnection.getResponseCode() == 500){
                try {
                    stream = myURLConnection.getErrorStream(); }catch (Exception e)
                { return  "AndStream404Error"; }
            }else{
                try {
                    stream = myURLConnection.getErrorStream(); }catch (Exception e)
                { e.printStackTrace(); return  "AndStream404Error"; }
            }
        } catch (SocketTimeoutException T)
        { return "SOCKET_TIMEOUT";
        }catch (ConnectException T) { return "SOCKET_TIMEOUT"; }
        catch (Exception e) { e.printStackTrace(); StringWriter sw = new StringWriter();
            PrintWriter pw = new PrintWriter(sw); e.printStackTrace(pw); }
        String out = getOutputFromUrl(stream);
        System.out.println("out: GET FINISH");
        System.out.println("out: " + out);
        System.out.println("out: " + link);
        return out;
    }

    /**
     * GET through OkHttp; host resolution happens in MyDns, so the URL keeps its name. Only the
     * one-shot header is applied; neither REFERER nor the cookie string is sent. Any status but
     * 404 returns its body. out starts as "SOCKET_TIMEOUT" so a timeout or refused connection,
     * caught silently, returns that; other failures return "".
     */
    public String GetReq(String link){
        String out = "SOCKET_TIMEOUT";
        if(link.equals("http://speedvideo.net/js/base64.js?v=4")){link="http://speedvideo.net/js/base64.js";}
        if(link.startsWith("//")){
            link = "http:"+link;
        }
        if(!link.startsWith("http")){
            link = "http://"+link;
        }
        try {
            isIP(getHost(link)[0]);

            URL url=new URL(link);
            Request.Builder builder = new Request.Builder().url(url);
            builder.header("User-Agent", USERAGENT);
            if(!HEADER[0].equals("")){
                builder.header(HEADER[0], HEADER[1]);
                HEADER[0] = "";
            }
            Request request = builder.build();
            Response response = okClient.newCall(request).execute();
            if(response.code() == 404){
                out = "AndStream404Error";
                response.close();
            }else{
                // string() reads the whole body and closes the response.
                out = response.body().string();
            }
        } catch (SocketTimeoutException T)
        { }catch (ConnectException T) { }
        catch (Exception e) { e.printStackTrace(); out = ""; }
        return out;
    }

    /**
     * Decodes the copy of the rules file that GetRule saved: Base64 (flag 0), then UTF-8, then
     * xorDecrypt. A missing file reads as "", which decodes to ""; a Base64 error returns "".
     */
    public String GetLocalRule(){
        String rule = readFile(context.getFilesDir()+"/AndStream.and");
        String result = null;
        try {
            rule = new String (android.util.Base64.decode(rule, 0), "UTF-8");
            rule = xorDecrypt(rule);
            result = rule;
        } catch (UnsupportedEncodingException e) {
        } catch (Exception e) {
            result = "";
        }
        return result;
    }

    /**
     * Downloads the rules file, caches its raw text in the app's files directory when non-empty,
     * and returns it decoded like GetLocalRule, or "" on failure. The host name comes from link
     * while the first request goes to myURL with that name in the Host header; only an exception,
     * not a non-200 status, triggers the second attempt at link after lookup. Both URLs read the
     * same andstream.rules property, so when it is set they are identical.
     */
    public String GetRule(){
        // Starts a fresh cookie string for this instance.
        cookie = "";
        String result = "";
        String link = System.getProperty("andstream.rules", "http://www.rules-host.example/AndStream261.and");
        String myURL = System.getProperty("andstream.rules", "http://203.0.113.40:8080/AndStream/AndStream261.and");
        InputStream stream = null;
        HttpURLConnection myURLConnection;
        int serverResponseCode = 500;

        try {
            String laddr = "";
            String host = "";
            boolean isIP = isIP(getHost(link)[0]);
            if(!isIP){
                host = getHost(link)[0];
                laddr = host;
            }
            URL u = new URL(myURL);
            myURLConnection = (HttpURLConnection) u.openConnection();
            myURLConnection.setInstanceFollowRedirects(true);
            HttpURLConnection.setFollowRedirects(true);
            myURLConnection.setReadTimeout(10000);
            myURLConnection.setConnectTimeout(15000);
            myURLConnection.setRequestProperty("User-Agent", USERAGENT);
            if(!isIP){
                System.setProperty("sun.net.http.allowRestrictedHeaders", "true");
                // The first URL targets an address, so link's host name goes in the Host header.
                myURLConnection.setRequestProperty("Host", laddr);
            }
            myURLConnection.setRequestMethod("GET");
            myURLConnection.connect();
            serverResponseCode = myURLConnection.getResponseCode();
            if(serverResponseCode==200){
                stream = myURLConnection.getInputStream();}
        } catch (Exception e) {
            e.printStackTrace();
            try {
                System.out.println("3STEP");
                String laddr = "";
                String host = "";
                boolean isIP = isIP(getHost(link)[0]);
                if(!isIP){
                    host = getHost(link)[0];
                    laddr = host;
                    String newHost = lookup(host);
                    String newLink = link.replace(host, newHost);
                    link = newLink;
                }
                URL myURL2 = new URL(link);
                myURLConnection = (HttpURLConnection) myURL2.openConnection();
                myURLConnection.setInstanceFollowRedirects(true);
                HttpURLConnection.setFollowRedirects(true);
                myURLConnection.setReadTimeout(10000);
                myURLConnection.setConnectTimeout(15000);
                myURLConnection.setRequestProperty("User-Agent", USERAGENT);
                if(!isIP){
                    System.setProperty("sun.net.http.allowRestrictedHeaders", "true");
                    myURLConnection.setRequestProperty("Host", laddr);
                }
                myURLConnection.setRequestMethod("GET");
                myURLConnection.connect();
                serverResponseCode = myURLConnection.getResponseCode();
                if(serverResponseCode==200){
                    stream = myURLConnection.getInputStream();}
            } catch (Exception g) {
            }
        } result = getOutputFromUrl(stream);
        try {
            // The cache is replaced only by a non-empty response, so GetLocalRule keeps the last
            // good copy after a failed download. println adds a line separator after the text.
            if(!result.equals("")){
                PrintWriter out =
                        new PrintWriter(context.getFilesDir()+"/AndStream.and");
                out.println(result);
                out.close();
            }
        } catch(FileNotFoundException ex) {
            ex.printStackTrace();
        }
        String result2 = "";
        try {
            result2 = new String (android.util.Base64.decode(result, 0), "UTF-8");
            result2 = xorDecrypt(result2);
        } catch (UnsupportedEncodingException e) {
        } catch (Exception e) {
            result2 = "";
        }
        return result2;
    }

    /**
     * Form POST over HttpURLConnection with the cookie string, the one-shot Referer and header,
     * and the host rewritten to its resolved address. 200 returns the body; a 301/302/303 with a
     * relative Location is fetched once with GET; 404 gives "AndStream404Error"; timeouts give
     * "SOCKET_TIMEOUT".
     */
    public String PostReqOld(String link, List<NameValuePair> params){
        if(link.startsWith("//")){
            link = "http:"+link;
        }
        if(!link.startsWith("http")){
            link = "http://"+link;
        }
        int serverResponseCode = 0;
        InputStream stream = null;
        HttpURLConnection myURLConnection;
        String laddr = "";
        try {
            String host = "";
            boolean isIP = isIP(getHost(link)[0]);
            if(!isIP){
                host = getHost(link)[0];
                String newHost = lookup(host);
                // Unlike in GetReqOld, laddr holds the resolved address here; it is used to
                // rebuild relative redirect URLs.
                laddr = newHost;
                String newLink = link.replace(host, newHost);
                link = newLink;
            }
            URL myURL = new URL(link);
            myURLConnection = (HttpURLConnection) myURL.openConnection();
            myURLConnection.setInstanceFollowRedirects(true);
            HttpURLConnection.setFollowRedirects(true);
            myURLConnection.setReadTimeout(25000);
            myURLConnection.setConnectTimeout(30000);
            myURLConnection.setRequestProperty("Cookie", cookie);
            if(!REFERER.equals("")){
                myURLConnection.setRequestProperty("Referer", REFERER);
                REFERER="";
            }
            myURLConnection.setRequestProperty("User-Agent", USERAGENT);
            if(!isIP){
                System.setProperty("sun.net.http.allowRestrictedHeaders", "true");
                myURLConnection.setRequestProperty("Host", host);
            }
            if(!HEADER[0].equals("")){
                myURLConnection.setRequestProperty(HEADER[0], HEADER[1]);
                HEADER[0]="";
            }
            myURLConnection.setRequestMethod("POST");

            myURLConnection.setDoInput(true);
            myURLConnection.setDoOutput(true);

            // Opening the output stream already connects, so the body is sent here and the later
            // connect() has no further effect.
            OutputStream os = myURLConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(getQuery(params));
            writer.flush();
            writer.close();
            os.close();

            myURLConnection.connect();
            serverResponseCode = myURLConnection.getResponseCode();
            if(serverResponseCode==200){
                stream = myURLConnection.getInputStream();
            }else if(serverResponseCode==302 || serverResponseCode==301 || serverResponseCode==303){
                String gg = myURLConnection.getHeaderField("Location");
                if(!gg.startsWith("http")){
                    String redirectLink = "http://" + laddr + gg;
                    myURLConnection = (HttpURLConnection) new URL(redirectLink).openConnection();
                    myURLConnection.setRequestProperty("Cookie", cookie);
                    myURLConnection.setRequestProperty("User-Agent", USERAGENT);
                    System.setProperty("sun.net.http.allowRestrictedHeaders", "true");
                    myURLConnection.setRequestProperty("Host", host);
                    myURLConnection.connect();
                    if(myURLConnection.getResponseCode()==200){
                        stream = myURLConnection.getInputStream();
                    }
                }
            }else if(serverResponseCode==404){return  "AndStream404Error";}
            else if(serverResponseCode==500){
                try {
                    stream = myURLConnection.getErrorStream(); }catch (Exception e)
                { return  "AndStream404Error"; }
            }else{
                try {
                    stream = myURLConnection.getErrorStream(); }catch (Exception e)
                { return  "AndStream404Error"; }
            }
        }catch (SocketTimeoutException T) { return "SOCKET_TIMEOUT";
        }catch (ConnectException T) { return "SOCKET_TIMEOUT"; }
        catch (Exception e) { stream = null; }
        String out = getOutputFromUrl(stream);
        System.out.println("out: POST FINISH");
        System.out.println("out: " + out);
        System.out.println("out: " + link);
        return out;
    }

    /**
     * Form POST through OkHttp, with MyDns doing resolution and only the one-shot header applied.
     * FormBody encodes each pair; the 404 status becomes "AndStream404Error", timeouts and refused
     * connections "SOCKET_TIMEOUT", and other failures "".
     */
    public String PostReq(String link, List<NameValuePair> params){
        String out = "";
        if(link.equals("http://speedvideo.net/js/base64.js?v=4")){link="http://speedvideo.net/js/base64.js";}
        if(link.startsWith("//")){
            link = "http:"+link;
        }
        if(!link.startsWith("http")){
            link = "http://"+link;
        }
        try {
            isIP(getHost(link)[0]);

            URL url=new URL(link);
            Request.Builder builder = new Request.Builder().url(url);
            builder.header("User-Agent", USERAGENT);
            if(!HEADER[0].equals("")){
                builder.header(HEADER[0], HEADER[1]);
                HEADER[0] = "";
            }
            FormBody.Builder reqBuilder = new FormBody.Builder();
            for (NameValuePair firstNameElement:params) {
                reqBuilder.add(firstNameElement.getName(), firstNameElement.getValue());
            }
            builder.post(reqBuilder.build());
            Request request = builder.build();
            Response response = okClient.newCall(request).execute();
            if(response.code() == 404){
                out = "AndStream404Error";
                response.close();
            }else{
                out = response.body().string();
            }
        } catch (SocketTimeoutException T)
        { return "SOCKET_TIMEOUT";
        }catch (ConnectException T) { return "SOCKET_TIMEOUT"; }
        catch (Exception e) { e.printStackTrace(); return ""; }
        return out;
    }
    /**
     * POSTs body as JSON over HttpURLConnection with a 10 s timeout each way. 200 returns the
     * body, 401 gives "AndStreamAuth", 404 gives "AndStream404Error", and any exception gives
     * "SOCKET_TIMEOUT"; other statuses leave stream null and return "".
     */
    public String PostToXbmc(String link, String body){
        if(link.startsWith("//")){
            link = "http:"+link;
        }
        if(!link.startsWith("http")){
            link = "http://"+link;
        }
        InputStream stream = null;
        HttpURLConnection myURLConnection;
        String out = "";
        String laddr = "";
        try {
            String host = "";
            boolean isIP = isIP(getHost(link)[0]);
            if(!isIP){
                host = getHost(link)[0];
                String newHost = lookup(host);
                laddr = newHost;
                String newLink = link.replace(host, newHost);
                link = newLink;
            }
            URL myURL = new URL(link);
            myURLConnection = (HttpURLConnection) myURL.openConnection();
            myURLConnection.setInstanceFollowRedirects(true);
            HttpURLConnection.setFollowRedirects(true);
            myURLConnection.setReadTimeout(10000);
            myURLConnection.setConnectTimeout(10000);
            if(!REFERER.equals("")){
                myURLConnection.setRequestProperty("Referer", REFERER);
                REFERER="";
            }
            myURLConnection.setRequestProperty("User-Agent", USERAGENT);
            if(!isIP){
                System.setProperty("sun.net.http.allowRestrictedHeaders", "true");
                myURLConnection.setRequestProperty("Host", host);
            }
            if(!HEADER[0].equals("")){
                myURLConnection.setRequestProperty(HEADER[0], HEADER[1]);
                HEADER[0]="";
            }
            myURLConnection.setRequestProperty("Content-Type", "application/json");
            myURLConnection.setRequestMethod("POST");

            myURLConnection.setDoInput(true);
            myURLConnection.setDoOutput(true);

            OutputStream os = myURLConnection.getOutputStream();
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(os, "UTF-8"));
            writer.write(body);
            writer.flush();
            writer.close();
            os.close();

            myURLConnection.connect();
            if(myURLConnection.getResponseCode() == 200){
                stream = myURLConnection.getInputStream();
            }else if(myURLConnection.getResponseCode() == 302 || myURLConnection.getResponseCode() == 301
                    || myURLConnection.getResponseCode() == 303){
                String gg = myURLConnection.getHeaderField("Location");
                if(!gg.startsWith("http")){
                    // A relative Location is rebuilt on the resolved address and fetched once with
                    // GET; an absolute one is not followed.
                    link = "http://" + laddr + gg;
                    myURLConnection = (HttpURLConnection) new URL(link).openConnection();
                    myURLConnection.setRequestProperty("Cookie", cookie);
                    myURLConnection.setRequestProperty("User-Agent", USERAGENT);
                    System.setProperty("sun.net.http.allowRestrictedHeaders", "true");
                    myURLConnection.setRequestProperty("Host", host);
                    myURLConnection.connect();
                    if(myURLConnection.getResponseCode()==200){
                        stream = myURLConnection.getInputStream();
                    }
                }
            }else if(myURLConnection.getResponseCode() == 404){return  "AndStream404Error";}
            else if(myURLConnection.getResponseCode() == 401){return "AndStreamAuth";}
        }catch (SocketTimeoutException T) { return "SOCKET_TIMEOUT";
        }catch (ConnectException T) { return "SOCKET_TIMEOUT"; }
        catch (Exception e) { return "SOCKET_TIMEOUT"; }
        out = getOutputFromUrl(stream);
        return out;
    }

    /**
     * Only one pending header is kept; a second call before a request replaces the first.
     * GetReqOld, GetReq, PostReqOld, PostReq and PostToXbmc each send it once and clear it.
     */
    public void SetHeader(String name, String value){
        HEADER[0] = name;
        HEADER[1] = value;
    }

    /**
     * Read only by GetReqOld, PostReqOld and PostToXbmc, each of which clears it after sending;
     * the OkHttp methods ignore it.
     */
    public void SetRef(String ref){
        REFERER = ref;
    }

    /**
     * Writes html into tmp.html, loads it in a fresh WebView on the UI thread, and returns the
     * value of the page's zAndStream variable as sent back by the bridge. The caller blocks while
     * the page loads, so it must not run on the UI thread, or the posted work could never run;
     * context must be an Activity because of the cast.
     */
    public String getPlainJs(String html){
        writeHtml(html);
        // Reset before posting, so a true left by an earlier call cannot end this wait early.
        isPlain = false;
        // The Thread is never started; runOnUiThread just runs its run() on the UI thread.
        Thread brt = new Thread(new Runnable(){
            @Override
            public void run(){
                if(webview != null){ webview.destroy(); }
                webview = new WebView(context);
                webview.getSettings().setJavaScriptEnabled(true);
                webview.addJavascriptInterface(new MyJavaScriptInterface(context), "HtmlViewer");
                webview.setWebViewClient(new WebViewClient(){
                    @Override
                    public void onPageFinished(WebView view, String url){
                        // writeHtml defines zAndStream as a global; document.write has replaced
                        // the page content with its value, but the variable is still readable
                        // here.
                        webview.loadUrl("javascript:window.HtmlViewer.showHTML(zAndStream);");
                    }});
                // Same path that openFileOutput("tmp.html") wrote in writeHtml.
                String filePath = context.getFilesDir().getAbsolutePath() + File.separator+ "tmp.html";
                webview.loadUrl("file:///" + filePath);
            }});
        ((Activity) context).runOnUiThread(brt);
        // Wait until the page reports its content through the JavaScript interface
        while(isPlain==false){
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return plainJS;
    }

    /**
     * Loads url in a fresh WebView and returns the page's outer HTML captured wait milliseconds
     * after loading finishes, blocking the caller the same way as getPlainJs. For example wait
     * 3000 schedules the capture three seconds after onPageFinished.
     */
    public String getAdp(final String url, final int wait){
        isPlain = false;
        Thread brt = new Thread(new Runnable(){
            @Override
            public void run(){
                if(webview != null){ webview.destroy(); }
                webview = new WebView(context);
                webview.getSettings().setJavaScriptEnabled(true);
                webview.addJavascriptInterface(new MyJavaScriptInterface(context), "HtmlViewer");
                webview.setWebViewClient(new WebViewClient(){
                    @Override
                    public void onPageFinished(WebView view, String url){
                        // The document's inner HTML is wrapped back in an html tag. onPageFinished
                        // can fire more than once, and each firing schedules another capture; the
                        // first ends the wait and later ones overwrite plainJS.
                        webview.loadUrl("javascript:setTimeout(function() { window.HtmlViewer.showHTML('<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>'); }, "+wait+");");
                    }});
                webview.loadUrl(url);
            }});
        ((Activity) context).runOnUiThread(brt);
        while(isPlain==false){
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return plainJS;
    }

    /**
     * Bridge object registered as "HtmlViewer"; showHTML is the only method marked for page
     * scripts to call.
     */
    class MyJavaScriptInterface{
        private Context ctx;

        MyJavaScriptInterface(Context ctx) {
            this.ctx = ctx;
        }

        @JavascriptInterface
        public void showHTML(String html) {
            // plainJS is written before the volatile isPlain, so a poller that sees true also sees
            // the new string.
            plainJS = html;
            isPlain = true;
        }}

    /**
     * Checks the prefix only, with no network access; "https" and "rtmps" URLs also pass, and
     * everything else is treated as not online.
     */
    public boolean isFileOnline(String link){
        boolean is = false;
        if(link.startsWith("http") || link.startsWith("rtmp")){
            is = true;}
        return is;
    }

    /**
     * Returns the file's lines each followed by "\n", so the result always ends with a newline
     * when the file is non-empty; any failure, including a missing file, returns "".
     */
    String readFile(String fileName) {
        BufferedReader br = null;
        try {
            br = new BufferedReader(new FileReader(fileName));
            StringBuilder sb = new StringBuilder();
            String line = br.readLine();
            while (line != null) {
                sb.append(line);
                sb.append("\n");
                line = br.readLine();
            }br.close();
            return sb.toString();
        } catch (Exception e) {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException ei) {
                    ei.printStackTrace();
                }
            }
            return "";
        }
    }

    /**
     * Builds a page whose script writes zAndStream into the document. Input without "var
     * zAndStream" is treated as an expression, so "'<p>x</p>'" becomes "var zAndStream =
     * '<p>x</p>';". Each call overwrites tmp.html in the app's files directory, and write failures
     * are rethrown unchecked.
     */
    public void writeHtml(String js){
        if(!js.contains("var zAndStream")){
            js = "var zAndStream = "+js+";";
        }
        String text = "<html><head><script>"
                +js
                +"document.open();document.write(zAndStream);document.close();"
                +"</script></head>"
                +"<body><p>as</p></body></html>";
        FileOutputStream outputStream;
        try {
            outputStream = context.openFileOutput("tmp.html", Context.MODE_WORLD_READABLE);
            outputStream.write(text.getBytes());
            outputStream.flush();
            outputStream.close();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /**
     * Appends "\n\n" plus text to file inside the directory from the "download_path" preference,
     * defaulting to an AndStream folder on external storage. The directory is not created here; a
     * missing one makes FileWriter fail, which is only logged.
     */
    public void writeLog(final String text, String file){
        String destPath = Environment.getExternalStorageDirectory().toString()
                +"/AndStream/";
        SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(context);
        destPath = mPrefs.getString("download_path", destPath);
        try {
            File myFile = new File(destPath+"/"+file);
            FileWriter fileWriter = new FileWriter(myFile,true);
            BufferedWriter bufferedWriter = new BufferedWriter(fileWriter);
            // Appending straight to fileWriter bypasses the buffer; closing bufferedWriter also
            // closes and flushes fileWriter.
            fileWriter.append("\n\n"+text);
            bufferedWriter.close();
        } catch(IOException e){
            e.printStackTrace();
        }
    }

    /**
     * OkHttp's resolver for okClient: runs the same three-resolver chain as lookup but returns
     * every record as an InetAddress and has no table fallback, so failures give an empty list.
     */
    public class MyDns implements Dns{

        @Override
        public List<InetAddress> lookup(String url) {
            List<InetAddress> addresses = new ArrayList<>();
            try {
                // OkHttp passes a bare host name; getHost finds no "//" or ':' and returns it
                // unchanged, so an IPv4 literal is converted directly.
                if(isIP(getHost(url)[0])){
                    addresses.add(InetAddress.getByName(getHost(url)[0]));
                }else {
                    Lookup dnsLookup = new Lookup(url);
                    SimpleResolver resolver = new SimpleResolver(System.getProperty("andstream.dns", "208.67.222.222"));
                    resolver.setTimeout(2);
                    dnsLookup.setResolver(resolver);
                    Record[] records = dnsLookup.run();
                    if (records == null) {
                        System.out.println("failed to look up record: " + dnsLookup.getErrorString());
                        resolver = new SimpleResolver(System.getProperty("andstream.dns", "208.67.220.220"));
                        resolver.setTimeout(2);
                        dnsLookup.setResolver(resolver);
                        records = dnsLookup.run();
                        if (records == null) {
                            System.out.println("failed to look up record: " + dnsLookup.getErrorString());
                            resolver = new SimpleResolver(System.getProperty("andstream.dns", "8.8.8.8"));
                            resolver.setTimeout(2);
                            dnsLookup.setResolver(resolver);
                            records = dnsLookup.run();
                            if (records == null) {
                                System.out.println("failed to look up record: " + dnsLookup.getErrorString());
                                return addresses;
                            }
                        }
                    }
                    for (int i = 0; i < records.length; i++) {
                        // Each record's text is a dotted address, which getByName parses without a
                        // further lookup.
                        addresses.add(InetAddress.getByName(records[i].rdataToString()));
                    }
                }
            } catch (TextParseException | UnknownHostException e) {
            }
            return addresses;
        }
    }
}

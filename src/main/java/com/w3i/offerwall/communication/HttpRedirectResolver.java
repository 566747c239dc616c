/*
 * Follows an HTTP redirect chain off the UI thread and reports the final URI as a string.
 * doInBackground loops over getRedirectLocation, which sends one HEAD request per hop with
 * automatic redirects off and returns the Location target or null. The loop keeps the last target
 * found and stops at the first hop that has no Location. onPostExecute then passes that result, or
 * null, to the listener given at construction; the client and user agent stay the same for the
 * whole instance.
 */
package com.w3i.offerwall.communication;

import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;

import com.w3i.common.OnTaskCompletedListener;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpHead;
import org.apache.http.client.params.HttpClientParams;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.impl.client.DefaultHttpClient;

public class HttpRedirectResolver extends AsyncTask<Uri, Integer, Uri>{
	private static final String TAG = "HttpRedirectResolver";
	
	public static final String USER_AGENT_HEADER = "User-Agent";
	public static final String LOCATION_HEADER = "location";
	
	public static final String RTSP_PROTOCOL = "rtsp";
	public static final int RTSP_PORT = 554;
	
	private final DefaultHttpClient client;
	
	private final String userAgent;
	
	private OnTaskCompletedListener taskCompletedListener = null;
			
	   /**
     * Creates a new instance of the HttpRedirectResolver class.
     * @param userAgent the user agent
     * @param taskCompletedListener
     */
    public HttpRedirectResolver(String userAgent, OnTaskCompletedListener taskCompletedListener) {
        Log.d(TAG, "setting user agent for redirect resolver to " + userAgent);
        
        this.userAgent = userAgent;
        this.taskCompletedListener = taskCompletedListener;
        
        client = new DefaultHttpClient();
        // need this in order to handle rtsp redirects
        Scheme rtspScheme = new Scheme(RTSP_PROTOCOL, new PlainSocketFactory(), RTSP_PORT);
        client.getConnectionManager().getSchemeRegistry().register(rtspScheme);
        
    }
    
    /**
     * Creates a new instance of the HttpRedirectResolver class.
     */
    public HttpRedirectResolver(OnTaskCompletedListener taskCompletedListener) {
    	// A null user agent means no User-Agent header is set, so the client's default is used.
    	this(null, taskCompletedListener);
    }
    
    @Override
    protected Uri doInBackground(Uri... uris) {
        // Exactly one URI is accepted: none gives a null result, and more than one throws.
        if (uris.length == 0) {
            return null;
        }
        
        if (uris.length > 1) {
            throw new IllegalStateException("only one uri can be processed at a time");
        }
        
        Uri uri = uris[0];
        Log.d(TAG, "resolving uri: " + uri);
		
		Uri resolvedUri = uri;
        // Example: A redirects to B, B to C, and C has no Location. The loop sets resolvedUri to
        // B, then to C, then gets null and returns C.
        while (uri != null) {
        	
        	if (isCancelled()) {
        		return null; // the call was cancelled
        	}
        	
        	try {
                uri = getRedirectLocation(uri);
            } catch (Exception e) {
                Log.e(TAG, "could not get redirect for uri: " + uri, e);
                // uri still holds the hop that failed, which is the last URI reached. For example,
                // if A leads to B and the request for B throws, the result is B.
                return uri;
            }
        	
        	if (uri != null) {
        		Log.d(TAG, "found redirect: " + uri);
        		resolvedUri = uri;
        	}
        }
        
        // Cancellation is checked again because it can happen during the last request.
        return isCancelled() ? null : resolvedUri;
    }
    
    @Override
    protected void onPostExecute(Uri result) {
    	
    	if(this.taskCompletedListener != null){
    		if(result == null){
    			this.taskCompletedListener.onTaskCompleted(null);
    		}else{
    			this.taskCompletedListener.onTaskCompleted(result.toString());
    		}
    	}
    	
    	super.onPostExecute(result);
    }
    
    /**
     * Gets the redirect location.
     * @param uri
     * @return 
     * @throws URISyntaxException
     * @throws IOException
     */
    private Uri getRedirectLocation(Uri uri) throws URISyntaxException, IOException {
        
        Uri redirectUri = null;
        String scheme = uri.getScheme();
        
        // An rtsp URI is never requested and gives null, which ends the chain with that URI as the
        // result.
        if (!scheme.equals(RTSP_PROTOCOL)) {
            HttpHead request = new HttpHead(uri.toString());
            
            if (userAgent != null) {
                request.setHeader(USER_AGENT_HEADER, userAgent);
            }
            
            // With automatic redirects off, the response carries the Location of this one hop, so
            // doInBackground sees and logs every step.
            HttpClientParams.setRedirecting(request.getParams(), false);
            
            HttpResponse response = client.execute(request);
            
            Header locationHeader = response.getFirstHeader(LOCATION_HEADER);
            // Example of the relative case: from the path /x/y/w, a Location of ../z resolves to
            // /x/z on the same host.
            if (locationHeader != null) {
                // A relative location is resolved against the URI that gave it.
                redirectUri = Uri.parse(new URI(uri.toString()).resolve(locationHeader.getValue()).toString());
            }
        }
        
        return redirectUri;
    }
}

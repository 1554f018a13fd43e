/*
 * Runs HTTP GET requests on a new thread for each call and reports the outcome through a
 * GetResultCallback. get() creates one shared instance lazily. requestGet builds a fresh client
 * for each request and shuts its connection manager down after the attempt. Callbacks run on that
 * worker thread, not the caller's.
 */
package unnamed;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpGetClient {
	private HttpGetClient() {}
	private static  HttpGetClient instance;
	public static HttpGetClient get() {
		if (instance == null) {
			instance = new HttpGetClient();
		}
		return instance;
	}
	
    /**
     * Throws IllegalArgumentException at once for a null callback; otherwise it returns
     * immediately while the request runs in the background.
     */
    public void requestGet(final String url, final GetResultCallback callback) {
    	if (callback == null) {
    		throw new IllegalArgumentException();
    	}
    	new Thread(new Runnable(){
            @Override
            public void run() {
                HttpClient httpClient = null;
                HttpGet getMethod = null;
                HttpResponse httpResponse = null;
                String error =null;
                try {
                	getMethod = new HttpGet(url);
                    httpClient = new DefaultHttpClient();
                    httpResponse = httpClient.execute(getMethod);
                    // Only status 200 counts as success, and only then is the body read as UTF-8;
                    // any other code, such as 404, yields the fixed error text.
                    if(httpResponse.getStatusLine().getStatusCode() == 200) {                       
                    	String data = EntityUtils.toString(httpResponse.getEntity(), "utf-8");  
                        callback.onSuccess(url, data);
                    } else {
                    	error = "request fail!";
                    }
                    
                } catch (ClientProtocolException e) {
                    e.printStackTrace();
                    error = e.toString();
                } catch (IOException e) {
                    e.printStackTrace();
                    error = e.toString();
                } finally {
                	if (httpClient != null) {
                		httpClient.getConnectionManager().shutdown();
                	}
                	// onFailure runs only after the connection manager is shut down, and only when
                	// StringUtils.isNull(error) is false; on the success path error stays null.
                	if (!StringUtils.isNull(error)) {
                		callback.onFailure(url, error);
                	}
                }
            }
        })
    	.start();
    }
}

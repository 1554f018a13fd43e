/*
 * Reports a JSON request's parsed result or its failure message, together with the request
 * parameters.
 */
package unnamed;

import org.json.JSONObject;

/***
 * <pre>
 * json下载回调
 * </pre>
 */
public interface JsonRequestCallback {
	void requestFinished(RequestParams params, JSONObject result);
	void requestFailed(RequestParams params, String msg);
}

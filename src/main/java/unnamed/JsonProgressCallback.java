/*
 * Adds progress reports, keyed by request parameters, to the JSON request callback.
 */
package unnamed;

/***
 * <pre>
 * 网络事件回调
 * </pre>
 */
public interface JsonProgressCallback extends JsonRequestCallback {
	public void progressPublish(RequestParams p, int progress);
}

/*
 * Reports a request's downloaded text or its failure message, keyed by request path.
 */
package unnamed;

/***
 * <pre>
 * 下载回调
 * </pre>
 */
public interface StringRequestCallback {
	void requestFinished(String requestPath, String downloadText);
	void requestFailed(String requestPath, String msg);
}

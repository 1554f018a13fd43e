/*
 * Adds progress reports, keyed by request path, to the string request callback.
 */
package unnamed;

/***
 * <pre>
 * 网络事件回调
 * </pre>
 */
public interface StringProgressCallback extends StringRequestCallback {
	public void progressPublish(String requestPath, int progress);
}

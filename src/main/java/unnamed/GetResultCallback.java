/*
 * Receives a GET request's outcome, either the body text or an error, with its URL.
 */
package unnamed;

public interface GetResultCallback {
    public void onSuccess(String url, String result);
    public void onFailure(String url, String error);
}

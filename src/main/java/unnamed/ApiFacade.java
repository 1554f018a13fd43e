/*
 * Static entry points that forward each call to one of two singletons. Listener registration,
 * scheduling and event dispatch go to Dispatcher; user, account, report, status and session-key
 * calls go to SessionManager. The user-id, account and batch-report calls first ask SessionManager
 * whether it is enabled for the given context. When it is not, the lookups return null and the
 * report is dropped, while setStatus and setSessionKey skip that check. The nested interfaces
 * describe what a registered listener and the result callback receive.
 */
package unnamed;

import android.content.Context;

import org.json.JSONArray;

public class ApiFacade {
  public static final boolean ENABLED = true;
  public static final int LEVEL_1 = 1;
  public static final int LEVEL_2 = 2;
  public static final int LEVEL_3 = 3;
  public static final int LEVEL_4 = 4;
  /**
   * Fixed page size for callers; none of the methods here reads it.
   */
  public static final int PAGE_SIZE = 20;

  public static void addListener(EventListener listener) {
    Dispatcher.getInstance().addListener(listener);
  }

  public static void setCallback(Context context, ResultCallback callback) {
    Dispatcher.setCallback(context, callback);
  }

  public static String getUserId(Context context) {
    // Null means either SessionManager is disabled for this context or its own lookup returned
    // null.
    return SessionManager.getInstance().isEnabled(context) ? SessionManager.getInstance().getUserId(context) : null;
  }

  public static void reportBatch(
      Context context,
      JSONArray jsonArray,
      String headAppId, String msgId, String language, String summary) {
    if (SessionManager.getInstance().isEnabled(context)) {
      SessionManager.getInstance().reportBatch(context, jsonArray, headAppId, msgId, language, summary);
    }
  }

  public static ShareResult getAccount(Context context, String headAppId, String token) {
    return SessionManager.getInstance().isEnabled(context) ? SessionManager.getInstance().getAccount(context, headAppId, token) : null;
  }

  public static void schedulePersistent(
      Context context,
      Object o,
      String errCode, long rootUid) {
    // Persistent and transient scheduling share one Dispatcher call and differ only in the final
    // flag, true here and false in scheduleTransient.
    Dispatcher.getInstance().schedule(context, o, errCode, rootUid, true);
  }

  public static void scheduleTransient(
      Context context,
      Object o,
      String errCode, long rootUid) {
    Dispatcher.getInstance().schedule(context, o, errCode, rootUid, false);
  }

  public static void dispatchEvent(Context context, Object o, int resultCode) {
    Dispatcher.getInstance().dispatchEvent(context, o, resultCode);
  }

  public static void setStatus(Context context, int status) {
    SessionManager.getInstance().setStatus(context, status);
  }

  public static void setSessionKey(Context context, String sessionKey) {
    SessionManager.getInstance().setSessionKey(context, sessionKey);
  }

  public interface EventListener {
    void onBegin(RequestError requestError);

    void onResume(RequestError requestError);

    void onPause(RequestError requestError);

    void onStop(RequestError requestError);

    void onFinish(RequestError requestError);

    void onCancel(RequestError requestError);

    void onRetry(RequestError requestError);

    void onTimeout(RequestError requestError);

    void onMessage(String msg, String msgId);
  }

  public interface ResultCallback {
    void onResult(Context context, Object result, String token, String operType);

    void onDone();
  }
}

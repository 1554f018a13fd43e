/*
 * Runs the app's shared startup steps and then a subclass's init. start saves the context, runs
 * initBase and then init, so the base steps have started before init runs, though the session work
 * may finish later through StartupCallback. initBase sets up WeixinAuthHelper, makes sure a
 * session cookie exists, clears stored getup records when due and starts ring buffering.
 */
package unnamed;

import android.content.Context;
import android.os.Build;

import com.belvara.nvshen.AppApplication;
import com.belvara.nvshen.util.loginregister.WeixinAuthHelper;

import org.json.JSONObject;

public abstract class AppInitializer {

    /**
     * Final so subclasses cannot reorder the steps. The context is stored first because the base
     * steps read it.
     */
    public final void start(Context context) {
        this.context = context;
        initBase();
        init();
    }

    public final Context getContext() {
        return context;
    }

    private void initBase() {
        WeixinAuthHelper.init();
        loadSession();

        clearExpiredCache();
        BufferRingFetcher.get().startBuffer(context);
        Logger.d_sailor("initBase");
    }

    // Fetches a cookie first when none is stored yet
    private void loadSession() {
        if (!AppApplication.getInstance().isEmptyCookie()) {
            startSessionServices();
        } else {
            RequestParams params = new RequestParams();
            params.put("operationType", "fetchInstant");
            params.put("imei", AppApplication.getInstance().getIMEI());
            params.put("imsi", AppApplication.getInstance().getIMSI());
            params.put("model", Build.MODEL);
            params.put("os", Build.VERSION.RELEASE);
            params.put("ifa", "");
            params.put("mac", "");
            // On success StartupCallback stores the returned cookie and starts session services.
            // On failure only the uninstall tracker starts, and SocialShareManager is not
            // requested.
            RequestManager.getInstance().requestPost(params, new StartupCallback());
        }
    }

    private void clearExpiredCache() {
        long previewTime = GetupRecordStore.getClearTime(context);
        if(!KeyboardUtils.isUpdateable(previewTime)) {
            return;
        }

        GetupRecordStore.saveClearTime(context, System.currentTimeMillis());
        GetupRecordStore.clearRecords(context);
    }

    private void startSessionServices() {
        UninstallTracker.get().start(context);
        SocialShareManager.get().reuqestAsync();
    }

    public abstract void init();

    /**
     * Null until start runs; getContext, the base steps and the callback all read it.
     */
    private Context context;

    class StartupCallback implements JsonRequestCallback {

        @Override
        public void requestFinished(RequestParams requestParams, JSONObject jsonObject) {
            // Whatever string JsonUtils returns for cookie is stored as is before the session
            // services start.
            String cookie = JsonUtils.getString(jsonObject, "cookie");
            AppApplication.getInstance().setCookie(cookie);

            startSessionServices();
        }

        @Override
        public void requestFailed(RequestParams requestParams, String errorStr) {
            UninstallTracker.get().start(context);
        }
    }
}

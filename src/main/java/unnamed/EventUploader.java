package unnamed;

import org.json.JSONObject;

/**
 * 用户行为上传器
 */
public class EventUploader implements JsonRequestCallback {

    private static EventUploader instance;

    private EventUploader() {
    }

    public static EventUploader get() {
        if (instance == null) {
            instance = new EventUploader();
        }
        return instance;
    }

    /**
     * 上传用法行为数据
     */
    public void requestUploadUserEvent(String eventTxt) {
        RequestParams params = new RequestParams();
        params.put("operationType", "uploadUserEvent");
        params.put("event", eventTxt);

        RequestManager.getInstance().requestPost(params, this);
    }

    @Override
    public void requestFinished(RequestParams requestParams, JSONObject json) {

    }

    @Override
    public void requestFailed(RequestParams requestParams, String error) {

    }

}

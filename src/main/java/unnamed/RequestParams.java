package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 请求参数：operationType 及其它字段，按放入顺序发往服务器。值可以是 String、数字、
 * JSONObject、对象（以 JSON 发送）或 FileWrapper（以文件上传）。
 * 回调收到的是同一个对象，失败时 RequestManager 会放入 resultStatus 和 memo。
 */
public class RequestParams {

    /** 待上传的文件：本地路径及扩展名（amr、mp4、png…） */
    public static class FileWrapper {
        public final String path;
        public final String ext;

        public FileWrapper(String path, String ext) {
            this.path = path;
            this.ext = ext;
        }
    }

    private final Map<String, Object> urlParams = new LinkedHashMap<String, Object>();

    public void put(String key, Object value) {
        urlParams.put(key, value);
    }

    public Object get(String key) {
        return urlParams.get(key);
    }

    public Map<String, Object> getUrlParams() {
        return urlParams;
    }
}

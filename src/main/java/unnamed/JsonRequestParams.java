package unnamed;

/**
 * 请求参数，用法与 RequestParams 相同。
 */
public class JsonRequestParams extends RequestParams {
}

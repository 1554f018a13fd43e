// Stand-in for the Weibo SDK's share API (IWeiboShareAPI); made by WeiboApiFactory.
package unnamed;

public interface WeiboApi {
    void registerApp();

    boolean sendRequest(WeiboShareRequest request);
}

// Stand-in for the Weibo SDK's share request (SendMultiMessageToWeiboRequest).
package unnamed;

public class WeiboShareRequest {
    public String transaction;
    public com.sina.weibo.sdk.api.a message;
}

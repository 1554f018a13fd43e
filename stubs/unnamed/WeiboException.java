// Stand-in for the Weibo SDK's exception (WeiboException), imported by the code from package unnamed.
package unnamed;

public class WeiboException extends RuntimeException {
    public WeiboException(String message) {
        super(message);
    }
}

/*
 * A UrlRequestTask whose voice file path comes from CacheManager and is built from the target id
 * and the message id.
 */
package unnamed;

public class VoiceFileRequest extends UrlRequestTask {

    String messageId;
    String targetName;

    public VoiceFileRequest(String targetId, String msgId, String url, StringRequestCallback callback) {
        super(url, callback);
        this.messageId = msgId;
        this.targetName = targetId;
    }

    @Override
    protected String createVoiceFile() {
        return CacheManager.createNewVoiceFile(targetName, messageId);
    }
}

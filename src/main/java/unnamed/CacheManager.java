package unnamed;

import android.text.TextUtils;

import com.belvara.nvshen.AppApplication;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 本地缓存文件的位置，都在应用缓存目录的 nvshen/ 下（CacheManager2 按这些子目录清理）：
 * important/ 按 URL 等 key 的 MD5 命名的下载文件，voice/ 聊天语音，cache/ 新建的临时文件。
 */
public class CacheManager {
    private static int sequence;

    /** key 已缓存的文件路径；尚未缓存时返回 null */
    public static String cachePathForKey(String key) {
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        File file = new File(createNewCacheFile(key));
        return file.exists() ? file.getAbsolutePath() : null;
    }

    /** key 对应的缓存文件路径（文件未必存在） */
    public static String createNewCacheFile(String key) {
        return new File(dir("important"), md5(key)).getAbsolutePath();
    }

    /** 新的临时文件路径，用于录制或生成封面 */
    public static String createNewCacheFile() {
        return new File(dir("cache"), uniqueName()).getAbsolutePath();
    }

    public static String createNewPicCacheFile() {
        return new File(dir("cache"), uniqueName() + ".jpg").getAbsolutePath();
    }

    /** 与 targetId 的会话中消息 msgId 的语音文件路径，文件名含 msgId */
    public static String createNewVoiceFile(String targetId, String msgId) {
        return new File(dir("voice"), targetId + "_" + msgId + ".amr").getAbsolutePath();
    }

    /** 已存在的语音文件路径；没有时返回 null */
    public static String getVoiceFile(String targetId, String msgId) {
        File file = new File(createNewVoiceFile(targetId, msgId));
        return file.exists() ? file.getAbsolutePath() : null;
    }

    private static File dir(String name) {
        File dir = new File(AppApplication.getInstance().getCacheDir(), "nvshen/" + name);
        dir.mkdirs();
        return dir;
    }

    private static synchronized String uniqueName() {
        return System.currentTimeMillis() + "_" + (sequence++);
    }

    private static String md5(String key) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } catch (java.io.UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}

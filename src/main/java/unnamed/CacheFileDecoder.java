package unnamed;

import android.text.TextUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

public class CacheFileDecoder {

    public static String processData(String url, String extension) {
        if (!TextUtils.isEmpty(url)) {
            FileInputStream fis = null;
            FileOutputStream fos = null;
            String cacheFile = null;
            try {
                String retUrl = url.replace(".ns", extension);
                String pathName = CacheManager.cachePathForKey(url);
                if (!TextUtils.isEmpty(pathName)) {
                    fis = new FileInputStream(pathName);
                    byte[] headLen = new byte[14];
                    int currentPos = headLen.length;
                    fis.read(headLen);
                    // 头部14字节，第0字节为算法类型，第10-13字节为加密长度
                    int protoLen = 14 + readInt(headLen, 10);
                    int method = toUnsignedByte(headLen[0]);
                    cacheFile = CacheManager.createNewCacheFile(retUrl);
                    fos = new FileOutputStream(cacheFile);
                    byte[] buffer = new byte[4096];
                    int n;
                    while ((n = fis.read(buffer)) > 0) {
                        for (int i = 0; i < n; i++) {
                            if (currentPos + i < protoLen) {
                                if (method == 1) {
                                    buffer[i] = (byte) (buffer[i] ^ 0xFFFFFFFF);
                                } else if (method == 3) {
                                    buffer[i] = (byte) (buffer[i] ^ 0xFFFFFFD6);
                                } else if (method == 4) {
                                    buffer[i] = (byte) (buffer[i] ^ 0X55);
                                }
                            }
                        }
                        fos.write(buffer, 0, n);
                        currentPos += n;
                    }
                    fos.flush();
                    return cacheFile;
                }
            } catch (Exception e) {
                e.printStackTrace();
                if (cacheFile != null) {
                    new File(cacheFile).delete();
                }
            } finally {
                if (fis != null) {
                    try {
                        fis.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (fos != null) {
                    try {
                        fos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return "";
    }

    private static int readInt(byte[] src, int offset) {
        int n1 = toUnsignedByte(src[offset]) << 24;
        int n2 = toUnsignedByte(src[offset + 1]) << 16;
        int n3 = toUnsignedByte(src[offset + 2]) << 8;
        int n4 = toUnsignedByte(src[offset + 3]);
        return n1 | n2 | n3 | n4;
    }

    private static int toUnsignedByte(byte b) {
        return b & 0xff;
    }
}

package unnamed;

import android.util.LruCache;

/**
 * 按大小计量的内存缓存：maxSize 与子类 sizeOf 的单位一致（如字节）。
 */
public class SizedLruCache<K, V> extends LruCache<K, V> {
    public SizedLruCache(int maxSize) {
        super(maxSize);
    }
}

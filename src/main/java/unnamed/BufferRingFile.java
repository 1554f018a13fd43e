package unnamed;

import com.belvara.nvshen.AppApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps the ring buffer pool in a private file between runs.
 */
public class BufferRingFile {

    private static File file() {
        return new File(AppApplication.getInstance().getFilesDir(), "buffer_ring_pool");
    }

    /**
     * Saves the pool; with async the file is written on a worker thread.
     */
    public static void writeObjectToFile(boolean async) {
        Runnable write = new Runnable() {
            @Override
            public void run() {
                BufferRingPool pool = BufferRingPool.get();
                synchronized (pool) {
                    try {
                        ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file()));
                        try {
                            out.writeObject(pool);
                        } finally {
                            out.close();
                        }
                    } catch (Exception e) {
                        Logger.d("BufferRingFile", "write failed: " + e);
                    }
                }
            }
        };
        if (async) {
            new Thread(write).start();
        } else {
            write.run();
        }
    }

    /** The saved pool, or null when there is none or it can't be read. */
    static BufferRingPool readObjectFromFile() {
        try {
            ObjectInputStream in = new ObjectInputStream(new FileInputStream(file()));
            try {
                return (BufferRingPool) in.readObject();
            } finally {
                in.close();
            }
        } catch (Exception e) {
            return null;
        }
    }
}

package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belvara.nvshen.model.RingBufferItem;

/**
 * Downloads the pool's waiting rings one after another. The buffer setting decides where: 0 on
 * any network, 1 only one ring per start on a mobile network, 2 only on wifi. A failed ring is
 * flagged and put back; when only failed rings are left the flags are cleared and the chain
 * stops until the next start.
 */
public class BufferRingFetcher {

    private static BufferRingFetcher instance;

    private Context context;
    private boolean downloading;

    public static synchronized BufferRingFetcher get() {
        if (instance == null) {
            instance = new BufferRingFetcher();
        }
        return instance;
    }

    public void startBuffer(Context context) {
        this.context = context.getApplicationContext();
        if (!downloading) {
            fetchNext(true);
        }
    }

    private void fetchNext(boolean first) {
        int type = AppPreferences.getBufferNetwork(context);
        boolean wifi = isWifi();
        if ((type == 2 && !wifi) || (type == 1 && !wifi && !first)) {
            return;
        }
        final BufferRingPool pool = BufferRingPool.get();
        final RingBufferItem item = pool.getOneUnDownloadTask();
        if (item == null) {
            return;
        }
        if (item.localDownloadFail) {
            pool.resetUnDownloadTask();
            return;
        }
        downloading = true;
        RequestManager.getInstance().requestGet(item.ringUrl, new StringRequestCallback() {
            @Override
            public void requestFinished(String url, String pathName) {
                downloading = false;
                pool.finish(item);
                fetchNext(false);
            }

            @Override
            public void requestFailed(String url, String msg) {
                downloading = false;
                item.localDownloadFail = true;
                pool.addTask(item.ringId != null ? item.ringId : item.ringUrl, item);
                fetchNext(false);
            }
        });
    }

    private boolean isWifi() {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.getType() == ConnectivityManager.TYPE_WIFI;
    }
}

package unnamed;

import com.belvara.nvshen.AppApplication;
import com.belvara.nvshen.model.AlarmModel;
import com.belvara.nvshen.model.RingBufferItem;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The rings kept downloaded ahead of the alarms. Each RingBufferItem belongs to one alarm
 * instance (localPublisherInstance: the publisher instance of a type "1" alarm, otherwise the
 * random instance). Items wait in the task list, keyed by ring id in arrival order, until
 * finish() moves them to the downloaded list. BufferRingFile saves and restores the pool.
 */
public class BufferRingPool implements Serializable {

    private static final long serialVersionUID = 1L;

    private static BufferRingPool instance;

    private LinkedHashMap<String, RingBufferItem> tasks = new LinkedHashMap<String, RingBufferItem>();
    private List<RingBufferItem> downloaded = new ArrayList<RingBufferItem>();

    public static synchronized BufferRingPool get() {
        if (instance == null) {
            instance = BufferRingFile.readObjectFromFile();
            if (instance == null) {
                instance = new BufferRingPool();
            }
        }
        return instance;
    }

    private static String instanceOf(AlarmModel alarm) {
        return "1".equals(alarm.alarmType) ? alarm.publisher.publisherInstance : alarm.random.randomInstance;
    }

    /**
     * Puts an item (back) at the end of the task list under key.
     */
    public synchronized void addTask(String key, RingBufferItem item) {
        tasks.remove(key);
        tasks.put(key, item);
    }

    /**
     * One task per alarm ring URL: every alarm with a ring gets its ring buffered, and items of
     * instances no longer in the list are dropped.
     */
    public synchronized void balanceBufferList(List<AlarmModel> alarms) {
        List<String> instances = new ArrayList<String>();
        for (AlarmModel alarm : alarms) {
            String name = instanceOf(alarm);
            instances.add(name);
            String url = "1".equals(alarm.alarmType) ? alarm.publisher.ringUrl : alarm.random.ringUrl;
            String type = "1".equals(alarm.alarmType) ? alarm.publisher.ringType : alarm.random.ringType;
            if (alarm.ringComponent != null && !StringUtils.isNull(alarm.ringComponent.ringUrl)) {
                url = alarm.ringComponent.ringUrl;
                type = alarm.ringComponent.ringType;
            }
            if (StringUtils.isNull(url) || name == null || isKnownUrl(url)) {
                continue;
            }
            RingBufferItem item = new RingBufferItem(new JSONObject());
            item.ringUrl = url;
            item.ringType = type;
            item.localPublisherInstance = name;
            item.createdTime = System.currentTimeMillis();
            addTask(url, item);
        }
        for (Iterator<RingBufferItem> it = tasks.values().iterator(); it.hasNext(); ) {
            if (!instances.contains(it.next().localPublisherInstance)) {
                it.remove();
            }
        }
        for (Iterator<RingBufferItem> it = downloaded.iterator(); it.hasNext(); ) {
            if (!instances.contains(it.next().localPublisherInstance)) {
                it.remove();
            }
        }
    }

    private boolean isKnownUrl(String url) {
        for (RingBufferItem item : getAll()) {
            if (url.equals(item.ringUrl)) {
                return true;
            }
        }
        return false;
    }

    private List<RingBufferItem> getAll() {
        List<RingBufferItem> all = new ArrayList<RingBufferItem>(tasks.values());
        all.addAll(downloaded);
        return all;
    }

    /**
     * Asks the server for the rings to buffer for a newly synced alarm instance; they join the
     * task list and the fetcher goes on.
     */
    public void addPubliser(String alarmType, final String instanceId) {
        RequestParams params = new RequestParams();
        params.put("operationType", "xhh_ringBuffer");
        params.put("alarmType", alarmType);
        params.put("instanceId", instanceId);
        RequestManager.getInstance().requestPost(params, new JsonRequestCallback() {
            @Override
            public void requestFinished(RequestParams requestParams, JSONObject jsonObject) {
                JSONArray array = JsonUtils.getJSONArray(jsonObject, "ringBufferList");
                for (int i = 0; array != null && i < array.length(); i++) {
                    RingBufferItem item = new RingBufferItem(JsonUtils.getJSONObject(array, i));
                    if (StringUtils.isNull(item.ringUrl) || isKnownUrl(item.ringUrl)) {
                        continue;
                    }
                    item.localPublisherInstance = instanceId;
                    item.createdTime = System.currentTimeMillis();
                    addTask(item.ringId, item);
                }
                BufferRingFetcher.get().startBuffer(AppApplication.getInstance());
            }

            @Override
            public void requestFailed(RequestParams requestParams, String errorStr) {
            }
        });
    }

    /** Marks a downloaded task done. */
    public synchronized void finish(RingBufferItem item) {
        tasks.values().remove(item);
        item.localDownloadFail = false;
        downloaded.add(item);
    }

    /** The URLs of every buffered or waiting ring, whose cache files must be kept. */
    public synchronized List<String> getBufferRingUrls() {
        List<String> urls = new ArrayList<String>();
        for (RingBufferItem item : getAll()) {
            urls.add(item.ringUrl);
        }
        return urls;
    }

    /**
     * A downloaded ring for the alarm instance, preferring one not played yet; it is marked
     * used. Null when none is downloaded.
     */
    public synchronized RingBufferItem getOneDownloadTask(String instanceName) {
        RingBufferItem used = null;
        for (RingBufferItem item : downloaded) {
            if (item.localPublisherInstance != null && item.localPublisherInstance.equals(instanceName)) {
                if (!item.isUsed) {
                    item.isUsed = true;
                    return item;
                }
                used = item;
            }
        }
        return used;
    }

    /**
     * The next task to download: the first that hasn't failed, else the first failed one (its
     * flag tells the caller to stop and reset), or null when none waits.
     */
    public synchronized RingBufferItem getOneUnDownloadTask() {
        RingBufferItem failed = null;
        for (RingBufferItem item : tasks.values()) {
            if (!item.localDownloadFail) {
                return item;
            }
            if (failed == null) {
                failed = item;
            }
        }
        return failed;
    }

    /** The next task of one alarm instance, or null. */
    public synchronized RingBufferItem getOneUnDownloadTask(String instanceName) {
        for (RingBufferItem item : tasks.values()) {
            if (instanceName.equals(item.localPublisherInstance)) {
                return item;
            }
        }
        return null;
    }

    /** Drops the rings of a deleted alarm. */
    public synchronized void removeUselessInstance(AlarmModel alarm) {
        String name = instanceOf(alarm);
        for (Iterator<RingBufferItem> it = tasks.values().iterator(); it.hasNext(); ) {
            if (it.next().localPublisherInstance.equals(name)) {
                it.remove();
            }
        }
        for (Iterator<RingBufferItem> it = downloaded.iterator(); it.hasNext(); ) {
            if (it.next().localPublisherInstance.equals(name)) {
                it.remove();
            }
        }
    }

    /** Records that the ring (opened from a push) is unlocked now. */
    public synchronized void requestUnlockRing(String ringId) {
        for (RingBufferItem item : getAll()) {
            if (ringId.equals(item.ringId)) {
                item.unlockTime = System.currentTimeMillis();
            }
        }
    }

    /** Clears the failure flags so failed tasks are tried again. */
    public synchronized void resetUnDownloadTask() {
        for (RingBufferItem item : tasks.values()) {
            item.localDownloadFail = false;
        }
    }
}

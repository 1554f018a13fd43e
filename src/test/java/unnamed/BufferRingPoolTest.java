package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belvara.nvshen.AppApplication;
import com.belvara.nvshen.AppHarness;
import com.belvara.nvshen.model.AlarmModel;
import com.belvara.nvshen.model.RingBufferItem;
import com.belvara.nvshen.model.RingModel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;
import java.util.Map;

import server.AlarmOps;
import server.BackendServer;
import server.User;

/** The ring buffer: the alarms' rings downloaded ahead of time, one after another. */
@RunWith(RobolectricTestRunner.class)
public class BufferRingPoolTest {

    private static AlarmModel alarm(String type, String instance, String url) {
        AlarmModel alarm = new AlarmModel();
        alarm.alarmType = type;
        alarm.publisher.publisherInstance = instance;
        alarm.random.randomInstance = instance;
        alarm.ringComponent = new RingModel();
        alarm.ringComponent.ringUrl = url;
        return alarm;
    }

    @Test
    public void theNextUndownloadedRingOfTheAlarmListIsTakenAndMarkedDone() {
        BufferRingPool pool = new BufferRingPool();
        AlarmModel a = alarm("1", "p1", "http://x/a.mp3");
        AlarmModel b = alarm("2", "r1", "http://x/b.mp3");
        pool.balanceBufferList(Arrays.asList(a, b));
        RingBufferItem first = pool.getOneUnDownloadTask();
        assertEquals("http://x/a.mp3", first.ringUrl);
        pool.finish(first);
        assertEquals("http://x/b.mp3", pool.getOneUnDownloadTask().ringUrl);
        assertSame(first, pool.getOneDownloadTask("p1"));
        assertTrue(first.isUsed);
        assertNull(pool.getOneDownloadTask("r1"));

        // a deleted alarm's rings go; a known ring is not queued twice
        pool.balanceBufferList(Arrays.asList(b, alarm("2", "r2", "http://x/b.mp3")));
        assertNull(pool.getOneDownloadTask("p1"));
        pool.finish(pool.getOneUnDownloadTask());
        assertNull(pool.getOneUnDownloadTask());
    }

    @Test
    public void theFetcherDownloadsTheRingsTheStandInBuffersForAPublisherAlarm() throws Exception {
        BackendServer server = AppHarness.startServer();
        try {
            User publisher = server.accounts.newUser();
            publisher.gender = "f";
            Map<String, Object> ring = AlarmOps.addRing(server, publisher, "pt", new byte[]{7, 7}, "mp3");
            server.store.insert("alarmInstances", Map.of("id", "inst1", "alarmType", "1", "publisherId", publisher.id));
            AppHarness.signIn(server, "小明", "m");
            BufferRingPool.get().addPubliser("1", "inst1");
            AppHarness.idleUntil("the ring buffered", () -> BufferRingPool.get().getOneDownloadTask("inst1") != null);
            RingBufferItem item = BufferRingPool.get().getOneDownloadTask("inst1");
            assertEquals(ring.get("ringUrl"), item.ringUrl);
            assertTrue(new java.io.File(CacheManager.cachePathForKey(item.ringUrl)).length() == 2);
        } finally {
            server.stop();
        }
    }

    /** the setting chosen in SettingActivity's buffer dialog: 0 any network, 1 one ring per start on mobile, 2 wifi only */
    @Test
    public void theBufferSettingDecidesOnWhichNetworkTheRingsAreFetched() throws Exception {
        BackendServer server = AppHarness.startServer();
        try {
            User publisher = server.accounts.newUser();
            String a = (String) AlarmOps.addRing(server, publisher, "pt", new byte[]{1}, "mp3").get("ringUrl");
            String b = (String) AlarmOps.addRing(server, publisher, "pt", new byte[]{2}, "mp3").get("ringUrl");
            Context app = RuntimeEnvironment.getApplication();
            network(app, ConnectivityManager.TYPE_MOBILE);
            BufferRingPool pool = BufferRingPool.get();
            pool.balanceBufferList(Arrays.asList(alarm("1", "pa", a), alarm("1", "pb", b)));

            AppPreferences.saveBufferNetwork(app, 2);
            BufferRingFetcher.get().startBuffer(app);
            AppHarness.settle();
            assertNull(pool.getOneDownloadTask("pa"));

            AppPreferences.saveBufferNetwork(app, 1);
            BufferRingFetcher.get().startBuffer(app);
            AppHarness.idleUntil("one ring fetched", () -> pool.getOneDownloadTask("pa") != null);
            AppHarness.settle();
            assertNull(pool.getOneDownloadTask("pb"));

            AppPreferences.saveBufferNetwork(app, 2);
            network(app, ConnectivityManager.TYPE_WIFI);
            BufferRingFetcher.get().startBuffer(app);
            AppHarness.idleUntil("the other ring fetched on wifi", () -> pool.getOneDownloadTask("pb") != null);
        } finally {
            server.stop();
        }
    }

    private static void network(Context context, int type) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }
}

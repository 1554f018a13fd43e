/*
 * Runs background preloading of ring audio and cover images, triggered by calling notifyObservers
 * on the singleton. The built-in observer ignores a trigger while a download is flagged, then
 * chooses work by network type. On wifi, each finished or failed download chains to the next
 * pending pool item. Off wifi, a single ring for the soonest eligible alarm is fetched without
 * chaining. The downloading and lastCheckTime fields are shared by the observer and the download
 * callbacks.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.belvara.nvshen.AppApplication;
import com.belvara.nvshen.model.AlarmModel;
import com.belvara.nvshen.model.RingBufferItem;

import java.util.List;
import java.util.Observable;
import java.util.Observer;

/**
 * Preloads undownloaded ring buffer items one at a time while on wifi; on other networks only the ring
 * of the next alarm is preloaded while the app is in the foreground.
 * 如果正在下载中，则不重新尝试;
 */
public class RingPreloader  extends Observable{

	private static RingPreloader instance;

	private BufferRingPool bufferManager;
	private boolean downloading = false;
	private long lastCheckTime = 0;

	private RingPreloader() {
		// Field initializers run before this body, so the observer registered here is already
		// non-null.
		addObserver(observer);
	}

	public static RingPreloader get() {
		if (null == instance) {
			instance = new RingPreloader();
		}
		
		return instance;
	}
	
	@Override
	public void notifyObservers(Object data) {
		// Observable ignores notifyObservers unless setChanged was called, so this override makes
		// every call reach the observer.
		setChanged();
		super.notifyObservers(data);
	}

	Observer observer = new Observer() {
		@Override
		public void update(Observable observable, Object data) {
			
			// lastCheckTime starts at 0, so the first trigger always clears the flag and stamps
			// the time.
			long currTime = System.currentTimeMillis();
			//10 minutes
			if(currTime - lastCheckTime > 1000 * 60 * 10) {
				// a download flag older than 10 minutes no longer blocks a new attempt
				downloading = false;
				lastCheckTime = currTime;
			}
			if (!downloading) {
				if (null == bufferManager) {
					// Set only here; DownloadCallback uses this field, so it must be assigned
					// before any wifi download starts.
					bufferManager = BufferRingPool.get();
				}
				preloadNext();
			}
		}
	};

	private void preloadNext() {
		
		// Having no active network also counts as not wifi.
		if (!isWifiConnected()) {
			downloadLatestAlarm();
			return;
		}
		
		downloadBufferItem();
	}
	
	private void downloadBufferItem() {
		RingBufferItem bufferItem = bufferManager.getOneUnDownloadTask();
		// An item already marked as a local failure is not downloaded again; the pool is reset
		// instead, as it also is when nothing is pending.
		if(bufferItem!=null && !bufferItem.localDownloadFail){
			Logger.d_sailor("buffer startDownload: "+bufferItem.ringUrl);
			downloading = true;
			lastCheckTime = System.currentTimeMillis();
			DownloadCallback callback = new DownloadCallback(bufferItem);
			// The ring download is asynchronous; its callback clears the flag and, on wifi,
			// continues with the next item.
			RequestManager.getInstance().requestGet(bufferItem.ringUrl, callback);
			ImageLoader.ImageRequest request = new ImageLoader.ImageRequest(bufferItem.ringCover);
			ImageLoader.get().loadImagePreSync(request);
		}else{
			bufferManager.resetUnDownloadTask();
		}
	}

	private boolean isWifiConnected() {
		boolean isWifi = true;
		
		ConnectivityManager connectMgr = (ConnectivityManager) AppApplication.getInstance()
				.getApplicationContext()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = connectMgr.getActiveNetworkInfo();
		
		if ((info == null) || (info.getType() != ConnectivityManager.TYPE_WIFI)) {
			isWifi = false;
			Logger.d_sailor( "isDownloadNetwork mobile");
		} else {
			isWifi = true;
			Logger.d_sailor( "isDownloadNetwork wifi");
		}
		return isWifi;
	}
	
	private void downloadLatestAlarm() {
		//只在前台激活时才预加载缓存下一个闹钟
		if(!KeyboardUtils2.isAppForeground()){
			return;
		}
		AlarmModel lastestAlarm = getLatestAlarm();
		
		if (null == lastestAlarm) {
			Logger.d_sailor("getLastestRandomAlarm is null");
			return;
		}
		//获取最新要下载的闹钟铃声实例
		String instance = "1".equals(lastestAlarm.alarmType)?lastestAlarm.publisher.publisherInstance:lastestAlarm.random.randomInstance;
		
		if(StringUtils.isNull(instance)){
			Logger.d_sailor("getLastestRandomAlarm instance null");
			return;
		}
		
		RingBufferItem bufferItem = BufferRingPool.get().getOneUnDownloadTask(instance);
		
		if (null != bufferItem) {
			Logger.d_sailor("bufferLastestOneAlarm: "+ bufferItem.ringId);
			downloading = true;
			lastCheckTime = System.currentTimeMillis();
			AlarmDownloadCallback callback = new AlarmDownloadCallback(bufferItem);
			RequestManager.getInstance().requestGet(bufferItem.ringUrl, callback);
			ImageLoader.ImageRequest request = new ImageLoader.ImageRequest(bufferItem.ringCover);
			ImageLoader.get().loadImagePreSync(request);
		}
	}
	
	private AlarmModel getLatestAlarm(){
		List<AlarmModel> lst=AppApplication.getInstance().getAlarmModelList();
		if(lst==null){
			return null;
		}
		// Alarms still ahead today are preferred; only when none exist is any eligible alarm
		// taken.
		AlarmModel alarmModel=findLatestAlarm(lst,true);
		if(alarmModel==null){
			alarmModel=findLatestAlarm(lst,false);
		}
		return alarmModel;
	}
	
	private AlarmModel findLatestAlarm(List<AlarmModel> lst,boolean isCheckToday){
		AlarmModel lastestAlarm = null;
		int week=StringUtils.getWeek();
		for (AlarmModel alarm : lst) {
			// Skips alarms with an empty or "0" type, or a switch set to "no".
			if(StringUtils.isNull(alarm.alarmType)||"0".equals(alarm.alarmType)||"no".equals(alarm.alarmSwitch)){
				continue;
			}
			// Takes the single character at index week-1 of the repeat string; "0" there excludes
			// the alarm for that day.
			if("0".equals(alarm.alarmRepeat.substring(week-1,week))){
				continue;
			}
			// Times are compared as strings. Only when checking today, an alarm whose time sorts
			// before the current time is skipped.
			if(TimeUtils.getTodayTime().compareTo(alarm.alarmTime)>0&&isCheckToday){
				continue;
			}
			if(lastestAlarm == null) {
				lastestAlarm = alarm;
				continue;
			}
			// Keeps the alarm with the smallest time text.
			if(lastestAlarm.alarmTime.compareTo(alarm.alarmTime)>0){
				lastestAlarm=alarm;
			}
		}
		return lastestAlarm;
	}
	
	class DownloadCallback implements StringRequestCallback {
		
		private RingBufferItem bufferItem;
		
		 DownloadCallback(RingBufferItem bufferItem) {
			this.bufferItem = bufferItem;
		}
		@Override
		public void requestFinished(String url, String pathName) {
			// Clearing the flag lets a later trigger through the observer's check.
			downloading = false;
			bufferManager.finish(bufferItem);
			onDone();
		}

		@Override
		public void requestFailed(String url, String errorStr) {
			downloading = false;
			//下载失败
			bufferItem.localDownloadFail = true;
			bufferManager.addTask(bufferItem.ringId, bufferItem);
			onDone();
		}
		
		protected void onDone() {
			// On wifi this starts the next pool item; off wifi it falls through to the alarm-based
			// download.
			preloadNext();
		}
	}
	// does not go on preloading after the alarm ring is done
	class AlarmDownloadCallback extends DownloadCallback{

		AlarmDownloadCallback(RingBufferItem bufferItem) {
			super(bufferItem);
		}

		@Override
		protected void onDone() {
		}
	}
}

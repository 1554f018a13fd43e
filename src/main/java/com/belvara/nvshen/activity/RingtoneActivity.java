/*
 * Runs the full-screen alarm ring screen: it shows over the lock screen, raises the music stream
 * to the alarm's volume, and plays the alarm's ring video or a default loop. Dismissing reports
 * the wake-up to the server, switches off a one-time alarm, and then either finishes or flips the
 * screen to a list of other users who are also waking the user. Snoozing schedules a DelayedAlarm
 * that sends the alarm to AlarmReceiver again after alarmDelay minutes. Server replies return
 * through requestFinished and requestFailed, which branch on the operationType parameter. The
 * static current and delayedAlarms are shared across instances.
 */
package com.belvara.nvshen.activity;

import android.app.KeyguardManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.belvara.nvshen.AppApplication;
import com.belvara.nvshen.R;
import com.belvara.nvshen.fragment.ClockView;
import com.belvara.nvshen.model.AlarmModel;
import com.belvara.nvshen.model.AlarmRecord;
import com.belvara.nvshen.model.RingBufferItem;
import com.belvara.nvshen.model.RingModel;
import com.belvara.nvshen.model.WakeMeUpModel;
import com.belvara.nvshen.receiver.AlarmReceiver;
import com.belvara.nvshen.view.ImageViewEx;
import com.belvara.nvshen.view.ProgressVideoView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppPreferences;
import unnamed.BufferRingFetcher;
import unnamed.BufferRingPool;
import unnamed.KeyboardUtils;
import unnamed.Logger;
import unnamed.JsonUtils;
import unnamed.StringUtils;
import unnamed.JsonRequestCallback;
import unnamed.RequestManager;
import unnamed.RequestParams;
import unnamed.Rotate3dAnimation;
import unnamed.WatcherList;

public class RingtoneActivity extends BaseActivity implements MediaPlayer.OnCompletionListener,
        Animation.AnimationListener,JsonRequestCallback, ProgressVideoView.OnVideoFinishListener {
    /**
     * Set in onCreate and cleared in onDestroy, so it is non-null only while a ring screen exists.
     */
    public static RingtoneActivity current = null;
    /**
     * Static so that a pending snooze outlives the activity that created it and can later be
     * cancelled by alarm id; entries leave the list only through cancelDelayAlarm or
     * cancelAllDelayAlarm.
     */
    private static List<DelayedAlarm> delayedAlarms = new ArrayList<DelayedAlarm>();
    private MediaPlayer mediaPlayer;
    private View panelDelay;
    private View panelNoDelay;
    private View hintView;
    private AlarmModel alarm;
    private ImageViewEx ringtoneIcon;
    private KeyguardManager.KeyguardLock keyguardLock;
    private PowerManager.WakeLock wakeLock;
    /**
     * Counts finished playback loops from both the MediaPlayer and the video view; at 25 the
     * screen closes itself.
     */
    private int completionCount = 0;
    /**
     * Set only by onSleepClick, so that onDestroy leaves a snoozed one-time alarm switched on.
     */
    private boolean sleepPressed = false;
    private ProgressVideoView videoView;
    /**
     * Music-stream volume captured before the alarm raises it; restored on dismiss, snooze and
     * destroy.
     */
    private int originalVolume;
    private ImageViewEx iconView1;
    private ImageViewEx iconView2;
    private ImageViewEx iconView3;
    private TextView waitingText;
    private List<WakeMeUpModel> wakeMeUpList;
    private RelativeLayout wakeMeUpLayout;
    private TextView timeText;
    /**
     * Cleared when the othersWakeupMe request fails, which lets doRequestWakeMeUpList retry it.
     */
    private boolean wakeUpListAvailable = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setSwipeBackEnable(false);
        // These flags let the ring screen appear over the lock screen, wake the display and keep
        // it lit while ringing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED
                | WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD
                | WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.ringtone);
        current = this;

        videoView = (ProgressVideoView) findViewById(R.id.progress_video_view);
        videoView.finishListener = this;
        videoView.setClickable(false);
        timeText = (TextView) findViewById(R.id.ring_time);
        panelDelay = findViewById(R.id.panel_delay);
        panelNoDelay = findViewById(R.id.panel_no_delay);
        hintView = findViewById(R.id.text1);
        ringtoneIcon = (ImageViewEx) findViewById(R.id.icon_ringtone);
        iconView1 = (ImageViewEx) findViewById(R.id.image_1);
        iconView2 = (ImageViewEx) findViewById(R.id.image_2);
        iconView3= (ImageViewEx) findViewById(R.id.image_3);
        waitingText = (TextView) findViewById(R.id.textview_4);
        wakeMeUpLayout = (RelativeLayout) findViewById(R.id.relate1);
        // 提高声音。
        final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        originalVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        Log.i("OnCreate", "currentVolume1: " + originalVolume );
        final Intent intent = getIntent();
        Serializable serializable = intent.getSerializableExtra("alarm");
        AlarmModel tempAlarm = null;
        if (serializable instanceof AlarmModel) {
            tempAlarm = (AlarmModel) serializable;
        }
        // Volume defaults to the stream maximum when the alarm or its volume string is absent.
        int temporaryVolume = maxVolume;
        if(tempAlarm!=null && !TextUtils.isEmpty(tempAlarm.alarmVolume)){
            try{
                // Volume strings are handled as "1.0" for full volume, otherwise the digits after
                // the first two characters are read as tenths of the maximum: for "0.7" with a
                // maximum of 15, 7 * 15 / 10 = 10 after integer division. A string that fails to
                // parse falls back to the maximum.
                if("1.0".equals(tempAlarm.alarmVolume)){
                    temporaryVolume=  maxVolume;
                }else{
                    temporaryVolume= Integer.parseInt(tempAlarm.alarmVolume.substring(2)) * maxVolume  / 10;
                }
                Log.i("OnCreate", "temporaryVolume: " + temporaryVolume + "  alarmModel.alarmVolume:" + tempAlarm.alarmVolume);
            }catch(Exception e){
                temporaryVolume = maxVolume;
            }
        }
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, temporaryVolume, AudioManager.FLAG_ALLOW_RINGER_MODES);
        completionCount = 0;

        processIntent(getIntent());

        // Only a first ring is reported, not a snoozed one (isDelay is set by enableDelayAlarm).
        // The two-second delay runs the uploads after processIntent has filled alarm, which both
        // methods read.
        if (tempAlarm != null && !tempAlarm.isDelay) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    uploadAlarmRecord();
                    uploadOthersWakeUp();
                }
            }, 2000);
        }
        // An alarm without a snooze interval is switched off as soon as it rings; one with an
        // interval is switched off later on dismiss, loop limit or destroy, unless snoozed.
        if (alarm != null && TextUtils.isEmpty(alarm.alarmDelay)) {
            disableOneTimeAlarm();
        }
        Logger.i_MrFu("isPressSleep= " + sleepPressed);
        IntentFilter homeFilter = new IntentFilter ();
        homeFilter.addAction(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        // Paired with unregisterReceiver in onDestroy.
        registerReceiver(homeKeyReceiver , homeFilter);
    }
    
    /**
     * Closes the ring screen when the system reports that its dialogs are closing because the Home
     * key was pressed or the screen was locked.
     */
    BroadcastReceiver homeKeyReceiver = new BroadcastReceiver() {
        final String  reasonKey = "reason";
        final String homeKeyValue = "homekey";
        final String lockValue = "lock";

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra(reasonKey);
                Logger.d_sailor("RingtoneActivity key type: " + reason);
                if (homeKeyValue.equals(reason) || lockValue.equals(reason)) {
                    finish();
                }
            }
        }
    };

    /**
     * 取消一次性闹钟，将闹钟的alarmSwitch设为"no"。
     */
    private void disableOneTimeAlarm() {
        // Acts only when alarmRepeat is exactly "0000000" and the alarm has an id. Each stored
        // alarm whose alarmId or alarmLocalId equals that id is switched off. The continue skips
        // the second check for an alarm already matched, and if several match, the last becomes
        // targetAlarm.
        if (alarm != null && "0000000".equals(alarm.alarmRepeat) && !TextUtils.isEmpty(alarm.alarmId)) {
            List<AlarmModel> alist = AppApplication.getInstance().getAlarmModelList();
            AlarmModel targetAlarm = null;
            for (AlarmModel a : alist) {
                if (alarm.alarmId.equals(a.alarmId)) {
                    a.alarmSwitch = "no";
                    targetAlarm = a;
                    continue;
                }
                if (alarm.alarmId.equals(a.alarmLocalId)) {
                    a.alarmSwitch = "no";
                    targetAlarm = a;
                }
            }
            // The whole list is saved even when nothing matched. The server update is sent only
            // for a match and when getCurrentUser() is non-null.
            AppApplication.getInstance().saveAlarmModelList(alist);
            if (targetAlarm != null && AppApplication.getInstance().getCurrentUser() != null) {
                uploadAlarmUpdate(targetAlarm);
            }
            // Keeps the clock screen's shown state in step with the saved list when that screen
            // exists.
            if (ClockView.instance != null) {
                ClockView.instance.disableAlarm(alarm.alarmId);
            }
        }
    }

    /**
     * Stops the MediaPlayer if one is held, otherwise stops the video view, which is the player
     * processIntent starts.
     */
    private void releaseRingtone() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        } else {
            videoView.stop();
        }

    }

    /**
     * 上传闹钟开关状态
     */
    private void uploadAlarmUpdate(AlarmModel m) {
        // The server receives a one-element alarm list plus the current digest of the whole local
        // list.
        RequestParams params = new RequestParams();
        params.put("operationType", "xhh_updateAlarm");
        params.put("alarmListDigest", AppApplication.getInstance().getAlarmListDigest());
        List<AlarmModel> list = new ArrayList<AlarmModel>();
        list.add(m);
        params.put("alarmList", list);
        RequestManager.getInstance().requestPost(params, this);
    }

    /**
     * 上传闹钟闹铃响起的记录
     */
    private void uploadAlarmRecord() {
        if (alarm != null) {
            RequestParams params = new RequestParams();
            params.put("operationType", "alarmRecord");
            long time = System.currentTimeMillis();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // The record's alarmTime joins the alarm's own time and the moment of ringing, e.g.
            // "07:30" becomes "07:30-" followed by the current yyyy-MM-dd HH:mm:ss stamp.
            String t1 = alarm.alarmTime + "-" + format.format(time);
            params.put("alarmTime", t1);
            if (alarm.ringComponent != null && !TextUtils.isEmpty(alarm.ringComponent.ringInstance)) {
                params.put("ringInstance", alarm.ringComponent.ringInstance);
            }
            params.put("alarmId", alarm.alarmId);
            RequestManager.getInstance().requestPost(params, this);
        }
    }

    /**
     * 上传任务执行的记录。
     */
    private void uploadMissionWakeUp() {
        // Sent only when getCurrentUser() returns non-null.
        if (AppApplication.getInstance().getCurrentUser() != null) {
            RequestParams params = new RequestParams();
            params.put("operationType", "missionWakeUp");
            params.put("alarmId", alarm.alarmId);
            RequestManager.getInstance().requestPost(params, this);
        }
    }

    /**
     * 本地收到闹铃提醒时向服务器端请求也在叫我起床的列表。
     */
    private void uploadOthersWakeUp() {
        // An alarm without a ring component sends an empty ringId; the time sent is only the
        // current stamp.
        String ringId = alarm.ringComponent != null ? alarm.ringComponent.ringId : "";
        RequestParams ps = new RequestParams();
        ps.put("operationType", "othersWakeupMe");
        ps.put("alarmId", alarm.alarmId);
        ps.put("ringId", ringId);
        long time = System.currentTimeMillis();
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        ps.put("alarmTime", format.format(time));
            RequestManager.getInstance().requestPost(ps, this);
    }

    /**
     * Resolves the server id of the alarm in the launch intent. An id not starting with "nvshen"
     * is returned as is; one that does is looked up among stored alarms by alarmLocalId and that
     * alarm's alarmId is returned. Any other case, including no match, gives "".
     */
    private String resolveAlarmId() {
        Intent intent = getIntent();
        Serializable serializable = intent.getSerializableExtra("alarm");
        if (serializable instanceof AlarmModel) {
            AlarmModel widgetAlarm = (AlarmModel) serializable;
            if (!TextUtils.isEmpty(widgetAlarm.alarmId)) {
                if (!widgetAlarm.alarmId.startsWith("nvshen")) {
                    return widgetAlarm.alarmId;
                } else {
                    List<AlarmModel> array = AppApplication.getInstance().getAlarmModelList();
                    if (array != null && array.size() > 0) {
                        for (AlarmModel a : array) {
                            if (widgetAlarm.alarmId.equals(a.alarmLocalId)) {
                                return a.alarmId;
                            }
                        }
                    }
                }
            }
        }
        return "";
    }

    /**
     * Reads the alarm from getIntent(), shows the panel with a snooze button only when alarmDelay
     * is set, shows the alarm time, and starts playback.
     */
    private void processIntent(final Intent intent) {
        Serializable serializable = getIntent().getSerializableExtra("alarm");
        if (serializable instanceof AlarmModel) {
            alarm = (AlarmModel) serializable;
            if (alarm != null) {
                alarm.alarmId = resolveAlarmId();
                Log.i("OnResume", "Second:" + alarm.alarmDelay);
                if (!TextUtils.isEmpty(alarm.alarmDelay)) {
                    panelDelay.setVisibility(View.VISIBLE);
                    panelNoDelay.setVisibility(View.INVISIBLE);
                } else {
                    panelDelay.setVisibility(View.INVISIBLE);
                    panelNoDelay.setVisibility(View.VISIBLE);
                }

                if (!TextUtils.isEmpty(alarm.alarmTime)) {
                    if (alarm.alarmTime.length() > 5) {
                        // Only the first five characters are shown, so "07:30:00" is displayed as
                        // "07:30".
                        timeText.setText(alarm.alarmTime.substring(0, 5));
                    } else {
                        timeText.setText(alarm.alarmTime);
                    }
                }
                // When a stored alarm matches, the stored instance replaces the intent's copy, so
                // the id resolved above survives only when no match is found.
                alarm = findLocalAlarm(alarm);
                // Alarms of type "1" and "2" take their ring from the buffered pool instead of a
                // fixed ring component.
                if ("1".equals(alarm.alarmType) || "2".equals(alarm.alarmType)) {
                    attachRingComponent(alarm);
                }

                // The posted task runs after the current message, here after onCreate returns; it
                // plays the ring component's URL if one is set, otherwise the default looping
                // alarm.
                Handler handler = new Handler();
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        hintView.setVisibility(View.GONE);
                        if (alarm.ringComponent != null
                                && !StringUtils.isNull(alarm.ringComponent.ringUrl)) {
                            videoView.playRingtone(alarm.ringComponent, true);
                        } else {
                            videoView.playDefaultLoopAlarm();
                        }
                    }
                });

                BufferRingFetcher.get().startBuffer(this);
            }
        }
    }

    /**
     * Looks up the stored alarm with the same alarmLocalId; if the list is null or nothing
     * matches, the given alarm is returned unchanged.
     */
    private AlarmModel findLocalAlarm(AlarmModel widgetAlarm) {
        List<AlarmModel> alist = AppApplication.getInstance().getAlarmModelList();
        if (alist != null) {
            for (AlarmModel a : alist) {
                if (a.alarmLocalId.equals(widgetAlarm.alarmLocalId)) {
                    return a;
                }
            }
        }
        return widgetAlarm;
    }

    /**
     * Snoozed alarms are skipped, so a re-ring keeps the ring it already has. Type "1" matches the
     * pool by publisher instance and any other type by random instance; when the pool returns an
     * item, its id, type, URL and cover become a new ring component.
     */
    private void attachRingComponent(AlarmModel alarm) {
        if (!alarm.isSleepAlarm) {
            String matchingName = "1".equals(alarm.alarmType) ? alarm.publisher.publisherInstance : alarm.random.randomInstance;
            BufferRingPool pool = BufferRingPool.get();
            RingBufferItem item = pool.getOneDownloadTask(matchingName);
            if (item != null) {
                alarm.ringComponent = new RingModel();
                alarm.ringComponent.ringId = item.ringId;
                alarm.ringComponent.ringType = item.ringType;
                alarm.ringComponent.ringUrl = item.ringUrl;
                alarm.ringComponent.ringCover = item.ringCover;
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Order matters: an alarm that was not snoozed is switched off, playback stops, the volume
     * captured in onCreate comes back, and only then is the receiver unregistered.
     */
    @Override
    protected void onDestroy() {
        if (!sleepPressed) {
            disableOneTimeAlarm();
        }
        releaseRingtone();
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, originalVolume, AudioManager.FLAG_ALLOW_RINGER_MODES);
        current = null;
        unregisterReceiver(homeKeyReceiver);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.d("kop", "ringtone onResume");
    }

    /**
     * Dismiss: pauses playback, restores volume, reports the wake-up and switches off a one-time
     * alarm. With a non-empty wake-me-up list the layout turns 90 degrees and onAnimationEnd opens
     * the list; otherwise the screen closes at once.
     */
    public void onKnowClick(View v) {
        videoView.pause();
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,originalVolume,AudioManager.FLAG_ALLOW_RINGER_MODES);
        Log.i("onKnowClick", "currentVolume3: " + originalVolume );
        final Calendar c = Calendar.getInstance();
        c.setTimeInMillis(System.currentTimeMillis());
        final int hour = c.get(Calendar.HOUR_OF_DAY);
        //调用叫醒统计接口
        uploadMissionWakeUp();
        disableOneTimeAlarm();
        final Intent intent = getIntent();
        Serializable serializable = intent.getSerializableExtra("alarm");
        if (wakeMeUpList != null && wakeMeUpList.size() > 0) {
            applyFirstRotation(findViewById(R.id.layout), 0, -90);
        } else {
            finish();
        }
    }

    //测试
    private void addMockWakeMeUp() {
        // Fills wakeMeUpList with one entry of fixed sample values, replacing any list already
        // held.
        WakeMeUpModel m = new WakeMeUpModel();
        m.distance = "100m";
        m.ring = new RingModel();
        m.ring.alarms = "0";
        m.ring.content = "";
        m.ring.days = "";
        m.ring.isExpired = "NO";
        m.ring.isLike = "YES";
        m.ring.isPraised = "NO";
        m.ring.likes = "39";
        m.ring.pictureIdList = "http://img.example/cover.jpg@1c_1e_480h_480w.jpg";
        m.ring.point = "";
        m.ring.price = "";
        m.ring.ringAmout = "0";
        m.ring.ringBuyTime = "";
        m.ring.ringComment = "爱生活爱运动，大家好，我是王小美，让我每天叫你起床吧！";
        m.ring.ringCommentCount = "0";
        m.ring.ringCover = "http://img.example/cover.jpg@1c_1e_250h_250w.jpg";
        m.ring.ringCoverHeight = "0";
        m.ring.ringCoverWidth = "0";
        m.ring.ringExpired = "";
        m.ring.ringExpireTime = "";
        m.ring.ringGeneratorGender = "m";
        m.ring.ringGeneratorIcon = "http://q.qlogo.cn/qqapp/YOUR_APP_ID/YOUR_OPEN_ID/100";
        m.ring.ringGeneratorLevel = "4";
        m.ring.ringGeneratorNick = "aaaa";
        m.ring.ringGeneratorTime = "2014-09-24 11:12:35";
        m.ring.ringGeneratorUserId = "20451";
        m.ring.ringId = "28500";
        m.ring.ringInstance = "";
        m.ring.ringOrderCount = "0";
        m.ring.ringOrderWaitCount = "0";
        m.ring.ringPraise = "0";
        m.ring.ringType = "0";
        m.ring.ringUrl = "http://video.example/sample.mp4";
        m.ring.ringVersion = "公开版";
        m.ring.ringVersionCode = "1";
        m.ring.status = "40";
        wakeMeUpList = new ArrayList<WakeMeUpModel>();
        wakeMeUpList.add(m);
    }

    /**
     * Turns the view about its centre with a depth of 310 for 500 ms. setFillAfter keeps the
     * turned state until onAnimationEnd, which this activity receives as listener, starts the next
     * screen.
     */
    public void applyFirstRotation(View aniView, float start, float end) {
        final float centerX = aniView.getWidth() / 2.0f;
        final float centerY = aniView.getHeight() / 2.0f;
        Rotate3dAnimation rotation = new Rotate3dAnimation(start, end, centerX, centerY, 310.0f, true);
        rotation.setDuration(500);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener(this);
        aniView.startAnimation(rotation);
    }

    /**
     * Snooze: marking the alarm as a sleep alarm makes attachRingComponent keep the current ring
     * when the snoozed alarm fires again, and sleepPressed stops onDestroy from switching it off.
     */
    public void onSleepClick(View v) {
        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        audioManager.setStreamVolume(AudioManager.STREAM_MUSIC,originalVolume,AudioManager.FLAG_ALLOW_RINGER_MODES);
        Log.i("onSleepClick", "currentVolume4: " + originalVolume );
        sleepPressed = true;
        alarm.isSleepAlarm = true;
        enableDelayAlarm(AppApplication.getInstance(), alarm);
        finish();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Shares completionCount with onVideoFinishPlay, so 25 finished loops from either player
        // in total close the screen.
        completionCount++;
        if (completionCount >= 25) {
            onPause();
            disableOneTimeAlarm();
            finish();
        }
    }

    /**
     * alarmDelay must hold a whole number of minutes, since parseInt throws otherwise; "5" gives 5
     * * 60 * 1000 = 300000 ms. Without a delay value nothing is scheduled.
     */
    public static void enableDelayAlarm(Context context, AlarmModel alarm) {
        if (!TextUtils.isEmpty(alarm.alarmDelay)) {
            alarm.isDelay = true;
            long delay = Integer.parseInt(alarm.alarmDelay) * 60 * 1000;
            DelayedAlarm delayedAlarm = new DelayedAlarm(context, alarm);
            delayedAlarms.add(delayedAlarm);
            delayedAlarm.start(delay);
        }
    }

    /**
     * A delayed alarm is cancelled when its alarmId equals the given alarm's alarmId or its
     * non-empty alarmLocalId. Matches are gathered first and removed after the loop, since
     * removing inside the for-each would throw ConcurrentModificationException.
     */
    public static void cancelDelayAlarm(AlarmModel a) {
        if (a != null && !TextUtils.isEmpty(a.alarmId)) {
            List<DelayedAlarm> tempData = new ArrayList<DelayedAlarm>();
            for (DelayedAlarm delayedAlarm : delayedAlarms) {
                if (a.alarmId.equals(delayedAlarm.alarm.alarmId)) {
                    delayedAlarm.cancel();
                    tempData.add(delayedAlarm);
                    continue;
                }

                if (!TextUtils.isEmpty(a.alarmLocalId) && a.alarmLocalId.equals(delayedAlarm.alarm.alarmId)) {
                    delayedAlarm.cancel();
                    tempData.add(delayedAlarm);
                }
            }
            delayedAlarms.removeAll(tempData);
            tempData.clear();
        }
    }

    public static void cancelAllDelayAlarm() {
        if (delayedAlarms != null) {
            for (DelayedAlarm delayedAlarm : delayedAlarms) {
                // cancel removes the callback and releases the wake lock. The list is then emptied.
                delayedAlarm.cancel();
            }
            delayedAlarms.clear();
        }
    }

    /**
     * A missionWakeUp reply shows its "gain" text as a toast when present. An othersWakeupMe reply
     * rebuilds the list only when it has entries, then always refreshes the views and broadcasts
     * an update.
     */
    @Override
    public void requestFinished(RequestParams params, JSONObject json) {
        String type = (String) params.get("operationType");
        if("missionWakeUp".equals(type)){
            String toast = JsonUtils.getString(json, "gain");
            if(!TextUtils.isEmpty(toast)){
                Toast.makeText(this,toast,Toast.LENGTH_SHORT).show();
            }
        }else if ("othersWakeupMe".equals(type)) {
            JSONArray array = JsonUtils.getJSONArray(json, "wakeupMeList");
            if (array != null && array.length() > 0) {
                wakeMeUpList = new ArrayList<WakeMeUpModel>();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject js = JsonUtils.getJSONObject(array, i);
                    WakeMeUpModel w = new WakeMeUpModel(js);
                    wakeMeUpList.add(w);
                }
            }
            updateWakeMeUpViews();
            sendBroadcast(new Intent("com.belvara.nvshen.getuprecord.update"));
        }
    }

    /**
     * At most three avatars are shown. One or two entries use a fixed caption; three or more show
     * the total between two string resources, e.g. five entries give the wait text, then 5, then
     * the wait_1 text.
     */
    private void updateWakeMeUpViews() {
        if (wakeMeUpList != null && wakeMeUpList.size() > 0) {
            wakeMeUpLayout.setVisibility(View.VISIBLE);
            waitingText.setVisibility(View.VISIBLE);
            if (wakeMeUpList.size() == 1) {
                iconView1.setVisibility(View.VISIBLE);
                iconView1.loadImage(wakeMeUpList.get(0).ring.ringGeneratorIcon);
                waitingText.setText("也在叫你起床");
            } else if (wakeMeUpList.size() == 2) {
                iconView1.setVisibility(View.VISIBLE);
                iconView1.loadImage(wakeMeUpList.get(0).ring.ringGeneratorIcon);
                iconView2.setVisibility(View.VISIBLE);
                iconView2.loadImage(wakeMeUpList.get(1).ring.ringGeneratorIcon);
                waitingText.setText("也在叫你起床");
            } else if (wakeMeUpList.size() >= 3) {
                iconView1.setVisibility(View.VISIBLE);
                iconView1.loadImage(wakeMeUpList.get(0).ring.ringGeneratorIcon);
                iconView2.setVisibility(View.VISIBLE);
                iconView2.loadImage(wakeMeUpList.get(1).ring.ringGeneratorIcon);
                iconView3.setVisibility(View.VISIBLE);
                iconView3.loadImage(wakeMeUpList.get(2).ring.ringGeneratorIcon);
                String viewName1 = getResources().getString(R.string.wait);
                String viewName2 = getResources().getString(R.string.wait_1);
                waitingText.setText(String.format("%s %s %s", viewName1, wakeMeUpList.size(), viewName2));
            }
        }
    }

    /**
     * A failed ring record is appended to the stored records and saved as JSON. A failed
     * othersWakeupMe marks the list as unavailable for a later retry. Every failed request is also
     * handed to KeyboardUtils.saveUnUploadAlarm.
     */
    @Override
    public void requestFailed(RequestParams params, String err) {
        String type = (String) params.get("operationType");

        if ("alarmRecord".equals(type)) {
            List<AlarmRecord> list = AppApplication.getInstance().getAlarmRecords();
            AlarmRecord r = new AlarmRecord();
            r.alarmTime = (String) params.get("alarmTime");
            r.ringInstance = (String) params.get("ringInstance");
            r.alarmId = (String) params.get("alarmId");
            list.add(r);
            AppPreferences.saveAlarmRecord(this, new Gson().toJson(list));
            Logger.i_MrFu("watchersize=" + WatcherList.getInstance().getWatcherListSize());
        } else if("othersWakeupMe".equals(type)){
            wakeUpListAvailable = false;
        }

        KeyboardUtils.saveUnUploadAlarm(params);
    }

    /**
     * Resends the othersWakeupMe request only after an earlier one failed.
     */
    public void doRequestWakeMeUpList(){
        if(!wakeUpListAvailable){
            uploadOthersWakeUp();
        }
    }

    @Override
    public void onVideoFinishPlay(ProgressVideoView videoView) {
        completionCount++;
        if (completionCount >= 25) {
            onPause();
            disableOneTimeAlarm();
            finish();
        }
    }

    /**
     * One pending snooze: start() schedules run() on a Handler bound to the creating thread's
     * Looper, so it must be created on a thread that has one, such as the main thread. run() sends
     * the alarm to AlarmReceiver and does not remove itself from delayedAlarms.
     */
    private static class DelayedAlarm implements Runnable {
        private Context context;
        private Handler handler = new Handler();
        public AlarmModel alarm;
        private PowerManager.WakeLock wakeLock;

        private DelayedAlarm(Context context, AlarmModel alarm) {
            this.context = context;
            this.alarm = alarm;
        }

        @Override
        public void run() {
            Intent intent = new Intent(context, AlarmReceiver.class);
            intent.putExtra("alarm", alarm);
            context.sendBroadcast(intent);
        }

        public void start(long delay) {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wakeLock");
            // The partial wake lock keeps the CPU running through the whole delay plus a
            // five-second margin, so the posted broadcast is not held up by sleep; its timeout
            // releases it if cancel() is never called.
            wakeLock.acquire(5000L + delay);
            handler.postDelayed(this, delay);
        }

        /**
         * Safe to call more than once: the lock is released only while still held.
         */
        public void cancel() {
            handler.removeCallbacks(this);
            if (wakeLock != null && wakeLock.isHeld()) {
                wakeLock.release();
            }
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    /**
     * Posted to the main looper so that the list screen is started and this one finished after the
     * animation callback returns. The whole wake-me-up list goes as a Gson JSON string under the
     * "json" extra.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Intent intent_list = new Intent(RingtoneActivity.this, WakeMeUpListActivity.class);
                Gson gson = new Gson();
                String result = gson.toJson(wakeMeUpList);
                intent_list.putExtra("json", result);
                startActivity(intent_list);
                finish();
            }
        });
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public String getActivityName() {
        return getString(R.string.page_ringtone);
    }
}

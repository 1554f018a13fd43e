/*
 * Schedules the nearest enabled alarm from the stored list and keeps the device awake long enough
 * to ring it. startAwake sets up the shared static wake lock and sends an empty broadcast to this
 * receiver. onReceive turns any broadcast into one of three paths: lead-time calibration, handing
 * raw alarm bytes to KeyboardUtils.startAlarm, or scheduleNextAlarm. An alarm within wakeLeadTime
 * is posted as a main-thread AlarmTask kept in pendingTasks. A later alarm is passed to
 * KeyboardUtils.wakeDeviceExact. After an AlarmTask rings, it broadcasts back here so the
 * following alarm gets scheduled. The static fields are shared by every receiver instance and
 * task, and each scheduling pass first cancels all pending tasks.
 */
package com.belvara.nvshen.receiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.PowerManager;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belvara.nvshen.AppApplication;
import com.belvara.nvshen.model.AlarmModel;
import com.belvara.nvshen.service.LocalService;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;

import unnamed.Logger;
import unnamed.KeyboardUtils;
import unnamed.KeyboardUtils2;

/**
 * 闹钟唤醒器
 */
public class WakeReceiver extends BroadcastReceiver {

    public final static String ALARM_ACTION = "com.belvara.nvshen.ALARM_ALERT";
    public final static String ALARM_RAW_EXTRA = "intent.extra.alarm_raw";
    public final static String ALARM_RAW_TEST_EXTRA = "intent.extra.alarm_raw_test";


    //闹钟提前唤起时间
    public static long wakeLeadTime = 5 * 60 * 1000;
    /**
     * Shared static lock created by startAwake; it must exist before acquireWakeLock or
     * acquireWakeLockTimed run, because they call acquire on it without a null check.
     */
    private static PowerManager.WakeLock wakeLock;
    /**
     * Created lazily in onReceive, so scheduleNextAlarm and AlarmTask.startAlarm may only run
     * after at least one broadcast has arrived.
     */
    private static List<AlarmTask> pendingTasks;
    private static long alarmSetTime;
    /**
     * Initialised from wakeLeadTime's starting value when the class loads (5 min = 300000 ms), so
     * later changes to wakeLeadTime do not change it.
     */
    private static volatile long testAlarmDelay = wakeLeadTime;
    private static volatile long deepTestInterval = 60 * 60 * 1000;
    private static volatile long defaultInterval = 3 * 60 * 1000;
    /**
     * Extra margin added in calibration and on some devices; it equals defaultInterval, 180000 ms.
     */
    private static long distanceStep = defaultInterval;

    /**
     * Overrides the lead time from the device checks in KeyboardUtils2. The first two branches
     * give 180000 + 180000 = 360000 ms (6 min), the others 5 min. When no branch matches, the
     * previous value stays.
     */
    private static void adjustWakeLeadTime() {
        if (KeyboardUtils2.isMIUI()) {
            wakeLeadTime = defaultInterval + distanceStep;
        } else if (KeyboardUtils2.isCoolpad()) { //酷派
            wakeLeadTime = defaultInterval + distanceStep;
        } else if (KeyboardUtils2.isVIVO()) {
            wakeLeadTime = 5 * 60 * 1000;
        } else if (KeyboardUtils2.isOPPO()) { //OPPO
            wakeLeadTime = 5 * 60 * 1000;
        } else if (KeyboardUtils2.isGionee()) { //金立
            wakeLeadTime = 5 * 60 * 1000;
        } else if (KeyboardUtils2.isHuawei()) { //华为
            wakeLeadTime = 5 * 60 * 1000;
        }
    }

    public static void startAwake(Context context) {
        PowerManager pm = (PowerManager) context
                .getSystemService(Context.POWER_SERVICE);
        // Non-reference-counted, so a single release frees the lock however many times acquire was
        // called.
        wakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wakeLock");
        wakeLock.setReferenceCounted(false);
        adjustWakeLeadTime();
        Intent intent = new Intent(context, WakeReceiver.class);
        // An explicit broadcast with no extras reaches onReceive's last branch, scheduleNextAlarm.
        context.sendBroadcast(intent);
    }

    /**
     * Arms a one-shot calibration alarm testAlarmDelay from now. onReceive measures how late it
     * arrives against alarmSetTime.
     */
    private static void setTestAlarm(Context context) {
        alarmSetTime = System.currentTimeMillis();
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(ALARM_ACTION);
        Parcel out = Parcel.obtain();
        // onReceive only checks that the test byte array is non-empty, so the marshalled content
        // itself is never read.
        out.writeString("test");
        out.setDataPosition(0);
        intent.putExtra(ALARM_RAW_TEST_EXTRA, out.marshall());
        PendingIntent sender = PendingIntent.getBroadcast(context,
                255, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        am.set(AlarmManager.RTC_WAKEUP, alarmSetTime + testAlarmDelay, sender);
    }

    /**
     * Sends no test byte array, and onReceive reads neither boolean extra, so when this fires it
     * goes down the scheduling path like a plain broadcast.
     */
    private static void setDeepTestAlarm(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, WakeReceiver.class);
        intent.putExtra("test", true);
        intent.putExtra("deep", true);
        PendingIntent sender = PendingIntent.getBroadcast(context,
                Integer.MAX_VALUE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        alarmSetTime = System.currentTimeMillis();
        am.set(AlarmManager.RTC_WAKEUP, alarmSetTime + deepTestInterval, sender);
    }

    private static void cancelTestAlarm(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // PendingIntent matching ignores extras. Same component plus request code
        // Integer.MAX_VALUE is enough to find the one made by setDeepTestAlarm.
        Intent intent = new Intent(context, WakeReceiver.class);
        intent.putExtra("test", true);
        PendingIntent sender = PendingIntent.getBroadcast(context,
                Integer.MAX_VALUE, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        am.cancel(sender);
    }

    /**
     * 获取闹钟设置列表
     */
    public static List<AlarmModel> getAlarmModelList(Context cxt) {
        // Returns null when the context is null or nothing is stored under "alarmList", so callers
        // must null-check. Malformed JSON makes Gson throw.
        List<AlarmModel> list = null;
        if (cxt != null) {
            SharedPreferences reader = cxt.getSharedPreferences(cxt.getPackageName(), Context.MODE_PRIVATE);
            String alarmJson = reader.getString("alarmList", "");
            if (!TextUtils.isEmpty(alarmJson)) {
                Gson gson = new Gson();
                Type listtype = new TypeToken<List<AlarmModel>>() {
                }.getType();
                list = gson.fromJson(alarmJson, listtype);
            }
        }
        return list;
    }

    /**
     * Returns the first stored alarm whose alarmId or alarmLocalId equals the given id. It returns
     * null for an empty id, an empty list or no match.
     */
    public static AlarmModel getAlarmModelById(String alarmId) {
        AlarmModel alarmModel = null;
        if (!TextUtils.isEmpty(alarmId)) {
            List<AlarmModel> list = getAlarmModelList(AppApplication.getInstance());
            if (list != null && list.size() > 0) {
                Iterator<AlarmModel> it = list.iterator();
                while (it.hasNext()) {
                    alarmModel = it.next();
                    if (alarmModel != null && (alarmId.equals(alarmModel.alarmId) ||
                            alarmId.equals(alarmModel.alarmLocalId))) {
                        return alarmModel;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 保持唤醒状态的广播
     */
    private static void setWakeAlarm(Context context, long triggerTime, AlarmModel alarmModel) {
        // Fires wakeLeadTime before triggerTime. For example, with a trigger at 07:30:00 and a 5
        // min lead, the broadcast is due at 07:25:00. AlarmModel must be Parcelable or
        // Serializable for the putExtra call to compile.
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(context, WakeReceiver.class);
        intent.putExtra("isRing", true);
        intent.putExtra("alarm", alarmModel);
        intent.putExtra("time", triggerTime);
        // Request code 255 with FLAG_UPDATE_CURRENT replaces any earlier wake alarm of the same
        // intent instead of adding a second one.
        PendingIntent sender = PendingIntent.getBroadcast(context,
                255, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        am.set(AlarmManager.RTC_WAKEUP, triggerTime - wakeLeadTime, sender); //提前wakeLeadTime开始唤醒手机
    }

    private static void cancelAlarmAlert(Context context) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent(ALARM_ACTION);
        PendingIntent sender = PendingIntent.getBroadcast(context,
                254, intent, PendingIntent.FLAG_CANCEL_CURRENT);
        am.cancel(sender);
    }

    /**
     * Schedules the next alarm
     */
    private static void scheduleNextAlarm(Context context, Intent intent) {

        // Every handler task from a previous pass is removed first, so at most the task created in
        // this pass remains pending.
        Iterator<AlarmTask> taskIterator = pendingTasks.iterator();
        while (taskIterator.hasNext()) {
            AlarmTask alarmTask = taskIterator.next();
            alarmTask.cancel();
        }
        pendingTasks.clear();

        cancelAlarmAlert(context);

        boolean isSetAlarm = false;
        List<AlarmModel> list = getAlarmModelList(context);
        if (list != null && list.size() > 0) {
            Iterator<AlarmModel> it = list.iterator();
            long nextTriggerTime = 0;
            AlarmModel nextAlarm = null;
            AlarmModel model = null;
            // Keeps the enabled alarm with the smallest next trigger time. The first candidate is
            // taken while nextTriggerTime is still 0.
            while (it.hasNext()) {
                model = it.next();
                // Entries are dereferenced without a null check, so the stored list must not
                // contain null.
                if (!model.isEnable()) {
                    continue;
                }
                Log.w("kop", "time = " + model.alarmTime);
                long time = getNextTriggerTime(model);
                if (nextTriggerTime == 0) {
                    nextTriggerTime = time;
                    nextAlarm = model;
                } else if (time < nextTriggerTime) {
                    nextTriggerTime = time;
                    nextAlarm = model;
                }
            }
            if (nextTriggerTime > 0 && nextAlarm != null) {
                isSetAlarm = true;
                long now = System.currentTimeMillis();
                long distance = nextTriggerTime - now;
                // Near alarms ring from an in-process handler task held up by the wake lock.
                // Farther ones are handed to KeyboardUtils.wakeDeviceExact. For example, with a 5
                // min lead, an alarm 4 min away takes the first branch and one 10 min away takes
                // the second.
                if (distance <= wakeLeadTime) {
                    final AlarmTask myRunnable = new WakeReceiver.AlarmTask(context, nextAlarm, nextTriggerTime);
                    AlarmTask alarmTask = myRunnable;
                    alarmTask.startAlarm();

                } else { // 设置唤醒闹钟任务
                    KeyboardUtils.wakeDeviceExact(context, nextTriggerTime, nextAlarm);
                }
                if (LocalService.instance != null) {
                    // The foreground service only runs when LocalService has published an
                    // instance. It is told the chosen trigger time.
                    LocalService.instance.startMyForeground(nextTriggerTime);
                }
            }
        }


        // With no enabled alarm that has an upcoming day, the shared wake lock is released and the
        // foreground service is stopped.
        if (!isSetAlarm) {
            releaseWakeLock();
            if (LocalService.instance != null) {
                LocalService.instance.stopMyForeground();
            }
        }
    }

    private static long getNextTriggerTime(AlarmModel alarm) {
        Calendar cCurrentTime = Calendar.getInstance();
        long now = System.currentTimeMillis();
        // alarmTime must be "HH:mm" with two-digit fields. Characters 0–1 give the hour and 3–4
        // the minute, so "07:30" gives 7 and 30; any other layout throws NumberFormatException.
        int hh = Integer.parseInt(alarm.alarmTime.substring(0, 2));
        int mm = Integer.parseInt(alarm.alarmTime.substring(3, 5));
        cCurrentTime.set(Calendar.HOUR_OF_DAY, hh);
        cCurrentTime.set(Calendar.MINUTE, mm);
        cCurrentTime.set(Calendar.SECOND, 0);
        cCurrentTime.set(Calendar.MILLISECOND, 0);
        long nextTriggerTime = cCurrentTime.getTimeInMillis();

        //如果当前时间已经超过今天设定的时间了，就需要设置明天的时间
        if (now >= nextTriggerTime || !isRepeatDay(alarm, cCurrentTime)) {
            // Tries the next seven days in turn, so a weekly alarm can land on the same weekday
            // next week. For example, with "07:30", repeat "1000000" and Monday 08:00 now, the 7th
            // step reaches next Monday 07:30. The result is 0 when none of those days matches.
            for (int i = 0; i < 7; i++) {
                //设置下一天的时间
                cCurrentTime.add(Calendar.DAY_OF_MONTH, 1);

                //设置的某一天是否在设置日期内
                if (isRepeatDay(alarm, cCurrentTime)) {
                    nextTriggerTime = cCurrentTime.getTimeInMillis();
                    return nextTriggerTime;
                }
            }
            return 0;
        }
        return nextTriggerTime;
    }

    private static long getAlarmTimeToday(AlarmModel alarm) {
        Calendar cCurrentTime = Calendar.getInstance();
        int hh = Integer.parseInt(alarm.alarmTime.substring(0, 2));
        int mm = Integer.parseInt(alarm.alarmTime.substring(3, 5));
        cCurrentTime.set(Calendar.HOUR_OF_DAY, hh);
        cCurrentTime.set(Calendar.MINUTE, mm);
        cCurrentTime.set(Calendar.SECOND, 0);
        cCurrentTime.set(Calendar.MILLISECOND, 0);
        return cCurrentTime.getTimeInMillis();
    }

    /**
     * Compares times as seconds since midnight; for example, 07:30 is 7*3600 + 30*60 = 27000. The
     * loop stops at the first enabled alarm later today whose weekday matches. is_set_alarm
     * already turns true for any enabled alarm still ahead today, even if its weekday fails, and
     * that blocks the tomorrow fallback.
     */
    private static void scheduleAlarmsNow(Context context, Intent intent) {
        List<AlarmModel> list = getAlarmModelList(context);
        Calendar cCurrentTime = Calendar.getInstance();
        long now = System.currentTimeMillis();
        cCurrentTime.setTimeInMillis(now);
        boolean isSetAlarm = false;
        Iterator<AlarmTask> taskIterator = pendingTasks.iterator();
        while (taskIterator.hasNext()) {
            AlarmTask alarmTask = taskIterator.next();
            alarmTask.cancel();
        }
        pendingTasks.clear();
        cancelAlarmAlert(context);
        boolean is_set_alarm = false;
        if (list != null && list.size() > 0) {
            //遍历所有闹钟，获取最近闹钟
            AlarmModel alarm = null;
            Iterator<AlarmModel> it = list.iterator();
            while (it.hasNext()) {
                AlarmModel am = it.next();
                if (!am.isEnable()) { //闹钟未打开
                    continue;
                }

                // The first enabled alarm in list order is remembered and used by the tomorrow
                // fallback below.
                if (alarm == null) {
                    alarm = am;
                }

                int alarm_hour = Integer.parseInt(am.alarmTime.substring(0, 2));
                int alarm_minute = Integer.parseInt(am.alarmTime.substring(3, 5));
                int alarm_second = 0;
                int hour = cCurrentTime.get(Calendar.HOUR_OF_DAY);
                int minute = cCurrentTime.get(Calendar.MINUTE);
                int second = cCurrentTime.get(Calendar.SECOND);

                int argrTime = alarm_hour * 60 * 60 + alarm_minute * 60 + alarm_second;
                int timeOfDay = hour * 60 * 60 + minute * 60 + second;
                if (argrTime <= timeOfDay) { //时间已经过去
                    continue;
                }
                is_set_alarm = true;
                cCurrentTime.set(Calendar.HOUR_OF_DAY, alarm_hour);
                cCurrentTime.set(Calendar.MINUTE, alarm_minute);
                cCurrentTime.set(Calendar.SECOND, 0);
                cCurrentTime.set(Calendar.MILLISECOND, 0);

                boolean rightDay = isRepeatDay(am, cCurrentTime);
                if (!rightDay) {//不是当天对应星期，不设置闹钟
                    continue;
                }
                isSetAlarm = true;
                long distance = cCurrentTime.getTimeInMillis() - now;

                if (distance <= wakeLeadTime) { //设置闹钟任务
                    acquireWakeLock(distance);
                    AlarmTask myRunnable = new AlarmTask(context, am);
                    AlarmTask alarmTask = myRunnable;
                    alarmTask.start(distance);
                    pendingTasks.add(alarmTask);

                } else { // 设置唤醒闹钟任务

                    long triggerTime = cCurrentTime.getTimeInMillis() - wakeLeadTime + 5000;
                    setWakeAlarm(context, triggerTime, alarm);
                }
                break;
            }

            // Runs only when no enabled alarm is still ahead today. It checks just that first
            // enabled alarm at the same time tomorrow.
            if (!is_set_alarm && alarm != null) { //明天
                int hour = Integer.parseInt(alarm.alarmTime.substring(0, 2));
                int minute = Integer.parseInt(alarm.alarmTime.substring(3, 5));
                cCurrentTime.setTimeInMillis(now);
                cCurrentTime.set(Calendar.HOUR_OF_DAY, hour);
                cCurrentTime.set(Calendar.MINUTE, minute);
                cCurrentTime.set(Calendar.SECOND, 0);
                cCurrentTime.set(Calendar.MILLISECOND, 0);
                cCurrentTime.add(Calendar.DAY_OF_MONTH, 1);
                boolean rightDay = isRepeatDay(alarm, cCurrentTime);

                if (rightDay) {//是当天对应星期才设置闹钟
                    long distance = cCurrentTime.getTimeInMillis() - now;
                    if (distance <= wakeLeadTime) {
                        isSetAlarm = true;
                        acquireWakeLock(distance);
                        AlarmTask myRunnable = new AlarmTask(context, alarm);
                        AlarmTask alarmTask = myRunnable;
                        alarmTask.start(distance);
                        pendingTasks.add(alarmTask);
                    } else {
                        long triggerTime = cCurrentTime.getTimeInMillis() - wakeLeadTime + 5000;
                        setWakeAlarm(context, triggerTime, alarm);
                    }
                }
            }
        }
        if (!isSetAlarm) {
            releaseWakeLock();
        }
    }

    /**
     * alarmRepeat needs at least seven characters. Index 0 is Monday through index 6 Sunday, and
     * '1' marks a ringing day. For example, "0100000" matches only Tuesday. The exact value
     * "0000000" matches every day.
     */
    private static boolean isRepeatDay(AlarmModel alarm, Calendar cCurrentTime) { //是否在设置重复时间内
        boolean isset = false;
        String repeat = alarm.alarmRepeat;
        switch (cCurrentTime.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.MONDAY:
                if (repeat.charAt(0) == '1') {
                    isset = true;
                }
                break;
            case Calendar.TUESDAY:
                if (repeat.charAt(1) == '1') {
                    isset = true;
                }
                break;
            case Calendar.WEDNESDAY:
                if (repeat.charAt(2) == '1') {
                    isset = true;
                }
                break;
            case Calendar.THURSDAY:
                if (repeat.charAt(3) == '1') {
                    isset = true;
                }
                break;
            case Calendar.FRIDAY:
                if (repeat.charAt(4) == '1') {
                    isset = true;
                }
                break;
            case Calendar.SATURDAY:
                if (repeat.charAt(5) == '1') {
                    isset = true;
                }
                break;
            case Calendar.SUNDAY:
                if (repeat.charAt(6) == '1') {
                    isset = true;
                }
                break;
            default:
                break;
        }
        if ("0000000".equals(repeat)) {
            isset = true;
        }
        return isset;
    }


    /**
     * Any held lock is released first so the new timeout replaces the old one. The extra 5000 ms
     * keeps the device awake just past the delay; for example, a distance of 60000 ms holds it for
     * 65000 ms.
     */
    private static void acquireWakeLock(long timoutMillis) {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }

        wakeLock.acquire(5000 + timoutMillis);
    }

    private static void acquireWakeLockTimed(long timoutMillis) {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
        wakeLock.acquire(5000 + timoutMillis);
    }

    private static void releaseWakeLock() {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }

    private boolean isWithinOneSecond(long time1, long time2) {
        // Strictly less than one second: a 999 ms gap gives true and 1000 ms gives false.
        return Math.abs(time1 - time2) < 1000;
    }


    @Override
    public void onReceive(Context context, final Intent intent) {

        Log.w("kop", "WakeReceiver onReceive");
        Logger.w("kop", "WakeReceiver onReceive");

        // A local lock separate from the static field. It only covers this call and is released in
        // the finally block even if scheduling throws.
        PowerManager.WakeLock wakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "wakeLock");


        // Hold a wake lock until the alarm has had a chance to start
        wakeLock.acquire();

        try {
            if (context != null) {
                if (pendingTasks == null) {
                    pendingTasks = new ArrayList<AlarmTask>();
                }

                byte[] raw_test = intent.getByteArrayExtra(ALARM_RAW_TEST_EXTRA);
                boolean isTest = raw_test != null && raw_test.length > 0;

                if (isTest) {
                    // Lateness of the test alarm, floored at 0 and padded by distanceStep. The
                    // lead time only ever grows here. For example, a test alarm 4 min late gives
                    // 240000 + 180000 = 420000 ms, which beats 300000 and becomes the new lead.
                    long tempDis = System.currentTimeMillis() - alarmSetTime - testAlarmDelay;
                    if (tempDis < 0) {
                        tempDis = 0;
                    }
                    tempDis += distanceStep;
                    wakeLeadTime = wakeLeadTime > tempDis ? wakeLeadTime : tempDis;
                    AppApplication.getInstance().setWakeDistance(wakeLeadTime);
                    // After calibration, a plain broadcast makes the next onReceive reschedule
                    // with the new lead time.
                    Intent deepTestIntent = new Intent(context, WakeReceiver.class);
                    context.sendBroadcast(deepTestIntent);
                    Logger.w("kop", "WakeDistance = " + wakeLeadTime);
                } else {
                    byte[] raw = intent.getByteArrayExtra(ALARM_RAW_EXTRA);
                    if (raw != null && raw.length > 0) {
                        KeyboardUtils.startAlarm(raw, context);
                    } else {
                        scheduleNextAlarm(context,intent);
                    }
                }
            }
        } finally {
            wakeLock.release();
        }
    }

    /**
     * Runs on the main Looper. When run, it broadcasts the alarm to AlarmReceiver and then an
     * empty broadcast back to this receiver, which makes onReceive call scheduleNextAlarm for the
     * following alarm.
     */
    public static class AlarmTask implements Runnable {

        private Handler handler;
        private AlarmModel alarm;
        private Context context;
        private long triggerTime;

        /**
         * Leaves triggerTime at 0, so startAlarm on a task built this way takes the run-now
         * branch.
         */
        private AlarmTask(Context context, AlarmModel alarm) {
            handler = new Handler(Looper.getMainLooper());
            this.context = context;
            this.alarm = alarm;
        }

        public AlarmTask(Context context, AlarmModel alarm, long triggerTime) {
            this(context, alarm);
            this.triggerTime = triggerTime;
        }


        @Override
        public void run() {
            Intent itent = new Intent(context, AlarmReceiver.class);
            itent.putExtra("alarm", alarm);
            context.sendBroadcast(itent);

            Intent wakeIntent = new Intent(context, WakeReceiver.class);
            context.sendBroadcast(wakeIntent);

        }

        public void start(long delay) {
            handler.postDelayed(this, delay);
        }

        public void startNow() {
            // Holds the shared lock for 1000 + 5000 = 6000 ms, which is enough for the posted run
            // to send its broadcasts.
            acquireWakeLockTimed(1000);
            handler.post(this);
        }

        public void startAlarm() {
            long currTime = System.currentTimeMillis();
            if (currTime >= triggerTime) { //现在时间已过闹钟时间
                startNow();
            } else {
                // Adds 500 ms so the task runs just after the trigger time. For example, a trigger
                // 120000 ms away gives a 120500 ms delay and a 125500 ms wake lock.
                long dis = triggerTime - currTime + 500;  //现在时间未过闹钟时间
                acquireWakeLock(dis);
                this.start(dis);
                // Registered so the next scheduling pass can cancel it; pendingTasks must already
                // exist.
                pendingTasks.add(this);
            }
        }

        public void cancel() {
            handler.removeCallbacks(this);
        }
    }
}

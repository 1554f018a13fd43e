package com.belvara.nvshen;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.belvara.nvshen.fragment.ClockView;
import com.belvara.nvshen.model.AlarmModel;
import com.belvara.nvshen.model.AlarmRecord;
import com.belvara.nvshen.model.Contact;
import com.belvara.nvshen.model.CurrentUser;
import com.belvara.nvshen.model.DuoMengModel;
import com.belvara.nvshen.receiver.WakeReceiver;
import com.belvara.nvshen.service.LocalService;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import unnamed.AppInitializer;
import unnamed.AppPreferences;
import unnamed.JsonRequestCallback;
import unnamed.JsonUtils;
import unnamed.Logger;
import unnamed.Md5Utils;
import unnamed.RequestManager;
import unnamed.RequestParams;

/**
 * 应用入口：当前用户、会话cookie、设备标识、闹钟列表等全局状态。
 * 用户、cookie和闹钟列表保存在以包名命名的SharedPreferences中（闹钟列表的键"alarmList"与WakeReceiver共用）。
 */
public class AppApplication extends Application {

    public static boolean alarmChanged;
    public static String pendingAlarmId;
    public static boolean nearbyRefreshNeeded;
    public static boolean isFeatureOn;
    public static boolean enableLog;
    /** 当前用户（角标信息在其上清除） */
    public static CurrentUser badgeInfo;
    public static CurrentUser currentUser;

    private static final String KEY_USER = "currentUser";
    private static final String KEY_COOKIE = "cookie";
    private static final String KEY_ALARMS = "alarmList";

    private static AppApplication instance;

    public String locationText;
    private CurrentUser user;
    private String cookie;
    private List<Contact> contactList;
    private final Map<String, String> publicParams = new LinkedHashMap<String, String>();
    private final Gson gson = new Gson();

    public static AppApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        user = gson.fromJson(prefs().getString(KEY_USER, null), CurrentUser.class);
        badgeInfo = currentUser = user;
        cookie = prefs().getString(KEY_COOKIE, "");
        if (prefs().getLong("firstOpenTime", 0) == 0) {
            prefs().edit().putLong("firstOpenTime", System.currentTimeMillis()).commit();
        }
        new AppInitializer() {
            @Override
            public void init() {
                // 启动闹钟调度和常驻服务
                WakeReceiver.startAwake(getContext());
                startService(new Intent(getContext(), LocalService.class));
            }
        }.start(this);
    }

    private SharedPreferences prefs() {
        return getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
    }

    private <T> T readJson(String key, Type type) {
        String json = prefs().getString(key, "");
        return TextUtils.isEmpty(json) ? null : (T) gson.fromJson(json, type);
    }

    private void writeJson(String key, Object value) {
        prefs().edit().putString(key, value == null ? "" : gson.toJson(value)).commit();
    }

    // ---------------- 用户与会话 ----------------

    public CurrentUser getCurrentUser() {
        return user;
    }

    /** 已登录的用户，未登录为null */
    public CurrentUser getLoginUser() {
        return user;
    }

    public void setUser(CurrentUser user) {
        this.user = user;
        badgeInfo = currentUser = user;
        writeJson(KEY_USER, user);
    }

    /** 用户性别 "f"/"m"，没有时为"" */
    public String getGender() {
        return user == null || user.gender == null ? "" : user.gender;
    }

    public String getCookie() {
        return cookie;
    }

    public void setCookie(String cookie) {
        this.cookie = cookie == null ? "" : cookie;
        prefs().edit().putString(KEY_COOKIE, this.cookie).commit();
    }

    public boolean isEmptyCookie() {
        return TextUtils.isEmpty(cookie);
    }

    /** 退出登录：清除用户和cookie */
    public void quit() {
        setUser(null);
        setCookie("");
    }

    /** 每个请求都带上的公共参数；返回的是同一个Map，再次调用会刷新其中的值 */
    public Map<String, String> getPublicParams() {
        publicParams.put("imei", getIMEI());
        publicParams.put("imsi", getIMSI());
        publicParams.put("mac", getMacAddress());
        publicParams.put("model", Build.MODEL);
        publicParams.put("os", Build.VERSION.RELEASE);
        publicParams.put("version", getVersionName());
        publicParams.put("clientId", generatelientId());
        publicParams.put("gender", getGender());
        publicParams.put("xiaomiToken", prefs().getString("xiaomiToken", ""));
        if (!TextUtils.isEmpty(locationText)) {
            publicParams.put("location", locationText);
        }
        return publicParams;
    }

    private String getVersionName() {
        try {
            return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
        } catch (Exception e) {
            return "";
        }
    }

    /** 由服务器建立匿名会话，回复中的cookie保存下来 */
    public void requestFetchInstant() {
        RequestParams params = new RequestParams();
        params.put("operationType", "fetchInstant");
        params.put("imei", getIMEI());
        params.put("imsi", getIMSI());
        params.put("model", Build.MODEL);
        params.put("os", Build.VERSION.RELEASE);
        params.put("ifa", "");
        params.put("mac", getMacAddress());
        RequestManager.getInstance().requestPost(params, new JsonRequestCallback() {
            @Override
            public void requestFinished(RequestParams params, JSONObject result) {
                String cookie = JsonUtils.getString(result, "cookie");
                if (!TextUtils.isEmpty(cookie)) {
                    setCookie(cookie);
                }
            }

            @Override
            public void requestFailed(RequestParams params, String msg) {
                Logger.d("AppApplication", "fetchInstant failed: " + msg);
            }
        });
    }

    public void setXiaomiToken(String token) {
        prefs().edit().putString("xiaomiToken", token).commit();
        publicParams.put("xiaomiToken", token);
    }

    // ---------------- 设备标识 ----------------

    public String getIMEI() {
        String imei = null;
        try {
            imei = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getDeviceId();
        } catch (RuntimeException e) {
            // 无权限或无电话模块
        }
        return TextUtils.isEmpty(imei) ? generatelientId() : imei;
    }

    public String getIMSI() {
        String imsi = null;
        try {
            imsi = ((TelephonyManager) getSystemService(TELEPHONY_SERVICE)).getSubscriberId();
        } catch (RuntimeException e) {
        }
        return imsi == null ? "" : imsi;
    }

    public String getMacAddress() {
        String mac = null;
        try {
            WifiManager wifi = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
            mac = wifi.getConnectionInfo().getMacAddress();
        } catch (RuntimeException e) {
        }
        return mac == null ? "" : mac;
    }

    /** 本机安装的唯一标识，首次生成后保存 */
    public String generatelientId() {
        String id = prefs().getString("clientId", "");
        if (TextUtils.isEmpty(id)) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs().edit().putString("clientId", id).commit();
        }
        return id;
    }

    /** 取最近一次已知位置，保存为"纬度,经度" */
    public void requestLocation() {
        LocationManager lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        try {
            Location location = lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location == null) {
                location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            if (location != null) {
                locationText = location.getLatitude() + "," + location.getLongitude();
                getPublicParams();
            }
        } catch (RuntimeException e) {
            // 无定位权限或无此provider
        }
    }

    // ---------------- 闹钟 ----------------

    public List<AlarmModel> getAlarmModelList() {
        return readJson(KEY_ALARMS, new TypeToken<List<AlarmModel>>() {}.getType());
    }

    public void saveAlarmModelList(List<AlarmModel> list) {
        writeJson(KEY_ALARMS, list);
    }

    public void clearAlarmList() {
        saveAlarmModelList(null);
        WakeReceiver.startAwake(this);
    }

    /** 闹钟列表内容的MD5，列表变化时随之变化 */
    public String getAlarmListDigest() {
        String json = prefs().getString(KEY_ALARMS, "");
        return TextUtils.isEmpty(json) ? "" : Md5Utils.md5(json);
    }

    public void enableAlarm(AlarmModel alarm, Context context) {
        alarm.alarmSwitch = "yes";
        storeAlarm(alarm, true);
        WakeReceiver.startAwake(context);
    }

    public void disableAlarm(AlarmModel alarm, Context context) {
        alarm.alarmSwitch = "no";
        storeAlarm(alarm, false);
        WakeReceiver.startAwake(context);
    }

    // 按alarmId替换列表中的闹钟；不在列表中时add为true则加入
    private void storeAlarm(AlarmModel alarm, boolean add) {
        List<AlarmModel> list = getAlarmModelList();
        if (list == null) {
            list = new ArrayList<AlarmModel>();
        }
        boolean found = false;
        for (int i = 0; i < list.size(); i++) {
            if (alarm.alarmId != null && alarm.alarmId.equals(list.get(i).alarmId)) {
                list.set(i, alarm);
                found = true;
                break;
            }
        }
        if (!found && add) {
            list.add(alarm);
        }
        saveAlarmModelList(list);
    }

    public List<AlarmRecord> getAlarmRecords() {
        String json = AppPreferences.getAlarmRecord(this);
        List<AlarmRecord> list = TextUtils.isEmpty(json) ? null
                : (List<AlarmRecord>) gson.fromJson(json, new TypeToken<List<AlarmRecord>>() {}.getType());
        return list == null ? new ArrayList<AlarmRecord>() : list;
    }

    /** 需要提前唤醒设备的时刻：各启用闹钟的下次响铃时间减去唤醒提前量 */
    public List<Long> getWakeupTimes() {
        List<Long> times = new ArrayList<Long>();
        List<AlarmModel> list = getAlarmModelList();
        if (list != null) {
            long distance = prefs().getLong("wakeDistance", WakeReceiver.wakeLeadTime);
            for (AlarmModel alarm : list) {
                long time = alarm.isEnable() ? nextAlarmTime(alarm) : 0;
                if (time > 0) {
                    times.add(time - distance);
                }
            }
        }
        return times;
    }

    // alarmTime为"HH:mm"，alarmRepeat第0位为周一；"0000000"表示每天
    private static long nextAlarmTime(AlarmModel alarm) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, Integer.parseInt(alarm.alarmTime.substring(0, 2)));
        c.set(Calendar.MINUTE, Integer.parseInt(alarm.alarmTime.substring(3, 5)));
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        for (int i = 0; i < 8; i++) {
            int day = (c.get(Calendar.DAY_OF_WEEK) + 5) % 7;
            if (c.getTimeInMillis() > System.currentTimeMillis() && ("0000000".equals(alarm.alarmRepeat)
                    || alarm.alarmRepeat.charAt(day) == '1')) {
                return c.getTimeInMillis();
            }
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        return 0;
    }

    public void setWakeDistance(long distance) {
        prefs().edit().putLong("wakeDistance", distance).commit();
    }

    public long getFirstOpenTime() {
        return prefs().getLong("firstOpenTime", System.currentTimeMillis());
    }

    public void requestAlarmList() {
        requestAlarmList(null);
    }

    /** 从服务器取闹钟列表，保存、刷新闹钟页并重新调度 */
    public void requestAlarmList(Activity activity) {
        final Context context = activity == null ? this : activity;
        RequestParams params = new RequestParams();
        params.put("operationType", "xxh_queryAlarmList");
        RequestManager.getInstance().requestPost(params, new JsonRequestCallback() {
            @Override
            public void requestFinished(RequestParams params, JSONObject result) {
                JSONArray array = JsonUtils.getJSONArray(result, "alarmList");
                if (array == null) {
                    return;
                }
                List<AlarmModel> list = new ArrayList<AlarmModel>();
                for (int i = 0; i < array.length(); i++) {
                    AlarmModel alarm = new AlarmModel(JsonUtils.getJSONObject(array, i));
                    if (alarm.alarmLocalId == null) {
                        alarm.alarmLocalId = alarm.alarmId;
                    }
                    list.add(alarm);
                }
                saveAlarmModelList(list);
                if (ClockView.instance != null) {
                    ClockView.instance.setAlarmList(list);
                }
                WakeReceiver.startAwake(context);
            }

            @Override
            public void requestFailed(RequestParams params, String msg) {
                Logger.d("AppApplication", "queryAlarmList failed: " + msg);
            }
        });
    }

    // ---------------- 通讯录与积分墙订单缓存 ----------------

    public List<Contact> getContactList() {
        if (contactList == null) {
            contactList = readJson("contactList", new TypeToken<List<Contact>>() {}.getType());
        }
        return contactList;
    }

    public void saveContactList(List<Contact> list) {
        contactList = list;
        writeJson("contactList", list);
    }

    public List<DuoMengModel> getDuoMentModelList() {
        return readJson("duoMengList", new TypeToken<List<DuoMengModel>>() {}.getType());
    }

    public void addDuoMentModel(DuoMengModel model) {
        List<DuoMengModel> list = getDuoMentModelList();
        if (list == null) {
            list = new ArrayList<DuoMengModel>();
        }
        list.add(model);
        writeJson("duoMengList", list);
    }

    /** 按订单号移除已完成的订单 */
    public void removeDuoMentModelList(List<DuoMengModel> done) {
        List<DuoMengModel> list = getDuoMentModelList();
        if (list == null) {
            return;
        }
        for (Iterator<DuoMengModel> it = list.iterator(); it.hasNext(); ) {
            String orderId = it.next().orderId;
            for (DuoMengModel d : done) {
                if (orderId != null && orderId.equals(d.orderId)) {
                    it.remove();
                    break;
                }
            }
        }
        writeJson("duoMengList", list);
    }

    public boolean isShowDuoMengDialog() {
        return prefs().getBoolean("showDuoMengDialog", true);
    }

    public void setShowDuoMengDialog(boolean show) {
        prefs().edit().putBoolean("showDuoMengDialog", show).commit();
    }
}

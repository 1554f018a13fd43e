/*
 * Hosts the clock, square, nearby and mine screens as child activities inside a TabHost, with
 * custom tab views whose disabled state marks the selected tab. onCreate builds the tabs, then
 * posts a Runnable that handles a launching alarm, a push payload and any tab recorded by
 * onRestoreInstanceState, so these run after restoration has set pendingTab. onResume sends
 * fetchInstant and xhh_homeland requests, and every onClick sends fetchInstant. requestFinished
 * tells the three request kinds apart by operationType and updates the unread badge, alarm ids,
 * stored profile-reminder counts and the current user. A static instance and an entry in
 * KeyboardUtils2.activityMap are set in onCreate and cleared in onDestroy.
 */
package com.belvara.nvshen.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import com.belvara.nvshen.AppApplication;
import com.belvara.nvshen.R;
import com.belvara.nvshen.fragment.ClockView;
import com.belvara.nvshen.model.AlarmModel;
import com.belvara.nvshen.model.CurrentUser;
import com.belvara.nvshen.model.FetchModel;
import com.belvara.nvshen.receiver.GexinSdkMsgReceiver;

import java.io.File;
import java.io.Serializable;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AgreeListener;
import unnamed.AppPreferences;
import unnamed.DateUtil;
import unnamed.DialogUtils;
import unnamed.JsonRequestCallback;
import unnamed.JsonUtils;
import unnamed.KeyboardUtils;
import unnamed.KeyboardUtils2;
import unnamed.Logger;
import unnamed.RequestManager;
import unnamed.RequestParams;
import unnamed.RootRequestDialog;
import unnamed.RootResponseDialog;
import unnamed.StringUtils;
import unnamed.UpdateObservable;

/**
 * 主页面，后台是一个tabhost
 */
public class MainTabActivity extends TabActivity implements View.OnClickListener, JsonRequestCallback {

    /**
     * Filled in initTabs; its tab tags must equal the TAB_ constants, because currentTabIndex
     * compares against them.
     */
    private TabHost tabHost;
    /**
     * The four tab views share onClick; the selected one is disabled and the other three are
     * enabled.
     */
    private View clockTab;
    private View squareTab;
    private View mineTab;
    private View nearbyTab;
    /**
     * Holds the button that opens SessionActivity; it is visible on the clock, nearby and square
     * tabs and invisible on mine.
     */
    private View secretLayout;
    /**
     * Dot indicator shown or hidden only by refreshSpot.
     */
    private View spotView;
    /**
     * Unread badge written by updateMessage.
     */
    private TextView unreadText;

    public static final String TAB_CLOCK = "clock"; //闹钟首页
    public static final String TAB_SQUARE = "square"; //广场
    public static final String TAB_NEARBY = "nearby"; //附近
    public static final String TAB_MINE = "mine"; //我的资料
    /**
     * Field handler used to defer startup work until the current lifecycle callbacks have
     * returned.
     */
    private Handler handler=new Handler();
    /**
     * -1 means no tab to restore; 0, 1 and 2 map to clock, square and nearby, and any other
     * non-negative value maps to mine.
     */
    private int pendingTab=-1;

    /**
     * Static reference to the live activity, set in onCreate and set back to null in onDestroy.
     */
    public static MainTabActivity instance = null;
    /** 首次安装，发现页据此显示引导 */
    public static boolean isFirstInstall;

    /**
     * Starts true and becomes false only on the run where the whitelist guide is shown for the
     * first time.
     */
    public boolean showWhiteListGuide = true;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main_tab);
        instance = this;
        KeyboardUtils2.initHttpHost(this);
        Logger.d("kop", "onMainTabCreate");
        // Registered under the class name; onDestroy removes it with the same key.
        KeyboardUtils2.activityMap.put(getClass().getName(), this);
        initTabs();
        AppApplication.getInstance().requestLocation();
        spotView = findViewById(R.id.spot);
        DialogUtils.upgradeForced = false;
        secretLayout = findViewById(R.id.secretLayout);
        View secretBtn = findViewById(R.id.secretBtn);
        secretBtn.setOnClickListener(this);
        unreadText = (TextView) findViewById(R.id.un_read);

        // 延后处理启动时携带的闹钟、推送以及需要恢复的tab
        handler.post(new Runnable() {
            @Override
            public void run() {
                // The alarm is replayed only when the activity was not relaunched from recent
                // tasks, and clearing pendingAlarm makes it fire once.
                if((getIntent().getFlags() & Intent.FLAG_ACTIVITY_LAUNCHED_FROM_HISTORY) ==0){
                    // 不是从最近任务启动的
                    if(KeyboardUtils2.pendingAlarm){
                        KeyboardUtils2.pendingAlarm=false;
                        handleAlarmIntent(getIntent());
                    }
                }
                String pushStr = getIntent().getStringExtra("pushStr");
                if (!TextUtils.isEmpty(pushStr)) {
                    // pendingPush is cleared and pushStr is blanked on the intent, so a later read
                    // of this intent finds nothing to open.
                    if(KeyboardUtils2.pendingPush){
                        KeyboardUtils2.pendingPush=false;
                        GexinSdkMsgReceiver.gotoAssignPage(MainTabActivity.this, pushStr);
                        getIntent().putExtra("pushStr", "");
                    }
                }
                // Example: a saved "tab" of 2 gives onClick(nearbyTab), which switches to the
                // nearby tab and also sends fetchInstant.
                if(pendingTab>=0){
                    if( pendingTab==0){
                        onClick(clockTab);
                    }else if( pendingTab==1){
                        onClick(squareTab);
                    }else if( pendingTab==2){
                        onClick(nearbyTab);
                    }else {
                        onClick(mineTab);
                    }
                }
            }
        });
        // 24 * 1000 * 60 * 60 is 86,400,000 ms, one day. The upload repeats on each onCreate while
        // the isFirst flag stays true; the flag is cleared only when an xhh_updateAlarm response
        // arrives.
        long dur_time = System.currentTimeMillis() - AppApplication.getInstance().getFirstOpenTime();
        //如果是第一次打开应用，并且时间大于24小时，把当前用户的闹钟列表上传服务器
        if (AppPreferences.getIsFirst(this) && dur_time > 24 * 1000 * 60 * 60) {
            uploadAllLocalAlarmList();
        }
        KeyboardUtils.hideKeyboard(this);
        checkWhiteListGuide();

        // Only on a fresh creation, so recreating the activity from saved state does not open
        // SessionActivity a second time.
        if (savedInstanceState == null) {
            handlePushIntent(getIntent());
        }
    }

    /**
     * Opens SessionActivity when the intent carries isMessagePush=true; called from both onCreate
     * and onNewIntent.
     */
    private void handlePushIntent(Intent intent){
        boolean ispush = intent.getBooleanExtra("isMessagePush", false);
        Logger.i_MrFu("ispush=" + ispush);
        if (ispush) {
            startActivity(new Intent(this, SessionActivity.class));
        }
    }

    /**
     * 上传当前所有的闹钟
     */
    public void uploadAllLocalAlarmList() {
        // Nothing is sent for a null or empty list. The list object itself goes into the params,
        // so requestFinished can read it back and assign the returned ids by position.
        List<AlarmModel> list = AppApplication.getInstance().getAlarmModelList();
        if (list != null && list.size() > 0) {
            RequestParams params = new RequestParams();
            params.put("operationType", "xhh_updateAlarm");
            params.put("alarmListDigest", AppApplication.getInstance().getAlarmListDigest());
            params.put("alarmList", list);
            RequestManager.getInstance().requestPost(params, this);
        }
    }

    /**
     * 检查白名单
     */
    private void checkWhiteListGuide() {
        // The saved flag is set to true right after the dialogs are triggered, so the guide
        // appears only once per install.
        boolean hasWhiteListGuide = AppPreferences.hasWhiteListGuide(this);
        if (!hasWhiteListGuide) {
            showWhiteListGuide = false;
            showGuideDialogs();
            AppPreferences.saveWhiteListGuideState(this, true);
        }
    }

    private void showGuideDialogs() {
        // 显示守护者软件协议提示/白名单设置 root过的打开守护者 非root的设置白名单
        if (KeyboardUtils.isRooted()) {
            boolean installed = KeyboardUtils.isInstallGuard();
            File f = new File("/system/app/guard.apk");
            // Rooted devices get the request dialog only when the guard is neither reported as
            // installed nor present at that system path.
            if (!installed && !f.exists()) {
                // 显示守护者申请dialog
                RootRequestDialog dialog = new RootRequestDialog(this);
                dialog.hideKnowBtn();
                dialog.show();
            }
        } else {
            if (KeyboardUtils2.isWhitelistDevices()) {
                // dialog会阻断返回键, 设置跳转到白名单标识
                RootResponseDialog dialog = new RootResponseDialog(this);
                dialog.holdBackKey();
                dialog.setTitle(R.string.whitelist_setting_title);
                dialog.setPrompt(R.string.whitelist_setting_prompt);
                dialog.setButton(R.string.ok);
                // onRefuse opens WhiteListActivity with back-key holding; onAgree does nothing.
                dialog.setRootCallback(new AgreeListener() {
                    @Override
                    public void onRefuse() {
                        Intent intent = new Intent(MainTabActivity.this, WhiteListActivity.class);
                        intent.putExtra("isHoldBackKey", true); // 跳到白名单设置也阻断返回键
                        startActivity(intent);
                    }

                    @Override
                    public void onAgree() {
                    }
                });
                dialog.show();
            } else {
                // Neither rooted nor a whitelist device: the usage guide opens only when the
                // intent came from registration.
                if (getIntent().getBooleanExtra("isRegister", false)) {
                    // 从注册流程进到主页，显示新手引导
                    final Intent intent = new Intent(this, GuideUseActivity.class);
                    startActivity(intent);
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        Logger.d("kop", "onNewIntent");
        // Order on a new intent: push session, release screen, host init, alarm, tab switch, then
        // push page. Unlike onCreate, the alarm here is not gated by pendingAlarm.
        handlePushIntent(intent);
        boolean release = intent.getBooleanExtra("release", false);
        if (release) {
            // setClass retargets this same intent object, so MineReleaseActivity receives all its
            // extras, and the handlers below still read the same intent.
            intent.setClass(this, MineReleaseActivity.class);
            startActivity(intent);
        }
        KeyboardUtils2.initHttpHost(this);
        handleAlarmIntent(intent);
        handleTabIntent(intent);
        // 推送内容，根据内容跳转页面
        if (intent != null) {
            String pushStr = intent.getStringExtra("pushStr");
            if (!TextUtils.isEmpty(pushStr)) {
                GexinSdkMsgReceiver.gotoAssignPage(this, pushStr);
            }
            // pushStr is blanked even when it was already empty.
            intent.putExtra("pushStr", "");
        }
    }

    /**
     * The dot shows when feedGeneratorIcon or fansIcon is non-empty, when ringOrderCount or
     * msgCount is non-empty and not "0", or when shouldShowSpot is true. A null user hides it.
     * Example: msgCount "0", both icons empty and no reminder due gives GONE.
     */
    public void refreshSpot(CurrentUser u) {
        boolean isshow = false;
        if (u != null) {
            if (!TextUtils.isEmpty(u.feedGeneratorIcon) || !TextUtils.isEmpty(u.fansIcon)
                    || (!TextUtils.isEmpty(u.ringOrderCount) && !"0".equals(u.ringOrderCount))
                    || (!TextUtils.isEmpty(u.msgCount) && !"0".equals(u.msgCount))
                    || shouldShowSpot()) {
                isshow = true;
                Logger.i_MrFu("isshow = true;");
                spotView.setVisibility(View.VISIBLE);
            }
        }
        if (!isshow) {
            spotView.setVisibility(View.GONE);
        }
    }

    /**
     * 资料未填完且需要提醒时，间隔大于24小时展示
     */
    private boolean shouldShowSpot() {
        boolean ret = false;
        // The array holds filled, total and a nonzero should flag, as saved from the xhh_homeland
        // response.
        int[] spot = AppPreferences.getRemindSpot(this);
        if (spot != null) {
            int filled = spot[0];
            int total = spot[1];
            boolean should = spot[2] != 0;
            if (filled < total && should) {
                long r_time = AppPreferences.getRemindTime(this);
                // Example: filled 3, total 8, flag 1 and no saved remind time (0) gives true.
                // Otherwise the gap since the last reminder must exceed 24, in the hours the
                // method comment gives.
                if (r_time == 0 || DateUtil.isTimeGap(System.currentTimeMillis() - AppPreferences.getRemindTime(this)) > 24) {
                    ret = true;
                }
            }
        }
        return ret;
    }


    private void handleTabIntent(Intent intent) {
        if (intent != null) {
            // The mapping matches pendingTab, and a missing extra gives the default -1, which does
            // nothing.
            int tab = intent.getIntExtra("tab", -1);
            if (tab != -1) {
                if( tab==0){
                    onClick(clockTab);
                }else if( tab==1){
                    onClick(squareTab);
                }else if( tab==2){
                    onClick(nearbyTab);
                }else {
                    onClick(mineTab);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The dot is refreshed from the cached user first; the two requests below refresh it again
        // when their answers reach requestFinished.
        DialogUtils.showUpgradeAlertDialog(false);
        refreshSpot(AppApplication.getInstance().getCurrentUser());

        requestFetchInstant();
        requestHomeland();
    }

    private void handleAlarmIntent(Intent intent) {
        Serializable model = intent.getSerializableExtra("alarm");
        // The alarm extra opens RingtoneActivity only when it holds an AlarmModel.
        if (model instanceof AlarmModel) {
            AlarmModel alarm = (AlarmModel) model;
            Intent intent1 = new Intent(this, RingtoneActivity.class);
            intent1.putExtra("alarm", alarm);
            startActivity(intent1);
        }
        // Overwriting the extra with a String makes a second call on the same intent fail the
        // instanceof check and do nothing.
        intent.putExtra("alarm", "");
    }

    private void requestHomeland() {
        RequestParams params = new RequestParams();
        params.put("operationType", "xhh_homeland");
        RequestManager.getInstance().requestPost(params, this);
    }

    private void requestFetchInstant() {
        RequestParams params = new RequestParams();
        params.put("operationType", "fetchInstant");
        RequestManager.getInstance().requestPost(params, this);
    }

    public void updateMessage(String messCount) {
        // Examples: "5" shows "5", "150" shows "99+", and "0" hides the badge.
        int count = StringUtils.toInt(messCount);
        if (count > 0) {
            if (count < 100) {
                unreadText.setText(messCount);
            } else {
                unreadText.setText("99+");
            }
            unreadText.setVisibility(View.VISIBLE);
        } else {
            unreadText.setVisibility(View.GONE);
        }
    }

    public void showSecretMessage(int visible) {
        if (secretLayout != null) {
            // visible is a View visibility constant such as VISIBLE or GONE.
            secretLayout.setVisibility(visible);
        }
    }

    @Override
    public void onClick(View v) {
        // Each tab case sets secretLayout visibility, switches the TabHost by tag and disables
        // only the chosen tab view.
        switch (v.getId()) {
            case R.id.clock:
                secretLayout.setVisibility(View.VISIBLE);
                tabHost.setCurrentTabByTag("clock");
                squareTab.setEnabled(true);
                clockTab.setEnabled(false);
                mineTab.setEnabled(true);
                nearbyTab.setEnabled(true);
                break;
            case R.id.nearby:
                secretLayout.setVisibility(View.VISIBLE);
                tabHost.setCurrentTabByTag("nearby");
                squareTab.setEnabled(true);
                clockTab.setEnabled(true);
                mineTab.setEnabled(true);
                nearbyTab.setEnabled(false);
                break;

            case R.id.square:
                secretLayout.setVisibility(View.VISIBLE);
                tabHost.setCurrentTabByTag("square");
                squareTab.setEnabled(false);
                clockTab.setEnabled(true);
                mineTab.setEnabled(true);
                nearbyTab.setEnabled(true);
                break;

            case R.id.mine:
                secretLayout.setVisibility(View.INVISIBLE);
                tabHost.setCurrentTabByTag("mine");
                squareTab.setEnabled(true);
                clockTab.setEnabled(true);
                mineTab.setEnabled(false);
                nearbyTab.setEnabled(true);
                break;
            case R.id.secretBtn:
                Intent intent = new Intent(MainTabActivity.this, SessionActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
        // Sent after every call, including unmatched ids and programmatic calls from
        // handleTabIntent, arrangeTabMine and the startup Runnable.
        requestFetchInstant();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Same key as the put in onCreate.
        KeyboardUtils2.activityMap.remove(getClass().getName());
        instance = null;

    }

    /**
     * 初始化后台 activity
     */
    private void initTabs() {
        // Tabs are added as clock, square, nearby, mine, matching indices 0 to 3 in
        // currentTabIndex; the indicators are plain text, and the visible tab bar is the separate
        // layout views found below.
        tabHost = this.getTabHost();
        TabHost.TabSpec spec = tabHost.newTabSpec("clock");
        spec.setIndicator("clock");
        spec.setContent(new Intent(this, ClockActivity.class));
        tabHost.addTab(spec);

        spec = tabHost.newTabSpec("square");
        spec.setIndicator("square");
        spec.setContent(new Intent(this, SquareActivity.class));
        tabHost.addTab(spec);

        spec = tabHost.newTabSpec("nearby");
        spec.setIndicator("nearby");
        spec.setContent(new Intent(this, NearByActivity.class));
        tabHost.addTab(spec);

        spec = tabHost.newTabSpec("mine");
        spec.setIndicator("mine");
        spec.setContent(new Intent(this, MineActivity.class));
        tabHost.addTab(spec);
        squareTab = findViewById(R.id.square);
        squareTab.setOnClickListener(this);
        clockTab = findViewById(R.id.clock);
        clockTab.setOnClickListener(this);
        mineTab = findViewById(R.id.mine);
        mineTab.setOnClickListener(this);
        nearbyTab = findViewById(R.id.nearby);
        nearbyTab.setOnClickListener(this);
        // Starts with clock selected, so its view is disabled to match.
        clockTab.setEnabled(false);
        tabHost.setCurrentTabByTag("clock");
    }

    /**
     * 跳到我的tab
     */
    public void arrangeTabMine() {
        // A local Handler shadows the field; posting delays the switch until the current message
        // is handled.
        Handler handler = new Handler();
        handler.post(new Runnable() {
            @Override
            public void run() {
                onClick(mineTab);
            }
        });
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onUserLeaveHint() {
        super.onUserLeaveHint();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saved as an index, which onRestoreInstanceState reads back into pendingTab.
        outState.putInt("tab", currentTabIndex());
    }

    /**
     * An unknown or null tag falls through to 0, the clock tab.
     */
    private int currentTabIndex() {
        int i = 0;
        String tag = tabHost.getCurrentTabTag();
        if (TAB_CLOCK.equals(tag)) {
            i = 0;
        } else if (TAB_SQUARE.equals(tag)) {
            i = 1;
        } else if (TAB_NEARBY.equals(tag)) {
            i = 2;
        } else if (TAB_MINE.equals(tag)) {
            i = 3;
        }
        return i;
    }

    @Override
    protected final void onRestoreInstanceState(Bundle inState) {
        // 不恢复TabHost默认状态，只记录tab，在onCreate的延后任务中切换
        pendingTab = inState.getInt("tab");
    }

    /**
     * Time of the back press that last showed the exit toast; 0 at start, so the first press
     * always shows it.
     */
    private long pauseTime = 0;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            // While the ClockView video panel is visible, back closes it instead of counting
            // toward exit.
            if (ClockView.instance != null && ClockView.instance.videoPanel.getVisibility() == View.VISIBLE) {
                ClockView.instance.onBackgroundClick(null);
            } else {
                long curTime = System.currentTimeMillis();
                // Example: presses at 10,000 and 11,500 ms are 1,500 apart, so the second
                // finishes; presses at 10,000 and 12,500 show the toast again. Both branches
                // consume the key-down, and key-up goes to super.
                if (curTime - pauseTime > 2000) {
                    Toast.makeText(getApplicationContext(), "再按一次退出", Toast.LENGTH_SHORT).show();
                    pauseTime = System.currentTimeMillis();
                } else {
                    finish();
                }
            }
            return true;
        } else {
            return super.dispatchKeyEvent(event);
        }
    }

    @Override
    public void requestFinished(RequestParams requestParams, JSONObject jsonObject) {
        // Handles every response here, telling them apart only by the operationType that was sent.
        if ("fetchInstant".equals(requestParams.get("operationType"))) {
            FetchModel fetchModel = new FetchModel(jsonObject);
            updateMessage(fetchModel.msgCount);
            UpdateObservable.get().notfiyUpdate(fetchModel);
        }

        if ("xhh_updateAlarm".equals(requestParams.get("operationType"))) {
            // The isFirst flag is cleared on any response to the upload, even when no ids come
            // back.
            AppPreferences.saveIsFirst(this, false);
            JSONArray arr = JsonUtils.getJSONArray(jsonObject, "alarmIdList");
            if (arr != null && arr.length() > 0) {
                List<AlarmModel> list = (List<AlarmModel>) requestParams.get("alarmList");
                // Id i goes to the alarm at index i of the list that was uploaded, and the list is
                // then pushed to ClockView if it exists and saved.
                for (int i = 0; i < arr.length(); i++) {
                    String id = JsonUtils.getString(arr, i);
                    list.get(i).alarmId = id;
                }
                if (ClockView.instance != null) {
                    ClockView.instance.setAlarmList(list);
                }
                AppApplication.getInstance().saveAlarmModelList(list);
            }
        }

        if ("xhh_homeland".equals(requestParams.get("operationType"))) {
            CurrentUser member = AppApplication.getInstance().getCurrentUser();
            String filled = JsonUtils.getString(jsonObject, "filledOfProfile");
            String total = JsonUtils.getString(jsonObject, "totalOfProfile");
            String should = JsonUtils.getString(jsonObject, "shouldCompleteProfile");
            // Counts are saved only when shouldCompleteProfile is present; missing counts become
            // "0". The should string is stored, and shouldShowSpot later tests it as nonzero.
            if(!TextUtils.isEmpty(should)){
            	if(TextUtils.isEmpty(filled)){
                    filled = "0";
                }
                int filledNum = Integer.parseInt(filled);
                if(TextUtils.isEmpty(total)){
                    total = "0";
                }
                int totalNum = Integer.parseInt(total);
                AppPreferences.saveRemindSpot(this, filledNum, totalNum, should);
            }
            
            // The user is rebuilt from userProfile, but non-empty audio and video intros from the
            // cached user replace the server values; balance is stored in nb, and the dot is then
            // refreshed from the new user.
            CurrentUser user = new CurrentUser(JsonUtils.getJSONObject(jsonObject, "userProfile"));
            if (member != null && !TextUtils.isEmpty(member.audioIntro)) {
            	user.audioIntro = member.audioIntro;
            }
            if (member != null && !TextUtils.isEmpty(member.videoIntro)) {
                user.videoIntro = member.videoIntro;
            }
            user.nb =JsonUtils.getString(jsonObject, "balance");
            // 更新用户数据
            AppApplication.getInstance().setUser(user);
            refreshSpot(AppApplication.getInstance().getCurrentUser());
        }
    }

    @Override
    public void requestFailed(RequestParams requestParams, String errorStr) {

    }
}

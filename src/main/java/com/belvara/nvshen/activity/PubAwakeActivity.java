/*
 * Collects a wake-up request (a day and time chosen through TimeSelectDialog, a wish text and an
 * optional flower bounty) and posts it as fiji_pubAwake. onCreate fills defaults from the intent
 * and the current user, such as tomorrow 08:00 and a bounty limited by the balance. On a first
 * publish it locks the bounty on and shows a tip popup after a delay. onRightClick validates
 * bounty, balance and wish in a fixed order before sending. requestFinished then flags the alarm
 * list for reload, deducts the bounty from the held balance, notifies listeners and closes. In
 * this class alarmId stays empty and alarmModel is never assigned; the protected members and the
 * empty onAwakePublished hook let subclasses supply them.
 */
package com.belvara.nvshen.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.belvara.nvshen.AppApplication;
import com.belvara.nvshen.AppFlags;
import com.belvara.nvshen.R;
import com.belvara.nvshen.model.AlarmModel;
import com.belvara.nvshen.model.AwakeTimeRange;
import com.belvara.nvshen.model.CurrentUser;
import com.belvara.nvshen.view.ImageViewEx;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

import unnamed.RequestParams;
import unnamed.DateUtil;
import unnamed.Logger;
import unnamed.JsonUtils;
import unnamed.RequestManager;
import unnamed.JsonRequestCallback;
import unnamed.StringUtils;
import unnamed.DialogUtils;
import unnamed.AwakeStateNotifier;
import unnamed.TimeSelectDialog;
import unnamed.Analytics;

/**
 * 发布求叫醒
 */
public class PubAwakeActivity extends BaseActivity implements
        View.OnClickListener, JsonRequestCallback {
    protected View hopeWakeTimeView;
    protected View wakePersonView;
    protected TextView timeTextView;
    protected TextView dayTextView;
    /**
     * Sent as alarmId with every publish and copied to AppApplication.pendingAlarmId on success.
     */
    protected String alarmId;
    /**
     * Outside a first publish, when it holds an awake item with a bounty, onRightClick checks only
     * the bounty increase against the balance.
     */
    protected AlarmModel alarmModel;
    protected ImageViewEx avatarView;
    /**
     * awakeDay is a date string formatted by DateUtil and awakeTime an hour:minute string;
     * onRightClick joins them into awakeDate.
     */
    protected String awakeDay;
    protected String awakeTime;
    /**
     * Flower balance kept as a decimal string and parsed with Integer.parseInt both in the balance
     * check and in the deduction after publishing.
     */
    protected String balance = "";

    protected EditText wishEdit;
    protected EditText bountyEdit;
    protected ToggleButton bountySwitch;
    private boolean bountyOn = true; //默认开启，不包括首次发布情况
    private boolean firstPublish = false; //是否首次发布
    private Context context;

    private List<AwakeTimeRange> timeRanges;

    private String wishPlaceholder; //带过来的求叫醒的default String
    private String bountyPlaceholder; //带过来的赏金的desc String

    private View relateRewardView; // 发布赏金的view
    protected TextView rewardText;
    PopupWindow rewardTipsPopup; //赏金提示弹窗
    /**
     * Created with the thread that constructs the activity, the main thread, so the delayed
     * message is handled on the UI thread.
     */
    private Handler tipHandler = new Handler(){

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0://延时显示赏金提示弹窗
                    // The message can arrive after the user has left, so nothing is shown for a
                    // finishing activity or without the popup and its anchor.
                    if (PubAwakeActivity.this.isFinishing() || rewardTipsPopup == null || relateRewardView == null) return;
                    rewardTipsPopup.showAsDropDown(relateRewardView);
                    rewardTipsPopup.update();
                    break;
                default:
                    break;
            }
        }
    
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pub_awake);
        context = this;
        findViewById(R.id.title_back).setVisibility(View.VISIBLE);
        TextView textView = (TextView) findViewById(R.id.title_text);
        textView.setText("发布求叫醒");

        Button title_button = (Button) findViewById(R.id.title_button);
        title_button.setVisibility(View.VISIBLE);
        title_button.setText("发布");

        alarmId = "";

        dayTextView = (TextView) findViewById(R.id.tv_hopewakeday);
        timeTextView = (TextView) findViewById(R.id.tv_hopewaketime);
        hopeWakeTimeView = findViewById(R.id.hope_waketime);
        hopeWakeTimeView.setOnClickListener(this);
        wakePersonView = findViewById(R.id.wake_person);
        avatarView = (ImageViewEx) findViewById(R.id.avatar);
        timeTextView.setText("08:00");
        wishEdit = (EditText) findViewById(R.id.et_message);
        bountyEdit = (EditText) findViewById(R.id.et_flower);
        bountySwitch = (ToggleButton) findViewById(R.id.on_off);
        relateRewardView = findViewById(R.id.relate_reward);
        rewardText = (TextView) findViewById(R.id.tv_reward);

        /*
         * 判断是否是第一次发布
         * */

        String firstpub = getIntent().getStringExtra("isFirstPub");
        // YES in any letter case marks a first publish; any other value or a missing extra keeps
        // the normal flow.
        if (!TextUtils.isEmpty(firstpub) && "YES".equalsIgnoreCase(firstpub)){
            firstPublish = true;
        }

        String timeRangeJson = getIntent().getStringExtra("timeRange");
        Gson gson = new Gson();
        // Passed unchanged to TimeSelectDialog to limit the day and time choices it offers.
        timeRanges = gson.fromJson(timeRangeJson, new TypeToken<ArrayList<AwakeTimeRange>>(){}.getType());
        wishPlaceholder = getIntent().getStringExtra("wishPlaceHolder");
        bountyPlaceholder = getIntent().getStringExtra("bountyPlaceHolder");

        String bounty = getIntent().getStringExtra("bounty");
        // A balance passed in by the caller takes precedence over the one stored on the current
        // user.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("balance"))){
            balance = getIntent().getStringExtra("balance");
        }else{
            balance = AppApplication.getInstance().getCurrentUser().nb;
        }
        
        //回车键不换行
        wishEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Consumes Enter from a hardware key event so the wish stays on one line; editor
                // actions without a key event fall through to default handling.
                if(event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER){
                return true;//  消耗掉  不换行
                  }
                return false;
            }
        });
    
        wishEdit.setHint(!TextUtils.isEmpty(wishPlaceholder)?wishPlaceholder:"留下你想让别人叫醒你的理由");
        bountySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                    boolean isChecked) {
                // Switching the bounty off greys out and disables its row and field. onRightClick
                // then sends an empty bounty and skips every bounty check, and requestFinished
                // deducts nothing.
                if (!isChecked) {
                    bountyOn = false;
                    relateRewardView.setClickable(false);
                    relateRewardView
                            .setBackgroundResource(R.color.color_grayshape_d85);
                    rewardText.setTextColor(getResources().getColor(
                            R.color.color_login_line));
                    bountyEdit.setTextColor(getResources().getColor(
                            R.color.color_login_line));
                    bountyEdit
                            .setBackgroundResource(R.color.color_grayshape_d85);
                    bountyEdit.setEnabled(false);
                    
                } else {
                    bountyOn = true;
                    relateRewardView.setClickable(true);
                    relateRewardView
                            .setBackgroundResource(R.color.color_white);
                    rewardText.setTextColor(getResources().getColor(
                            R.color.color_text));
                    bountyEdit.setTextColor(getResources().getColor(
                            R.color.color_text));
                    bountyEdit
                            .setBackgroundResource(R.drawable.btn_register_normal);
                    bountyEdit.setEnabled(true);
                    
                }
            }
        });
        
        
        // On a first publish the switch is forced on and disabled, and the field is greyed and
        // locked, so the prefilled bounty is what gets sent.
        if (firstPublish){ //首次发布下的特殊处理
            bountyOn = true;//更新标志
            
            bountySwitch.setChecked(true);
            bountySwitch.setEnabled(false);
            bountySwitch.setBackgroundResource(R.drawable.switch_on_modify);
            bountyEdit.setEnabled(false);
            
            relateRewardView.setBackgroundResource(R.color.color_grayshape_d85);//一直是灰的
            rewardText.setTextColor(getResources().getColor(
                    R.color.color_login_line));
            bountyEdit.setTextColor(getResources().getColor(
                    R.color.color_login_line));
            bountyEdit.setBackgroundResource(R.color.color_grayshape_d85);
            showRewardTips(); // 创建赏金提示弹窗
            // Delayed by 1000 ms so the popup is shown once the activity window and the anchor row
            // exist; tipHandler re-checks that state before showing it.
            tipHandler.sendEmptyMessageDelayed(0, 1000); //1秒后显示提示
        }

        if ( !TextUtils.isEmpty(bounty)) {
            // Except on a first publish, the shown bounty is lowered to the balance when it
            // exceeds it. With balance 30 and bounty 50 the field shows 30, while a first publish
            // shows 50.
            if(!firstPublish && !TextUtils.isEmpty(balance) && (Integer.parseInt(balance) < Integer.parseInt(bounty)) ){//非首次发布且余额小于赏金
                bountyEdit.setText(balance);//取余额~
            }else{
                bountyEdit.setText(bounty);
            }
        } else {
            String balanceValue = AppApplication.getInstance().getCurrentUser().nb;
            if (TextUtils.isEmpty(balanceValue)) {
                balanceValue = "0";
            }
            // Without a passed bounty, the field defaults to the whole balance capped at 100: a
            // balance of 250 shows 100, 40 shows 40, and none shows 0.
            int flower = Integer.parseInt(balanceValue);
            // 默认最多显示100
            bountyEdit.setText(flower > 100 ? "100" : String.valueOf(flower));
        }

        // 求叫醒默认时间：明天08:00
        Date date = new Date(System.currentTimeMillis() + 24 * 60 * 60 * 1000);
        // The default day is now plus 24 × 60 × 60 × 1000 = 86,400,000 ms, formatted by DateUtil.
        awakeDay = DateUtil.dtSimpleFormat(date);
        awakeTime = "08:00";
        setTimeEditable(true);
        // Snapshot of the prefilled bounty; onRightClick logs a change-bounty event when the
        // bounty it sends differs from it.
        originalBounty = bountyEdit.getText().toString();
    }

    protected void setTimeEditable(boolean canChange) {
        // Disabling also removes the compound drawables from the time text, not just the click
        // handling.
        hopeWakeTimeView.setClickable(canChange);
        if (!canChange) {
            timeTextView.setCompoundDrawables(null, null, null, null);
        }
    }

    protected void updateDayTime(String day, String time) {
        // Any day that is not today is labelled 明天.
        dayTextView.setText(isToday(day) ? "今天" : "明天");
        awakeDay = day;
        awakeTime = time;
        timeTextView.setText(time);
    }

    /**
     * 传day 的值是否是今天
     * */
    protected boolean isToday(String day) {
        Date date = null;
        Date date_Today = new Date(System.currentTimeMillis());
        try {
            // On a ParseException date stays null and is still handed to DateUtil.isSameDay.
            date = DateUtil.string2Date(day);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return DateUtil.isSameDay(date, date_Today);

    }
    
    
    /**
     * 设置弹窗的样式及内容.
     */
    private void showRewardTips() {
        View viewRewardTips = View.inflate(this, R.layout.pop_avatar_tips, null);
        viewRewardTips.findViewById(R.id.linear_pop).setBackgroundResource(
                R.drawable.pop_reward_tips_bg);
        ((TextView) viewRewardTips.findViewById(R.id.tv_pop_tips))
                .setText(!TextUtils.isEmpty(bountyPlaceholder)?bountyPlaceholder:"悬赏发布，可以让小伙伴对你更有兴趣，获得铃音的几率大大增加！\n首次发布求叫醒，送你100朵花，悬赏小伙伴为你录制铃音.");

        rewardTipsPopup = new PopupWindow(this);
        rewardTipsPopup.setBackgroundDrawable(new BitmapDrawable());
        rewardTipsPopup.setWidth(LayoutParams.WRAP_CONTENT);
        rewardTipsPopup.setHeight(LayoutParams.WRAP_CONTENT);
        rewardTipsPopup
                .setAnimationStyle(R.style.Animations_GrowFromTopLeft);
        rewardTipsPopup.setOutsideTouchable(true);
        rewardTipsPopup.setFocusable(true);
        rewardTipsPopup.setContentView(viewRewardTips);
    }
    
    private String bounty;
    private String originalBounty;

    @Override
    public void onRightClick(View view) {
        // Progress is shown before validation, so every rejecting branch below cancels it before
        // returning.
        DialogUtils.launchDialogProgress(PubAwakeActivity.this);
        String wish = wishEdit.getText().toString();
 
        // Off sends an empty bounty. On with an empty field becomes 0, which the minimum check
        // below rejects.
        bounty = bountyOn ? bountyEdit.getText().toString() : "";
        if (TextUtils.isEmpty(bounty) && bountyOn) {
            bounty = "0";
        }
        int newBounty = Integer.parseInt(!TextUtils.isEmpty(bounty) ? bounty : "0"); 

        if (!firstPublish && alarmModel != null && alarmModel.awakeItem != null
                && !TextUtils.isEmpty(alarmModel.awakeItem.bounty)) {
            // For an edit only the difference counts: old 20 and new 50 give newBounty 30, which
            // is what the balance must cover.
            int oldBounty = Integer.parseInt(alarmModel.awakeItem.bounty);
            newBounty = newBounty - oldBounty;
        }
        
        // The balance is re-read from the current user when it holds one (else the one the screen
        // opened with, else 0), and requestFinished later deducts from this value.
        String latestBalance = AppApplication.getInstance().getCurrentUser().nb; //存最新的余额...
        if (!TextUtils.isEmpty(latestBalance)) {
            balance = latestBalance;
        } else if (TextUtils.isEmpty(balance)) {
            balance = "0";
        }
        // Checks run in a fixed order and stop at the first failure: bounty at most 10000, bounty
        // at least 5, enough balance, wish at most 50 by StringUtils.getWordCount, and wish not
        // empty.
        if (bountyOn && Integer.parseInt(bounty)>10000) {
            Toast.makeText(context, "最多只能填写10000多鲜花喔", Toast.LENGTH_SHORT)
                    .show();
            DialogUtils.cancelDialogProgress();
            return ;
        } else if (bountyOn && Integer.parseInt(bounty)<5) {
            Toast.makeText(context, "悬赏鲜花至少要5朵喔", Toast.LENGTH_SHORT).show();
            DialogUtils.cancelDialogProgress();
            return ;
        } else if (!firstPublish && bountyOn
                && Integer.parseInt(balance) < newBounty) {
            // 修改时只比较赏金差额
            Toast.makeText(context,
                    "拥有鲜花不足喔，立刻充值吧", Toast.LENGTH_SHORT)
                    .show();
            // The balance check is skipped on a first publish. Setting the flag and opening
            // MoneyExchangeActivity sends the user to recharge, while this screen stays open
            // underneath.
            AppFlags.needRecharge=true;
            Intent intent = new Intent(this, MoneyExchangeActivity.class);
            startActivity(intent);
            DialogUtils.cancelDialogProgress();
            return;
        } else if (!TextUtils.isEmpty(wish)
                && StringUtils.getWordCount(wish) > 50) {
            Toast.makeText(context,
                    "求叫醒描述不能超过50个字符喔", Toast.LENGTH_SHORT)
                    .show();
            DialogUtils.cancelDialogProgress();
            return;
        } else if (TextUtils.isEmpty(wish)) {
            Toast.makeText(context,
                    "请填写求叫醒描述喔", Toast.LENGTH_SHORT)
                    .show();
            DialogUtils.cancelDialogProgress();
            return;
        } else {
            // Logged only when both values are non-empty and the sent bounty differs from the
            // prefilled one.
            if(!TextUtils.isEmpty(originalBounty)&&!TextUtils.isEmpty(bounty)&&!originalBounty.equals(bounty)){
                Analytics.onEvent(context, "ns_e_fiji_discover_changebounty");
            }
            RequestParams params = new RequestParams();
            params.put("operationType", "fiji_pubAwake");
            params.put("alarmId", alarmId);
            params.put("wish", wish);

            // Kept in a field and logged; this combined day and time is what the server receives.
            awakeDate = DateUtil.parseToCompleteDateFormat(awakeDay, awakeTime);
            Logger.i_MrFu(awakeDate);
            params.put("awakeDate", awakeDate);
            // Empty when the switch is off.
            params.put("bounty", bounty);
           
            RequestManager.getInstance().requestPost(params, this);
            Analytics.onEvent(context, "ns_e_fiji_discover_clickconfirm"); 
        }
    }

    private String awakeDate;

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.hope_waketime:
            new TimeSelectDialog(context, timeRanges, new TimeSelectDialog.DayTimeListener() {

                @Override
                public void getDayTimeListener(String day, String hour, String minute) {
                    // hour and minute are joined as given, so 07 and 30 become 07:30.
                    awakeTime = hour + ":" + minute;
                    // Day labels map to offsets of zero, one and two days from now; any other
                    // label changes only the displayed text and leaves awakeDay as it was.
                    if ("今天".equals(day)) {
                        awakeDay = DateUtil.getSystemDate();
                    } else if ("明天".equals(day)) {
                        Date date = new Date(System.currentTimeMillis() + 24 * 60 * 60
                                * 1000);
                        awakeDay = DateUtil.dtSimpleFormat(date);
                    } else if ("后天".equals(day)) {
                        Date date = new Date(System.currentTimeMillis() + 24 * 60 * 60
                                * 1000 * 2);
                        awakeDay = DateUtil.dtSimpleFormat(date);
                    }
                    dayTextView.setText(day);
                    timeTextView.setText(awakeTime);
                }
            }).show();
            break;
        default:
            break;
        }
    }

    @Override
    public void requestFinished(RequestParams requestParams, JSONObject jsonObject) {
        // Runs for every successful reply; this screen sends only fiji_pubAwake.
        DialogUtils.cancelDialogProgress();
        String operationType = (String) requestParams.get("operationType");

        if ("fiji_pubAwake".equals(operationType)) {
 
            String tips = JsonUtils.getString(jsonObject, "tips");
            String bountyTips = JsonUtils.getString(jsonObject, "bountyTips"); // 赏金提示语
            
            // Marks the alarm list stale, records which alarm was published and asks the
            // application to reload the list.
            AppApplication.alarmChanged = true;
            AppApplication.pendingAlarmId = alarmId;
            AppApplication.getInstance().requestAlarmList();
            if (bountyOn) {
                // Deducts the sent bounty from the balance read in onRightClick, so balance 100
                // and bounty 30 store 70 on the current user.
                int yue = Integer.parseInt(balance) - Integer.parseInt(bounty);
                // 更新用户花
                CurrentUser user = AppApplication.getInstance().getCurrentUser();
                user.nb = String.valueOf(yue);
                AppApplication.getInstance().setUser(user);
            }
            if (!TextUtils.isEmpty(tips)) {
                Toast.makeText(context, tips, Toast.LENGTH_SHORT).show();
            }
            
            if (!TextUtils.isEmpty(bountyTips)){
                Toast.makeText(context, bountyTips, Toast.LENGTH_SHORT).show();
            }
        }
        Logger.i_MrFu("--------requestFinished.RefreshDiscoverObservable------------");
        // Listeners are notified and the subclass hook runs before the screen closes, whatever the
        // operation type.
        AwakeStateNotifier.get().notifyUpdate();

        onAwakePublished();

        finish();
    }

    @Override
    public void requestFailed(RequestParams requestParams, String errorStr) {
        // On failure the screen stays open with its inputs so the user can try again.
        DialogUtils.cancelDialogProgress();
        Toast.makeText(context,
                TextUtils.isEmpty(errorStr) ? "出错了" : errorStr,
                        Toast.LENGTH_SHORT).show();
    }
    
    /**
     * Empty hook called after a successful reply, just before finish.
     */
    protected void onAwakePublished() {

    }
    
   
}

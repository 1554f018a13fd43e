/*
 * Collects the last registration details (nickname, a password for phone sign-ups, gender, wake-up
 * time and agreement to the terms) and posts a registerFinish request. Intent extras choose the
 * flow: the phone flow sends a token and password and hides the avatar row, while the third-party
 * flow prefills avatar, nickname and gender and hides the password row. On creation it also
 * requests recommended accounts for the grid. Each reply reaches requestFinished, which branches
 * on the operationType that was sent. On success it stores the cookie and user, follows the
 * selected accounts, opens the saved target screen and signals login, and a LoginObservable
 * observer closes this screen on any login notice.
 */
package com.belvara.nvshen.activity;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvara.nvshen.AppApplication;
import com.belvara.nvshen.R;
import com.belvara.nvshen.model.AlarmModel;
import com.belvara.nvshen.model.CurrentUser;
import com.belvara.nvshen.model.FansModel;
import com.belvara.nvshen.model.UserProfileItemNvShen;
import com.belvara.nvshen.util.loginregister.AlarmSyncCallback;
import com.belvara.nvshen.view.RoundImageView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.FansAdapter2;
import unnamed.RequestManager;
import unnamed.JsonRequestCallback;
import unnamed.RequestParams;
import unnamed.LoginObservable;
import unnamed.Logger;
import unnamed.JsonUtils;
import unnamed.KeyboardUtils2;
import unnamed.CryptoUtils;
import unnamed.DialogUtils;

/**
 * 填写信息，完成注册
 * 通用，依据intent的参数进行显示
 * 手机号注册不显示头像
 */
public class RegisterFinishActivity extends BaseActivity implements AdapterView.OnItemClickListener,JsonRequestCallback {
    private RelativeLayout avatarLayout;
    private RelativeLayout passwordLayout;
    private EditText nickNameInput;
    private EditText passwordInput;
    private ImageView maleIcon;
    private ImageView femaleIcon;
    private TextView getupTimeText;
    private TextView registerRuleText;
    private GridView gridView;
    private FansAdapter2 fansAdapter;
    /**
     * 注册手机用户的token
     */
    private String registerToken;
    RoundImageView avatarImage;
    TimePickerDialog timePickerDialog;
    /**
     * 使用三方登录时，选定的性别
     */
    private String registerGender;
    /**
     * 手机号注册
     */
    private boolean isMobileRegister;

    /**
     * Kept as zero-padded HH:mm because onClockTimeClick reads hour and minute from the fixed
     * positions 0-2 and 3-5; after registration it is passed on to clock creation.
     */
    private String alarmTime = "08:00";//默认的时间
    private AlarmModel alarmModel;
    /**
     * Reused buffer that requestUpdateAlarm empties and refills with the single current model
     * before each send.
     */
    List<AlarmModel> alarmList = new ArrayList<AlarmModel>();
    /**
     * Held so that onDestroy can unregister the same instance that onCreate registered.
     */
    private RegisterFinishObserver registerFinishObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.register_finish);

        setSwipeBackEnable(false);

        View back = findViewById(R.id.title_back);
        back.setVisibility(View.VISIBLE);

        TextView title = (TextView) findViewById(R.id.title_text);
        title.setText(R.string.register_new);

        Button rightButton = (Button) findViewById(R.id.title_button);
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(R.string.finish);

        avatarLayout = (RelativeLayout) findViewById(R.id.relate_avatar);
        passwordLayout = (RelativeLayout) findViewById(R.id.relate_pwd);
        nickNameInput = (EditText) findViewById(R.id.nick_name);
        passwordInput = (EditText) findViewById(R.id.pwd);
        maleIcon = (ImageView) findViewById(R.id.male);
        femaleIcon = (ImageView) findViewById(R.id.female);
        getupTimeText = (TextView) findViewById(R.id.getup_time);
        registerRuleText=(TextView)findViewById(R.id.tv_registerrule);
        registerRuleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Logger.i_MrFu("onReadDisclaimerClick");
                Intent it = new Intent(RegisterFinishActivity.this, AppWebViewActivity.class);
                it.putExtra("title", "用户协议");
                it.putExtra("url", "http://api.example-app.example/protocol.jsp");
                startActivity(it);
            }
        });
        // Wraps the agreement string in an underline tag, so Html.fromHtml renders it underlined
        // like a link.
        registerRuleText.setText(Html.fromHtml("<u>"+getResources().getString(R.string.register_read_disclaimer)+"</u>"));

        // Token and mode come from the starting intent; isMobile defaults to false, so a missing
        // extra selects the third-party flow.
        registerToken = getIntent().getStringExtra("token");
        isMobileRegister = getIntent().getBooleanExtra("isMobile", false);

        gridView = (GridView) findViewById(R.id.grid);
        // Starts with an empty list; requestRecommendFans fills it when the reply arrives.
        fansAdapter = new FansAdapter2(new ArrayList<FansModel>(), RegisterFinishActivity.this);
        gridView.setAdapter(fansAdapter);
        gridView.setOnItemClickListener(RegisterFinishActivity.this);

        avatarImage = (RoundImageView) findViewById(R.id.avatar);

        ImageView selectImg = (ImageView) findViewById(R.id.privacy_check);
        // The agreement box starts checked; onPrivacyClick toggles it and onRightClick reads it
        // back by id.
        selectImg.setSelected(true);

        initUserInfo();
        requestRecommendFans();
        registerFinishObserver = new RegisterFinishObserver();
        // Registered only after the views are set up, so a login notice cannot close the screen
        // halfway through setup.
        LoginObservable.get().addObserver(registerFinishObserver);
    }

    @Override
    protected void onDestroy() {
        // Covers the case where no login notice ever arrived; if update already removed the
        // observer, deleting it again does nothing.
        LoginObservable.get().deleteObserver(registerFinishObserver);
        super.onDestroy();
    }

    private void initUserInfo() {
        // Phone sign-ups hide the avatar row, and registerGender stays unset here until a gender
        // icon is tapped.
        if (isMobileRegister) {
            avatarLayout.setVisibility(View.GONE);
        } else {
            passwordLayout.setVisibility(View.GONE);

            // A missing or empty icon URL falls back to the bundled default avatar.
            String thirdUserIcon = getIntent().getStringExtra("thirdUserIcon");
            if (TextUtils.isEmpty(thirdUserIcon)) {
                avatarImage.setImageResource(R.drawable.default_avatar);
            } else {
                avatarImage.loadImage(thirdUserIcon);
            }

            String nickString = getIntent().getStringExtra("userNick");
            if (!TextUtils.isEmpty(nickString)) {
                nickNameInput.setText(nickString);
            }

            //gender m f
            registerGender = getIntent().getStringExtra("registerGender");
            // Applies the passed gender (m or f) to the icons; any other value, including a
            // missing extra, shows male.
            updateGenderViews();
        }
    }

    /**
     * Closes this screen on any login notice, including one published elsewhere, and unregisters
     * first so it is not called again.
     */
    class RegisterFinishObserver implements Observer {

        @Override
        public void update(Observable observable, Object data) {
            LoginObservable.get().deleteObserver(this);
            finish();
        }
    }


    @Override
    public void onRightClick(View v) {
        Logger.i_MrFu("onRightClick");

        // Registration stops here unless the agreement box is still checked.
        ImageView selectImg = (ImageView) findViewById(R.id.privacy_check);
        boolean selected = selectImg.isSelected();
        if (!selected) {
            Toast.makeText(RegisterFinishActivity.this, "您必须同意注册条款才能注册", Toast.LENGTH_SHORT).show();
            return;
        }

        String name = nickNameInput.getText().toString().trim();
        String pwd = passwordInput.getText().toString().trim();

        // The nickname is trimmed first, so "  Null " becomes "Null" and is rejected like an empty
        // name; names longer than 15 characters are refused as well.
        if (TextUtils.isEmpty(name) || name.length() > 15 || name.equalsIgnoreCase("null")) {
            Toast.makeText(RegisterFinishActivity.this, "用户名不能为空或者超过15个字", Toast.LENGTH_SHORT).show();
            return;
        }

        // Only the phone flow checks the password, which must be 6 to 20 characters after
        // trimming; the third-party flow hides that field.
        if(isMobileRegister) {
            if (TextUtils.isEmpty(pwd) || pwd.length() > 20 || pwd.length() < 6) {
                Toast.makeText(RegisterFinishActivity.this, "密码必须6-20之间", Toast.LENGTH_SHORT).show();
                return;
            }
        }

        // Checks the selected state of the icons rather than the registerGender field.
        if (!maleIcon.isSelected() && !femaleIcon.isSelected()) {
            Toast.makeText(RegisterFinishActivity.this, "请选择性别", Toast.LENGTH_SHORT).show();
            return;
        }

        // The password is encrypted in both flows, but only the phone request sends it.
        String password = CryptoUtils.encrypt(pwd);
        if(isMobileRegister) {
            requestMobileRegister(name, password);
        } else {
            requestThirdRegister(name);
        }
    }

    /**
     * Third-party sign-up takes the external account id, icon and user type straight from the
     * intent and sends no password.
     */
    private void requestThirdRegister(String name) {
        RequestParams params = new RequestParams();
        params.put("operationType", "registerFinish");
        params.put("userNick", name);
        params.put("thirdUserId", getIntent().getStringExtra("thirdUserId"));
        params.put("thirdUserIcon", getIntent().getStringExtra("thirdUserIcon"));
        params.put("userType", getIntent().getStringExtra("userType"));
        params.put("registerGender", registerGender);

        params.put("mac", AppApplication.getInstance().getMacAddress());
        params.put("imei", AppApplication.getInstance().getIMEI());
        params.put("imsi", AppApplication.getInstance().getIMSI());
        params.put("model", android.os.Build.MODEL);
        params.put("os", android.os.Build.VERSION.RELEASE);
        params.put("ifa", "");
        params.put("clientId", AppApplication.getInstance().generatelientId());

        // The progress dialog opened here is dismissed in requestFinished or requestFailed.
        DialogUtils.launchDialogProgress(RegisterFinishActivity.this);
        RequestManager.getInstance().requestPost(params, RegisterFinishActivity.this);
    }

    /**
     * 手机号注册
     */
    private void requestMobileRegister(String name, String pwd) {
        // Sends the token issued earlier in the phone flow together with the already encrypted
        // password, under the fixed user type mobile.
        RequestParams params = new RequestParams();
        params.put("operationType", "registerFinish");

        params.put("registerToken", registerToken);
        params.put("userNick", name);
        params.put("password", pwd);
        params.put("userType", "mobile");
        params.put("registerGender", registerGender);

        params.put("mac", AppApplication.getInstance().getMacAddress());
        params.put("imei", AppApplication.getInstance().getIMEI());
        params.put("imsi", AppApplication.getInstance().getIMSI());
        params.put("model", android.os.Build.MODEL);
        params.put("os", android.os.Build.VERSION.RELEASE);
        params.put("ifa", "");
        params.put("clientId", AppApplication.getInstance().generatelientId());

        DialogUtils.launchDialogProgress(RegisterFinishActivity.this);
        RequestManager.getInstance().requestPost(params, RegisterFinishActivity.this);
    }

    public void onPrivacyClick(View v) {
        Logger.i_MrFu("onPrivacyClick");
        // Flips the agreement box that onRightClick checks before any request is sent.
        v.setSelected(!v.isSelected());
    }

    //性别
    public void onMaleClick(View v) {
        Logger.i_MrFu("onMaleClick");
        // Sets the field, then redraws both icons so exactly one shows as selected.
        registerGender = "m";
        updateGenderViews();
    }

    public void onFemaleClick(View v) {
        Logger.i_MrFu("onFemaleClick");
        registerGender = "f";
        updateGenderViews();
    }

    private void updateGenderViews() {
        // Only f, in either case, selects female; null, empty, m or any other value selects male.
        if (TextUtils.isEmpty(registerGender) || !registerGender.equalsIgnoreCase("f")) {
            maleIcon.setSelected(true);
            femaleIcon.setSelected(false);
        } else {
            maleIcon.setSelected(false);
            femaleIcon.setSelected(true);
        }
    }

    public void onClockTimeClick(View v) {
        Logger.i_MrFu("onClockTimeClick");

        // Starts from the current date, so only the hour and minute are changed.
        final Calendar calendar = Calendar.getInstance();// 当前系统时间

        if (!TextUtils.isEmpty(alarmTime)) {
            // With the default 08:00, substring(0,2) gives 8 and substring(3,5) gives 0, so the
            // dialog opens at 8:00.
            if (alarmTime.length() >= 5) {
                int hour = Integer.parseInt(alarmTime.substring(0, 2));
                int min = Integer.parseInt(alarmTime.substring(3, 5));
                calendar.set(Calendar.HOUR_OF_DAY, hour);
                calendar.set(Calendar.MINUTE, min);
            }
        }

        // The final true argument puts the picker in 24-hour mode.
        timePickerDialog = new TimePickerDialog(RegisterFinishActivity.this, new TimePickerDialog.OnTimeSetListener() {

            @Override
            public void onTimeSet(android.widget.TimePicker view, int hourOfDay, int minute) {
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                long ts = calendar.getTimeInMillis();
                GregorianCalendar mCalendar = new GregorianCalendar();
                mCalendar.setTime(new Date(ts));
                // HH:mm zero-pads, so 7 and 5 become 07:05, which keeps the fixed-position parse
                // above valid the next time the dialog opens.
                SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
                String current = sdf.format(ts);
                    alarmTime = current;
                    getupTimeText.setText(current);
            }
        }, calendar
                .get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), true);

        timePickerDialog.show();
    }

    private void requestRecommendFans() {
        RequestParams params = new RequestParams();
        params.put("operationType", "recommend");
        // The reply lands in the recommend branch of requestFinished, which fills the grid.
        DialogUtils.launchDialogProgress(this);
        RequestManager.getInstance().requestPost(params, this);
    }

    private void requestAddFocus() {
        RequestParams params = new RequestParams();
        params.put("operationType", "addFocus");
        // Nothing is sent when no recommended account is selected.
        List<FansModel> list = fansAdapter.getSelectFans();
        if (list != null && list.size() > 0) {

            // Builds a comma-joined id list with a trailing comma; for example, ids 12 and 34 give
            // "12,34,".
            String masterId = "";
            for (FansModel fans : list) {
                masterId += fans.userId;
                masterId += ",";
            }
            params.put("masterId", masterId);
            RequestManager.getInstance().requestPost(params, this);
        }
    }


    public void saveAlarmModel() {
        // Stores the alarm as a one-element JSON list under alarmList, in preferences named after
        // the package; a null model writes an empty string instead, and commit writes
        // synchronously.
        SharedPreferences sp = getSharedPreferences(getPackageName(), Context.MODE_PRIVATE);
        List<AlarmModel> data = new ArrayList<AlarmModel>();
        data.add(alarmModel);
        if (alarmModel != null && data != null && data.size() > 0) {
            sp.edit().putString("alarmList", new com.google.gson.Gson().toJson(data)).commit();
        } else {
            sp.edit().putString("alarmList", "").commit();
        }
    }
    //同步手机闹钟 设置

    private void requestUpdateAlarm() {
        RequestParams params = new RequestParams();
        params.put("operationType", "updateAlarm");
        //清理一遍重新插新的=(
        params.put("alarmListDigest", AppApplication.getInstance().getAlarmListDigest());
        // The shared list is cleared first, so each request carries only the current model along
        // with the digest the application holds.
        alarmList.clear();
        alarmList.add(alarmModel);
        params.put("alarmList", alarmList);
        RequestManager.getInstance().requestPost(params, this);
    }

    @Override
    public void requestFinished(RequestParams requestParams, JSONObject jsonObject) {
        // Dismissed before branching, so every reply, even one that matches no branch, leaves no
        // dialog showing.
        DialogUtils.cancelDialogProgress();

        // Replies are routed by the operationType that was sent, not by anything in the response.
        String operationType = (String) requestParams.getUrlParams().get("operationType");
        if ("recommend".equals(operationType)) {
            Logger.i_MrFu("jsonObject=" + jsonObject.toString());
            JSONArray jsonArray = JsonUtils.getJSONArray(jsonObject, "focusList");
            List<FansModel> data = null;

            // An empty or missing focusList leaves the grid unchanged; each account received is
            // marked selected, so all of them are followed unless the user untaps them.
            if (jsonArray != null && jsonArray.length() > 0) {
                data = new ArrayList<FansModel>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject focus = JsonUtils.getJSONObject(jsonArray, i);
                    FansModel m = new FansModel(focus);
                    m.isSelect = true;
                    data.add(m);
                }
                fansAdapter.setFans(data);
            }

        } else if ("registerFinish".equals(operationType)) {
            String userId = JsonUtils.getString(jsonObject, "userId");
            // Without a userId the reply is ignored and the screen stays open.
            if (!TextUtils.isEmpty(userId)) {
                String sessionId = JsonUtils.getString(jsonObject, "cookie");

                // The cookie and user are set before the follow request and the instant fetch are
                // issued.
                AppApplication.getInstance().setCookie(sessionId);
                CurrentUser user = new CurrentUser();
                user.nsId = userId;
                user.avatar = JsonUtils.getString(jsonObject, "icon");
                user.nick = JsonUtils.getString(jsonObject, "userNick");
                AppApplication.getInstance().setUser(user);
                AppApplication.getInstance().requestFetchInstant();
                // 关注推荐的女神
                requestAddFocus();
                //注册需要刷新
                if (RingDetailActivity.instance != null
                        && KeyboardUtils2.registerTargetClass == RingDetailActivity.class) {
                    // The ring detail screen is flagged to refresh only when it exists and is also
                    // the screen that registration returns to.
                    RingDetailActivity.instance.refreshPending = true;
                }

                JSONObject nsProfileJson = JsonUtils.getJSONObject(jsonObject, "nsProfile");
                // A clock is created only when the reply includes nsProfile, using the time picked
                // on this screen.
                if (nsProfileJson != null) {
                    UserProfileItemNvShen userProfileItem = new UserProfileItemNvShen(nsProfileJson);

                    AlarmSyncCallback alarmSyncCallback = new AlarmSyncCallback(this);
                    alarmSyncCallback.createRandomClock(userProfileItem,alarmTime);
                }

                JsonUtils.getString(jsonObject, "activityIntro");
                Toast.makeText(RegisterFinishActivity.this, "注册成功", Toast.LENGTH_SHORT).show();

                // The intent is built from KeyboardUtils2.registerTargetClass before it is reset to MainTabActivity.
                // Swapping these two lines would always open MainTabActivity.
                Intent it = new Intent(RegisterFinishActivity.this, KeyboardUtils2.registerTargetClass);
                // Resetting the target means later registrations go to the main tab unless another
                // target is set.
                KeyboardUtils2.registerTargetClass = MainTabActivity.class;
                it.putExtra("isRegister", true);
                // With CLEAR_TOP, an existing instance of the target in the task is brought
                // forward and the screens above it are closed.
                it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(it);

                // 通知登录成功
                LoginObservable.get().loginSuccess();
                // 注册成功关闭当前页面
                finish();
            }
        } else if ("addFocus".equals(operationType)) {
            // The follow reply closes this screen, if the registration branch has not already done
            // so.
            finish();
        }
    }

    @Override
    public void requestFailed(RequestParams requestParams, String errorStr) {
        DialogUtils.cancelDialogProgress();
        // The error is shown only when there is text; the dialog is dismissed either way.
        if (!TextUtils.isEmpty(errorStr)) {
            Toast.makeText(RegisterFinishActivity.this, errorStr, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Toggles the tapped account's selection, and notifyDataSetChanged redraws the grid to
        // match.
        FansModel fans = (FansModel) parent.getAdapter().getItem(position);
        if (fans != null) {
            fans.isSelect = !fans.isSelect;
            fansAdapter.notifyDataSetChanged();
        }
    }
}

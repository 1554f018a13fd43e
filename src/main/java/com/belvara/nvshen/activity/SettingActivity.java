/*
 * Provides the settings screen, where each row's click handler opens another screen, shows a
 * dialog or sends a request through RequestManager with this activity as the callback. Two
 * requests share one callback: "checkUpdate" and "logout", which requestFinished tells apart by
 * the request's operationType. Only the update check acts on the response; the logout response is
 * otherwise ignored apart from closing the progress dialog. Results from the password-change and
 * custom-ring screens come back through onActivityResult, keyed by the two request-code fields.
 * Rows that need a signed-in user are shown or hidden on every onResume.
 */
package com.belvara.nvshen.activity;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belvara.nvshen.AppApplication;
import com.belvara.nvshen.R;
import com.belvara.nvshen.model.CurrentUser;

import org.json.JSONObject;

import unnamed.AppPreferences;
import unnamed.Analytics;
import unnamed.BufferSettingDialog;
import unnamed.CacheManager2;
import unnamed.DialogUtils;
import unnamed.JsonUtils;
import unnamed.KeyboardUtils2;
import unnamed.JsonRequestCallback;
import unnamed.RequestManager;
import unnamed.RequestParams;

public class SettingActivity extends BaseActivity implements JsonRequestCallback {

    /**
     * This and the next request code are final fields with constant initializers, so Java treats
     * them as constants, which is what lets onActivityResult use them as switch case labels.
     */
    private final int changePwdRequestCode = 0;
    private final int customRingRequestCode = 1;
    private TextView customStateView;
    /**
     * Holds the custom ring switch value, first from the launch intent and later from the current
     * user, and decides the label shown in customStateView.
     */
    private String ringCustomSwitch = "";

    class BufferSettingHolder {
        TextView selectDescView;
    }

    private BufferSettingHolder bufferHolder = new BufferSettingHolder();
    Handler handler = new Handler();

    /**
     * 设置视图加载
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting);

        // title
        findViewById(R.id.title_back).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.title_text)).setText(R.string.setting);

        // The view must be bound before setBufferType runs at the end of onCreate, because
        // setBufferType writes into it.
        bufferHolder.selectDescView = (TextView) findViewById(R.id.buffersetting_selectdesc);

        // 版本号
        TextView version = (TextView) findViewById(R.id.version);
        String str = "检查更新(当前版本:v" + getVersionName() + ")";
        version.setText(str);
        if (getIntent() != null) {
            // getStringExtra returns null when the extra is absent, and the null then falls to the
            // blank branch below, because "YES".equalsIgnoreCase(null) is false.
            ringCustomSwitch = getIntent().getStringExtra("ringCustomSwitch");
        }
        // 自定义来电服务
        customStateView = (TextView) findViewById(R.id.tv_customstate);
        // The match ignores case here, so "yes" shows 开启, "no" shows 关闭 and any other value shows
        // nothing; onActivityResult uses a stricter rule.
        if ("YES".equalsIgnoreCase(ringCustomSwitch)) {
            customStateView.setText("开启");
        } else if ("NO".equalsIgnoreCase(ringCustomSwitch)) {
            customStateView.setText("关闭");
        } else {
            customStateView.setText("");
        }

        // The stored buffer choice sets the row's description; a value outside 0 to 2 leaves the
        // layout's default text.
        int type = AppPreferences.getBufferNetwork(this);
        setBufferType(type);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The check runs on every resume rather than once in onCreate, so the account rows show
        // again after a login made on another screen, or hide after a logout.
        if (AppApplication.getInstance().getCurrentUser() == null) {
            findViewById(R.id.btn_change_pwd).setVisibility(View.GONE);
            findViewById(R.id.btn_quit).setVisibility(View.GONE);
            findViewById(R.id.privacy_setting).setVisibility(View.GONE);
            findViewById(R.id.custom_ring).setVisibility(View.GONE);
        } else {
            findViewById(R.id.btn_change_pwd).setVisibility(View.VISIBLE);
            findViewById(R.id.btn_quit).setVisibility(View.VISIBLE);
            findViewById(R.id.privacy_setting).setVisibility(View.VISIBLE);
            findViewById(R.id.custom_ring).setVisibility(View.VISIBLE);
        }

    }

    /**
     * get the version name
     */
    private String getVersionName() {
        String versionName;
        try {
            PackageManager manager = getPackageManager();
            PackageInfo info = manager.getPackageInfo(getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // If the package lookup fails, the placeholder text is shown in the "check update"
            // label.
            versionName = "unknow";
        }
        return versionName;
    }

    public void onPwdSettingClick(View v) {
        Intent intent = new Intent(SettingActivity.this, ChangePasswordActivity.class);
        // changePwdRequestCode brings the result back to onActivityResult, which sends the user to
        // the login screen on RESULT_OK.
        this.startActivityForResult(intent, changePwdRequestCode);
    }

    public void onPhoneClick(View v) {
    }

    public void onClockUseDescClick(View v) {
        // Devices that KeyboardUtils2 reports as whitelisted get a dedicated screen; all other
        // devices get a help page opened in LinkActivity.
        if (KeyboardUtils2.isWhitelistDevices()) {
            Intent intent = new Intent(SettingActivity.this, WhiteListActivity.class);
            startActivity(intent);
        } else {
            Intent intent = new Intent(this, LinkActivity.class);
            intent.putExtra("url", "http://m.faq.example/faq_open_clock.jsp");
            startActivity(intent);
        }
    }
    public void onCleanCacheClick(View v) {
        DialogUtils.showAlertDialog(this, R.string.cache_delete_title, R.string.cache_delete_info, R.string.cache_delete_ok, R.string.cache_delete_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,int view) {
                DialogUtils.showShortToast(SettingActivity.this, getString(R.string.setting_startclean_cache));
                // The cache is cleared synchronously on the dialog callback, right after the toast
                // is posted.
                CacheManager2.get().clearForceCacheSync(getApplicationContext());
            }
        }, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog,int which) {
                dialog.cancel();
            }
        });
    }
    public void onFeedBackClick(View v) {
        startActivity(new Intent(this, FeedBackActivity.class));
    }

    public void onCommentAppClick(View v) {
        try {
            // The market: scheme lets an installed app store open this app's listing; with no
            // handler, startActivity throws ActivityNotFoundException and a toast is shown.
            String mAddress = "market://details?id=" + getPackageName();
            Intent marketIntent = new Intent("android.intent.action.VIEW");
            marketIntent.setData(Uri.parse(mAddress));
            startActivity(marketIntent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.appmarket_comment_nofound, Toast.LENGTH_LONG).show();
        }
    }

    public void onCheckUpdateClick(View v) {
        RequestParams param = new RequestParams();
        param.put("operationType", "checkUpdate");
        // The progress dialog opened here is closed in requestFinished or requestFailed.
        DialogUtils.launchDialogProgress(this);
        RequestManager.getInstance().requestPost(param, this);
    }

    public void onQuitClick(View v) {
        Analytics.onEvent(this, "ns_e_logout_c");

        // Only the second listener acts; the first one is empty, so that choice just closes the
        // dialog.
        DialogUtils.showAlertDialog(this, getResources().getString(R.string.tips), getResources().getString(R.string.quitlogin),
                getResources().getString(R.string.cancel), getResources().getString(R.string.confirm),
                new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                }, new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The logout steps run in this order: app-level quit, the logout request,
                        // cancelling delayed alarms, then the analytics event, before switching to
                        // the login screen.
                        AppApplication.getInstance().quit();

                        logout();

                        RingtoneActivity.cancelAllDelayAlarm();

                        Analytics.onEvent(SettingActivity.this, "ns_e_user_quitlogin");
                        // 跳到登录页
                        Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
                        startActivity(intent);
                        // 关闭自己和MainTabActivity
                        SettingActivity.this.finish();
                        // MainTabActivity is finished through its static instance field so that no
                        // main-tab screen stays under the login screen.
                        MainTabActivity.instance.finish();
                    }
                });
    }

    private void logout() {
        RequestParams params = new RequestParams();
        params.put("operationType", "logout");
        // The result goes to requestFinished, which matches only "checkUpdate", so a logout reply
        // does nothing beyond closing any progress dialog.
        RequestManager.getInstance().requestPost(params, this);
    }

    public void onBufferSettingClick(View v) {
        BufferSettingDialog dialog = new BufferSettingDialog(this);
        dialog.setOnClickListener(new BufferSettingDialog.BufferChoiceListener() {
            @Override
            public void onClick(int type) {
                // The dialog reports the chosen type, and only the row's label is updated here.
                setBufferType(type);
            }
        });
        dialog.show();
    }

    private void setBufferType(int type) {
        // Types 0, 1 and 2 map to the all, part and Wi-Fi descriptions; any other value leaves the
        // text unchanged.
        switch (type) {
            case 0:
                bufferHolder.selectDescView.setText(R.string.buffersetting_all);
                break;

            case 1:
                bufferHolder.selectDescView.setText(R.string.buffersetting_part);
                break;

            case 2:
                bufferHolder.selectDescView.setText(R.string.buffersetting_wifi);
                break;
        }
    }

    /**
     * 隐私设置点击事件
     *
     * @param v
     */
    public void onPrivacyClick(View v) {
        Intent i = new Intent(SettingActivity.this, PrivacyActivity.class);
        startActivity(i);
        Analytics.onEvent(SettingActivity.this, "ns_e_private_c");
    }

    /**
     * 消息提醒点击事件
     *
     * @param v
     */
    public void onMsgRemindClick(View v) {
        Intent i = new Intent(SettingActivity.this, MsgRemindActivity.class);
        startActivity(i);
        Analytics.onEvent(SettingActivity.this, "ns_e_private_c");
    }

    public void onCustomRingClick(View v) {
        Intent i = new Intent(SettingActivity.this, CustomRingServiceActivity.class);
        // customRingRequestCode brings the result back so the on/off label can be refreshed.
        startActivityForResult(i, customRingRequestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK, such as a cancelled screen, change nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case changePwdRequestCode:// 修改密码返回
                    // After a successful password change the user is sent to the login screen and
                    // this screen is closed.
                    Intent intent = new Intent(this, LoginActivity.class);
                    startActivity(intent);
                    finish();
                    break;
                case customRingRequestCode:// 自定义来电服务返回
                    CurrentUser user = AppApplication.getInstance().getCurrentUser();
                    if (user != null) {
                        // With no signed-in user, the previous value is kept. The compare below is
                        // case-sensitive, and any value other than "YES" shows 关闭, including null
                        // and blank.
                        ringCustomSwitch = user.ringCustomSwitch;
                    }
                    if("YES".equals(ringCustomSwitch)){
                        customStateView.setText("开启");
                    }else{
                        customStateView.setText("关闭");
                    }
                    break;
            }
        }
    }

    @Override
    public void requestFinished(RequestParams requestParams, JSONObject jsonObject) {
        DialogUtils.cancelDialogProgress();
        // The request's own parameters carry its operationType, which is how the one callback can
        // tell update checks from logout replies.
        String type = (String) requestParams.get("operationType");
        if ("checkUpdate".equals(type)) {
            String hasNew = JsonUtils.getString(jsonObject, "hasNewVersion");
            // The comparison ignores case; any other value, including a missing key, is treated as
            // already up to date.
            if ("yes".equalsIgnoreCase(hasNew)) {
                DialogUtils.showUpgradeAlertDialog(true);
            } else {
                DialogUtils.showAlertDialog(this, "版本检测", "已是最新版本！", "确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }
        }
    }

    @Override
    public void requestFailed(RequestParams requestParams, String errorStr) {
        // No message is shown on failure; only the progress dialog is closed.
        DialogUtils.cancelDialogProgress();
    }

}

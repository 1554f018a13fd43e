/*
 * Finishes sign-up for a user who arrived through a third-party login, using the nick, avatar, id,
 * type and gender passed as intent extras. onCreate shows that profile, fills a grid with a
 * recommended list whose entries all start selected, and registers an observer that closes the
 * screen on a login report. Both network calls answer through requestFinished, which tells them
 * apart by the operationType sent with the request. A registerFinish reply carrying a userId
 * stores the cookie and user, opens a guide or the pending redirect screen, finishes, announces
 * the login and then posts addFocus for the entries still selected.
 */
package com.belvara.nvshen.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvara.nvshen.AppApplication;
import com.belvara.nvshen.R;
import com.belvara.nvshen.model.CurrentUser;
import com.belvara.nvshen.model.FansModel;
import com.belvara.nvshen.view.RoundImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.FansAdapter2;
import unnamed.JsonUtils;
import unnamed.LoginRedirect;
import unnamed.DialogUtils;
import unnamed.RequestManager;
import unnamed.JsonRequestCallback;
import unnamed.RequestParams;
import unnamed.LoginObservable;
import unnamed.Analytics;

public class ThirdConfirmActivity extends BaseActivity implements
        AdapterView.OnItemClickListener, JsonRequestCallback {

    private GridView gridView;
    /**
     * Backs the grid; the isSelect flags on its items, toggled in onItemClick, decide which
     * entries requestAddFocus sends.
     */
    private FansAdapter2 fansAdapter;
    private FinishOnLoginObserver loginObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.third_confirm);
        findViewById(R.id.title_back).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.title_text)).setText(R.string.register);
        // A missing or empty icon extra falls back to the bundled default avatar instead of
        // loading a remote image.
        String thirdUserIcon = getIntent().getStringExtra("thirdUserIcon");
        RoundImageView avatar = (RoundImageView) findViewById(R.id.avatar);
        if (TextUtils.isEmpty(thirdUserIcon)) {
            avatar.setImageResource(R.drawable.default_avatar);
        } else {
            avatar.loadImage(thirdUserIcon);
        }
        TextView nick = (TextView) findViewById(R.id.nick);
        nick.setText(getIntent().getStringExtra("userNick"));

        gridView = (GridView) findViewById(R.id.grid);
        // Starts empty; the recommend reply replaces the list through setFans.
        List<FansModel> fans = new ArrayList<FansModel>();
        fansAdapter = new FansAdapter2(fans, this);
        gridView.setAdapter(fansAdapter);
        gridView.setOnItemClickListener(this);

        ImageView ivCheck = (ImageView) findViewById(R.id.privacy_check);
        // The terms box starts selected, so the user counts as agreeing unless they tap it off;
        // onFinishClick reads this same selected state.
        ivCheck.setSelected(true);

        requestRecommendList();
        // Closes this screen when LoginObservable reports a login. The observer removes itself on its
        // first update.
        loginObserver = new FinishOnLoginObserver();
        LoginObservable.get().addObserver(loginObserver);
    }

    private void requestRecommendList() {
        RequestParams params = new RequestParams();
        params.put("operationType", "recommend");

        // The progress dialog opened here is closed by requestFinished or requestFailed, whichever
        // answers.
        DialogUtils.launchDialogProgress(this);

        RequestManager.getInstance().requestPost(params, this);
    }

    public void onFinishClick(View v) {
        // While the terms box is unselected, registration stops at a short toast and no request is
        // sent.
        if (!findViewById(R.id.privacy_check).isSelected()) {
            DialogUtils.showShortToast(this, "您必须同意注册条款才能注册");
            return;
        }

        RequestParams params = new RequestParams();
        params.put("operationType", "registerFinish");
        params.put("userNick", getIntent().getStringExtra("userNick"));
        params.put("thirdUserId", getIntent().getStringExtra("thirdUserId"));
        params.put("thirdUserIcon", getIntent().getStringExtra("thirdUserIcon"));
        params.put("userType", getIntent().getStringExtra("userType"));
        params.put("registerGender",
                getIntent().getStringExtra("registerGender"));
        // Device identifiers from the application object go along with the third-party profile;
        // ifa is always sent empty.
        params.put("mac", AppApplication.getInstance().getMacAddress());
        params.put("imei", AppApplication.getInstance().getIMEI());
        params.put("imsi", AppApplication.getInstance().getIMSI());
        params.put("model", android.os.Build.MODEL);
        params.put("os", android.os.Build.VERSION.RELEASE);
        params.put("ifa", "");
        params.put("clientId",AppApplication.getInstance().generatelientId());

        DialogUtils.launchDialogProgress(this);

        RequestManager.getInstance().requestPost(params, this);

    }

    public void onPrivacyClick(View v) {
        v.setSelected(!v.isSelected());
    }

    public void onReadDisclaimerClick(View view) {
        Intent tool = new Intent(ThirdConfirmActivity.this,
                AppWebViewActivity.class);
        tool.putExtra("title", "用户协议");
        tool.putExtra("url", "http://api.app.example/protocol.jsp");
        startActivity(tool);
    }

    @Override
    public void requestFinished(RequestParams requestParams, JSONObject json) {

        // Both requests that open the progress dialog answer here, so it is closed before
        // branching.
        DialogUtils.cancelDialogProgress();

        String operationType = (String) requestParams.getUrlParams().get(
                "operationType");
        // Entries from the recommend reply are marked selected, so a user who taps nothing follows
        // them all; a missing or empty focusList leaves the grid as it was.
        if ("recommend".equals(operationType)) {

            final JSONArray jsonArray = JsonUtils.getJSONArray(json,
                    "focusList");
            if (jsonArray != null && jsonArray.length() > 0) {
                List<FansModel> list = new ArrayList<FansModel>();
                for (int i = 0; i < jsonArray.length(); i++) {
                    final JSONObject m = JsonUtils.getJSONObject(jsonArray, i);
                    FansModel model = new FansModel(m);
                    model.isSelect = true;
                    list.add(model);
                }
                fansAdapter.setFans(list);
            }

        } else {
            // Every other reply lands in this branch, addFocus included; only a reply with a
            // non-empty userId is acted on.
            final String userId = JsonUtils.getString(json, "userId");
            if (!TextUtils.isEmpty(userId)) {
                final String cookie = JsonUtils.getString(json, "cookie");
                AppApplication.getInstance().setCookie(cookie);
                // Only qq, weixin and weibo, ignoring case, log a registration event; any other
                // userType logs none.
                if ("qq".equalsIgnoreCase(getIntent().getStringExtra(
                        "userType"))) {
                    Analytics.onEvent(this, "ns_e_register_c",
                            "channel:qq");
                } else if ("weixin".equalsIgnoreCase(getIntent().getStringExtra(
                        "userType"))) {
                    Analytics.onEvent(this, "ns_e_register_c",
                            "channel:weixin");
                } else if ("weibo".equalsIgnoreCase(getIntent().getStringExtra(
                        "userType"))) {
                    Analytics.onEvent(this, "ns_e_register_c",
                            "channel:weibo");
                }

                final CurrentUser user = new CurrentUser();
                user.nsId = userId;
                user.avatar = JsonUtils.getString(json, "icon");
                user.nick = JsonUtils.getString(json, "userNick");
                AppApplication.getInstance().setUser(user);

                // The detail screen is flagged for refresh only when an instance exists and it is
                // also where this login should return.
                if (RingDetailActivity.instance != null
                        && LoginRedirect.redirectTarget == RingDetailActivity.class) {
                    RingDetailActivity.instance.refreshPending = true;
                }

                String canGuide = JsonUtils.getString(json, "canGuide");
                // Only the exact value YES opens the guide; any other value goes to the redirect
                // target.
                if (canGuide.equals("YES")) {
                    // 以打开第一个引导页面
                    String giftTutorial = JsonUtils.getString(json,
                            "giftTutorial");
                    Intent intent = new Intent(this,
                            GuideFirstClockActivity.class);
                    intent.putExtra("giftTutorial", giftTutorial);
                    startActivity(intent);
                } else {

                    AppApplication.getInstance().requestAlarmList(this);

                    // The target is read before being reset to MainTabActivity, so this login
                    // opens the pending screen while later ones default to the main tabs;
                    // CLEAR_TOP brings an existing instance forward and closes the activities
                    // above it.
                    Intent intent = new Intent(this,
                            LoginRedirect.redirectTarget);
                    LoginRedirect.redirectTarget = MainTabActivity.class;
                    intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                }
                // Finishing comes before the login broadcast and the addFocus post; the addFocus
                // reply still reaches this object through requestFinished.
                this.finish();

                LoginObservable.get().loginSuccess();

                requestAddFocus();
            }
        }
    }

    /**
     * Sends the selected ids joined with a trailing comma, e.g. ids 5 and 9 give masterId 5,9,
     * with the final comma kept. With nothing selected no request is made; it opens no progress
     * dialog either way.
     */
    private void requestAddFocus() {
        RequestParams params = new RequestParams();
        params.put("operationType", "addFocus");
        List<FansModel> fans = fansAdapter.getSelectFans();
        if (fans != null && fans.size() > 0) {
            String masterId = "";
            for (FansModel model : fans) {
                masterId += model.userId;
                masterId += ",";
            }
            params.put("masterId", masterId);
            RequestManager.getInstance().requestPost(params, this);
        }
    }

    @Override
    public void requestFailed(RequestParams requestParams, String strErrorMsg) {

        // Closes the dialog from either request and shows the server's message as a toast.
        DialogUtils.cancelDialogProgress();

        Toast.makeText(this, strErrorMsg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Reads the model from the grid's adapter, flips its selection and redraws so the check
        // state updates.
        Adapter adapter = (Adapter) parent.getAdapter();
        FansModel model = (FansModel) adapter.getItem(position);
        if (model != null) {
            model.isSelect = !model.isSelect;
            fansAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregisters here in case no login ever arrived to trigger the observer's own removal.
        LoginObservable.get().deleteObserver(loginObserver);
        super.onDestroy();
    }

    /**
     * Non-static so it can finish the enclosing activity; the update data is ignored, so any
     * notification closes the screen.
     */
    class FinishOnLoginObserver implements Observer {
        @Override
        public void update(Observable observable, Object data) {
            LoginObservable.get().deleteObserver(this);
            ThirdConfirmActivity.this.finish();
        }
    }

}

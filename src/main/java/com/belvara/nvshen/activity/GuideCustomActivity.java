/*
 * Walks a new user through ordering one custom ring. On creation it fetches a random set of rings
 * from the server and shows them in a cover flow with a price label and tips. The user picks a
 * ring, can preview its video, enters a nickname and confirms to place an order. Both network
 * calls report back through this activity's own JsonRequestCallback methods, which route each
 * reply by its operationType parameter. The listeners share selectedRing, customRingModel, the
 * video panel and keyboardShown, so an order can go out only after the list has been bound and an
 * item selected.
 */
package com.belvara.nvshen.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvara.nvshen.R;
import com.belvara.nvshen.model.RandomCustomRingModel;
import com.belvara.nvshen.model.RingModel;
import com.belvara.nvshen.view.KeyboardLayout;
import com.belvara.nvshen.view.ProgressVideoView;
import com.belvara.nvshen.view.UserLevel;
import com.belvara.nvshen.view.fancycoverflow.FancyCoverFlow;

import org.json.JSONObject;

import unnamed.RingAdapter;
import unnamed.Logger;
import unnamed.DialogUtils;
import unnamed.RequestManager;
import unnamed.JsonRequestCallback;
import unnamed.RequestParams;
import unnamed.Analytics;

/**
 * Because it is its own request callback, replies to both the guide request and the order request
 * arrive in the same requestFinished and requestFailed methods.
 */
public class GuideCustomActivity extends BaseActivity implements JsonRequestCallback {
    /** 随机定制铃声数据 */
    private RandomCustomRingModel customRingModel;

    /** 音乐列表 */
    private RingAdapter ringAdapter;

    /** 视频面板 */
    private View videoPanel;

    /** 视频播放 */
    private ProgressVideoView videoView;

    /** 音乐列表控件 */
    private FancyCoverFlow coverFlow;

    /** 昵称输入框的提示文字 */
    private String nickName;

    /** 当前选中的铃声 */
    private RingModel selectedRing;

    /** 是否显示了键盘 */
    private boolean keyboardShown = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.guide_custom);
        // The hint text must be loaded before initViews, which sets it as the nickname hint, and
        // NickTextWatcher restores it later.
        nickName = getResourceString(R.string.custom_nick);
        initViews();

        // The cover flow has to be looked up here, before requestGuideData, because bindGuideData
        // sets the adapter on it when the reply arrives.
        initCoverFlow();

        requestGuideData();
    }

    private void initViews() {
        View backBtn = findViewById(R.id.title_back);
        // Both title bar buttons are hidden, so the back key handled in dispatchKeyEvent is the
        // only way out of this page besides ordering.
        backBtn.setVisibility(View.GONE);

        View otherBtn = findViewById(R.id.title_button);
        otherBtn.setVisibility(View.GONE);

        // 让标题获取焦点
        TextView titleView = (TextView) findViewById(R.id.title_text);
        titleView.setText(R.string.composer_customring);
        titleView.setFocusable(true);
        // The title takes focus so that the nickname field does not start out focused.
        titleView.requestFocus();

        EditText editNick = (EditText) findViewById(R.id.edit_nick);
        editNick.addTextChangedListener(new NickTextWatcher());
        editNick.setHint(nickName);
        // The hint is drawn in a light grey, RGB 194 on each channel.
        editNick.setHintTextColor(Color.rgb(194, 194, 194));

        View confirmBtn = findViewById(R.id.btn_confirm);
        confirmBtn.setOnClickListener(new ConfirmClickListener());

        // KeyboardStateListener keeps keyboardShown current, and dispatchKeyEvent reads that flag
        // when the back key is released.
        KeyboardLayout rootLayout = (KeyboardLayout) findViewById(R.id.rootLayout);
        // 监听键盘状态的变化, -3 表示键盘出现
        rootLayout.setOnkbdStateListener(new KeyboardStateListener());
    }

    private void initCoverFlow() {
        videoPanel = findViewById(R.id.panel_video);
        videoView = (ProgressVideoView) findViewById(R.id.progress_video_view);

        coverFlow = (FancyCoverFlow) findViewById(R.id.fancyCoverFlow);
        // The video view is given the cover flow before any listener is set on the flow.
        videoView.coverFlow = coverFlow;

        // Scrolling hides the video panel, selecting an item records selectedRing, and clicking an
        // item shows or moves the video panel.
        coverFlow.setOnScrollDefineListener(new CoverScrollListener());
        coverFlow.setOnItemSelectedListener(new CoverItemSelectedListener());
        coverFlow.setOnItemClickListener(new CoverItemClickListener());
    }

    /**
     * 从服务器拉取引导页信息
     */
    private void requestGuideData() {
        // The progress dialog opened here is closed in both requestFinished and requestFailed.
        DialogUtils.launchDialogProgress(this);

        RequestParams params = new RequestParams();
        params.put("operationType", "guideRandomCustomRing");
        params.put("randomDigest", "1");

        // The reply comes back to this activity with operationType guideRandomCustomRing, which
        // leads to bindGuideData.
        RequestManager.getInstance().requestPost(params, this);
        Analytics.onEvent(this, "ns_e_guide_custom_request");
    }

    @Override
    public void requestFinished(RequestParams requestParams, JSONObject jsonObject) {
        DialogUtils.cancelDialogProgress();

        // The route is chosen from the operationType stored in the request's URL parameters; a
        // reply for any other operation only closes the progress dialog.
        if (requestParams.getUrlParams().get("operationType").equals("guideRandomCustomRing")) {
            bindGuideData(jsonObject);
        } else if (requestParams.getUrlParams().get("operationType").equals("payOrder2")) {
            // The content of the order reply is not inspected; any successful reply leads to the
            // main page.
            onOrderPaid(jsonObject);
        }
    }

    @Override
    public void requestFailed(RequestParams requestParams, String errorStr) {
        DialogUtils.cancelDialogProgress();

        // The activity stays open after a failure, so a failed guide request leaves selectedRing
        // null and Confirm then shows request_failure.
        Toast.makeText(this, errorStr, Toast.LENGTH_LONG).show();
    }

    /**
     * 更新UI, 将随机的铃声列表呈现给用户
     *
     * @param jsonObject
     */
    private void bindGuideData(JSONObject jsonObject) {
        customRingModel = new RandomCustomRingModel(jsonObject);

        // 展示价格标签
        showPrice(customRingModel.price.day, customRingModel.price.nb);

        // 展示提示
        TextView tipsView = (TextView) findViewById(R.id.tips);
        tipsView.setText(customRingModel.tips);

        // 展示铃声列表
        ringAdapter = new RingAdapter(this, customRingModel.ringList);
        coverFlow.setAdapter(ringAdapter);

        // The middle item is selected first: 5 rings give 5 / 2 = 2, the third item, and 4 rings
        // give 2 as well.
        int position = customRingModel.ringList.size() / 2;
        // Once the selection is reported to CoverItemSelectedListener, it fills selectedRing and
        // the nickname and level views above the list.
        coverFlow.setSelection(position);
    }

    /**
     * 显示价格, 格式为 天数(数量+神币)
     *
     * @param day
     * @param nb
     */
    private void showPrice(String day, String nb) {
        String dayStr = day;
        // With day "30" and nb "5", the label becomes "30(5", then the shenbi string, then ")".
        dayStr = new StringBuilder(String.valueOf(dayStr)).append("(").append(nb).append(getResourceString(R.string.shenbi)).append(")").toString();

        TextView priceView = (TextView) findViewById(R.id.price);
        priceView.setText(dayStr);
    }

    /**
     * 支付完成后跳转到主页面
     *
     */
    private void onOrderPaid(JSONObject jsonObject) {
        Intent intent = new Intent(this, MainTabActivity.class);
        startActivity(intent);
        // This guide page is finished so it does not stay behind the main page.
        finish();

        Toast.makeText(this, R.string.guide_order_success, Toast.LENGTH_LONG).show();
    }

    private String getResourceString(int id) {
        return getResources().getString(id);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        Logger.d("sailor", "dispatchKeyEvent");
        // Only the release of the back key is intercepted, and only while the keyboard is hidden;
        // when the keyboard is up, the event goes to default handling.
        if (event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_BACK && !keyboardShown) {
            showExitDialog();
        } else {
            return super.dispatchKeyEvent(event);
        }

        // Returning true consumes the back release, so the default back action does not also run.
        return true;
    }

    private void showExitDialog() {
        DialogUtils.showAlertDialog(this, getResources().getString(R.string.tips), getResources().getString(R.string.guide_exit),
                                    getResources().getString(R.string.cancel), getResources().getString(R.string.confirm),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Confirming the exit leaves the guide without placing
                                            // an order and opens the main tab page.
                                            Intent intent = new Intent(GuideCustomActivity.this, MainTabActivity.class);
                                            startActivity(intent);
                                            finish();
                                        }
                                    });
    }

    /**
     * 输入内容为空时恢复提示文字
     */
    class NickTextWatcher implements TextWatcher {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Each time the field is emptied, the hint is set again to the text loaded in
            // onCreate.
            if (s.length() == 0) {
                EditText editNick = (EditText) findViewById(R.id.edit_nick);
                editNick.setHint(nickName);
            }
        }
    }

    /**
     * 点击确认按钮
     */
    class ConfirmClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            EditText editNick = (EditText) findViewById(R.id.edit_nick);
            // The text is trimmed first, so a nickname made only of spaces counts as empty.
            String content = editNick.getText().toString().trim();

            if (TextUtils.isEmpty(content)) {
                Toast.makeText(GuideCustomActivity.this, R.string.no_nick, Toast.LENGTH_SHORT).show();
            } else {
                // selectedRing is still null when the ring list failed to load or no item has been
                // reported as selected yet.
                if (selectedRing == null) {
                    Toast.makeText(GuideCustomActivity.this, R.string.request_failure, Toast.LENGTH_LONG).show();
                } else {
                    DialogUtils.launchDialogProgress(GuideCustomActivity.this);

                    RequestParams params = new RequestParams();
                    params.put("operationType", "payOrder2");
                    // The ring comes from the current selection, while the token, balance and
                    // price id all come from the model bound in bindGuideData.
                    params.put("ringId", selectedRing.ringId);
                    params.put("orderRingToken", customRingModel.orderRingToken);
                    params.put("balance", customRingModel.balance);
                    params.put("ringVersionCode", "3");
                    params.put("flag", "order");
                    params.put("priceId", customRingModel.price.priceId);
                    params.put("content", content);
                    params.put("isGuide", "YES");

                    // The reply arrives with operationType payOrder2 and leads to onOrderPaid.
                    RequestManager.getInstance().requestPost(params, GuideCustomActivity.this);
                }
            }
        }
    }

    class CoverScrollListener implements FancyCoverFlow.OnScrollDefineListener {
        @Override
        public boolean onScrollDefine(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY, boolean scroll) {
            // Any scroll gesture closes an open video panel and stops playback if it is running.
            if (videoPanel.getVisibility() == View.VISIBLE) {
                // 自动消失
                videoPanel.setVisibility(View.GONE);
                // 滑动若发现在播放视频就尝试将其停止
                if (videoView.isPlaying()) {
                    videoView.stop();
                }
            }

            // The flow's own scroll decision is returned unchanged, so closing the panel never
            // blocks scrolling.
            return scroll;
        }
    }

    class CoverItemSelectedListener implements AdapterView.OnItemSelectedListener {
        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // This relies on each item view's tag holding its RingModel, the same tag that play
            // reads when an item is clicked.
            RingModel ringModel = (RingModel) view.getTag();

            // 通过选中项的tag获取铃声, 下单时使用其ringId
            selectedRing = ringModel;

            // 上方女神昵称
            TextView nameView = (TextView) findViewById(R.id.nvshen_name);
            nameView.setText(ringModel.ringGeneratorNick);

            // 显示女神的等级
            UserLevel levelTextView = (UserLevel) findViewById(R.id.level);
            levelTextView.setLevel(ringModel.ringGeneratorLevel);
        }
    }

    class CoverItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Clicking an item that is not the selected one only closes the video panel.
            if (!view.isSelected()) {
                // 非选中情况下点击, 就消除视频面板
                if (videoPanel.getVisibility() == View.VISIBLE) {
                    videoPanel.setVisibility(View.GONE);
                    if (videoView.isPlaying()) {
                        videoView.stop();
                    }
                }
            } else {
                // 选中情况下点击, 将视频面板移动到当前选中项的位置
                if (Build.VERSION.SDK_INT > 11) {
                    videoPanel.setX(view.getX());
                    videoPanel.setY(view.getY());
                } else {
                    FrameLayout.LayoutParams params1 = (FrameLayout.LayoutParams) videoPanel.getLayoutParams();
                    params1.leftMargin = view.getLeft();
                    params1.topMargin = view.getTop();

                    videoPanel.setLayoutParams(params1);
                }
                FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) videoPanel.getLayoutParams();
                params.height = view.getHeight();
                // The panel takes the size of the clicked item so the video covers that cover
                // exactly.
                params.width = view.getWidth();
                // 面板未显示时显示并播放视频, 否则交给视频控件处理点击
                if (videoPanel.getVisibility() == View.GONE) {
                    videoPanel.setVisibility(View.VISIBLE);
                    videoView.setVisibility(View.VISIBLE);

                    videoView.play((RingModel) view.getTag());
                    Analytics.onEvent(GuideCustomActivity.this, "ns_e_createcustomring_playvideo");
                } else {
                    if (videoView.isPlaying()) {
                        // While playing, the click goes to the video view itself; otherwise it
                        // goes to the video view's play button.
                        videoView.onClick(videoView);
                    } else {
                        videoView.onClick(videoView.playButton);
                    }
                }
            }
        }
    }

    class KeyboardStateListener implements KeyboardLayout.OnKbdStateListener {
        @Override
        public void onKeyBoardStateChange(int state) {
            // -3 表示键盘出现, 其他表示键盘消失
            Logger.d("sailor", "onKeyBoardStateChange: " + state);
            // The flag is true only for state -3; every other value counts as the keyboard being
            // hidden.
            keyboardShown = (-3 == state);
        }
    }
}

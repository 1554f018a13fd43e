/*
 * Runs a one-to-one chat screen between the signed-in user and a target user whose ids come from
 * the launching intent. Both ids are combined into a session id that every message query and send
 * uses. While the screen is resumed, a Handler loop polls for messages newer than newestMsgTime,
 * and pulling the list down asks for messages older than oldestMsgTime. Text, voice and image
 * messages are added to the adapter at once, then updated in place by a per-message callback when
 * the server replies. Input mode, the emoticon pager, the expand panel and the soft keyboard are
 * kept so that at most one of them is in the way at a time.
 */
package com.belvara.nvshen.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.belvara.nvshen.AppApplication;
import com.belvara.nvshen.R;
import com.belvara.nvshen.model.CurrentUser;
import com.belvara.nvshen.model.MsgModel;
import com.belvara.nvshen.model.UserProfileAbridgedItem;
import com.belvara.nvshen.model.XhhQueryUserProfileModel;
import com.belvara.nvshen.view.CustomToast;
import com.belvara.nvshen.view.KeyboardLayout;
import com.belvara.nvshen.view.PullRefreshBaseView;
import com.belvara.nvshen.view.PullRefreshListView;
import com.belvara.nvshen.view.PullRefreshListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.FacePagerAdapter;
import unnamed.ChatMessageAdapter;
import unnamed.DrawableUtils;
import unnamed.KeyboardUtils;
import unnamed.CacheManager;
import unnamed.RequestManager;
import unnamed.JsonRequestCallback;
import unnamed.RequestParams;
import unnamed.VoiceRecorder;
import unnamed.Logger;
import unnamed.FileTypeUtil;
import unnamed.JsonUtils;
import unnamed.StringUtils;
import unnamed.ReportDialog;
import unnamed.Analytics;

/**
 * @ClassName: MessageActivity
 * @Description: 消息发送界面
 * 
 */
public class MessageActivity extends BaseActivity implements ViewPager.OnPageChangeListener, TextWatcher,
        View.OnClickListener, View.OnFocusChangeListener, JsonRequestCallback, PullRefreshListener {

    /***** 状态变量 *********************************************************/

    /** 拍摄图片路径 **/
    private String cameraImagePath;
    /** 参数中的SESSION_ID **/
    private String sessionId;
    /** 参数中的TARGET_ID **/
    private String targetId;
    /** 老的消息的时间－最早一条消息 **/
    private String oldestMsgTime;
    /** 新的消息的时间－最近一条消息 **/
    private String newestMsgTime;
    /** 页面的title **/
    private String targetName;
    /**
     * Built once by initMoreMenu with home, report and blacklist entries. The title_more click
     * shows or dismisses it.
     */
    private PopupWindow morePopup;
    /**
     * Its text also serves as the blacklist state: onClick compares it with the add_blacklist
     * string to pick which request to send, and blacklistCallback flips it on success.
     */
    private TextView blacklistItem;
    /** 当前用户 **/
    private CurrentUser currentUser;
    /** view 部分 ******************************************** **/
    private PullRefreshListView pullRefreshList;
    /**
     * Inner ListView of pullRefreshList. Its transcript mode is switched while older messages are
     * prepended.
     */
    private ListView messageList;
    private EditText inputView;
    private Button voicePressButton;
    /**
     * Swapped with voicePressButton by onLeftClick, so only one of text input and press-to-talk is
     * visible.
     */
    private View editPanelView;
    /**
     * pagerPanel holds the emoticon pager and expandPanel holds the photo, camera and other
     * actions. isPanelShowing treats either one being visible as a panel on screen.
     */
    private View pagerPanel;
    private View expandPanel;
    /**
     * The four dots mirror emoticon pages 0 to 3. onPageSelected selects exactly one of them for
     * those positions.
     */
    private View pageDot0;
    private View pageDot1;
    private View pageDot2;
    private View pageDot3;
    /**
     * Selected exactly when the input holds text, as set by afterTextChanged. onSendClick uses
     * this state to decide between sending and toggling the expand panel.
     */
    private ImageView sendIcon;
    /**
     * Selected only while the emoticon pager is visible, as kept by setPagerPanelVisible.
     */
    private ImageView emoticonToggleIcon;
    private ViewPager emoticonPager;
    /**
     * Filled in after the profile loads, with the she or he string chosen by gender.
     */
    private TextView wakeupHeText;
    /*** data & handler ********************************************/
    private Handler handler = new Handler();
    /**
     * Its list is the one in-memory message list. removeDuplicatesFromList and removeMessageById
     * read or change that list directly.
     */
    private ChatMessageAdapter msgAdapter;
    /** 轮询request间隔 **/
    private int pollIntervalSeconds;
    /** SD卡录音工具类 **/
    private VoiceRecorder mVoiceUtil;
    /**
     * Has the form targetId_nsId_counter and names the voice file until the server returns a real
     * msgId. VoiceSendCallback then renames the file.
     */
    private String tempVoiceMsgId;
    /**
     * Incremented on each press so every recording gets a distinct temp id. For target 500 and
     * user 200, the first two presses give 500_200_0 and 500_200_1.
     */
    private int voiceCounter;
    /** 录制语音的时长 **/
    private int recordSeconds;
    /** 当前对象的资料信息 **/
    private UserProfileAbridgedItem targetProfile;
    /** 进入后需自动发送的预置消息 **/
    private String presetMessage;

    /**
     * @Fields REQUEST_PICK_IMAGE : 照片requestCode
     */
    private static final int REQUEST_PICK_IMAGE = 1001;
    /**
     * @Fields REQUEST_CAPTURE_IMAGE : 拍照requectCode
     */
    private static final int REQUEST_CAPTURE_IMAGE = 1002;

    /**
     * touchSlop is the platform's minimum drag distance. touchDownY is stored on ACTION_DOWN in
     * dispatchTouchEvent and compared with later move positions.
     */
    private int touchSlop;
    private float touchDownY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.message);

        ViewConfiguration conf = ViewConfiguration.get(this);
        // 判断滑动的最小距离
        touchSlop = conf.getScaledTouchSlop();

        /** ini **/
        mVoiceUtil = new VoiceRecorder(this);
        // currentUser must be read before buildSessionId and the temp voice id are built, because
        // both use its nsId.
        currentUser = AppApplication.getInstance().getCurrentUser();
        targetId = getIntent().getStringExtra("targetId");
        targetName = getIntent().getStringExtra("targetName");
        String targetIcon = getIntent().getStringExtra("targetIcon");
        // pollInterval arrives as a string of seconds. When it is missing or empty the interval is
        // 10 seconds, and a non-numeric value makes parseInt throw.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("pollInterval"))) {
            pollIntervalSeconds = Integer.parseInt(getIntent().getStringExtra("pollInterval"));
        } else {
            pollIntervalSeconds = 10;
        }

        // Not sent here. sendPresetMessage sends it once the target's profile response has been
        // handled.
        presetMessage = getIntent().getStringExtra("needSendMsg");

        /** 临时语音消息ID **/
        tempVoiceMsgId = targetId + "_" + currentUser.nsId + "_" + voiceCounter;

        /** 监听键盘状态事件 **/
        KeyboardLayout rootView = (KeyboardLayout) findViewById(R.id.rootLayout);
        // KeyboardStateHandler keeps keyboardShown up to date, and panelHideTouchListener reads
        // that flag.
        rootView.setOnkbdStateListener(new KeyboardStateHandler());

        /** 设置 title */
        View moreBtn = findViewById(R.id.title_back);
        moreBtn.setVisibility(View.VISIBLE);
        TextView tv = (TextView) findViewById(R.id.title_text);
        tv.setText(targetName);
        // Clicks on title_more go to onClick, which toggles morePopup.
        findViewById(R.id.title_more).setOnClickListener(this);

        /** 跟 target_id 相关 ******************************************/
        sessionId = buildSessionId();
        // Empty cursors mark the state before any load. The empty-result branch of requestFinished
        // stays quiet while oldestMsgTime is still empty.
        oldestMsgTime = "";
        newestMsgTime = "";

        /** 各种 View 初始化 *******************************************/
        inputView = (EditText) findViewById(R.id.editview);
        // The text watcher drives sendIcon's selection. The click and focus listeners close both
        // panels when the user goes back to typing.
        inputView.addTextChangedListener(this);
        inputView.setOnClickListener(this);
        inputView.setOnFocusChangeListener(this);
        wakeupHeText = (TextView) findViewById(R.id.wakeupHe);
        emoticonToggleIcon = (ImageView) findViewById(R.id.ic_right);
        sendIcon = (ImageView) findViewById(R.id.send);

        // 按住说话按钮
        voicePressButton = (Button) findViewById(R.id.panel_press);
        // 输入文本部分
        editPanelView = findViewById(R.id.panel_edit);
        // 表情区域
        emoticonPager = (ViewPager) findViewById(R.id.view_pager);
        // The emoticon adapter receives the input view. Page changes come back to onPageSelected
        // to move the dot indicator.
        emoticonPager.setAdapter(new FacePagerAdapter(this, inputView));
        emoticonPager.setOnPageChangeListener(this);
        emoticonPager.setOverScrollMode(View.OVER_SCROLL_NEVER);

        expandPanel = findViewById(R.id.panel_expand);
        pagerPanel = findViewById(R.id.panel_view_pager);

        // voiceTouchListener handles the whole recording gesture on the press-to-talk button.
        voicePressButton.setOnTouchListener(voiceTouchListener); // 添加按住说话事件

        pageDot0 = findViewById(R.id.spot0);
        // Dot 0 starts selected to match the pager's initial page.
        pageDot0.setSelected(true);
        pageDot1 = findViewById(R.id.spot1);
        pageDot2 = findViewById(R.id.spot2);
        pageDot3 = findViewById(R.id.spot3);

        /** 初始化列表 ******************************************/
        pullRefreshList = (PullRefreshListView) findViewById(R.id.chat_list);
        pullRefreshList.setPullRefreshListener(this);
        // Only pull-down is enabled, and it loads older history through onPullDownRefresh.
        pullRefreshList.setEnablePullUpRefresh(false);
        messageList = pullRefreshList.getAbsListView();
        // Touching the message list closes any open panel or keyboard (see
        // panelHideTouchListener).
        messageList.setOnTouchListener(panelHideTouchListener);

        // The adapter starts empty and is filled only through appendOld and appendNew.
        msgAdapter = new ChatMessageAdapter(this, new ArrayList<MsgModel>(), targetIcon, targetId);
        // The adapter shares this recorder, so onPause's stop-play call also stops playback
        // started from the list.
        msgAdapter.setVoiceUtil(mVoiceUtil);
        messageList.setAdapter(msgAdapter);
        // 初始化完成后请求数据
        pullRefreshList.setRefreshing();

        pullRefreshList.setOnScrollListener(new PullRefreshBaseView.ListScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {
            }
        });

        /** intent 传递的 text 内容 **/
        String sendMessage = getIntent().getStringExtra("sendMessage");
        // Prefilled text gets the cursor placed at its end. The keyboard is raised 200 ms later
        // through focusInputRunnable rather than at once during onCreate.
        if (sendMessage != null) {
            inputView.setText(sendMessage);
            Editable etext = inputView.getText();
            Selection.setSelection(etext, etext.length());
            inputView.postDelayed(focusInputRunnable, 200);
        }
        // 初始化popup menu
        initMoreMenu();

        // The profile response sets the wake-up text and the blacklist label, and it triggers the
        // preset message.
        queryTargetProfile();
    }

    /**
     * 点进后延迟弹出键盘
     */
    Runnable focusInputRunnable = new Runnable() {

        @Override
        public void run() {
            // Focus comes before showing the keyboard so that the keyboard attaches to the input
            // field.
            inputView.requestFocus();
            KeyboardUtils.showKeyboard(MessageActivity.this);
        }
    };

    /**
     * The popup is focusable and touchable outside, and it has a BitmapDrawable background. With
     * these settings a touch outside the popup or the back key dismisses it.
     */
    private void initMoreMenu() {
        View contentView = View.inflate(this, R.layout.message_more_popup, null);
        contentView.findViewById(R.id.gohome).setOnClickListener(this);
        contentView.findViewById(R.id.report).setOnClickListener(this);
        // 黑名单选项
        blacklistItem = (TextView) contentView.findViewById(R.id.blacklist);
        blacklistItem.setOnClickListener(this);
        morePopup = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, false);
        morePopup.setBackgroundDrawable(new BitmapDrawable());
        morePopup.setOutsideTouchable(true);
        morePopup.setFocusable(true);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // 不恢复状态
    }

    /**
     * Schedules the first poll one interval after the screen resumes. pollRunnable reschedules
     * itself from then on until onPause removes it.
     */
    @Override
    protected void onResume() {
        /** 启动消息轮询 **/
        handler.postDelayed(pollRunnable, pollIntervalSeconds * 1000);
        super.onResume();
    }

    /**
     * @Title: queryMessages
     * @Description: 查询消息
     * @param msgTime 消息时间
     * @param order "old" | "new"
     */
    private void queryMessages(String msgTime, String order) {
        // The reply comes back to this activity's requestFinished, which reads order from the same
        // params to decide between prepending and appending.
        RequestParams params = new RequestParams();
        params.put("operationType", "queryMsg");
        params.put("msgTime", msgTime);
        params.put("sessionId", sessionId);
        // old 离当前更远
        params.put("order", order);
        RequestManager.getInstance().requestPost(params, this);
    }

    /**
     * Answered in requestFinished's xhh_queryUserProfile branch, which hands the response to
     * handleProfileResponse.
     */
    private void queryTargetProfile() {
        /** 拿到用户信息 ****************************/
        RequestParams param = new RequestParams();
        param.put("operationType", "xhh_queryUserProfile");
        param.put("nvshenIds", targetId);
        param.put("dependOnMe", "YES");
        RequestManager.getInstance().requestPost(param, this);
    }

    /**
     * 构造session 双方ID，从小到大依此排列
     * 
     * @return ID-ID
     */
    private String buildSessionId() {
        // The two numeric ids are joined smaller first, so both users get the same id. For
        // example, user 200 and target 500 give "200-500" from either side. The result is empty
        // when there is no current user or no target id, and non-numeric ids make parseLong throw.
        String sessionId = "";
        if (currentUser != null && !TextUtils.isEmpty(targetId)) {
            long currUserId = Long.parseLong(currentUser.nsId);
            long tarId = Long.parseLong(targetId);
            if (currUserId < tarId) {
                sessionId = String.valueOf(currUserId) + "-" + String.valueOf(tarId);
            } else {
                sessionId = String.valueOf(tarId) + "-" + String.valueOf(currUserId);
            }
        }
        return sessionId;
    }

    /**
     * Stops polling first, then cancels any recording in progress and stops playback, so nothing
     * keeps running while the screen is hidden.
     */
    @Override
    protected void onPause() {
        /** 暂停的时候，停止轮询 **/
        handler.removeCallbacks(pollRunnable);
        // 取消录音
        mVoiceUtil.VoiceCancel();
        // 关闭播放
        mVoiceUtil.setStopPlay();
        super.onPause();
    }

    private Runnable pollRunnable = new Runnable() {
        @Override
        public void run() {
            // Reposts itself before querying, so the next poll stays scheduled regardless of how
            // this query turns out. Each query asks for messages after newestMsgTime, which starts
            // as an empty string.
            handler.postDelayed(pollRunnable, pollIntervalSeconds * 1000);
            Logger.d("kop", "msgNewTime = " + newestMsgTime);
            queryMessages(newestMsgTime, "new");
        }
    };

    /**
     * @Description: 键盘右边按钮，表情和发送按钮
     */
    public void onSendClick(View v) {
        // v is not read, which lets sendPresetMessage call this with null. Without text, the
        // button toggles the expand panel against the keyboard.
        if (sendIcon.isSelected()) {
            String content = inputView.getText().toString();
            if (!TextUtils.isEmpty(content)) {
                sendMessage(content, "0");
                // Clearing the field fires afterTextChanged, which deselects sendIcon.
                inputView.setText("");
            }
        } else {
            if (expandPanel.getVisibility() == View.VISIBLE) {
                setExpandPanelVisible(false);
                inputView.requestFocus();
                KeyboardUtils.showKeyboard(this);
            } else {
                setExpandPanelVisible(true);
                setPagerPanelVisible(false);
                KeyboardUtils.hideKeyboard(this);
            }
        }
    }

    /**
     * 左边按钮 作用: 设置voicePressButton为隐藏或显示 ic_left 为选中或非选中
     */
    public void onLeftClick(View v) {
        // The button's selected state is voice mode. Entering it hides the text panel, both panels
        // and the keyboard. Leaving it restores the text panel and the keyboard.
        v.setSelected(!v.isSelected());
        if (v.isSelected()) {
            editPanelView.setVisibility(View.GONE);
            voicePressButton.setVisibility(View.VISIBLE);
            sendIcon.setSelected(false);
            hideAllPanels();
        } else {
            editPanelView.setVisibility(View.VISIBLE);
            voicePressButton.setVisibility(View.GONE);
            hideAllPanels();
            // The text stays in the field while hidden, so the send state is restored here when
            // that text is not empty.
            if (!inputView.getText().toString().equals("")) {
                sendIcon.setSelected(true);
            }
            editPanelView.requestFocus();
            KeyboardUtils.showKeyboard(this);

        }
    }

    @Override
    public void onRightClick(View v) {
        // Toggles the emoticon pager. The expand panel is closed when the pager opens, so the two
        // never show together, and the keyboard alternates with the pager.
        if (pagerPanel.getVisibility() == View.GONE) {
            setPagerPanelVisible(true);
            setExpandPanelVisible(false);
            KeyboardUtils.hideKeyboard(this);
        } else {
            setPagerPanelVisible(false);
            KeyboardUtils.showKeyboard(this);
        }

    }

    public void onPhotosClick(View v) {
        // The picked image comes back in onActivityResult under REQUEST_PICK_IMAGE.
        Intent shareIntent = new Intent(Intent.ACTION_GET_CONTENT, null);
        shareIntent.setType("image/*");
        shareIntent.putExtra("return-data", true);
        startActivityForResult(shareIntent, REQUEST_PICK_IMAGE);
    }

    public void onCameraClick(View v) {
        try {
            // The output path is kept in a field because onActivityResult does not read the
            // returned intent for camera results. Any failure to start the camera only shows a
            // toast.
            cameraImagePath = KeyboardUtils.startCameraActivityForResult(this, REQUEST_CAPTURE_IMAGE);
        } catch (Exception e1) {
            CustomToast.makeText(this, "启动相机错误", Toast.LENGTH_SHORT).show();
        }
    }

    public void onWakeupMeClick(View v) {
        // The reply goes to WakeupCallback, not to this activity's shared callback.
        RequestParams param = new RequestParams();
        param.put("operationType", "wakeupSomebodyPermission");
        param.put("masterId", targetId);
        RequestManager.getInstance().requestPost(param, new WakeupCallback());
        Analytics.onEvent(this, "ns_e_xhh_message_wakeup");
    }

    public void onSendGiftClick(View v) {
        // Gender is added only once the profile has loaded and holds a non-empty gender.
        Intent intent = new Intent(this, PresentGiftsActivity.class);
        intent.putExtra("nsId", targetId);
        if (targetProfile != null && !TextUtils.isEmpty(targetProfile.gender)) {
            intent.putExtra("gender", targetProfile.gender);
        }
        startActivity(intent);
        Analytics.onEvent(this, "ns_e_tulum_message_gifts");
    }

    /**
     * getY is relative to the button, so -100 means 100 pixels above its top edge. Sliding above
     * that line cancels the recording. Releasing below it stops the recording, and the voice
     * message is sent only if the stop succeeds and the length reaches minRecordSeconds. Returning
     * false leaves the button's own touch handling in place.
     */
    View.OnTouchListener voiceTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // The id uses the counter before it is incremented, so the first press uses
                    // suffix 0.
                    tempVoiceMsgId = targetId + "_" + currentUser.nsId + "_" + voiceCounter;
                    voiceCounter++;
                    mVoiceUtil.VoiceStart(targetId, tempVoiceMsgId);
                    break;
                case MotionEvent.ACTION_UP:
                    // 未向上滑动时结束录音
                    if (event.getY() > -100) {
                        boolean isFinal = mVoiceUtil.VoiceStop();
                        if (isFinal) {
                            // 时长
                            recordSeconds = mVoiceUtil.getRecodeTime();
                            if (recordSeconds >= VoiceRecorder.minRecordSeconds) {
                                // sendMessage reads tempVoiceMsgId and recordSeconds from fields,
                                // so both must be set before this call.
                                sendMessage("", "2");
                            }
                        }
                    }
                    break;
                case MotionEvent.ACTION_MOVE:
                    // 向上滑动取消录音
                    if (event.getY() < -100) {
                        mVoiceUtil.VoiceCancel();
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    mVoiceUtil.VoiceCancel();
                    break;
            }
            return false;
        }
    };

    /**
     * @Title: sendMessage
     * @param msgType {"0"="文本"|"1"="图片"|"2"="语音"}
     */
    private void sendMessage(String content, String msgType) {
        // The message is appended to the list before the request, so it shows at once. The same
        // object is handed to the callback, which updates it in place. Type "0" sends content, and
        // type "2" uploads the temp voice file. Images are sent through sendImageMessage instead.
        RequestParams params = new RequestParams();
        params.put("operationType", "sendMsg");
        // 与目标用户有关，SESSION_ID
        params.put("sessionId", sessionId);
        params.put("targetId", targetId);
        params.put("msgType", msgType);
        MsgModel newMessage = buildMsgModel(content, msgType);

        msgAdapter.appendNew(newMessage);

        if (msgType.equals("0")) {
            params.put("content", content);
            RequestManager.getInstance().requestPost(params, new SendMsgCallback(newMessage));
        } else if (msgType.equals("2")) {
            RequestParams.FileWrapper wrapper = new RequestParams.FileWrapper(
                    CacheManager.getVoiceFile(targetId, tempVoiceMsgId), "amr");
            params.put("file", wrapper);
            params.put("duration", recordSeconds);
            params.put("tempMsgId", tempVoiceMsgId);
            RequestManager.getInstance().requestPost(params, new VoiceSendCallback(newMessage));
        }

    }

    /**
     * time is local milliseconds for display until SendMsgCallback replaces it with the server's
     * time. msgBody wraps the content as a JSON object under the key "content", and duration
     * copies the current recordSeconds field.
     */
    private MsgModel buildMsgModel(String content, String msgType) {
        MsgModel newMessage = new MsgModel();
        newMessage.authorIcon = currentUser.avatar;
        newMessage.authorId = currentUser.nsId;
        newMessage.authorName = currentUser.nick;
        newMessage.content = content;
        newMessage.sessionId = sessionId;
        newMessage.msgType = msgType;
        newMessage.msgBody = buildJsonBody("content", content);
        // 本地构造的时间，先生成，发送完更新
        newMessage.time = String.valueOf(System.currentTimeMillis());
        newMessage.duration = recordSeconds;
        return newMessage;
    }

    // 构造json数据
    private String buildJsonBody(String key, String content) {
        // For example, ("localUrl", "/a.png") gives {"localUrl":"/a.png"}. If put throws, the
        // error is printed and the empty object "{}" is returned.
        JSONObject JObject = new JSONObject();
        try {
            JObject.put(key, content);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return JObject.toString();
    }

    /**
     * @param isVisible
     */
    private void setPagerPanelVisible(boolean isVisible) {
        // Focus is requested before the pager is shown because onFocusChange hides both panels
        // when the input gains focus. In the reverse order the pager would be hidden right after
        // it appears.
        if (isVisible) {
            inputView.requestFocus();
            emoticonToggleIcon.setSelected(true);
            pagerPanel.setVisibility(View.VISIBLE);
        } else {
            emoticonToggleIcon.setSelected(false);
            pagerPanel.setVisibility(View.GONE);
        }
    }

    /**
     * @param isVisible
     */
    private void setExpandPanelVisible(boolean isVisible) {
        if (isVisible) {
            // Focus is cleared before showing the expand panel, so a later tap that focuses the
            // input goes through onFocusChange and closes the panel.
            inputView.clearFocus();
            expandPanel.setVisibility(View.VISIBLE);
        } else {
            expandPanel.setVisibility(View.GONE);
        }
    }

    /***************************************************************************
     * implements {@link ViewPager.OnPageChangeListener}
     ******************************************************************************************/
    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    @Override
    public void onPageSelected(int position) {
        // Positions outside 0 to 3 leave the dots unchanged.
        if (position == 0) {
            pageDot0.setSelected(true);
            pageDot1.setSelected(false);
            pageDot2.setSelected(false);
            pageDot3.setSelected(false);
        } else if (position == 1) {
            pageDot0.setSelected(false);
            pageDot1.setSelected(true);
            pageDot2.setSelected(false);
            pageDot3.setSelected(false);
        } else if (position == 2) {
            pageDot0.setSelected(false);
            pageDot1.setSelected(false);
            pageDot2.setSelected(true);
            pageDot3.setSelected(false);
        } else if (position == 3) {
            pageDot0.setSelected(false);
            pageDot1.setSelected(false);
            pageDot2.setSelected(false);
            pageDot3.setSelected(true);
        }

    }

    /**
     * On the first pull oldestMsgTime is still empty, and that empty value is sent as msgTime.
     */
    @Override
    public void onPullDownRefresh() {
        // 获取之前消息
        queryMessages(oldestMsgTime, "old");
    }

    @Override
    public void onPullUpRefresh() {

    }

    @Override
    public void requestFinished(RequestParams requestParams, JSONObject jsonObject) {
        // The refresh indicator is reset for every reply, whether it was a profile reply or a
        // message reply.
        pullRefreshList.reset();
        
        String type = (String) requestParams.get("operationType");
        if ("xhh_queryUserProfile".equals(type)) {
            handleProfileResponse(jsonObject);
        } else if ("queryMsg".equals(type)) {
            String order = (String) requestParams.get("order");
            JSONArray msgJArray = JsonUtils.getJSONArray(jsonObject, "msgList");
            // Entries that do not parse as JSON objects are skipped.
            if (msgJArray != null && msgJArray.length() > 0) {
                List<MsgModel> messages = new ArrayList<MsgModel>();
                for (int i = 0; i < msgJArray.length(); i++) {
                    JSONObject msgJNode = JsonUtils.getJSONObject(msgJArray, i);
                    if (msgJNode != null) {
                        MsgModel msg = new MsgModel(msgJNode);
                        messages.add(msg);
                    }
                }

                // Index 0 is taken as the oldest message and the last index as the newest, which
                // relies on the server listing messages oldest first.
                if ("old".equals(order)) {
                    if (messages.size() > 0) {
                        // Messages already in the adapter are removed from the batch, so the batch
                        // can become empty here.
                        removeDuplicatesFromList(messages);
                        if (messages.size() > 0) {
                            oldestMsgTime = messages.get(0).time;
                            // 为了刷新时停留在第一条消息之上，不闪烁
                            messageList.setTranscriptMode(ListView.TRANSCRIPT_MODE_NORMAL);
                            msgAdapter.appendOld(messages);
                            // 停留在之前第一条的位置
                            messageList.setSelection(messages.size() - 1);
                            handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    // 恢复自动滚动的transcript模式
                                    messageList
                                            .setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
                                }
                            }, 500L);
                        }
                    }
                    // This toast also appears when every returned message was already on screen.
                    if (messages.size() <= 0) {
                        Toast.makeText(this, R.string.no_more, Toast.LENGTH_SHORT).show();
                    }
                } else {
                    if (messages.size() > 0) {
                        removeDuplicatesFromList(messages);
                        if (messages.size() > 0) {
                            // 更新最近一条的时间
                            newestMsgTime = messages.get(messages.size() - 1).time;
                            msgAdapter.appendNew(messages);
                        }
                    }
                }
            } else {
                // When no messages are returned, the no-more toast appears only for an
                // older-history request made after a cursor exists. The first load of an empty
                // conversation therefore shows nothing.
                if ("old".equals(order) && !TextUtils.isEmpty(oldestMsgTime)) {
                    Toast.makeText(this, R.string.no_more, Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void requestFailed(RequestParams requestParams, String errorStr) {
        pullRefreshList.reset();
        if (!TextUtils.isEmpty(errorStr)) {
        }
    }


    /**
     * Keeps a reference to the locally appended message so the server's reply can update that same
     * row. VoiceSendCallback extends it through onSendFinished.
     */
    private class SendMsgCallback implements JsonRequestCallback {
        private MsgModel sentMsg;

        public SendMsgCallback(MsgModel msg) {
            this.sentMsg = msg;
        }

        @Override
        public void requestFinished(RequestParams requestParams, JSONObject jsonObject) {
            JSONObject msgJNode = JsonUtils.getJSONObject(jsonObject, "msg");
            String tip = JsonUtils.getJSONString(jsonObject, "tip");
            if (msgJNode != null) {
                MsgModel msg = new MsgModel(msgJNode);
                /**
                 * 有可能产生重复，删除原来的
                 */
                removeMessageById(msg.msgId);
                this.sentMsg.msgId = msg.msgId;
                this.sentMsg.time = msg.time;
                this.sentMsg.duration = msg.duration;
                // 0:已发;2:发送失败
                this.sentMsg.sendStatus = 0;
                if (!StringUtils.isNull(tip)) {
                    CustomToast.makeText(MessageActivity.this, tip, Toast.LENGTH_SHORT).show();
                }
                // The hook runs after the local message is updated and before the adapter is
                // refreshed.
                onSendFinished(msg, requestParams);
                msgAdapter.notifyDataSetChanged();
            }
        }

        /**
         * 子类重写，处理特殊的回调逻辑
         */
        protected void onSendFinished(MsgModel msgModel, RequestParams requestParams) {
        }

        @Override
        public void requestFailed(RequestParams requestParams, String errorStr) {
            // The error toast is shown only for a non-empty error string. The message is then
            // marked failed with status 2 in either case.
            if (!TextUtils.isEmpty(errorStr)) {
                CustomToast.makeText(MessageActivity.this, errorStr, Toast.LENGTH_SHORT).show();
            }
            this.sentMsg.sendStatus = 2;
            msgAdapter.notifyDataSetChanged();
        }

    }


    
    /**
     * Only the first profile in the list is used. A gender of "f", in any case, picks the she
     * string, and anything else picks he. An inBlackList value of exactly "YES" sets the label to
     * the remove option.
     */
    private void handleProfileResponse(JSONObject jsonObject) {
        XhhQueryUserProfileModel profileModel = new XhhQueryUserProfileModel(jsonObject);
        if (profileModel.userProfileList.size() != 0) {
            targetProfile = profileModel.userProfileList.get(0);
            boolean isFemale = targetProfile.gender.equalsIgnoreCase("f");
            String ta;
            if (isFemale) {
                ta = getString(R.string.she);
            } else {
                ta = getString(R.string.he);
            }
            String wakupStr = getString(R.string.wakeupHe);
            wakeupHeText.setText(String.format(wakupStr, ta));
            
            if ("YES".equals(targetProfile.inBlackList)) {
                blacklistItem.setText(R.string.remove_blacklist);
            } else {
                blacklistItem.setText(R.string.add_blacklist);
            }
            // 发送预置消息
            sendPresetMessage();
        }
    }
    
    private void sendPresetMessage() {
        // setText fires afterTextChanged, which selects sendIcon, so the onSendClick call takes
        // its send branch and then clears the field.
        if (!TextUtils.isEmpty(presetMessage)) {
            inputView.setText(presetMessage);
            // 已经有文字，模拟点击发送
            onSendClick(null);
        }
    }
    
    /**
     * For each incoming message whose msgId is already in the adapter, the stored entry takes the
     * incoming msgBody and the incoming copy is dropped. For example, with ids a and b stored and
     * b and c incoming, b's body is refreshed and the batch becomes [c]. When the adapter is
     * empty, the batch is left unchanged.
     */
    private void removeDuplicatesFromList(List<MsgModel> messages) {
        List<MsgModel> allList = msgAdapter.getList();
        List<MsgModel> duplicatedList = new ArrayList<MsgModel>();
        // 内部去重复
        boolean isContain;
        if (allList != null && allList.size() > 0) {
            if (messages != null && messages.size() > 0) {
                for (int i = 0; i < messages.size(); i++) {
                    MsgModel message = messages.get(i);
                    isContain = false;
                    for (MsgModel all : allList) {
                        if (message.msgId.equals(all.msgId)) {
                            all.msgBody = message.msgBody;
                            isContain = true;
                            break;
                        }
                    }
                    if (isContain) {
                        duplicatedList.add(message);
                    }
                }
                if (duplicatedList.size() > 0) {
                    messages.removeAll(duplicatedList);
                }
            }
        }

    }
    
    /**
     * Removes every adapter entry with the given id directly from the adapter's list without
     * notifying the adapter. The caller does that afterwards. An empty id removes nothing.
     */
    private void removeMessageById(String msgId) {
        boolean isContain;
        if (!TextUtils.isEmpty(msgId)) {
            List<MsgModel> allList = msgAdapter.getList();
            List<MsgModel> duplicatedList = new ArrayList<MsgModel>();
            if (allList != null && allList.size() > 0) {
                for (int i = 0; i < allList.size(); i++) {
                    MsgModel message = allList.get(i);
                    isContain = false;
                    if (msgId.equals(message.msgId)) {
                        isContain = true;
                    }
                    if (isContain) {
                        duplicatedList.add(message);
                    }
                }
                if (duplicatedList.size() > 0) {
                    allList.removeAll(duplicatedList);
                }
            }
        }

    }

    /**
     * The camera path is cleared after use so that a later camera result does not send the old
     * file again.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == REQUEST_PICK_IMAGE && resultCode == Activity.RESULT_OK && data != null) {
            sendPickedImage(data.getData());
        } else if (requestCode == REQUEST_CAPTURE_IMAGE && resultCode == Activity.RESULT_OK) {
            sendCapturedImage(cameraImagePath);
            cameraImagePath = null;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void sendPickedImage(Uri imageUri) {
        // Only logs whether the URI string looks like a picture. Sending does not depend on that
        // check.
        Logger.d_sailor("file type: " + FileTypeUtil.isPicture(String.valueOf(imageUri)));
        
        // The picked image is compressed to a file sized to the screen, rotated if a degree is
        // read from it, and then sent by path.
        if (imageUri != null) {
            // 压缩一次
            String imagePath = KeyboardUtils.thumbnailCompress2File(this, imageUri, getResources()
                    .getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
            // 判断是否需要旋转
            rotateImageIfNeeded(imagePath);
            sendImageMessage(imagePath);
        }
    }
    
    /**
     * When rotation is needed, the rotate helper also compresses the image. Otherwise it is
     * compressed here, so each branch compresses once before the same path is sent.
     */
    private void sendCapturedImage(String capturedFile) {
        if (capturedFile != null) {
            // 判断是否需要旋转
            boolean rotated = rotateImageIfNeeded(capturedFile);
            if (!rotated) {
                // 未旋转的直接压缩
                KeyboardUtils.compressFileToBitmapThumb(capturedFile,
                        getResources().getDisplayMetrics().widthPixels,
                        getResources().getDisplayMetrics().heightPixels);
            }
            sendImageMessage(capturedFile);
        }
    }
    
    /**
     * A degree of 0 does nothing and returns false. Any other degree compresses and rotates the
     * image and returns true.
     */
    private boolean rotateImageIfNeeded(String imagePath) {
        int degree = DrawableUtils.readPictureDegree(imagePath);
        boolean rotated = false;
        if (degree != 0) {
            KeyboardUtils.compressFileAndRotateToBitmapThumb(imagePath, getResources()
                    .getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels, degree);
            rotated = true;
        }
        return rotated;
    }
    
    /**
     * msgBody is replaced with the local file path under "localUrl" so the row can refer to the
     * local image before upload. The file is uploaded as png with empty content, and its reply
     * goes through the plain SendMsgCallback.
     */
    private void sendImageMessage(String imagePath) {
        String type = "1";
        // 图片暂无文字，存空
        String content = "";
        MsgModel sentMessage = buildMsgModel(content, type);
        sentMessage.msgBody = buildJsonBody("localUrl", imagePath);
        msgAdapter.appendNew(sentMessage);

        /** 发送请求给服务器 *********************************************************************************************************************/
        // 发送中目标用户是参数中的targetId
        RequestParams params = new RequestParams();
        params.put("operationType", "sendMsg");
        params.put("sessionId", sessionId);
        params.put("content", content);
        params.put("targetId", targetId);
        params.put("msgType", type);
        RequestParams.FileWrapper wrapper = new RequestParams.FileWrapper(imagePath, "png");
        params.put("file", wrapper);
        
        RequestManager.getInstance().requestPost(params, new SendMsgCallback(sentMessage));
        
    }

    /** 当前是否有键盘栏显示 **/
    private boolean isPanelShowing() {
        return pagerPanel.getVisibility() == View.VISIBLE
                || expandPanel.getVisibility() == View.VISIBLE;
    }

    /**
     * Shared by the back key, voice-mode switching and list touches to close the keyboard and both
     * panels together.
     */
    private void hideAllPanels() {
        KeyboardUtils.hideKeyboard(this);
        setPagerPanelVisible(false);
        setExpandPanelVisible(false);
    }

    @Override
    public String getActivityName() {
        return getString(R.string.page_message);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    /**
     * Keeps sendIcon's selection equal to "the field has text", which is the state onSendClick
     * relies on.
     */
    @Override
    public void afterTextChanged(Editable s) {
        String str = s.toString();
        if (!TextUtils.isEmpty(str)) {
            sendIcon.setSelected(true);
        } else {
            sendIcon.setSelected(false);
        }
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.report:
                morePopup.dismiss();
                ReportDialog reportDialog = new ReportDialog(this, targetId);
                reportDialog.show();
                break;
            case R.id.editview:
                // onFocusChange fires only when focus is gained, so this click case closes the
                // panels when the input already had focus.
                setPagerPanelVisible(false);
                setExpandPanelVisible(false);
                break;
            case R.id.gohome:
                morePopup.dismiss();
                Intent intent = new Intent(this, HomeWallActivity.class);
                intent.putExtra("userId", targetId);
                intent.putExtra("userName", targetName);
                startActivity(intent);
                break;
            case R.id.blacklist:
                morePopup.dismiss();
                // The request type follows the label's current text, and blacklistCallback updates
                // the label only after the server accepts the change.
                String blacklistStr = blacklistItem.getText().toString();
                RequestParams params = new RequestParams();
                if (blacklistStr.equals(getResources().getString(R.string.add_blacklist))) {
                    params.put("operationType", "xhh_addToBlackList");
                } else {
                    params.put("operationType", "xhh_removeFromBlackList");
                }
                params.put("nsId", targetId);
                RequestManager.getInstance().requestPost(params, blacklistCallback);
                break;
            case R.id.title_more:
                if (morePopup.isShowing()) {
                    morePopup.dismiss();
                } else {
                    morePopup.showAsDropDown(findViewById(R.id.title_more), 0, 0);
                }
                break;
        }
    }

    /**
     * Tells the two operations apart by the operationType stored in the request params. On success
     * it flips the label so the next click does the opposite.
     */
    JsonRequestCallback blacklistCallback = new JsonRequestCallback() {

        @Override
        public void requestFinished(RequestParams requestParams, JSONObject jsonObject) {
            if (requestParams.get("operationType").equals("xhh_addToBlackList")) {
                blacklistItem.setText(R.string.remove_blacklist);
                CustomToast.makeText(MessageActivity.this, R.string.blacklist_addsuccess,
                        Toast.LENGTH_SHORT).show();
            } else if (requestParams.get("operationType").equals(
                    "xhh_removeFromBlackList")) {
                blacklistItem.setText(R.string.add_blacklist);
                CustomToast.makeText(MessageActivity.this, R.string.blacklist_removesuccess,
                        Toast.LENGTH_SHORT).show();
            }
        }

        @Override
        public void requestFailed(RequestParams requestParams, String errorStr) {
            // The server's error text is shown in a long toast.
            CustomToast.makeText(MessageActivity.this, errorStr, Toast.LENGTH_LONG).show();
        }

    };

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // When a panel is open, back closes it and is consumed instead of leaving the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK && isPanelShowing()) {
            hideAllPanels();
            return true;
        } else {
            return super.onKeyUp(keyCode, event);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Stores the Y position on ACTION_DOWN and measures later vertical movement against
        // touchSlop. Every event is still passed on to super.
        float touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                touchDownY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float yDiff = Math.abs(touchY - touchDownY);
                if (yDiff > touchSlop) {
                }
                break;
        }

        return super.dispatchTouchEvent(event);
    }
    
    /**
     * Success hands the target's gender and the masterId from the request to
     * NearByActivity.muchSendRing. Failure reads resultStatus from the request params and shows a
     * gendered toast for 400 or 401 and a fixed toast for 406. Any other status shows nothing.
     */
    private class WakeupCallback  implements JsonRequestCallback{

        @Override
        public void requestFinished(RequestParams requestParams, JSONObject jsonObject) {
            // Counted as not female when the profile has not loaded yet.
            boolean isFemale = (targetProfile != null && targetProfile.gender.equalsIgnoreCase("f"))? true:false;
            NearByActivity.muchSendRing(MessageActivity.this,MessageActivity.class,isFemale,"df",(String) requestParams.get("masterId"));
        }

        @Override
        public void requestFailed(RequestParams requestParams, String errorStr) {
            boolean isFemale = (targetProfile != null && targetProfile.gender.equalsIgnoreCase("f"))? true:false;
            // 400,401,406
            String resultStatus = (String) requestParams.get("resultStatus");
            if ("400".equals(resultStatus)) {
                CustomToast.makeText(
                        MessageActivity.this,
                        isFemale ? getResources().getString(R.string.hasalarmhe_female)
                                : getResources().getString(R.string.hasalarmhe_male), Toast.LENGTH_SHORT)
                        .show();
            } else if ("401".equals(resultStatus)) {
                CustomToast.makeText(MessageActivity.this,
                        isFemale ? getResources().getString(R.string.hasalarmfull_female)
                                : getResources().getString(R.string.hasalarmfull_male), Toast.LENGTH_SHORT)
                        .show();
            } else if ("406".equals(resultStatus)) {
                CustomToast.makeText(MessageActivity.this, "您暂时不能叫对方起床.", Toast.LENGTH_LONG).show();
            }
        }
        
    }
    
    /**
     * After the server assigns an id, the temp voice file is renamed to the path keyed by the real
     * msgId. targetId and tempMsgId are read from this request's params rather than from fields,
     * because a newer recording may already have changed tempVoiceMsgId.
     */
    private class VoiceSendCallback extends SendMsgCallback {

        public VoiceSendCallback(MsgModel msg) {
            super(msg);
        }

        @Override
        protected void onSendFinished(MsgModel msgModel, RequestParams requestParams) {
            String targetId = (String) requestParams.get("targetId");
            String tempMsgId = (String) requestParams.get("tempMsgId");
            // 重命名声音文件
            String pathName = CacheManager.getVoiceFile(targetId, tempMsgId);
            String newPathName = CacheManager.createNewVoiceFile(targetId, msgModel.msgId);
            // The rename happens only when a temp path was found. The rename result is not
            // checked.
            if (!TextUtils.isEmpty(pathName)) {
                File field = new File(pathName);
                // 去掉原 temp 声音文件，重命名为新的messageId
                field.renameTo(new File(newPathName));
            }
        }

    }

    // OnTouch事件之中,控制虚拟键盘隐藏和显现。
    private boolean keyboardShown = false;// 用来表示当前键盘的状态。


    /**
     * 监听键盘状态变化
     * 
     */
    class KeyboardStateHandler implements KeyboardLayout.OnKbdStateListener {

        /**
         * keyboardShown is overwritten on every change, so it always reflects the latest reported
         * state.
         */
        @Override
        public void onKeyBoardStateChange(int state) {
            // -3 表示键盘显示
            keyboardShown = -3 == state;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Gaining focus closes both panels so they never stack under the keyboard. Losing focus
        // changes nothing.
        if (hasFocus) {
            setPagerPanelVisible(false);
            setExpandPanelVisible(false);
        }
    }

    /**
     * On a touch-down while a panel or the keyboard is showing, everything is hidden and the touch
     * is consumed so it does not also act on the list. keyboardShown is cleared at once instead of
     * waiting for the layout listener. Any other touch returns false so the list scrolls normally.
     */
    View.OnTouchListener panelHideTouchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int actionId = event.getAction();
            if (actionId == MotionEvent.ACTION_DOWN) {
                if (isPanelShowing() || keyboardShown) {
                    // 当键盘或键盘栏显示时，隐藏全部
                    hideAllPanels();
                    KeyboardUtils.hideKeyboard(MessageActivity.this);
                    keyboardShown = false;
                    return true;
                }
            }
            return false;
        }
    };
}

package com.belvara.nvshen.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.belvara.nvshen.R;
import com.belvara.nvshen.fragment.ClockGetUpView;
import com.belvara.nvshen.fragment.ClockView;
import com.belvara.nvshen.fragment.ClockWakeUpView;
import com.belvara.nvshen.model.RingModel;
import com.belvara.nvshen.view.ProgressVideoView;

import unnamed.PlayListener;

/**
 * 闹钟tab：闹钟列表、起床记录、叫醒记录三个页面，由顶部三个按钮切换。起床与叫醒页面在第一次选中时才创建，
 * 因为它们在构造时就请求数据。编辑页(ClockEdit*)的结果经 onActivityResult 交给 ClockView。
 */
public class ClockActivity extends BaseActivity implements View.OnClickListener, PlayListener {

    private ViewGroup container;
    private View[] tabs;
    private ClockView clockView;
    private ClockGetUpView getUpView;
    private ClockWakeUpView wakeUpView;
    private View videoPanel;
    private ProgressVideoView videoView;
    private int current = -1;

    /** 响铃页起床后广播：起床页已建立时重新载入第一页 */
    private final BroadcastReceiver getUpRecordReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (getUpView != null) {
                getUpView.updateData();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clock2);
        setSwipeBackEnable(false);

        container = (ViewGroup) findViewById(R.id.container);
        tabs = new View[]{findViewById(R.id.item0), findViewById(R.id.item1), findViewById(R.id.item2)};
        for (View tab : tabs) {
            tab.setOnClickListener(this);
        }
        videoPanel = findViewById(R.id.panel_video);
        videoView = (ProgressVideoView) findViewById(R.id.progress_video_view);
        videoPanel.setOnClickListener(this);

        clockView = new ClockView(this, this);
        container.addView(clockView);
        showTab(0);
        registerReceiver(getUpRecordReceiver, new IntentFilter("com.belvara.nvshen.getuprecord.update"));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(getUpRecordReceiver);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v == videoPanel) {
            videoView.stop();
            videoPanel.setVisibility(View.GONE);
            return;
        }
        for (int i = 0; i < tabs.length; i++) {
            if (v == tabs[i]) {
                showTab(i);
            }
        }
    }

    private void showTab(int index) {
        if (index == 1 && getUpView == null) {
            getUpView = new ClockGetUpView(this, this);
            container.addView(getUpView);
        } else if (index == 2 && wakeUpView == null) {
            wakeUpView = new ClockWakeUpView(this);
            container.addView(wakeUpView);
        } else if (index == 2 && current != 2) {
            wakeUpView.onResume();
        }
        current = index;
        View[] pages = {clockView, getUpView, wakeUpView};
        for (int i = 0; i < pages.length; i++) {
            tabs[i].setSelected(i == index);
            if (pages[i] != null) {
                pages[i].setVisibility(i == index ? View.VISIBLE : View.GONE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (current == 2) {
            wakeUpView.onResume();
        }
    }

    @Override
    protected void onPause() {
        videoView.stop();
        videoPanel.setVisibility(View.GONE);
        super.onPause();
    }

    /** 起床记录中点击铃声：在本页的视频层播放 */
    @Override
    public void onPlay(RingModel ring) {
        videoPanel.setVisibility(View.VISIBLE);
        videoView.play(ring);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 编辑页返回 type 0/1/2（增/改/删）及 alarm；分享登录的回调交给另两个页面的分享面板
        clockView.onActivityResult(requestCode, resultCode, data);
        if (getUpView != null) {
            getUpView.onActivityResult(requestCode, resultCode, data);
        }
        if (wakeUpView != null) {
            wakeUpView.onActivityResult(requestCode, resultCode, data);
        }
    }
}

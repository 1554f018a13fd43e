/*
 * Shows a paged timeline of wake-up records, with a share header and a background and timeline
 * strip that follow the list's scroll. The constructor shows a requesting hint and asks for page
 * 1. Every request goes through requestPage with this view as the callback. requestFinished
 * replaces the list for page 1 and appends for later pages, and an empty later page sets
 * noMoreData, which blocks further pull-up loads. onResume fetches page 1 again only if more than
 * five minutes have passed since the last page-1 request.
 */
package com.belvara.nvshen.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvara.nvshen.R;
import com.belvara.nvshen.model.SocialShareModel;
import com.belvara.nvshen.model.WakeupRecordModel;
import com.belvara.nvshen.view.PullRefreshBaseScrollView;
import com.belvara.nvshen.view.PullRefreshListView;
import com.belvara.nvshen.view.SharePanelView;
import com.belvara.nvshen.view.ScrollViewRefreshListener;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import unnamed.WakeupTimelineAdapter;
import unnamed.RequestManager;
import unnamed.JsonRequestCallback;
import unnamed.RequestParams;
import unnamed.Logger;
import unnamed.StringUtils;
import unnamed.SocialShareDialog;

public class ClockWakeUpView extends LinearLayout implements View.OnClickListener, JsonRequestCallback {
    /**
     * Sent as the pageSize request value ("20") on every page request.
     */
    private static final int pageSize = 20;
    /**
     * Largest bottom edge seen for the first visible list child; it only grows, so the margin does
     * not shrink as that child scrolls off.
     */
    private int maxChildHeight = 0;
    /**
     * Negated scroll offset from the listener, kept so onLayout can apply it again after a
     * relayout.
     */
    private int timelineScrollY = 0;
    /**
     * Time of the last page-1 request from requestData or updateData; updateData compares against
     * it.
     */
    private long lastUpdateTime = 0;

    private WakeupTimelineAdapter adapter;
    private Context context;
    private View headerView,timelineView, bgView;
    private PullRefreshListView pullRefreshListView;
    private SocialShareDialog sharePanel;
    /**
     * Last page number confirmed by a successful non-empty response; pull-up asks for this plus
     * one.
     */
    private int currentPage = 1;
    /**
     * Set when a later page comes back with no records and cleared by the next non-empty response;
     * while set, pull-up only resets the spinner.
     */
    private boolean noMoreData = false;
    private ResumeCallback resumeCallback;

    public ClockWakeUpView(Context context) {
        super(context);
        this.context = context;
        inflate(context, R.layout.clock_getup, this);
        sharePanel = new SocialShareDialog(context);
        sharePanel.setSharePanelType(SharePanelView.PanelType.CLOCK, null);
        initViews();
        // The requesting text stays in no_result until the first response replaces or hides it.
        showRequesting();
        requestData();
    }

    private void initViews() {
        timelineView = findViewById(R.id.timeline);
        bgView = findViewById(R.id.bg);
        pullRefreshListView = (PullRefreshListView) findViewById(R.id.listview);
        adapter = new WakeupTimelineAdapter(context);
        ListView listView = pullRefreshListView.getAbsListView();
        listView.setDivider(null);
        listView.setVerticalScrollBarEnabled(true);

        headerView = View.inflate(context, R.layout.getup_head, null);
        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);
        pullRefreshListView.setPullRefreshListener(refreshListener);

        // The header stays hidden until a non-empty first page arrives; showEmptyState then makes
        // it visible.
        headerView.setVisibility(View.INVISIBLE);
    }

    public void registerResumeEvent(ResumeCallback wakeupResume) {
        resumeCallback = wakeupResume;
    }

    /**
     * The resume callback runs before the freshness check, so it fires on every resume even when
     * no refresh follows.
     */
    public void onResume() {
        if (resumeCallback != null) {
            resumeCallback.resume();
        }
        updateData();
    }

    public void requestData() {
        currentPage = 1;
        // Stamping the time here stops updateData from fetching again within the next five
        // minutes.
        lastUpdateTime = System.currentTimeMillis();
        loadPage(currentPage);
    }

    public void updateData() {
        long currentTime = System.currentTimeMillis();
        // refresh at most every 5 minutes
        if (currentTime - lastUpdateTime > 300000L) {
            Logger.d_sailor("wakeup update data");
            // Example: last request at 0 ms and resume at 200000 ms skips the fetch; a resume at
            // 300001 ms fetches page 1 with isUpdate true.
            currentPage = 1;
            lastUpdateTime = currentTime;
            refreshPage(currentPage);
        }
    }

    private void loadPage(int pageNo) {
        requestPage(pageNo, false);
    }

    private void refreshPage(int pageNo) {
        requestPage(pageNo, true);
    }

    /**
     * loadPage and refreshPage differ only in the isUpdate flag, which requestFailed reads to
     * decide whether to show the refresh hint.
     */
    private void requestPage(int pageNo, boolean isUpdate) {
        RequestParams params = new RequestParams();
        params.put("operationType", "wakeupRecord");
        params.put("pageNo", String.valueOf(pageNo));
        params.put("pageSize", String.valueOf(pageSize));
        params.put("isUpdate", isUpdate ? "true" : "false");
        RequestManager.getInstance().requestPost(params, this);
    }

    @Override
    public void requestFinished(RequestParams requestParams, JSONObject jsonObject) {
        // Clears the pull state before parsing, so the spinner stops whichever branch runs.
        pullRefreshListView.reset();
        WakeupRecordModel wakeupModel = new WakeupRecordModel(jsonObject);

        //第一页为空时清空列表并显示无记录提示
        if (wakeupModel.pageNo.equals("1") && wakeupModel.wakeupRecordList.size() == 0) {
            adapter.setList(wakeupModel.wakeupRecordList);
            showEmptyState(true);
        } else if (isEmptyResult(wakeupModel)) {
            noMoreData = true;
        } else {
            noMoreData = false;
            showEmptyState(false);
            setShareText(wakeupModel);
            setupShareButton(wakeupModel);
            // currentPage is taken from the server's pageNo and not from the number that was
            // requested.
            setCurrentPage(wakeupModel);
            if (wakeupModel.pageNo.equals("1")) {
                adapter.setList(wakeupModel.wakeupRecordList);
                // Timeline and background visibility are set only from the first page's record
                // count.
                updateTimelineVisibility(wakeupModel);
            } else {
                adapter.append(wakeupModel.wakeupRecordList);
            }
        }
    }

    @Override
    public void requestFailed(RequestParams requestParams, String errorStr) {
        Logger.d("devnote", "wakeupRecord error: " + errorStr);
        // Only a failed page-1 request with isUpdate false (the initial load or a pull-down)
        // replaces the screen with the refresh hint; failed later pages and background updates
        // keep the current list.
        if (requestParams.get("pageNo").equals("1") && "false".equals(requestParams.get("isUpdate"))) {
            showRefreshHint();
        }
        pullRefreshListView.reset();
    }

    private void showEmptyState(boolean isShow) {
        TextView tv = (TextView) findViewById(R.id.no_result);
        String noResultStr = getResources().getString(R.string.clock_wakeup_no_record);
        SpannableString msp = new SpannableString(noResultStr);
        // The first 8 characters of the no-record text are set to 24sp.
        msp.setSpan(new AbsoluteSizeSpan(24, true), 0, 8, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        tv.setText(msp);
        tv.setVisibility(isShow ? VISIBLE : INVISIBLE);
        headerView.setVisibility(isShow ? INVISIBLE : VISIBLE);
        timelineView.setVisibility(isShow ? INVISIBLE : VISIBLE);
        // Unlike the header and timeline, the background is visible only when the list is not
        // empty.
        bgView.setVisibility(!isShow ? VISIBLE : INVISIBLE);
    }

    private void showRequesting() {
        TextView tv = (TextView) findViewById(R.id.no_result);
        tv.setText(R.string.requesting);
        tv.setVisibility(VISIBLE);
    }

    private void showRefreshHint() {
        TextView tv = (TextView) findViewById(R.id.no_result);
        tv.setText(R.string.clock_getup_refresh);
        tv.setVisibility(VISIBLE);
        headerView.setVisibility(INVISIBLE);
        timelineView.setVisibility(INVISIBLE);
        bgView.setVisibility(INVISIBLE);
        // Empties the adapter so old records do not remain behind the hint.
        adapter.setList(new ArrayList<>());
    }

    private void setShareText(WakeupRecordModel wakeupModel) {
        // titleStart marks where appearTitle begins after the fixed title string, so only
        // appearTitle gets the second yellow span.
        String content = wakeupModel.appearContent + "\n " + getResources().getString(R.string.clock_getup_title);
        int titleStart = content.length();
        content += wakeupModel.appearTitle;

        TextView shareContent = (TextView) headerView.findViewById(R.id.share_content);
        // The first run of digits followed by % is set to 25sp and yellow, e.g. "beat 85% of
        // users" spans "85%"; with no match the range stays 0 to 0.
        TextRange point = findPercentRange(content);
        SpannableString msp = new SpannableString(content);
        msp.setSpan(new AbsoluteSizeSpan(25, true), point.start, point.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new ForegroundColorSpan(Color.rgb(255, 246, 0)), point.start, point.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new ForegroundColorSpan(Color.rgb(255, 246, 0)), titleStart, content.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        shareContent.setText(msp);
    }

    private void setupShareButton(WakeupRecordModel wakeupModel) {
        // Only the first page rebinds the share button; later pages leave the earlier share data
        // in place.
        if (wakeupModel.pageNo.equals("1")) {
            SocialShareModel shareModel = new SocialShareModel();
            shareModel.content = wakeupModel.shareContent;
            // The share image address is fixed, while the content and link come from the response.
            shareModel.imgUrl = "http://images.example/011408116089b4f97b3448e18312ffbf41c2695c.png";
            shareModel.link = wakeupModel.shareUrl;

            View flaunt = headerView.findViewById(R.id.flaunt);
            flaunt.setTag(shareModel);
            flaunt.setOnClickListener(this);
        }
    }

    private void setCurrentPage(WakeupRecordModel wakeUpModel) {
        currentPage = StringUtils.toInt(wakeUpModel.pageNo);
    }

    private void updateTimelineVisibility(WakeupRecordModel wakeUpModel) {
        // Example: 5 first-page records show the timeline and background; 8 or more set them to
        // GONE.
        if (wakeUpModel.wakeupRecordList.size() < 8) {
            timelineView.setVisibility(VISIBLE);
            bgView.setVisibility(VISIBLE);
        } else {
            timelineView.setVisibility(GONE);
            bgView.setVisibility(GONE);
        }
    }

    /**
     * Called only after the page-1 empty case is ruled out, so a true result means a later page
     * came back empty.
     */
    private boolean isEmptyResult(WakeupRecordModel wakeupModel) {
        if (wakeupModel.wakeupRecordList.size() == 0) {
            // 数据加载完毕
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        // Only the share button is handled; its tag holds the SocialShareModel set in
        // setupShareButton.
        switch (v.getId()) {
            case R.id.flaunt:
                sharePanel.setAllSocialContent((SocialShareModel) v.getTag());
                sharePanel.show();
                break;
        }
    }

    /**
     * Returns a range of 0 to 0 when no match is found, so the spans set from it cover no
     * characters.
     */
    private TextRange findPercentRange(String content) {
        TextRange point = new TextRange();
        Pattern pattern = Pattern.compile("[0-9]*%");
        Matcher matcher = pattern.matcher(content);
        if (matcher.find()) {
            String value = matcher.group(0);
            int index = content.indexOf(value);
            point.start = index;
            point.end = index + value.length();
        }
        return point;
    }

    /**
     * Pull-down loads page 1 with isUpdate false, so a failure there shows the refresh hint.
     */
    ScrollViewRefreshListener refreshListener = new ScrollViewRefreshListener(){
        @Override
        public void onPullDownRefresh() {
            Logger.d("devnote", "onPullUpRefresh");
            currentPage = 1;
            loadPage(currentPage);
        }

        @Override
        public void onPullUpRefresh() {
            // Loads more only while data remains and the list is non-empty; otherwise it resets
            // right away so the spinner does not hang.
            if (!noMoreData && adapter.getCount() != 0) {
                // currentPage is not advanced here; setCurrentPage updates it once the response
                // arrives.
                int pageNo = currentPage + 1;
                loadPage(pageNo);
            } else {
                pullRefreshListView.reset();
            }
        }

        @Override
        public void onScrollY(PullRefreshBaseScrollView view, int scrollY) {
            timelineScrollY = -scrollY;
            updateTimelineMargin(timelineScrollY);
        }
    };

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Applies the stored scroll offset again on every layout, so margins stay in step after
        // size or content changes.
        updateTimelineMargin(timelineScrollY);
        super.onLayout(changed, l, t, r, b);
    }

    /**
     * margin = maxChildHeight * 1.5 + offset, truncated to int; e.g. child bottom 400 and scrollY
     * 100 give 600 - 100 = 500.
     */
    private void updateTimelineMargin(int offset) {
        if (pullRefreshListView != null) {
            ListView listview = pullRefreshListView.getAbsListView();
            // Before the list has laid out any child, nothing is moved.
            if (listview.getChildAt(0) != null) {
                int childHeight = listview.getChildAt(0).getBottom();
                maxChildHeight = (maxChildHeight >= childHeight) ? maxChildHeight : childHeight;

                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bgView.getLayoutParams();
                int margin = (int) ((maxChildHeight * 1.5)) + offset;
                // Setting layout params requests another layout, so updating only on change keeps
                // onLayout from triggering itself again.
                if (params.topMargin != margin) {
                    params.topMargin = margin;
                    bgView.setLayoutParams(params);
                }

                RelativeLayout.LayoutParams paramsTimeline = (RelativeLayout.LayoutParams) timelineView.getLayoutParams();
                if (paramsTimeline.topMargin != margin) {
                    paramsTimeline.topMargin = margin;
                    timelineView.setLayoutParams(paramsTimeline);
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The host must forward activity results here so the share dialog receives the outcome of
        // share screens it started.
        sharePanel.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Hook that onResume calls before its freshness check.
     */
    public interface ResumeCallback {
        public void resume();
    }

    /**
     * Half-open character range used for spans; both ends default to 0.
     */
    private class TextRange {
        protected int start;
        protected int end;
    }
}

/*
 * Loads wake-up records from the server page by page into a pull-refresh list. The list has a
 * header with a highlighted summary and a share button, and a timeline and background sit behind
 * it. The constructor shows a requesting hint and asks for page 1. requestFinished then does one
 * of three things: shows the empty state, marks that there is no more data, or fills the header
 * and sets or appends rows. Pull-down reloads page 1, and pull-up asks for the page after the last
 * one the server confirmed. The scroll offset is kept in a field so scroll callbacks and layout
 * passes move the timeline the same way.
 */
package com.belvara.nvshen.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvara.nvshen.R;
import com.belvara.nvshen.model.GetupRecordModel;
import com.belvara.nvshen.model.SocialShareModel;
import com.belvara.nvshen.view.PullRefreshBaseScrollView;
import com.belvara.nvshen.view.PullRefreshListView;
import com.belvara.nvshen.view.SharePanelView;
import com.belvara.nvshen.view.ScrollViewRefreshListener;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

import unnamed.GetupAdapter;
import unnamed.RequestManager;
import unnamed.JsonRequestCallback;
import unnamed.RequestParams;
import unnamed.PlayListener;
import unnamed.Logger;
import unnamed.StringUtils;
import unnamed.SocialShareDialog;

public class ClockGetUpView extends LinearLayout implements View.OnClickListener, JsonRequestCallback {

    private Context context;
    private PlayListener eventListener;

    private PullRefreshListView refreshListView;
    private GetupAdapter adapter;

    private View headerView;
    private View timelineView;
    private View backgroundView;

    private SocialShareDialog sharePanel;

    /**
     * Largest bottom edge seen for the list's first visible child. It only grows, so the timeline
     * offset does not shrink back when rows scroll away.
     */
    private int timelineTopHeight = 0;
    /**
     * Negated offset from the last onScrollY callback, applied again on every layout pass.
     */
    private int timelineScrollY = 0;

    /**
     * Page number from the last non-empty response. Pull-up requests one more than this.
     */
    private int pageNo = 1;
    /**
     * Set when a non-empty first page has already arrived and a later page comes back empty, so
     * pull-up stops sending requests.
     */
    private boolean noMoreData = false;
    private static final int pageSize = 20;

    public ClockGetUpView(Context context, PlayListener listener) {
        super(context);

        this.context = context;
        this.eventListener = listener;

        inflate(this.context, R.layout.clock_getup, this);

        sharePanel = new SocialShareDialog(this.context);
        sharePanel.setSharePanelType(SharePanelView.PanelType.CLOCK, null);

        initViews();
        // The no-result text view serves as a loading hint until the first response replaces or
        // hides it.
        showRequesting();

        requestPage(pageNo);
    }

    private void initViews() {
        timelineView = findViewById(R.id.timeline);
        backgroundView = findViewById(R.id.bg);

        refreshListView = (PullRefreshListView) findViewById(R.id.listview);
        adapter = new GetupAdapter(context, eventListener);
        ListView listView = refreshListView.getAbsListView();
        listView.setDivider(null);
        listView.setVerticalScrollBarEnabled(true);
        headerView = inflate(context, R.layout.getup_head, null);
        listView.addHeaderView(headerView);
        listView.setAdapter(adapter);
        refreshListView.setPullRefreshListener(pullRefreshListener);

        // The header stays hidden until a non-empty page calls showNoResult(false).
        headerView.setVisibility(View.INVISIBLE);
    }

    public void updateData() {
        pageNo = 1;
        requestRefresh(pageNo);
    }

    private void requestPage(int pageNo) {
        requestGetUp(pageNo, false);
    }

    private void requestRefresh(int pageNo) {
        requestGetUp(pageNo, true);
    }

    /**
     * Both callers build the same request and differ only in isUpdate. requestFailed reads pageNo
     * and isUpdate back from these params to decide what to show.
     */
    private void requestGetUp(int pageNo, boolean isUpdate) {
        Logger.d("sailor", "requestGetUp");
        RequestParams params = new RequestParams();
        params.put("operationType", "getupRecord");
        params.put("pageNo", String.valueOf(pageNo));
        params.put("pageSize", String.valueOf(pageSize));
        params.put("isUpdate", isUpdate ? "true" : "false");

        RequestManager.getInstance().requestPost(params, this);
    }

    @Override
    public void requestFinished(RequestParams requestParams, JSONObject jsonObject) {
        // Reset the pull-refresh state first, so the spinner stops whichever branch follows.
        refreshListView.reset();
        GetupRecordModel getUpModel = new GetupRecordModel(jsonObject);
        // Page numbers are compared as strings, so only a literal "1" counts as the first page. An
        // empty first page clears the rows and shows the empty state.
        if (getUpModel.pageNo.equals("1") && getUpModel.getupRecordList.size() == 0) {
            adapter.setList(getUpModel.getupRecordList);
            showNoResult(true);
        } else if (isEmptyRecord(getUpModel)) {
            noMoreData = true;
        } else {
            noMoreData = false;
            showNoResult(false);

            fillAppearText(getUpModel);
            bindShare(getUpModel);
            // Taking the page number from the response keeps the next pull-up at that page plus
            // one.
            updatePageNo(getUpModel);
            // Page 1 replaces the rows and recomputes timeline visibility. Later pages append rows
            // and leave the timeline as it was.
            if (getUpModel.pageNo.equals("1")) {
                adapter.setList(getUpModel.getupRecordList);
                updateTimelineVisibility(getUpModel);
            } else {
                adapter.append(getUpModel.getupRecordList);
            }
        }
    }

    @Override
    public void requestFailed(RequestParams requestParams, String errorStr) {
        Logger.d("sailor", "getupRecord error: " + errorStr);
        refreshListView.reset();

        // Only a failed page-1 load with isUpdate "false" (the initial load or a pull-down) wipes
        // the list and shows the refresh hint. Failed updateData refreshes and failed later pages
        // keep what is on screen.
        if (requestParams.get("pageNo").equals("1") && "false".equals(requestParams.get("isUpdate"))) {
            showRefreshHint();
        }
    }

    private void showNoResult(boolean isShow) {
        TextView tv = (TextView) this.findViewById(R.id.no_result);

        String noResultStr = getResources().getString(R.string.clock_getup_no_record);
        SpannableString msp = new SpannableString(noResultStr);
        // Draws the first 12 characters of the no-record text at 24 dip.
        msp.setSpan(new AbsoluteSizeSpan(24, true), 0, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tv.setText(msp);
        tv.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
        headerView.setVisibility(isShow ? View.INVISIBLE : View.VISIBLE);
        timelineView.setVisibility(isShow ? View.INVISIBLE : View.VISIBLE);
        backgroundView.setVisibility(!isShow ? View.VISIBLE : View.INVISIBLE);
    }

    private void showRequesting() {
        TextView tv = (TextView) this.findViewById(R.id.no_result);
        tv.setText(R.string.requesting);
        tv.setVisibility(View.VISIBLE);
    }

    private void showRefreshHint() {
        TextView tv = (TextView) this.findViewById(R.id.no_result);
        tv.setText(R.string.clock_getup_refresh);
        tv.setVisibility(View.VISIBLE);

        headerView.setVisibility(View.INVISIBLE);
        timelineView.setVisibility(View.INVISIBLE);
        backgroundView.setVisibility(View.INVISIBLE);

        adapter.setList(new ArrayList<>());
    }

    private void fillAppearText(GetupRecordModel getupModel) {
        String content;
        int titleStart;

        content = getupModel.appearContent + "\n ";
        content += getResources().getString(R.string.clock_getup_title);
        // titleStart is taken after the label text is appended, so only appearTitle gets the
        // highlight color.
        titleStart = content.length();
        content += getupModel.appearTitle;


        TextView shareContent = (TextView) headerView.findViewById(R.id.share_content);
        // Example: content "Beat 85% of users" gives start 5 and end 8, so "85%" is drawn larger
        // and highlighted. With no percent sign, both ends stay 0 and the spans cover nothing.
        TextRange point = findPercentRange(content);
        SpannableString msp = new SpannableString(content);
        msp.setSpan(new AbsoluteSizeSpan(25, true), point.start, point.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new ForegroundColorSpan(Color.rgb(0xff, 0xf6, 0x00)), point.start, point.end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        msp.setSpan(new ForegroundColorSpan(Color.rgb(0xff, 0xf6, 0x00)), titleStart, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        shareContent.setText(msp);
    }

    private void bindShare(GetupRecordModel getUpModel) {
        // The share target is bound only from page 1, so appended pages never replace it.
        if (getUpModel.pageNo.equals("1")) {
            SocialShareModel shareModel = new SocialShareModel();
            shareModel.content = getUpModel.shareContent;
            shareModel.imgUrl = "http://i.images.example/011408116089b4f97b3448e18312ffbf41c2695c.png";
            shareModel.link = getUpModel.shareUrl;

            View flaunt = headerView.findViewById(R.id.flaunt);
            // The model is stored in the view tag and read back in onClick.
            flaunt.setTag(shareModel);
            flaunt.setOnClickListener(this);
        }
    }

    private void updatePageNo(GetupRecordModel getUpModel) {
        pageNo = StringUtils.toInt(getUpModel.pageNo);
    }

    private void updateTimelineVisibility(GetupRecordModel getUpModel) {
        // With fewer than 8 rows on page 1, the timeline and background are shown. With 8 or more
        // they are set to GONE, which removes them from layout.
        if (getUpModel.getupRecordList.size() < 8) {
            timelineView.setVisibility(View.VISIBLE);
            backgroundView.setVisibility(View.VISIBLE);
        } else {
            timelineView.setVisibility(View.GONE);
            backgroundView.setVisibility(View.GONE);
        }
    }

    private boolean isEmptyRecord(GetupRecordModel getUpModel) {
        return getUpModel.getupRecordList.size() == 0;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.flaunt:
                sharePanel.setAllSocialContent((SocialShareModel) v.getTag());
                sharePanel.show();
                break;
        }
    }

    ScrollViewRefreshListener pullRefreshListener = new ScrollViewRefreshListener() {
        @Override
        public void onPullDownRefresh() {
            Logger.d("sailor", "onPullUpRefresh");
            pageNo = 1;
            requestPage(pageNo);
        }

        @Override
        public void onPullUpRefresh() {
            // With no more data or an empty adapter, pull-up just ends the refresh and sends no
            // request.
            if (noMoreData || 0 == adapter.getCount()) {
                refreshListView.reset();
            } else {
                // pageNo is not advanced here. It changes only when the response arrives, through
                // updatePageNo.
                int onPageNo = pageNo + 1;
                requestPage(onPageNo);
            }
        }

        @Override
        public void onScrollY(PullRefreshBaseScrollView scrollView, int y) {
            // Scrolling by y moves the timeline by the opposite amount, so the offset is stored
            // negated.
            timelineScrollY = -y;
            adjustTimeline(timelineScrollY);
        }
    };

    private class TextRange {
        protected int start;
        protected int end;
    }

    private TextRange findPercentRange(String content) {
        TextRange point = new TextRange();
        // Matches digits followed by a percent sign. The star also lets a bare "%" match.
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

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Each layout pass keeps the timeline at the last scroll position.
        adjustTimeline(timelineScrollY);
        super.onLayout(changed, l, t, r, b);
    }

    private void adjustTimeline(int scrollY) {
        if (refreshListView != null) {
            ListView listview = refreshListView.getAbsListView();
            if (listview.getChildAt(0) != null) {
                int top = listview.getChildAt(0).getBottom();
                timelineTopHeight = timelineTopHeight >= top ? timelineTopHeight : top;

                // Example: a first-child bottom of 200 px and a scroll of 50 px (scrollY -50) give
                // 300 - 50 = 250. The int cast truncates the 1.5 product.
                int margin = (int) ((double) timelineTopHeight * 1.5) + scrollY;
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) backgroundView.getLayoutParams();
                // Params are reassigned only when the margin changes. setLayoutParams requests a
                // new layout, and onLayout calls back into this method.
                if (params.topMargin != margin) {
                    params.topMargin = margin;
                    backgroundView.setLayoutParams(params);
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
        // Passes results to the share dialog, so a share started from the header button can
        // complete.
        sharePanel.onActivityResult(requestCode, resultCode, data);
    }
}

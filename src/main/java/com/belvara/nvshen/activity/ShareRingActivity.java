/*
 * Shows a paged, pull-to-refresh list of shareable rings and plays a ring's video over the list
 * when a row is tapped. Pulling down resets to page 1 and requests it; pulling up requests the
 * next page while nextPage is at most the total page count learned from the page-1 response. Each
 * response either replaces the adapter's list (page 1) or appends to it (later pages), and
 * nextPage advances only when a page brings items. When the adapter ends up empty, the empty-state
 * views are shown until the next pull-down hides them.
 */
package com.belvara.nvshen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvara.nvshen.R;
import com.belvara.nvshen.ShareManager;
import com.belvara.nvshen.model.ShareRingModel;
import com.belvara.nvshen.view.ProgressVideoView;
import com.belvara.nvshen.view.PullRefreshBaseScrollView;
import com.belvara.nvshen.view.PullRefreshShareRingScrollView;
import com.belvara.nvshen.view.ScrollViewRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.JsonUtils;
import unnamed.JsonRequestCallback;
import unnamed.RequestManager;
import unnamed.RequestParams;
import unnamed.ShareRingAdapter;

public class ShareRingActivity extends BaseActivity implements AdapterView.OnItemClickListener, JsonRequestCallback,
        ScrollViewRefreshListener {

    private PullRefreshShareRingScrollView refreshScrollView;
    private TextView emptyText;
    private ImageView emptyImage;
    private ShareRingAdapter adapter;
    private ProgressVideoView videoView;

    /**
     * This is the 1-based page number of the next request. It stays put when a page comes back
     * empty, so the same page is asked for again on the next pull-up.
     */
    private int nextPage = 1;
    /**
     * totalPages is only set from a page-1 response. While it is 0, pull-up never loads anything.
     */
    private int totalPages = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share_ring);

        // title
        findViewById(R.id.title_back).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.title_text)).setText(R.string.share_for_reward);

        // init data
        refreshScrollView = (PullRefreshShareRingScrollView) findViewById(R.id.pull_scrollview);
        refreshScrollView.setPullRefreshListener(this);
        View head = View.inflate(this, R.layout.head_share_ring, null);

        ListView listView = refreshScrollView.getListView();
        // The header must be added before setAdapter. ListView then wraps the adapter, so
        // positions in onItemClick count the header as row 0.
        listView.addHeaderView(head);
        adapter = new ShareRingAdapter(this, new ArrayList<ShareRingModel>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);

        videoView = refreshScrollView.getProgressVideoView();

        emptyText = (TextView) findViewById(R.id.empty);
        emptyImage = (ImageView) findViewById(R.id.iv_fans_null);
        // Starting the refresh from code is what triggers the first onPullDownRefresh, and that
        // fetches page 1.
        refreshScrollView.setRefreshing();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        // The video is stopped before the activity pauses, so it does not keep playing while
        // hidden.
        videoView.stop();
        super.onPause();
    }


    private void requestShareList() {
        RequestParams param = new RequestParams();
        param.put("operationType", "missionShare");
        // Pages hold 12 items, and pageNo goes as a string because requestFinished parses it back
        // with Integer.parseInt.
        param.put("pageSize", "12");
        param.put("pageNo", String.valueOf(nextPage));
        RequestManager.getInstance().requestPost(param, this);
    }

    @Override
    public void requestFinished(RequestParams requestParams, JSONObject jsonObject) {
        // The page number is read from the request, not from nextPage, so the branch matches the
        // request that produced this response. For example, if page 3 returns items, nextPage goes
        // from 3 to 4 and the items are appended.
        int pageNo = Integer.parseInt((String) requestParams.get("pageNo"));
        if (pageNo == 1) {
            String str = JsonUtils.getString(jsonObject, "totalPage");
            if (!TextUtils.isEmpty(str)) {
                totalPages = Integer.parseInt(str);
            }
        }
        JSONArray array = JsonUtils.getJSONArray(jsonObject, "shareList");
        if (array != null && array.length() > 0) {
            nextPage++;
            List<ShareRingModel> list = new ArrayList<ShareRingModel>();
            for (int i = 0; i < array.length(); i++) {
                JSONObject json = JsonUtils.getJSONObject(array, i);
                // Entries that JsonUtils cannot return as an object are skipped, so the list may
                // be shorter than the array.
                if (json != null) {
                    list.add(new ShareRingModel(json));
                }
            }
            if(pageNo > 1){
                adapter.append(list);
            } else{
                adapter.setList(list);
            }
        }
        // The empty views are only made visible here; hiding them is left to onPullDownRefresh.
        if (adapter.getList().size() <= 0) {
            emptyText.setVisibility(View.VISIBLE);
            emptyImage.setVisibility(View.VISIBLE);
        }
        // reset ends the pull animation whether or not any items came back.
        refreshScrollView.reset();
    }

    @Override
    public void requestFailed(RequestParams requestParams, String errorStr) {
        refreshScrollView.reset();
        if(!TextUtils.isEmpty(errorStr)) {
            Toast.makeText(this, errorStr, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onScrollY(PullRefreshBaseScrollView view, int y) {
    }


    @Override
    public void onPullDownRefresh() {
        if(emptyText != null){
            emptyText.setVisibility(View.GONE);
        }
        if(emptyImage != null){
            emptyImage.setVisibility(View.GONE);
        }
        if(videoView != null) {
            videoView.setVisibility(View.GONE);
        }
        nextPage = 1;
        requestShareList();
    }

    @Override
    public void onPullUpRefresh() {
        // For example, with totalPages 3 and pages 1 to 3 loaded, nextPage is 4, so the pull just
        // resets without a request.
        if (nextPage <= totalPages) {
            requestShareList();
        } else {
            refreshScrollView.reset();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the wrapping adapter of the ListView. Tapping the header returns
        // null, because addHeaderView(View) gives it no data, so the tap is ignored.
        ShareRingModel shareRing = (ShareRingModel) parent.getAdapter().getItem(position);
        if (shareRing != null) {
            videoView.setVisibility(View.VISIBLE);
            videoView.play(shareRing.ring);

            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            // The top margin equal to the tapped row's top places the video over that row inside
            // the FrameLayout, and bringToFront draws it above the list.
            params.setMargins(0, view.getTop(), 0, 0);
            videoView.setLayoutParams(params);
            videoView.postInvalidate();
            videoView.bringToFront();
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are forwarded to ShareManager so that the share flows it starts from this screen
        // get their callbacks.
        ShareManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }
}

/*
 * Shows one user's private home as a list of rings loaded from the server page by page. The
 * constructor sends the first "queryPrivateHome" request behind a progress dialog. requestFinished
 * then fills the share dialog, passes the parsed home model to the InfoCallback, builds the list
 * adapter, and installs the scroll and click listeners. Scrolling to the bottom sends
 * "queryPrivateRingList" requests for later pages; each appends to the same ringList and advances
 * nextPage until it passes totalPage. The context must be a PrivateHomeActivity whose intent
 * carries a "masterId" extra, since every request and the share setup read it.
 */
package com.belvara.nvshen.fragment;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvara.nvshen.R;
import com.belvara.nvshen.activity.PrivateHomeActivity;
import com.belvara.nvshen.model.PrivateHomeModel;
import com.belvara.nvshen.model.RingModel;
import com.belvara.nvshen.view.ProgressVideoView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.RingListAdapter3;
import unnamed.JsonUtils;
import unnamed.DialogUtils;
import unnamed.RequestManager;
import unnamed.JsonRequestCallback;
import unnamed.RequestParams;

public class PrivateRingView extends RelativeLayout implements JsonRequestCallback {

    public ListView ringListView;

    /**
     * Set once nextPage passes totalPage, after which the scroll listener requests nothing more.
     */
    boolean noMoreData;

    /**
     * True while a page request is in flight, so the repeated onScroll calls at the list end send
     * only one request; it is cleared when that request succeeds or fails.
     */
    boolean loadingMore;

    private static final int PAGE_SIZE = 12;

    /**
     * Starts at 2 because the constructor's request already fetches page 1 (firstPage).
     */
    private int nextPage = 2;

    private int totalPage = 0;

    private int firstPage = 1;

    private int loadedCount = 0;

    /**
     * Created by the first response only when that response holds at least one ring; later pages
     * add to this same list, which the adapter displays.
     */
    List<RingModel> ringList;

    private android.content.Context context;

    private View contentView;

    private TextView emptyView;

    private InfoCallback infoCallback;

    boolean loaded;

    boolean paused;

    private ProgressVideoView videoView;

    public PrivateRingView(android.content.Context context, InfoCallback infoCallBack) {

        super(context);
        this.context = context;
        infoCallback = infoCallBack;

        contentView = inflate(context, R.layout.private_ring_view, null);
        contentView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(contentView);
        emptyView = (TextView) findViewById(R.id.empty);
        videoView = (ProgressVideoView) contentView.findViewById(R.id.progress_video_view);
        ringListView = (ListView) findViewById(R.id.ring_list);

        // Asks for page 1 with 12 items per page; the reply comes back through requestFinished or
        // requestFailed with these same params.
        RequestParams params = new RequestParams();
        params.put("operationType", "queryPrivateHome");
        params.put("masterId", ((Activity) this.context).getIntent().getStringExtra("masterId"));
        params.put("pageNo", String.valueOf(firstPage));
        params.put("pageSize", String.valueOf(PAGE_SIZE));
        DialogUtils.launchDialogProgress((Activity) this.context);
        RequestManager.getInstance().requestPost(params, this);
    }

    @Override
    public void requestFinished(RequestParams requestParams, JSONObject result) {
        // Responses are told apart by the operationType parameter of the request that produced
        // them.
        if (requestParams.getUrlParams().get("operationType").equals("queryPrivateHome")) {
            DialogUtils.cancelDialogProgress();
            JSONArray jsonArray = JsonUtils.getJSONArray(result,"socialShareList");
            ((PrivateHomeActivity)context).getSocialShareDialog().setSocialContent(jsonArray);
            ((PrivateHomeActivity)context).getSocialShareDialog().setShareParams("", ((Activity)context).getIntent().getStringExtra("masterId"));
            // optInt gives 0 when "totalPage" is missing, and with nextPage at 2 that means no
            // more pages; with totalPage 3, pages 2 and 3 can still load.
            totalPage = result.optInt("totalPage");
            if (nextPage > totalPage) {
                noMoreData = true;
            }
            PrivateHomeModel home = new PrivateHomeModel(result);
            if (infoCallback != null && home != null) {
                infoCallback.setUserInfo(home);
            }
            JSONArray rings = result.optJSONArray("ringList");
            // When there are no rings, no adapter or listeners are set, so no later page is ever
            // requested and the empty view is shown below.
            if (rings != null && rings.length() > 0) {
                ringList = new ArrayList<RingModel>();
                int length = rings.length();
                // Entries that are not JSON objects are skipped.
                for (int i = 0; i < length; i++) {
                    JSONObject jsonObject = rings.optJSONObject(i);
                    if (jsonObject != null) {
                        ringList.add(new RingModel(jsonObject));
                    }
                }
                ringListView.setAdapter(new RingListAdapter3(context,ringList));
                // Loads the next page once the list is scrolled to its end
                ringListView.setOnScrollListener(new AbsListView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(AbsListView absListView, int i) {

                    }

                    @Override
                    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                        // Fires only when the last item is visible, the list is not empty, pages
                        // remain, and no page request is pending; for example, 12 rows with 5
                        // visible from index 7 gives 7 + 5 == 12.
                        if (!noMoreData && firstVisibleItem + visibleItemCount == totalItemCount && totalItemCount != 0 && !loadingMore) {
                            loadingMore = true;
                            RequestParams params = new RequestParams();
                            params.put("operationType", "queryPrivateRingList");
                            params.put("masterId", ((Activity) context).getIntent().getStringExtra("masterId"));
                            params.put("pageNo", String.valueOf(nextPage));
                            params.put("pageSize", String.valueOf(PAGE_SIZE));
                            RequestManager.getInstance().requestPost(params, PrivateRingView.this);
                        }
                    }
                });
                ringListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        // The clicked ring is read from the adapter at the row position.
                        RingModel ring = (RingModel) adapterView.getAdapter().getItem(position);
                        if (ring != null) {
                            videoView.setVisibility(VISIBLE);
                            videoView.playAtRingList(ring);

                            // Places the video view at the clicked row's top edge so it plays over
                            // that row; view.getTop() is the row's offset inside the list.
                            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
                            params.setMargins(0, view.getTop(), 0, 0);
                            videoView.setLayoutParams(params);
                            videoView.postInvalidate();
                        }
                    }
                });
            }

        } else if (requestParams.getUrlParams().get("operationType").equals("queryPrivateRingList")) {
            JSONArray rings = result.optJSONArray("ringList");
            if (rings != null && rings.length() > 0) {
                int length = rings.length();
                for (int i = 0; i < length; i++) {
                    JSONObject jsonObject = rings.optJSONObject(i);
                    if (jsonObject != null) {
                        // Appends to the list built by the first response; this branch follows a
                        // scroll request, and the scroll listener is only installed once that list
                        // exists.
                        ringList.add(new RingModel(jsonObject));
                    }
                }
                ((BaseAdapter) ringListView.getAdapter()).notifyDataSetChanged();
            }
            // Advances even when the page came back empty; with totalPage 2, nextPage goes from 2
            // to 3 and paging ends.
            nextPage++;
            if (nextPage > totalPage) {
                noMoreData = true;
            }
            loadingMore = false;
        }

        // Runs after either response type and shows the empty text when no rows are listed;
        // nothing here hides it again.
        if (ringListView.getAdapter() == null || ringListView.getAdapter().getCount() <= 0) {
            emptyView.setVisibility(VISIBLE);
        }
    }

    @Override
    public void requestFailed(RequestParams requestParams, String errorStr) {
        // Closes the progress dialog and shows the error text as a short toast.
        DialogUtils.cancelDialogProgress();
        DialogUtils.showShortToast(context, errorStr);
        // Clearing the flag lets the next scroll to the end retry the same page, since nextPage
        // was not advanced.
        if (requestParams.getUrlParams().get("operationType").equals("queryPrivateRingList")) {
            loadingMore = false;
        }
    }

    /**
     * Receives the home model built from the first response.
     */
    public interface InfoCallback {
        public void setUserInfo(PrivateHomeModel private_home);
    }
}

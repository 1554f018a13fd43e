/*
 * Lists pending custom ring requests page by page in a pull-to-refresh list and plays a chosen one
 * in an overlay video panel. Pull-down resets pageNo to 1 and replaces the list, while pull-up
 * asks for the next page and appends it. requestPendingList sets loadingMore from pageNo before
 * posting. requestFinished uses that flag to choose append or replace and to decide when no data
 * is left. pageNo advances only when a page comes back non-empty.
 */
package com.belvara.nvshen.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvara.nvshen.R;
import com.belvara.nvshen.model.RecordModel;
import com.belvara.nvshen.model.RingModel;
import com.belvara.nvshen.view.ProgressVideoView;
import com.belvara.nvshen.view.PullRefreshListView;
import com.belvara.nvshen.view.PullRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.JsonRequestCallback;
import unnamed.JsonUtils;
import unnamed.RequestManager;
import unnamed.RequestParams;
import unnamed.RingsDealAdapter;

public class RingsDealActivity extends BaseActivity implements JsonRequestCallback, PullRefreshListener {

    /**
     * Set in onCreate and cleared in onDestroy, so it is null when no such screen is alive.
     */
    public static RingsDealActivity instance;

    private RingsDealAdapter adapter;

    private TextView emptyText;

    private PullRefreshListView listView;

    private ProgressVideoView videoView;

    private View videoPanel;

    /**
     * True while the outstanding request is for a page after the first, so requestFinished appends
     * instead of replacing.
     */
    private boolean loadingMore;

    /**
     * Set when a later page comes back empty, after which pull-up only ends the gesture; any
     * non-empty response clears it.
     */
    private boolean noMoreData = false;

    //每页显示的最大listItem数量
    private int pageSize = 12;

    //请求第几页数据
    private int pageNo = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rings_deal);
        instance = this;

        findViewById(R.id.title_back).setVisibility(View.VISIBLE);
        TextView titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText("定制铃音请求");

        emptyText = (TextView) findViewById(R.id.empty);

        videoPanel = findViewById(R.id.panel_video);
        videoView = (ProgressVideoView) findViewById(R.id.progress_video_view);

        pageNo = 1;
        listView = (PullRefreshListView) findViewById(R.id.listview);
        listView.setPullRefreshListener(this);
        ListView absListView = listView.getAbsListView();
        // Starts with an empty list; rows arrive only through setList and append in
        // requestFinished.
        adapter = new RingsDealAdapter(this, new ArrayList<RecordModel>());
        absListView.setAdapter(adapter);

        listView.setRefreshing();
    }

    @Override
    protected void onDestroy() {
        instance = null;
        super.onDestroy();
    }

    /**
     * Copies only the URL, cover and type into a RingModel, the form the player takes, and shows
     * the overlay before playing.
     */
    public void showView(RecordModel recordModel) {
        RingModel ringModel = new RingModel();
        ringModel.ringUrl = recordModel.ringUrl;
        ringModel.ringCover = recordModel.ringCover;
        ringModel.ringType = recordModel.ringType;
        videoPanel.setVisibility(View.VISIBLE);
        videoView.play(ringModel);
    }

    public void onBackgroundClick(View view) {
        // Stops playback before hiding the overlay so the video does not keep running out of
        // sight.
        videoView.stop();
        videoPanel.setVisibility(View.GONE);
    }


    private void requestPendingList() {
        RequestParams params = new RequestParams();
        params.put("operationType", "xhh_pending");
        params.put("pageSize", String.valueOf(pageSize));
        params.put("pageNo", String.valueOf(pageNo));

        // pageNo 1 means a fresh load and anything higher means load-more; e.g. pageNo 2 with
        // pageSize 12 asks for the second batch of 12.
        if (pageNo > 1) {
            loadingMore = true;
        } else {
            loadingMore = false;
        }
        RequestManager.getInstance().requestPost(params, this);
    }


    @Override
    public void requestFinished(RequestParams params, JSONObject response) {
        JSONArray pendingList = JsonUtils.getJSONArray(response, "pendingList");
        // A non-empty page moves pageNo on, so after the first load pageNo is 2 and the next
        // pull-up fetches page 2.
        if (pendingList != null && pendingList.length() > 0) {
            noMoreData = false;
            pageNo++;

            List<RecordModel> returnList = new ArrayList<RecordModel>();
            for (int i = 0; i < pendingList.length(); i++) {
                JSONObject jsonObject = JsonUtils.getJSONObject(pendingList, i);
                // Entries that cannot be read as objects are skipped, so a page may add fewer rows
                // than the array holds.
                if (jsonObject != null) {
                    returnList.add(new RecordModel(jsonObject));
                }
            }

            if (loadingMore) {
                adapter.append(returnList);
            } else {
                adapter.setList(returnList);
            }

        }else {
            // An empty load-more keeps the rows and stops further pull-ups, while an empty first
            // page clears the list; pageNo stays the same in both cases.
            if (loadingMore) {
                noMoreData = true;
                Toast.makeText(this, R.string.no_more, Toast.LENGTH_SHORT).show();
            } else {
                adapter.setList(new ArrayList<RecordModel>());
            }
        }

        // Ends the refresh indicator in every outcome. The empty label is only ever shown here;
        // onPullDownRefresh is what hides it.
        listView.reset();
        if (adapter.getCount() <= 0) {
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void requestFailed(RequestParams params, String error) {
        // Existing rows are kept on failure, and the empty label shows only if there are none.
        listView.reset();
        Toast.makeText(this, error, Toast.LENGTH_SHORT).show();
        if (adapter.getCount() <= 0) {
            emptyText.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPullDownRefresh() {
        // Back to the first page so the response replaces the list; the empty label stays hidden
        // until the result is known.
        pageNo = 1;
        emptyText.setVisibility(View.GONE);
        requestPendingList();
    }

    @Override
    public void onPullUpRefresh() {
        // With no more data, reset only ends the pull gesture and no request is sent.
        if (noMoreData) {
            listView.reset();
        } else {
            requestPendingList();
        }
    }

    public List<RecordModel> testData() {
        List<RecordModel> list = new ArrayList<RecordModel>();

        RecordModel request = new RecordModel(null);
        request.buyerId = "2934095";
        request.buyerNick = "我的名字这";
        request.buyerIcon = "http://images.example/icon_100.png";
        request.buyerLevel = "3";
        request.content = "aaaa";
        request.orderNo = "123";
        request.tradeTime = "11";
        request.days = "11";
        request.price = "11";
        request.status = "10";
        request.ringType = "1";
        request.ringUrl = "";
        request.pictureIdList = "http://images.example/picture_480.png";
        request.ringCover = "http://images.example/picture_250.png";
        request.deadline = "11";
        request.ringVersionNeo = 1;

        list.add(request);


        request = new RecordModel(null);
        request.buyerId = "2934095";
        request.buyerNick = "我的名字这";
        request.buyerIcon = "http://images.example/icon_100.png";
        request.buyerLevel = "3";
        request.content = "aaaa";
        request.orderNo = "123";
        request.tradeTime = "11";
        request.days = "11";
        request.price = "11";
        request.status = "10";
        request.ringType = "1";
        request.ringUrl = "";
        request.pictureIdList = "http://images.example/picture_480.png";
        request.ringCover = "http://images.example/picture_250.png";
        request.deadline = "11";
        request.ringVersionNeo = 1;

        list.add(request);

        request = new RecordModel(null);
        request.buyerId = "2934095";
        request.buyerNick = "我的名字这";
        request.buyerIcon = "http://images.example/icon_100.png";
        request.buyerLevel = "3";
        request.content = "aaaa";
        request.orderNo = "123";
        request.tradeTime = "11";
        request.days = "11";
        request.price = "11";
        request.status = "40";
        request.ringType = "1";
        request.ringUrl = "";
        request.pictureIdList = "http://images.example/picture_480.png";
        request.ringCover = "http://images.example/picture_250.png";
        request.deadline = "11";
        request.ringVersionNeo = 1;

        list.add(request);

        request = new RecordModel(null);
        request.buyerId = "2934095";
        request.buyerNick = "我的名字这";
        request.buyerIcon = "http://images.example/icon_100.png";
        request.buyerLevel = "3";
        request.content = "aaaa";
        request.orderNo = "123";
        request.tradeTime = "11";
        request.days = "11";
        request.price = "11";
        request.status = "1";
        request.ringType = "1";
        request.ringUrl = "";
        request.pictureIdList = "http://images.example/picture_480.png";
        request.ringCover = "http://images.example/picture_250.png";
        request.deadline = "11";
        request.ringVersionNeo = 1;

        list.add(request);

        return list;
    }
}

/*
 * Shows a paged list of nearby rings for one gender filter, with a header button that opens the
 * login screen when no user is signed in and the recording screen otherwise. Pull-down resets to
 * page 1, pull-up loads the next page while pages remain, and requestFinished replaces or appends
 * rows depending on which page the request asked for. Tapping a row plays its ring in an overlay
 * panel placed over that row; onScroll and onScrollY then shift the panel so it follows the row.
 * selectedPosition, selectedItemView, selectedItemTop and scrollY are the state those three
 * methods share.
 */
package com.belvara.nvshen.fragment;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvara.nvshen.AppApplication;
import com.belvara.nvshen.R;
import com.belvara.nvshen.activity.LoginActivity;
import com.belvara.nvshen.activity.MediaRecordActivity;
import com.belvara.nvshen.model.NearByRingItemModel;
import com.belvara.nvshen.model.RingModel;
import com.belvara.nvshen.view.ProgressVideoView;
import com.belvara.nvshen.view.PullRefreshBaseScrollView;
import com.belvara.nvshen.view.PullRefreshBaseView;
import com.belvara.nvshen.view.PullRefreshListView;
import com.belvara.nvshen.view.ScrollYListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.NearByRingAdapter;
import unnamed.JsonUtils;
import unnamed.DialogUtils;
import unnamed.RequestManager;
import unnamed.JsonRequestCallback;
import unnamed.RequestParams;
import unnamed.Analytics;

public class NearByRingView extends RelativeLayout implements
        AdapterView.OnItemClickListener, JsonRequestCallback,
        PullRefreshBaseView.OnPullRefreshListener, ScrollYListener {
    /**
     * Sent as searchGender; a new value only takes effect on the next load.
     */
    private int selectType = 0;
    /**
     * Next page to request, starting at 1; advanced only when a reply brings rows.
     */
    private int pageNo = 1;
    /**
     * Page count from the last first-page reply; while it is 0, pull-up never loads.
     */
    private int totalPage = 0;
    /**
     * Last y offset reported through onScrollY, used as the base for the panel's scroll.
     */
    private int scrollY = 0;
    /**
     * List position of the ring shown in the panel, or -1 when none is.
     */
    int selectedPosition = -1;
    int selectedItemTop = 0;
    public PullRefreshListView listView;
    private NearByRingAdapter ringAdapter;
    public ProgressVideoView videoView;
    private TextView emptyView;
    private ImageView emptyImageView;
    private View panelVideo;
    View selectedItemView;
    List<NearByRingItemModel> items;
    private Context context;

    /**
     * Only the constructor taking a selectType inflates the layout and wires the list; views built
     * through these three leave listView, videoView and the other view fields null.
     */
    public NearByRingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public NearByRingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NearByRingView(Context context) {
        super(context);
    }

    public NearByRingView(Context context, int selectType) {
        super(context);

        this.context = context;
        this.selectType = selectType;
        // The layout fills this view in both directions (-1 is MATCH_PARENT).
        View view = inflate(context, R.layout.nearby_ring_view, null);
        view.setLayoutParams(new LayoutParams(-1, -1));
        this.addView(view);

        emptyView = (TextView) findViewById(R.id.empty);
        emptyImageView = (ImageView) findViewById(R.id.iv_pos_null);

        panelVideo = findViewById(R.id.panel_video);

        listView = (PullRefreshListView) findViewById(R.id.listview);
        listView.setPullRefreshListener(this);
        listView.setOnScrollListener(this);

        ListView lv = listView.getAbsListView();
        View headerView = View.inflate(this.context,
                R.layout.head_nearby_ringcustom, null);
        Button btn_headring_custom = (Button) headerView
                .findViewById(R.id.btn_headring_custom);

        btn_headring_custom.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Recording needs a signed-in user, so without one the button opens the login
                // screen instead.
                if (AppApplication.getInstance().getCurrentUser() == null) {
                    Intent intent = new Intent(
                            NearByRingView.this.context,
                            LoginActivity.class);
                    NearByRingView.this.context.startActivity(intent);
                } else {
                    Intent intent = new Intent(
                            NearByRingView.this.context,
                            MediaRecordActivity.class);
                    NearByRingView.this.context.startActivity(intent);
                }
            }
        });

        // The header is added before setAdapter, so it takes list position 0 and ring rows start
        // at 1.
        lv.addHeaderView(headerView);

        ringAdapter = new NearByRingAdapter(this.context, new ArrayList<NearByRingItemModel>());
        lv.setAdapter(ringAdapter);
        lv.setOnItemClickListener(this);

        videoView = (ProgressVideoView) findViewById(R.id.progress_video_view);
        videoView.pullRefreshListView = listView;

        listView.setRefreshing();
    }

    /**
     * Updates the context and filter without reloading; setselectTypeAndRefresh is the variant
     * that also refreshes.
     */
    public void setParams(Context context, int selectType) {
        this.context = context;
        this.selectType = selectType;
    }

    public void setselectTypeAndRefresh(int selectType) {
        this.selectType = selectType;
        listView.setRefreshing();
    }

    private void loadRings() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        if (emptyImageView != null) {
            emptyImageView.setVisibility(View.GONE);
        }

        RequestParams params = new RequestParams();
        params.put("operationType", "nearbyRings");
        // pageSize is fixed at 12; pageNo is sent as a string, which requestFinished parses back.
        params.put("searchGender", Integer.valueOf(selectType));
        params.put("pageSize", "12");
        params.put("pageNo", String.valueOf(pageNo));

        RequestManager.getInstance().requestPost(params, this);
    }

    @Override
    public void requestFinished(RequestParams requestParams, JSONObject json) {
        // Uses the page number sent with this request rather than the field, which may already
        // have moved on; the local pageNo shadows the field in this method.
        String pageNoStr = (String) requestParams.get("pageNo");
        int pageNo = Integer.parseInt(pageNoStr);
        if (pageNo == 1) {
            String totalPage = JsonUtils.getString(json, "totalPage");
            if (!TextUtils.isEmpty(totalPage)) {
                // Example: a first-page reply with totalPage 3 lets pull-up load pages 2 and 3,
                // after which pageNo is 4 and pull-up only resets the list.
                this.totalPage = Integer.parseInt(totalPage);
            }
        }

        final JSONArray jsonArray = JsonUtils.getJSONArray(json, "ringList");
        if (jsonArray != null && jsonArray.length() > 0) {
            this.pageNo++;

            List<NearByRingItemModel> items = new ArrayList<NearByRingItemModel>();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject m = JsonUtils.getJSONObject(jsonArray, i);
                if (m == null)
                    continue;
                NearByRingItemModel item = new NearByRingItemModel(m);
                items.add(item);
            }
            // Later pages append; page 1 replaces the list, which is what a pull-down needs.
            if (pageNo > 1) {
                ringAdapter.append(items);
            } else {
                ringAdapter.setList(items);
            }
        } else if (pageNo == 1) {
            ringAdapter.setList(new ArrayList<NearByRingItemModel>());
        }// end if
        // The empty views hidden at load time reappear only when the adapter ends up with no rows.
        if (ringAdapter.getList().size() <= 0) {
            emptyView.setVisibility(View.VISIBLE);
            emptyImageView.setVisibility(View.VISIBLE);
        }
        listView.reset();
    }

    @Override
    public void requestFailed(RequestParams requestParams, String stringErrorMsg) {
        listView.reset();
        DialogUtils.showShortToast(context, stringErrorMsg);

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // The parent's adapter includes the header row, so position lines up with the tapped view.
        NearByRingItemModel nModel = (NearByRingItemModel) parent.getAdapter()
                .getItem(position);
        RingModel ring = nModel.ring;
        Log.i("MrFu", "panelVideo.getScrollY() = " + panelVideo.getScrollY());

        if (ring != null) {
            // A second tap on the shown row with the panel visible forwards a click to the video
            // view while it plays and to its play button otherwise; with the panel hidden, it is
            // shown again and the ring restarts.
            if (selectedPosition == position) {
                Log.i("MrFu", "1");
                if (panelVideo.getVisibility() == View.VISIBLE) {
                    if (videoView.isPlaying()) {
                        videoView.onClick(videoView);
                        Log.i("MrFu", "2");
                    } else {
                        videoView.onClick(videoView.playButton);
                        Log.i("MrFu", "3");
                    }
                } else {
                    panelVideo.setVisibility(View.VISIBLE);
                    videoView.setVisibility(View.VISIBLE);
                    videoView.play(ring);
                    Log.i("MrFu", "4");
                }
            } else {
                // For a new row, its position, view and top are kept so onScroll can measure how
                // far it moves, the panel is aligned with the current scrollY and playback starts.
                selectedPosition = position;
                selectedItemView = view;
                selectedItemTop = view.getTop();
                panelVideo.scrollTo(0, scrollY);
                panelVideo.setVisibility(View.VISIBLE);
                videoView.setVisibility(View.VISIBLE);
                videoView.play(ring);
                View headerView = view.findViewById(R.id.rel_header);
                // Places the video just below the row's header: a row top of 300 with an 80-pixel
                // header gives a top margin of 380. Width fills, height wraps.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        -1, -2);
                params.setMargins(0, view.getTop() + headerView.getHeight(), 0,
                        0);
                videoView.setLayoutParams(params);
                videoView.postInvalidate();
                Log.i("MrFu", "5");
            }

            Analytics.onEvent(context, "ns_e_nearbyRing_play_c");
            Log.i("MrFu", "panelVideo.getScrollY()1 = " + panelVideo.getScrollY());
        }
    }

    @Override
    public void onPullDownRefresh() {
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
        }
        if (emptyImageView != null) {
            emptyImageView.setVisibility(View.GONE);
        }

        if (emptyImageView != null) {
            emptyImageView.setVisibility(View.GONE);
        }

        // Refresh stops playback, hides the panel and clears the selection, because old positions
        // don't map onto the reloaded rows.
        if (videoView.isPlaying()) {
            videoView.stop();
        }
        if (panelVideo != null) {
            panelVideo.setVisibility(View.GONE);
        }
        selectedPosition = -1;
        selectedItemView = null;

        pageNo = 1;
        loadRings();
    }

    @Override
    public void onPullUpRefresh() {
        // pageNo is the next page, so with totalPage 3 pages up to 3 load; beyond that the list's
        // refresh state is just reset.
        if (pageNo <= totalPage) {
            loadRings();
        } else {
            listView.reset();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        Log.i("MrFu", "12345");
        // While the selected row is on screen, the panel is scrolled by how far the row has moved
        // since the tap: tapped at top 300, now at 200, with scrollY 0, gives scrollTo(0, 100),
        // moving the panel's content up 100 along with the row.
        if (selectedPosition >= firstVisibleItem
                && selectedPosition < firstVisibleItem + visibleItemCount) {
            if (selectedItemView == null) {
                return;
            }

            if (panelVideo.getVisibility() == View.VISIBLE) {
                panelVideo
                        .scrollTo(
                                0,
                                (scrollY + selectedItemTop - selectedItemView
                                        .getTop()));
            }
        } else {
            // Once the row is off screen, the panel's content is pushed two panel heights past the
            // edge the row left by, up when it went above and down when it went below. With no
            // selection (-1), every first visible item is greater, so it goes up.
            if (firstVisibleItem > selectedPosition) {
                panelVideo.scrollTo(0,
                        (scrollY + panelVideo.getMeasuredHeight() * 2));
            } else {
                panelVideo.scrollTo(0,
                        (scrollY - panelVideo.getMeasuredHeight() * 2));
            }
        }
    }

    /**
     * Results are passed straight to the adapter.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        ringAdapter.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onScrollY(PullRefreshBaseScrollView scrollView, int y) {
        // Records the offset; with the panel visible it is scrolled to the new offset minus its
        // current scroll, e.g. y 50 and current 20 give 30.
        scrollY = y;

        if (panelVideo != null && panelVideo.getVisibility() == View.VISIBLE) {
            panelVideo.scrollTo(0, (scrollY - panelVideo.getScrollY()));
        }
    }

}

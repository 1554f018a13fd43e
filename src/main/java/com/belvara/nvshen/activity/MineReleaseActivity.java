/*
 * Lists the signed-in user's published rings in a paged pull-to-refresh list, uploads a new ring
 * passed in through the launch intent, plays a ring's video in an overlay panel, and deletes a
 * ring after a long press and a confirmation dialog. List loads ("xhh_pub") and deletes
 * ("delRing") both report to this activity's requestFinished/requestFailed, which tell them apart
 * by the request's "operationType". The upload uses its own progress callback instead. pageNo,
 * isLoadingMore and noMoreData are shared paging state: loadPubList reads them, and the response
 * handler advances or resets them. Scroll callbacks keep cursorPanel's offset in step with the
 * list header and the pull distance.
 */
package com.belvara.nvshen.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belvara.nvshen.AppApplication;
import com.belvara.nvshen.R;
import com.belvara.nvshen.ShareManager;
import com.belvara.nvshen.model.MissionModel;
import com.belvara.nvshen.model.PubItem2Model;
import com.belvara.nvshen.model.RingModel;
import com.belvara.nvshen.model.SocialShareModel;
import com.belvara.nvshen.view.ProgressVideoView;
import com.belvara.nvshen.view.PullRefreshBaseScrollView;
import com.belvara.nvshen.view.PullRefreshBaseView;
import com.belvara.nvshen.view.PullRefreshListView;
import com.belvara.nvshen.view.ScrollViewRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.AppPreferences;
import unnamed.DialogUtils;
import unnamed.Analytics;
import unnamed.JsonProgressCallback;
import unnamed.JsonUtils;
import unnamed.PubItemAdapter;
import unnamed.RemoveDialog;
import unnamed.JsonRequestCallback;
import unnamed.RequestManager;
import unnamed.RequestParams;

/**
 * 铃声管理
 *
 */
public class MineReleaseActivity extends BaseActivity implements PubItemAdapter.AvatarVideListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener, JsonRequestCallback,
        PullRefreshBaseView.ListScrollListener, ScrollViewRefreshListener {

    /**
     * Pull-to-refresh wrapper; listView below is the list inside it, which carries the header and
     * the adapter.
     */
    private PullRefreshListView pullRefreshList;
    private ListView listView;
    private PubItemAdapter adapter;
    private Context context;
    private TextView pendingText;
    private TextView pendingHint;
    private TextView emptyView;
    private View progressPanel;
    private ProgressBar uploadProgress;
    /**
     * Created with the activity on the main thread, so delayed work posted here touches views
     * safely.
     */
    private Handler handler = new Handler();
    private ImageView avatarView;
    private View headerView;
    private View headLine;
    private View videoPanel;
    private ProgressVideoView videoView;
    private View cursorPanel;

    /**
     * Next page to request. It is set to 1 on create and on pull-down, and is advanced only after
     * a page that returns items.
     */
    private int pageNo;
    /**
     * Replaced by the server's "pageSize" on each list response, or kept when the response has
     * none.
     */
    private int pageSize = 12;
    /**
     * True while the request in flight is for a page after the first; it decides whether rows are
     * appended or replace the list.
     */
    private boolean isLoadingMore;
    /**
     * Set when a later page comes back empty, so pull-up stops asking. Any page with items clears
     * it.
     */
    private boolean noMoreData = false;
    /**
     * Read from head_line's layout params, not from a measured height, and used as the base offset
     * for cursorPanel.
     */
    private int headerHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_release2);
        context = this;
        View back = findViewById(R.id.title_back);
        back.setVisibility(View.VISIBLE);
        TextView title = (TextView) findViewById(R.id.title_text);
        title.setText(R.string.mine_release);

        Button title_button = (Button) findViewById(R.id.title_button);
        title_button.setVisibility(View.VISIBLE);
        title_button.setText(R.string.str_sendring);
        videoPanel = findViewById(R.id.panel_video_clock);
        videoView = (ProgressVideoView) findViewById(R.id.progress_video_view);
        emptyView = (TextView) findViewById(R.id.empty);
        cursorPanel = findViewById(R.id.panel_cursor);
        pendingText = (TextView) findViewById(R.id.un_deal);
        pendingHint = (TextView) findViewById(R.id.textview_1);

        // The header is inflated without a parent and added before setAdapter, which older Android
        // list views require for headers.
        headerView = View.inflate(this, R.layout.header_release, null);
        progressPanel = headerView.findViewById(R.id.panel_progress);
        uploadProgress = (ProgressBar) headerView.findViewById(R.id.progress);
        avatarView = (ImageView) headerView.findViewById(R.id.avatar);
        headLine = headerView.findViewById(R.id.head_line);
        pullRefreshList = (PullRefreshListView) findViewById(R.id.listview);
        pullRefreshList.setId(-1);
        listView = pullRefreshList.getAbsListView();
        listView.setOnItemClickListener(this);
        listView.addHeaderView(headerView); // 添加headview
        adapter = new PubItemAdapter(this, new ArrayList<PubItem2Model>(), this);
        listView.setAdapter(adapter);
        listView.setOnItemLongClickListener(this);
        pullRefreshList.setPullRefreshListener(this);
        pullRefreshList.setOnScrollListener(this);
        pullRefreshList.setRefreshing();
        // Starting cursorPanel at minus the header height puts its content just below the fully
        // shown header, matching what syncHeaderScroll computes at scroll zero.
        ViewGroup.LayoutParams params = headLine.getLayoutParams();
        headerHeight = params.height;
        cursorPanel.scrollTo(0, -headerHeight);
        pageNo = 1;
        // The launch intent goes through the same path as later intents, so an upload requested at
        // launch starts at once.
        onNewIntent(getIntent());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops playback and hides the overlay, so video does not keep running
        // in the background.
        if (videoView.isPlaying() || videoPanel.getVisibility() == View.VISIBLE) {
            onBackgroundClick(null);
        }
    }

    public void onTagClick(View v) {
        Intent intent = new Intent(this, RingsDealActivity.class);
        startActivity(intent);
    }

    /**
     * 点击屏幕
     */
    public void onBackgroundClick(View view) {
        // Also called with a null view from onPause and the back key, so it must not use its
        // argument.
        videoView.stop();
        videoPanel.setVisibility(View.GONE);
    }

    @Override
    public void onImageAvatarVide(View v, RingModel model) {
        // Adapter callback for a row's video; a null model leaves the overlay hidden.
        if (model != null) {
            videoPanel.setVisibility(View.VISIBLE);
            videoView.play(model);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards results so share flows started from this screen, such as the Weibo share after
        // an upload, can complete.
        ShareManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onNewIntent(final Intent intent) {
        // Only an intent with a non-empty "pathName" starts an upload; any other intent just goes
        // to super.
        final String pathName = intent.getStringExtra("pathName");
        if (intent != null
                && !TextUtils
                        .isEmpty(pathName)) {
            final boolean isAudio = intent.getBooleanExtra("audio", false);
            final String digest = intent.getStringExtra("digest");
            final String ringVersionNeo = intent.getStringExtra("ringVersionNeo");
            final String imagePath = intent.getStringExtra("imagePath");
            RequestParams uploadparams = new RequestParams();
            uploadparams.put("operationType", "uploadRingFile");
            uploadparams.put("ringDigest", digest);
            uploadparams.put("ringVersionNeo", ringVersionNeo);
            RequestParams.FileWrapper file;
            // The "audio" flag picks the upload type: "amr" for audio, otherwise "mp4".
            if (isAudio) {
                file = new RequestParams.FileWrapper(pathName, "amr");
            } else {
                file = new RequestParams.FileWrapper(pathName, "mp4");
            }

            // The header avatar shows the local preview image while the upload runs.
            avatarView.setImageBitmap(BitmapFactory.decodeFile(imagePath));
            uploadparams.put("ring", file);
            progressPanel.setVisibility(View.VISIBLE);
            uploadProgress.setMax(100);
            uploadProgress.setProgress(0);
            // Progress goes to the header bar, whose range is 0 to 100. Completion and failure
            // both hide the progress panel.
            RequestManager.getInstance().requestPostWithProgress(uploadparams,
                    new JsonProgressCallback() {

                        @Override
                        public void requestFinished(RequestParams requestParams,
                                JSONObject object) {
                            progressPanel.setVisibility(View.GONE);
                            // The list refreshes 500 ms after the upload finishes, so it reloads
                            // from page 1 and includes the new ring.
                            handler.postDelayed(new Runnable() {

                                @Override
                                public void run() {
                                    pullRefreshList.setRefreshing();
                                }
                            }, 500);
                            JSONObject mission = JsonUtils.getJSONObject(object, "mission");
                            if (mission != null) {
                                MissionModel m = new MissionModel(mission);
                                // The completion dialog appears only when the response's mission
                                // carries a non-empty reward value.
                                if (!TextUtils.isEmpty(m.nb)) {
                                    DialogUtils.showMissionCompletedDialog(
                                            MineReleaseActivity.this, "上传成功", m.nb);
                                }
                            }
                            boolean isShareWeibo = intent.getBooleanExtra(
                                    "isShareWeibo", false);
                            JSONObject socialObj = JsonUtils.getJSONObject(object, "socialShare");
                            // Sharing needs all three: a "socialShare" object in the response, a
                            // bound Weibo account and the intent's "isShareWeibo" flag. The local
                            // preview path is used as the image.
                            if (socialObj != null && isWeiboBound() && isShareWeibo) {
                                SocialShareModel shareModel = new SocialShareModel(socialObj);
                                ShareManager.getInstance().shareToWeibo(MineReleaseActivity.this,
                                        shareModel.content, shareModel.videoUrl, imagePath, null,
                                        "");
                            }
                        }

                        @Override
                        public void requestFailed(RequestParams requestParams,
                                String errorStr) {
                            // A failed upload only hides the panel and shows the error; the list
                            // is not refreshed.
                            progressPanel.setVisibility(View.GONE);
                            Toast.makeText(MineReleaseActivity.this, errorStr,
                                    Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void progressPublish(RequestParams requestParams,
                                int progress) {
                            uploadProgress.setProgress(progress);
                        }
                    });

        }
        super.onNewIntent(intent);
    }

    private boolean isWeiboBound() {
        // Treated as bound whenever any stored bind info exists.
        return AppPreferences.getWeiboBindInfo(this) != null;
    }

    private void loadPubList() {
        RequestParams params = new RequestParams();
        params.put("operationType", "xhh_pub");
        params.put("pageNo", String.valueOf(pageNo));
        params.put("pageSize", 12);
        // Marks the request as a load-more when pageNo is past 1. For example, after page 1
        // arrives pageNo is 2, so a pull-up request is appended.
        if (pageNo > 1) {
            isLoadingMore = true;
        } else {
            isLoadingMore = false;
        }
        RequestManager.getInstance().requestPost(params, this);
    }

    @Override
    public void requestFinished(RequestParams requestParams, JSONObject object) {
        // Dismisses the progress dialog for every response; only a delete shows one.
        DialogUtils.cancelDialogProgress();
        String operationType = (String) requestParams.get("operationType");
        if ("delRing".equals(operationType)) {
            String ringId = (String) requestParams.get("ringId");
            // A delete removes the row locally by ringId instead of reloading the list.
            adapter.delete(ringId);
        } else if ("xhh_pub".equals(operationType)) {
            String pendingNo = JsonUtils.getString(object, "pendingNo");
            // Server paging values override the local ones, falling back to the current values
            // when missing. Example: the response says "2" and has items, so pageNo becomes 2 and
            // then 3. A non-numeric value makes Integer.parseInt throw NumberFormatException.
            String pageNoString = JsonUtils.getString(object, "pageNo");
            String pageSizeString = JsonUtils.getString(object, "pageSize");
            if (TextUtils.isEmpty(pageNoString)) {
                pageNoString = String.valueOf(pageNo);
            }
            pageNo = Integer.parseInt(pageNoString);
            if (TextUtils.isEmpty(pageSizeString)) {
                pageSizeString = String.valueOf(pageSize);
            }
            pageSize = Integer.parseInt(pageSizeString);
            // The pending count and its hint are shown only when the response carries one.
            if (!TextUtils.isEmpty(pendingNo)) {
                pendingText.setVisibility(View.VISIBLE);
                pendingHint.setVisibility(View.VISIBLE);
                pendingText.setText(pendingNo);
            }
            JSONArray jsonArray = JsonUtils.getJSONArray(object, "pubList");
            if (jsonArray != null && jsonArray.length() > 0) {
                noMoreData = false;
                pageNo++;
                List<PubItem2Model> pubItem2List = new ArrayList<PubItem2Model>();
                // Null array entries are skipped, so a page may yield fewer models than the array
                // length.
                for (int i = 0; i < jsonArray.length(); i++) {
                    JSONObject item = JsonUtils.getJSONObject(jsonArray, i);
                    if (item != null) {
                        PubItem2Model pubItem2Model = new PubItem2Model(item);
                        pubItem2List.add(pubItem2Model);
                    }
                }
                if (isLoadingMore) {
                    adapter.append(pubItem2List);
                } else {
                    adapter.setPubItem2ModelList(pubItem2List);
                }
            } else {
                // An empty later page ends paging with a toast. An empty first page clears the
                // list.
                if (isLoadingMore) {
                    noMoreData = true;
                    Toast.makeText(this, R.string.no_more, Toast.LENGTH_SHORT)
                            .show();
                } else {
                    adapter.setPubItem2ModelList(new ArrayList<PubItem2Model>());
                }
            }
            // The empty view shows when no rows remain. It is hidden again only by a pull-down.
            if (adapter.getCount() <= 0) {
                emptyView.setVisibility(View.VISIBLE);
            }
            // Ends the refresh indicator for both pull directions.
            pullRefreshList.reset();
        }
    }

    @Override
    public void requestFailed(RequestParams requestParams, String errorStr) {
        String type = (String) requestParams.get("operationType");
        // A failed delete only dismisses its dialog. A failed list load resets the pull state and
        // leaves pageNo alone, so the next pull retries the same page.
        if ("delRing".equals(type)) {
            DialogUtils.cancelDialogProgress();
        } else {
            pullRefreshList.reset();
        }
        Toast.makeText(this, errorStr, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPullDownRefresh() {
        // Restarting at page 1 makes loadPubList mark the request as a refresh, so the response
        // replaces the rows.
        pageNo = 1;
        emptyView.setVisibility(View.GONE);
        loadPubList();
    }

    @Override
    public void onPullUpRefresh() {
        // With no more data, the pull is reset at once so the indicator does not hang.
        if (noMoreData) {
            pullRefreshList.reset();
        } else {
            loadPubList();
        }
    }

    @Override
    public void onRightClick(View v) {
        // The title button opens login when nobody is signed in, otherwise the recorder. The
        // analytics event is logged in both cases.
        if(AppApplication.getInstance().getCurrentUser()==null){
        	Intent intent = new Intent(this, LoginActivity.class);
            startActivity(intent);
        }else{
        	Intent intent = new Intent(this, MediaRecordActivity.class);
            startActivity(intent);
        }
        // 数据分析埋点
        Analytics.onEvent(this, "ns_e_xhh_minerelease_sendring");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View arg1, int position,
            long arg3) {
        // Positions count the header. The adapter from parent maps them, and the header returns no
        // item, so a header tap gives a null model and is ignored.
        PubItem2Model model = (PubItem2Model) parent.getAdapter().getItem(position);
        if (model != null) {
            Intent intent = new Intent(this, RingDetailActivity.class);
            intent.putExtra("ringId", model.ring.ringId);
            // The review status is passed only when the row has a non-empty one.
            if (model.pt != null && !TextUtils.isEmpty(model.pt.reviewStatus)) {
                intent.putExtra("reviewStatus", model.pt.reviewStatus);
            }
            startActivity(intent);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = true;
        // Releasing back while the video overlay is open closes the overlay and consumes the
        // event, so the activity stays open.
        if (event.getAction() == KeyEvent.ACTION_UP
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && (videoView.isPlaying() || videoPanel.getVisibility() == View.VISIBLE)) {
            onBackgroundClick(null);
        } else {
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }

    private void syncHeaderScroll(AbsListView view) {
        // Computes how much of the header is still visible. Example: headerHeight 200 and header
        // top -50 give 200 - 50 = 150. Adding a pull distance of 0 gives scrollTo(0, -150), which
        // puts the panel content at the header's visible bottom.
        int offset = Math.abs(headerView.getTop());
        // Once the header row has scrolled out, its top is no longer a valid guide, so the header
        // counts as fully hidden and the visible part becomes 0.
        if (view.getFirstVisiblePosition() > 0) {
            offset = headerHeight;
        }
        offset = headerHeight - offset;
        // Clamped so an over-scrolled header never pushes the panel above its top.
        if (offset < 0) {
            offset = 0;
        }
        // The pull-to-refresh distance is added so the panel also moves down while the list is
        // pulled.
        offset += Math.abs(pullRefreshList.getScrollY());
        cursorPanel.scrollTo(0, -offset);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Both scroll callbacks resync, so the panel follows the list while moving and after it
        // settles.
        syncHeaderScroll(view);
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
            int visibleItemCount, int totalItemCount) {
        syncHeaderScroll(view);
    }

    @Override
    public void onScrollY(PullRefreshBaseScrollView scrollView, int scrollY) {
        // Example: scrollY 0 gives -headerHeight, the same position onCreate sets.
        if (cursorPanel.getVisibility() == View.VISIBLE) {
            cursorPanel.scrollTo(0, scrollY - headerHeight);
        }
    }

    @Override
    public boolean onItemLongClick(final AdapterView<?> parent, View view,
            final int position, long id) {
        // The row is looked up only when removal is confirmed. Returning true consumes the long
        // press, so onItemClick does not also open the detail screen.
        new RemoveDialog(this, new RemoveDialog.RemoveCallback() {

            @Override
            public void onRemove() {
                PubItem2Model model = (PubItem2Model) parent.getAdapter().getItem(position);
                // A null model, such as for the header, sends no request and shows no dialog.
                if (model != null) {
                    RequestParams params = new RequestParams();
                    params.put("operationType", "delRing");
                    params.put("ringId", model.ring.ringId);
                    DialogUtils.launchDialogProgress(MineReleaseActivity.this);
                    RequestManager.getInstance().requestPost(params,
                            MineReleaseActivity.this);
                }
            }
        }).show();
        return true;
    }

}

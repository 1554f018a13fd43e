/*
 * Shows the user's published rings and the rings that belong to them as two tabs on a single
 * pull-refresh list. Switching tabs swaps the adapter on the same ListView and slides a cursor
 * under the tab labels. Each tab keeps its own page number and its own no-more, loading-more and
 * pending flags. requestList builds a paged post from currentTab, and requestFinished uses the
 * request's operationType to decide which adapter to fill. Upload extras passed in an intent start
 * an upload whose progress shows in the list header; a successful upload refreshes the published
 * tab. Item clicks open details or play a ring, and long presses delete or abandon one.
 */
package com.belvara.nvshen.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvara.nvshen.AppApplication;
import com.belvara.nvshen.R;
import com.belvara.nvshen.ShareManager;
import com.belvara.nvshen.model.MissionModel;
import com.belvara.nvshen.model.PubItem2Model;
import com.belvara.nvshen.model.RingModel;
import com.belvara.nvshen.model.SocialShareModel;
import com.belvara.nvshen.view.CustomToast;
import com.belvara.nvshen.view.ProgressVideoView;
import com.belvara.nvshen.view.PullRefreshBaseView;
import com.belvara.nvshen.view.PullRefreshListView;
import com.belvara.nvshen.view.PullRefreshListener;
import com.belvara.nvshen.view.poppyview.PoppyView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.JsonProgressCallback;
import unnamed.JsonUtils;
import unnamed.Logger;
import unnamed.PrefsUtils;
import unnamed.RequestManager;
import unnamed.JsonRequestCallback;
import unnamed.RequestParams;
import unnamed.RingAdapter;
import unnamed.BelongMeAdapter;
import unnamed.DialogUtils;
import unnamed.RingPlayer;
import unnamed.RemoveDialog;

/**
 * 我的铃音：已发布铃音与专属铃音两个标签页
 */
public class MineRingActivity extends BaseActivity implements AdapterView.OnItemClickListener,
		AdapterView.OnItemLongClickListener, JsonRequestCallback, RingAdapter.OnAvatarVideoListener,
		PullRefreshBaseView.OnPullRefreshListener, PullRefreshListener {

	private Context context;

	private TextView emptyView;
	/**
	 * Set true only when a follow-up page (pageNo above 1) comes back empty, and cleared by any
	 * non-empty page. While true, a pull-up resets the indicator instead of sending another
	 * request.
	 */
	private boolean noMorePub, noMoreBelong;
	/**
	 * Recorded when a request is sent, from whether its page is above 1, and read when the
	 * response arrives to choose append over replace. A newer request for the same tab overwrites
	 * the value.
	 */
	private boolean loadingMorePub, loadingMoreBelong;
	private PoppyView poppyHelper;
	private View poppyView;
	private ImageView cursorImage;
	/**
	 * Pixel width of the cursor drawable, decoded once in setupPoppyView.
	 */
	private int cursorWidth;
	/**
	 * Set by updateTabState when it triggers a refresh for a tab, so switching back to that tab
	 * does not refresh again. A successful upload clears the published flag before it refreshes.
	 */
	private boolean pubRequestPending, belongRequestPending;
	private ProgressVideoView videoView;

	private View uploadPanel;
	private ProgressBar uploadProgressBar;
	private ImageView uploadAvatar;
	private View videoPanel;
	private View headLine;
	private View headerView;

	private View customRingView;
	private TextView pendingLabel;
	private TextView pendingText;

	private RingPlayer ringPlayer;
	private View spotsView;
	private boolean spotsFlag;
    ListView listView;
	private RingAdapter pubAdapter;
	private BelongMeAdapter orderAdapter;
	private PullRefreshListView refreshListView;

	/**
	 * Next page to request for each tab. A pull-down resets it to 1, and each non-empty page
	 * increments it. A published-list response can overwrite pageSize.
	 */
	private int pubPageNo, belongPageNo, pageSize = 12;

	/**
	 * 0 selects the published tab and 1 the belong tab. It decides the request type, the adapter,
	 * the empty text and the click handling.
	 */
	int currentTab = 0;
	
	/**
	 * Left margin that centres the cursor drawable inside half the screen width.
	 */
	private int cursorOffset = 0;

	/**
	 * Created with the activity on the main thread. It delays the list refresh that follows an
	 * upload.
	 */
	private Handler handler = new Handler();

	/**
	 * Builds the title bar, the header view and the shared list, then applies the launch extras.
	 * setupPoppyView runs before spotsView is read, because that field is assigned inside it.
	 * onNewIntent is then called by hand so upload extras given at launch are handled like those
	 * delivered to a running instance.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mine_ring);
		context = this;

        View back = findViewById(R.id.title_back);
        back.setVisibility(View.VISIBLE);
        TextView title_txt = (TextView) findViewById(R.id.title_text);
        title_txt.setText(R.string.details_ring);
        Button title_button = (Button) findViewById(R.id.title_button);
        title_button.setVisibility(View.VISIBLE);
        title_button.setText(R.string.str_sendring);
		emptyView = (TextView) findViewById(R.id.empty);

		ringPlayer = new RingPlayer(this);

		videoPanel = findViewById(R.id.panel_video_clock);
		videoView = (ProgressVideoView) findViewById(R.id.progress_video_view);

		// Inflated without a parent. The header holds the upload progress panel, the pending count
		// and the custom-ring entry.
		headerView = LayoutInflater.from(this).inflate(R.layout.head_release,
				null);
		customRingView = headerView.findViewById(R.id.head_customring);
		uploadPanel = headerView.findViewById(R.id.panel_progress);
		uploadProgressBar = (ProgressBar) headerView
				.findViewById(R.id.progress);
		uploadAvatar = (ImageView) headerView.findViewById(R.id.avatar);

		pendingText = (TextView) headerView.findViewById(R.id.un_deal);
		pendingLabel = (TextView) headerView.findViewById(R.id.textview_1);
		headLine = headerView.findViewById(R.id.head_line);

		refreshListView = (PullRefreshListView) findViewById(R.id.listview);
		refreshListView.setId(-1);
		refreshListView.setPullRefreshListener(this);
		refreshListView.setOnScrollListener(this);

		pubAdapter = new RingAdapter(this, new ArrayList<PubItem2Model>(), this);
		orderAdapter = new BelongMeAdapter(this,
				new ArrayList<PubItem2Model>());
		listView = refreshListView.getAbsListView();
		// The header is added before setAdapter because older platform versions reject headers
		// added after an adapter is set.
		listView.addHeaderView(headerView);
		listView.setAdapter(pubAdapter);
		listView.setOnItemClickListener(this);
		listView.setOnItemLongClickListener(this);
		refreshListView.setRefreshing();

		setupPoppyView();

		spotsFlag = getIntent().getBooleanExtra("spots", false);
		if (spotsFlag) {
			spotsView.setVisibility(View.VISIBLE);
		}

		// A true belongRing extra opens the activity directly on the belong tab.
		if (getIntent().getBooleanExtra("belongRing", false))
			OnTagSendClick(null);

		onNewIntent(getIntent());
	}

    /**
     * The title button opens the recording screen.
     */
    @Override
    public void onRightClick(View view) {
        Intent intent = new Intent(this, MediaRecordActivity.class);
        startActivity(intent);
    }


	/**
	 * Sizes the cursor to half the screen and centres its image inside that half. For example, a
	 * 1080 px screen with a 60 px drawable gives a width of 540 and cursorOffset (540 - 60) / 2 =
	 * 240, so the matrix shifts the image 240 px right. The published tab starts selected.
	 */
	private void setupPoppyView() {
		poppyHelper = new PoppyView(this,
				PoppyView.PoppyViewAnchor.TOP);
		poppyView = poppyHelper.createPoppyViewOnListView_Custom(listView,
				R.layout.poppyview_minegifts);
		cursorImage = (ImageView) poppyView.findViewById(R.id.iv_cursor);
		((TextView) poppyView.findViewById(R.id.tag_receive)).setText("已发布铃音");
		((TextView) poppyView.findViewById(R.id.tag_send)).setText("专属铃音");

		spotsView = poppyView.findViewById(R.id.spots);

		cursorWidth = BitmapFactory.decodeResource(this.getResources(),
				R.drawable.cusor).getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cursorImage
				.getLayoutParams();
		params.width = screenW / 2;
		cursorImage.setLayoutParams(params);
		cursorOffset = (screenW / 2 - cursorWidth) / 2;

		Matrix matrix = new Matrix();
		matrix.postTranslate(cursorOffset, 0);

		cursorImage.setImageMatrix(matrix);

		poppyView.findViewById(R.id.tag_receive).setSelected(true);
	}

	/**
	 * Swaps in the published adapter and remembers the old tab before setting the new one.
	 * animateCursor needs both values, and updateTabState must run after currentTab changes.
	 */
	public void OnTagReceiveClick(View v) {
		Logger.i_MrFu("OnTagReceiveClick");
		listView.setAdapter(pubAdapter);
		int lastCurrPage = currentTab;
		currentTab = 0;
		animateCursor(lastCurrPage);
		updateTabState();
	}

	public void OnTagSendClick(View v) {
		Logger.i_MrFu("OnTagSendClick");
		listView.setAdapter(orderAdapter);
		int lastCurrPage = currentTab;
		currentTab = 1;
		animateCursor(lastCurrPage);
		updateTabState();
	}

	public void OnCustomRingClick(View v) {
		startActivity(new Intent(this, RingsDealActivity.class));
	}

	/**
	 * One tab step is 2 * cursorOffset + cursorWidth, which is half the screen: 2 * 240 + 60 = 540
	 * in the example above. Moving from tab 0 to tab 1 animates from 0 to 540. fillAfter keeps the
	 * cursor where it stops. Tapping the current tab gives a zero-distance move.
	 */
	private void animateCursor(int lastCurrPage) {
		int one = cursorOffset * 2 + cursorWidth;
		Animation animation = new TranslateAnimation(one * lastCurrPage, one
				* currentTab, 0, 0);
		animation.setFillAfter(true);
		animation.setDuration(300);
		cursorImage.startAnimation(animation);
	}

	/**
	 * Marks the selected label, triggers at most one refresh per tab while its pending flag is
	 * set, hides the custom-ring entry and finally refreshes the empty text.
	 */
	private void updateTabState() {
		if (currentTab == 0) {
			if (poppyView != null) {
				poppyView.findViewById(R.id.tag_receive).setSelected(true);
				poppyView.findViewById(R.id.tag_send).setSelected(false);
			}

			if (!pubRequestPending) {
				pubRequestPending = true;
				refreshListView.setRefreshing();
			}
			customRingView.setVisibility(View.GONE);
		} else if (currentTab == 1) {
			// When the activity was opened with the spots flag, entering the belong tab clears the
			// shared badge's order icon and hides the spots marker.
			if (spotsFlag && AppApplication.badgeInfo != null) {
				AppApplication.badgeInfo.orderIcon = "";
			}

			if (poppyView != null) {
				poppyView.findViewById(R.id.tag_receive).setSelected(false);
				poppyView.findViewById(R.id.tag_send).setSelected(true);
				spotsView.setVisibility(View.GONE);
			}

			if (!belongRequestPending) {
				belongRequestPending = true;
				refreshListView.setRefreshing();
			}
			customRingView.setVisibility(View.GONE);

		}
		updateEmptyView();
	}

	/**
	 * Uses adapter counts, so the list header never counts as content. The text shown depends on
	 * the tab.
	 */
	private void updateEmptyView() {
		if (currentTab == 0 && pubAdapter.getCount() <= 0) {
			emptyView.setVisibility(View.VISIBLE);
			emptyView.setText("你还没有发布过铃声，\n发过铃声才会有更多的朋友找到你哦！");
		} else if (currentTab == 0 && pubAdapter.getCount() > 0) {
			emptyView.setVisibility(View.GONE);
		}
		if (currentTab == 1 && orderAdapter.getCount() <= 0) {
			emptyView.setVisibility(View.VISIBLE);
			emptyView.setText("您还没有专属的铃音");
		} else if (currentTab == 1 && orderAdapter.getCount() > 0) {
			emptyView.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes the video panel and stops the ring player whenever the activity leaves the
		// foreground.
		if (videoView.isPlaying() || videoPanel.getVisibility() == View.VISIBLE) {
			onBackgroundClick(null);
		}
		ringPlayer.dismiss();
	}

	public void onBackgroundClick(View view) {
		videoView.stop();
		videoPanel.setVisibility(View.GONE);
	}

	/**
	 * Called by RingAdapter when an avatar is tapped. It opens the video panel and plays that
	 * ring; a null ring is ignored.
	 */
	@Override
	public void onImageAvatarVide(View v, RingModel ringComponent) {
		if (ringComponent != null) {
			videoPanel.setVisibility(View.VISIBLE);
			videoView.play(ringComponent);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// Forwards every result to ShareManager as well.
		ShareManager.getInstance().onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Writing false back into the intent consumes the flag, so a later check against the same
	 * intent does not refresh again.
	 */
	private void checkParentRefresh() {
		boolean isRefresh = getIntent().getBooleanExtra("isParentRefresh", false);
		Logger.d("sailor", "checkRefresh: "+isRefresh);
		if(isRefresh) {
			refreshListView.setRefreshing();
			getIntent().putExtra("isParentRefresh", false);
		}
	}

	// 上传
	@Override
	protected void onNewIntent(Intent intent) {
		// setIntent comes first so that checkParentRefresh and the upload callback's getIntent()
		// read this intent's extras.
		setIntent(intent);
		checkParentRefresh();
		
		String pathName = intent.getStringExtra("pathName");

		if (intent != null && !TextUtils.isEmpty(pathName)) {
			boolean isAudio = intent.getBooleanExtra("audio", false);
			String digest = intent.getStringExtra("digest");
			String ringVersionNeo = intent.getStringExtra("ringVersionNeo");

			final String imagePath = intent.getStringExtra("imagePath");
			RequestParams uploadparams = new RequestParams();
			uploadparams.put("operationType", "uploadRingFile");
			uploadparams.put("ringDigest", digest);
			uploadparams.put("ringVersionNeo", ringVersionNeo);

			RequestParams.FileWrapper file = null;
			// The audio extra picks an amr file type; otherwise the file is sent as mp4.
			if (isAudio) {
				file = new RequestParams.FileWrapper(pathName, "amr");
			} else {
				file = new RequestParams.FileWrapper(pathName, "mp4");
			}
			uploadAvatar.setImageBitmap(BitmapFactory.decodeFile(imagePath));

			uploadparams.put("ring", file);
			uploadPanel.setVisibility(View.VISIBLE);
			uploadProgressBar.setMax(100);
			uploadProgressBar.setProgress(0);

			// The callbacks hide the panel on success or failure and feed progress into the bar,
			// which uses the 0 to 100 scale set above.
			RequestManager.getInstance().requestPostWithProgress(uploadparams,
					new JsonProgressCallback() {

						@Override
						public void requestFinished(RequestParams request,
								JSONObject response) {
							uploadPanel.setVisibility(View.GONE);
							// After 500 ms this clears the published pending flag and starts a
							// refresh so the new ring can appear.
							handler.postDelayed(new Runnable() {
								@Override
								public void run() {
									pubRequestPending = false;
									refreshListView.setRefreshing();
								}
							}, 500);
							
							JSONObject mission = JsonUtils.getJSONObject(
									response, "mission");
							if (mission != null) {
								MissionModel m = new MissionModel(mission);
								if (!TextUtils.isEmpty(m.nb)) {
									DialogUtils.showMissionCompletedDialog(MineRingActivity.this, "上传成功", m.nb);
								}
							}
							
							boolean isShareWeibo = getIntent().getBooleanExtra("isShareWeibo", false);
							JSONObject socialShare = JsonUtils.getJSONObject(response,
									"socialShare");
							// Shares only when the response carries socialShare data, a Weibo
							// binding is stored and the intent asked for sharing.
							if (socialShare != null && hasWeiboBinding() && isShareWeibo) {
								SocialShareModel s = new SocialShareModel(
										socialShare);
								ShareManager.getInstance().shareToWeibo(
										MineRingActivity.this, s.content,
										s.videoUrl, imagePath, null, "");
							}
							
						}

						@Override
						public void requestFailed(RequestParams request,
								String errorEnv) {
							uploadPanel.setVisibility(View.GONE);
							Toast.makeText(MineRingActivity.this, errorEnv,
									Toast.LENGTH_SHORT).show();
						}

						@Override
						public void progressPublish(RequestParams request,
								int progress) {
							uploadProgressBar.setProgress(progress);
						}
					});
		}
		super.onNewIntent(intent);
	}
	
	/**
	 * True when the prefs hold any Weibo bind info.
	 */
	private boolean hasWeiboBinding() {
		return PrefsUtils.getWeiboBindInfo(this) != null;
	}

	@Override
	public void onPullDownRefresh() {
		if (currentTab == 0) {
			pubPageNo = 1;
		} else if (currentTab == 1) {
			belongPageNo = 1;
		}
		emptyView.setVisibility(View.GONE);
		requestList();
	}

	/**
	 * An exhausted tab gets no request. The indicator is reset and the poppy view switches to its
	 * back-to-top state.
	 */
	@Override
	public void onPullUpRefresh() {
		if (currentTab == 0 && noMorePub) {
			refreshListView.reset();
			poppyHelper.setBottomToUp();
		} else if (currentTab == 1 && noMoreBelong) {
			refreshListView.reset();
			poppyHelper.setBottomToUp();
		} else {
			requestList();
		}
	}

	/**
	 * Example: with pubPageNo at 3, the request asks for page 3 and sets loadingMorePub to true,
	 * so the rows are appended.
	 */
	private void requestList() {
		RequestParams params = new RequestParams();
		if (currentTab == 0) {
			params.put("operationType", "xhh_pub");
			params.put("pageNo", String.valueOf(pubPageNo));
			loadingMorePub = pubPageNo > 1 ? true : false;
		} else {
			params.put("operationType", "xhh_belongRings");
			params.put("pageNo", String.valueOf(belongPageNo));
			loadingMoreBelong = belongPageNo > 1 ? true : false;
		}
		params.put("pageSize", 12);
		RequestManager.getInstance().requestPost(params, this);
	}

	/**
	 * The ringInstance stored in the params is read back in requestFinished to find the rows to
	 * remove.
	 */
	private void requestAbandon(PubItem2Model model) {
		DialogUtils.launchDialogProgress(this);
		RequestParams params = new RequestParams();
		params.put("operationType", "xhh_abandon");
		params.put("ringInstance", model.ring.ringInstance);
		RequestManager.getInstance().requestPost(params, this);
	}

	/**
	 * parent.getAdapter() is the header-wrapping adapter, so position includes the header row. The
	 * header's item is null and is skipped. The published tab opens details, passing the review
	 * status when there is one.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
        if (currentTab == 0) {
            PubItem2Model model = (PubItem2Model) parent.getAdapter().getItem(position);
            if (model != null) {
                Intent intent = new Intent(this, RingDetailActivity.class);
                intent.putExtra("ringId", model.ring.ringId);
        		if (model.pt != null && !TextUtils.isEmpty(model.pt.reviewStatus)) {
        			intent.putExtra("reviewStatus", model.pt.reviewStatus);
        		}
                startActivity(intent);
            }
        } else {
            PubItem2Model model = (PubItem2Model) parent.getAdapter().getItem(position);
            if (model != null) {
        		// Status "10" and the listed statuses each stop with their own toast. A locked
        		// item stops next. Only then does the ring play.
        		if (model.dz != null && !TextUtils.isEmpty(model.dz.recordStatus)) {
        			if (model.dz.recordStatus.equals("10")) {
        				Toast.makeText(this, "订单未完成", Toast.LENGTH_SHORT).show();
        				return;
        			} else if (model.dz.recordStatus.equals("33") || model.dz.recordStatus.equals("50") 
        					|| model.dz.recordStatus.equals("70") || model.dz.recordStatus.equals("80")
        					|| model.dz.recordStatus.equals("101")) {
        				Toast.makeText(this, "订单已失效", Toast.LENGTH_SHORT).show();
        				return;
        			}
        		}
        		
        		if (model.sm != null && !TextUtils.isEmpty(model.sm.isLocked)) {
        			if ("YES".equalsIgnoreCase(model.sm.isLocked)) {
        				Toast.makeText(this, "请先解锁哦", Toast.LENGTH_SHORT).show();
        				return;
        			}
        		}
        		
                ringPlayer.play(model.ring);
            }
        }
	}

	/**
	 * The position is captured now, but the item is looked up only when the user confirms removal
	 * in the dialog.
	 */
	@Override
	public boolean onItemLongClick(final AdapterView<?> parent, View view,
			final int position, long id) {
		if (currentTab == 0) {
			RemoveDialog moreDlg = new RemoveDialog(this,
					new RemoveDialog.RemoveCallback() {
						@Override
						public void onRemove() {
							PubItem2Model model = (PubItem2Model) parent.getAdapter().getItem(position);
							if (model != null) {
								RequestParams params = new RequestParams();
								params.put("operationType", "delRing");
								params.put("ringId", model.ring.ringId);
								DialogUtils.launchDialogProgress(MineRingActivity.this);
								RequestManager.getInstance().requestPost(params,
										MineRingActivity.this);
							}
						}
					});
			moreDlg.show();
		} else {
			RemoveDialog moreDialog = new RemoveDialog(this,
					new RemoveDialog.RemoveCallback() {

						@Override
						public void onRemove() {
							PubItem2Model model = (PubItem2Model) parent.getAdapter().getItem(position);
							if (model != null) {
								
								
								// A status of "10" blocks abandoning. Any other status, or no
								// status at all, sends the abandon request.
								if (model.dz != null && !TextUtils.isEmpty(model.dz.recordStatus)) {
									if (model.dz.recordStatus.equals("10")) {
										Toast.makeText(MineRingActivity.this, "录制中的铃音无法移除", Toast.LENGTH_SHORT).show();
									} else {
										requestAbandon(model);
									}
								} else {
									requestAbandon(model);
								}
								
								
							}
						}
					});
			moreDialog.setButtonText(getResources().getString(
					R.string.abandon_belongme_ring));
			moreDialog.show();
		}
		// Returning true consumes the long press, so no item click follows it.
		return true;
	}

	/**
	 * On the published tab, releasing Back while the video is playing or shown closes the video
	 * instead of passing the key on. Every other key event goes to the default dispatch.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = true;
		if (currentTab == 0 && event.getAction() == KeyEvent.ACTION_UP
				&& event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& (videoView.isPlaying()
						|| videoPanel.getVisibility() == View.VISIBLE)) {
			onBackgroundClick(null);
		} else {
			handled = super.dispatchKeyEvent(event);
		}
		return handled;
	}

	/**
	 * Shared callback for the list, delete and abandon requests. It branches on the operationType
	 * stored in the request params.
	 */
	@Override
	public void requestFinished(RequestParams request, JSONObject response) {
		// dismiss dialog when request finish
		DialogUtils.cancelDialogProgress();

		String operationType = (String) request.get("operationType");
		if ("delRing".equals(operationType)) {
			String ringId = (String) request.get("ringId");
			// The deleted row is removed only if the published tab is still showing.
			if (currentTab == 0) {
				pubAdapter.delete(ringId);
				Toast.makeText(MineRingActivity.this, "删除成功",
						Toast.LENGTH_SHORT).show();
			}
		}
		if ("xhh_pub".equals(operationType)) {
			// Missing pageNo or pageSize values fall back to the local ones before parsing.
			String pendingNo = JsonUtils.getString(response, "pendingNo");
			String pageNoString = JsonUtils.getString(response, "pageNo");
			String pageSizeString = JsonUtils.getString(response, "pageSize");
			if (TextUtils.isEmpty(pageNoString)) {
				pageNoString = String.valueOf(pubPageNo);
			}
			pubPageNo = Integer.parseInt(pageNoString);
			if (TextUtils.isEmpty(pageSizeString)) {
				pageSizeString = String.valueOf(pageSize);
			}
			pageSize = Integer.parseInt(pageSizeString);

			// A non-empty pending count shows its label and text in the header.
			if (!TextUtils.isEmpty(pendingNo)) {
				pendingText.setVisibility(View.VISIBLE);
				pendingLabel.setVisibility(View.VISIBLE);
				pendingText.setText(pendingNo);
			}
			JSONArray array_Pub = response.optJSONArray("pubList");
			if (array_Pub != null && array_Pub.length() > 0) {
				noMorePub = false;
				// For example, page 1 returned with rows moves pubPageNo to 2, which is the page
				// the next pull-up asks for.
				++pubPageNo;
				int count = array_Pub.length();
				List<PubItem2Model> list = new ArrayList<PubItem2Model>();
				for (int i = 0; i < count; i++) {
					JSONObject json = JsonUtils.getJSONObject(array_Pub, i);
					// Null entries in the array are skipped.
					if (json != null)
						list.add(new PubItem2Model(json));
				}
				if (loadingMorePub)
					pubAdapter.append(list);
				else
					pubAdapter.setPubItem2ModelList(list);
			} else {
				// An empty first page empties the list. Only an empty follow-up page marks the tab
				// as exhausted and shows the "no more" toast.
				if (loadingMorePub) {
					noMorePub = true;
					poppyHelper.setBottomToUp();
					Toast.makeText(MineRingActivity.this, R.string.no_more,
							Toast.LENGTH_SHORT).show();
				} else {
					pubAdapter.setPubItem2ModelList(new ArrayList<PubItem2Model>());
				}
			}
		} else if ("xhh_belongRings".equals(operationType)) {
			JSONArray array_Fans = response.optJSONArray("ringList");
			if (array_Fans != null && array_Fans.length() > 0) {
				noMoreBelong = false;
				++belongPageNo;
				int count = array_Fans.length();
				List<PubItem2Model> list = new ArrayList<PubItem2Model>();
				for (int i = 0; i < count; i++) {
					JSONObject json = JsonUtils.getJSONObject(array_Fans, i);
					if (json != null)
						list.add(new PubItem2Model(json));
				}
				if (loadingMoreBelong)
					orderAdapter.append(list);
				else
					orderAdapter.setOrderModelList(list);
			} else {
				if (loadingMoreBelong) {
					noMoreBelong = true;
					poppyHelper.setBottomToUp();
					Toast.makeText(MineRingActivity.this, R.string.no_more,
							Toast.LENGTH_SHORT).show();
				} else {
					orderAdapter.setOrderModelList(new ArrayList<PubItem2Model>());
				}
			}
		} else if ("xhh_abandon".equals(operationType)) {
			String ringInstance = (String) request.get("ringInstance");
			List<PubItem2Model> list = orderAdapter.getList();
			// remove(i--) keeps the index on the element that shifted into the removed slot, so
			// adjacent matches are all removed. The change is made on the adapter's own list, and
			// notifyDataSetChanged follows.
			for (int i = 0; i < list.size(); i++) {
				PubItem2Model model = list.get(i);
				if (model.ring.ringInstance.equals(ringInstance)) {
					list.remove(i--);
				}
			}
			orderAdapter.notifyDataSetChanged();
			Toast.makeText(
					MineRingActivity.this,
					getResources().getString(R.string.abandon_success),
					Toast.LENGTH_SHORT).show();
		}

		// Every successful response refreshes the empty text and resets the pull indicator.
		updateEmptyView();
		refreshListView.reset();
	}

	/**
	 * Any non-empty error text is shown as a custom toast, whatever the request type.
	 */
	@Override
	public void requestFailed(RequestParams request, String errorEnv) {
		String type = (String) request.get("operationType");

		// A delete or abandon failure only closes its progress dialog. Every other failure resets
		// the pull-refresh indicator, so the list can be pulled again.
		if ("delRing".equals(type) || "xhh_abandon".equals(type)) {
			DialogUtils.cancelDialogProgress();
		} else {
			refreshListView.reset();
			poppyHelper.setBottomToUp();
		}

		if (!TextUtils.isEmpty(errorEnv))
			CustomToast.makeText(this, errorEnv,
					Toast.LENGTH_SHORT).show();
	}

	// 停止滚动时，若当前标签已无更多数据且已滚到底部，切换为回到顶部
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// getCount here counts the list's own rows, header included, so the last-position test
		// compares positions in that same range.
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			boolean isReceive = false, isSend = false;
			if ((currentTab == 0 && noMorePub))
				isReceive = true;
			if ((currentTab == 1 && noMoreBelong))
				isSend = true;
			if ((isReceive || isSend)
					&& listView.getLastVisiblePosition() == listView.getCount() - 1) {
				poppyHelper.setBottomToUp();
			}
			break;
		}
	}

	/**
	 * Forwards every scroll to the poppy helper.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		poppyHelper.MyOnScroll(view, firstVisibleItem, visibleItemCount,
				totalItemCount);
	}
}

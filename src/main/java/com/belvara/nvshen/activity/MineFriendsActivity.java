/*
 * Shows the user's follows (tab 0) and fans (tab 1) in one pull-to-refresh list, swapping the
 * list's adapter when a tab in the PoppyView header is tapped. Each tab keeps its own page number,
 * end-of-data flag and load-more flag, and requestList picks the operation and page from
 * currentTab. Responses are routed by their operationType into the matching adapter. A cursor
 * image under the tabs slides between the two halves of the screen. poppyView.setBottomToUp is
 * called whenever the end of a fully loaded list is reached.
 */
package com.belvara.nvshen.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvara.nvshen.AppApplication;
import com.belvara.nvshen.R;
import com.belvara.nvshen.model.FansModel;
import com.belvara.nvshen.model.FollowModel;
import com.belvara.nvshen.view.CustomToast;
import com.belvara.nvshen.view.PullRefreshBaseView;
import com.belvara.nvshen.view.PullRefreshListView;
import com.belvara.nvshen.view.PullRefreshListener;
import com.belvara.nvshen.view.poppyview.PoppyView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.FansAdapter4;
import unnamed.FollowAdapter;
import unnamed.JsonUtils;
import unnamed.Logger;
import unnamed.JsonRequestCallback;
import unnamed.RequestManager;
import unnamed.RequestParams;

public class MineFriendsActivity extends BaseActivity implements AdapterView.OnItemClickListener, JsonRequestCallback,
		PullRefreshBaseView.OnPullRefreshListener, PullRefreshListener {
	private TextView emptyText;
	private View poppyContentView;
	private ImageView cursorImage;
	private int cursorOffset = 0;
	private int cursorWidth;
	private TextView sendTab;

	private View spotsView;
	private PoppyView poppyView;

	ListView listView;
	private Context context;
	private PullRefreshListView pullRefreshListView;
	private FollowAdapter followAdapter;
	private FansAdapter4 fansAdapter;
	/**
	 * Both start at 0 and are set to 1 by onPullDownRefresh before a tab's first request; each
	 * grows by one per non-empty response.
	 */
	private int followPageNo, fansPageNo;
	private boolean followNoMore, fansNoMore;
	private boolean followLoadingMore, fansLoadingMore;
	/**
	 * Read from the spots intent extra; while true, opening the fans tab clears the current user's
	 * fansIcon.
	 */
	private boolean showSpots;
	/**
	 * Record that refreshCurrentTab has already started a tab's first refresh, so switching back
	 * to that tab reuses its loaded rows.
	 */
	private boolean receiveLoaded, sendLoaded;
	private int pageSize = 12;
	int currentTab = 0;// 0关注，1粉丝

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friends);

		this.context = this;
		View back = findViewById(R.id.title_back);
		back.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.title_text)).setText(R.string.friends);

		Button title_button = (Button) findViewById(R.id.title_button);
		title_button.setVisibility(View.VISIBLE);
		title_button.setText(R.string.add_friends);

		emptyText = (TextView) findViewById(R.id.empty);

		View head = LayoutInflater.from(this).inflate(R.layout.head_empty, null);

		pullRefreshListView = (PullRefreshListView) findViewById(R.id.listview);
		pullRefreshListView.setPullRefreshListener(this);
		pullRefreshListView.setOnScrollListener(this);
		followAdapter = new FollowAdapter(this, new ArrayList<FollowModel>());
		fansAdapter = new FansAdapter4(this, new ArrayList<FansModel>());

		listView = pullRefreshListView.getAbsListView();
		// The header takes list position 0, so listView.getCount() is one more than the number of
		// rows in the current adapter.
		listView.addHeaderView(head);
		listView.setAdapter(followAdapter);
		listView.setOnItemClickListener(this);
		pullRefreshListView.setRefreshing();

		initPoppyView();

		// The spots marker is only made visible here; refreshCurrentTab hides it when the fans tab
		// is opened.
		showSpots = getIntent().getBooleanExtra("spots", false);
		if (showSpots) {
			spotsView.setVisibility(View.VISIBLE);
		}
	}

	private void initPoppyView() {
		poppyView = new PoppyView(this, PoppyView.PoppyViewAnchor.TOP);
		poppyContentView = poppyView.createPoppyViewOnListView_Custom(listView, R.layout.poppyview_minegifts);
		cursorImage = (ImageView) poppyContentView.findViewById(R.id.iv_cursor);
		((TextView) poppyContentView.findViewById(R.id.tag_receive)).setText("关注");
		sendTab = ((TextView) poppyContentView.findViewById(R.id.tag_send));
		sendTab.setText("粉丝");
		spotsView = poppyContentView.findViewById(R.id.spots);

		// 动画图片偏移量的计算
		cursorWidth = BitmapFactory.decodeResource(getResources(), R.drawable.cusor).getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度
		android.widget.RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) cursorImage.getLayoutParams();
		lp.width = screenW / 2;
		cursorImage.setLayoutParams(lp);
		// Centres the cursor in its half-width slot. Example: a 1080 px screen and a 60 px cursor
		// bitmap give a 540 px slot and an offset of (540 - 60) / 2 = 240 px; integer division
		// drops any odd pixel.
		cursorOffset = (screenW / 2 - cursorWidth) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(cursorOffset, 0);
		// 将动画图片平移到居中位置
		cursorImage.setImageMatrix(matrix);

		// Selects the follow tab to match currentTab's initial value of 0.
		poppyContentView.findViewById(R.id.tag_receive).setSelected(true);
	}

	/**
	 * Switches to the follow tab by attaching followAdapter, sliding the cursor from the previous
	 * tab and refreshing the tab state. Tapping the tab that is already selected still runs each
	 * step, with an animation that starts and ends at the same point.
	 */
	public void OnTagReceiveClick(View v) {
		Logger.i_MrFu("OnTagReceiveClick");
		listView.setAdapter(followAdapter);

		int prevCurrPage = currentTab;
		currentTab = 0;

		animateCursor(prevCurrPage);

		refreshCurrentTab();
	}

	/**
	 * Same steps as OnTagReceiveClick, for the fans tab and fansAdapter.
	 */
	public void OnTagSendClick(View v) {
		Logger.i_MrFu("OnTagSendClick");

		listView.setAdapter(fansAdapter);

		int prevCurrPage = currentTab;
		currentTab = 1;

		animateCursor(prevCurrPage);

		refreshCurrentTab();

	}

	private void animateCursor(int prevCurrPage) {
		// 注意：offset值的单位是图片宽度，用px，而不是dp
		int offset = cursorOffset * 2 + cursorWidth;

		// One tab step is 2 * cursorOffset + cursorWidth, the slot width. With the numbers above,
		// 2 * 240 + 60 = 540 px, so the tab 1 position is 540 px to the right of the tab 0
		// position.
		Animation animation = new TranslateAnimation(prevCurrPage * offset, currentTab * offset, 0, 0);
		animation.setFillAfter(true);// True:图片停在动画结束位置
		animation.setDuration(300);// 动画时间
		cursorImage.startAnimation(animation);
	}

	private void refreshCurrentTab() {
		if (currentTab == 0) {
			if (poppyContentView != null) {
				poppyContentView.findViewById(R.id.tag_receive).setSelected(true);
				poppyContentView.findViewById(R.id.tag_send).setSelected(false);
			}

			// Only the first visit to each tab starts a refresh; later visits keep the adapter's
			// rows and only update the selection and the empty view.
			if (!receiveLoaded) {
				receiveLoaded = true;

				pullRefreshListView.setRefreshing();
			}

		} else if (currentTab == 1) {
			// showSpots is never cleared, so this runs on every visit to the fans tab when the
			// screen was opened with spots.
			if (showSpots && AppApplication.currentUser != null) {
				AppApplication.currentUser.fansIcon = "";

			}
			if (poppyContentView != null) {
				poppyContentView.findViewById(R.id.tag_receive).setSelected(false);
				poppyContentView.findViewById(R.id.tag_send).setSelected(true);
				spotsView.setVisibility(View.GONE);
			}

			if (!sendLoaded) {
				sendLoaded = true;

				pullRefreshListView.setRefreshing();
			}
		}
		updateEmptyView();
	}

	/**
	 * Shows the current tab's empty message when its adapter has no rows and hides the text
	 * otherwise; any other currentTab value leaves it unchanged.
	 */
	private void updateEmptyView() {
		if (currentTab == 0 && followAdapter.getCount() <= 0) {
			emptyText.setVisibility(View.VISIBLE);
			emptyText.setText(R.string.no_follow);

		} else if (currentTab == 0 && followAdapter.getCount() > 0) {
			emptyText.setVisibility(View.GONE);
		}
		if (currentTab == 1 && fansAdapter.getCount() <= 0) {
			emptyText.setVisibility(View.VISIBLE);
			emptyText.setText(R.string.no_fans);
		} else if (currentTab == 1 && fansAdapter.getCount() > 0) {
			emptyText.setVisibility(View.GONE);
		}
	}

	@Override
	public void onRightClick(View v) {
		super.onRightClick(v);
		startActivity(new Intent(this, AddFriendsActivity.class));
	}

	private void requestList() {
		RequestParams params = new RequestParams();
		if (currentTab == 0) {
			params.put("operationType", "queryMyFocusList");
			params.put("pageNo", String.valueOf(followPageNo));
			// A page number of 1 or less means a fresh first page whose response replaces the
			// list; higher pages are appended.
			followLoadingMore = followPageNo <= 1 ? false : true;
		} else {
			params.put("operationType", "queryMyFansList");
			params.put("pageNo", String.valueOf(fansPageNo));
			fansLoadingMore = fansPageNo <= 1 ? false : true;
		}
		params.put("pageSize", "12");

		RequestManager.getInstance().requestPost(params, this);
	}

	@Override
	public void onPullDownRefresh() {
		if (currentTab == 0)
			followPageNo = 1;
		else if (currentTab == 1)
			fansPageNo = 1;
		emptyText.setVisibility(View.GONE);
		requestList();
	}

	@Override
	public void onPullUpRefresh() {
		// When the current tab has already reached its end, no request is sent; the list is reset
		// and setBottomToUp is called instead.
		if (currentTab == 0 && followNoMore) {
			pullRefreshListView.reset();
			poppyView.setBottomToUp();
		} else if (currentTab == 1 && fansNoMore) {
			pullRefreshListView.reset();
			poppyView.setBottomToUp();
		} else {
			requestList();
		}
	}

	@Override
	public void requestFinished(RequestParams requestParams, JSONObject jsonObject) {
		// Handling is chosen by the request's operationType, so a response that arrives after the
		// user switched tabs still updates the adapter it belongs to.
		String oprationType = (String) requestParams.get("operationType");
		String totalPage = JsonUtils.getString(jsonObject, "totalPage");
		int _totalPage = TextUtils.isEmpty(totalPage) ? 1 : Integer.parseInt(totalPage);

		JSONArray array_Follows = null;
		JSONArray array_Fans = null;
		if ("queryMyFocusList".equals(oprationType)) {
			array_Follows = jsonObject.optJSONArray("focusList");
			if (array_Follows != null && array_Follows.length() > 0) {
				followNoMore = false;
				followPageNo++;
				List<FollowModel> list = new ArrayList<FollowModel>();
				for (int i = 0; i < array_Follows.length(); i++) {
					JSONObject json = JsonUtils.getJSONObject(array_Follows, i);
					if (json != null)
						list.add(new FollowModel(json));
				}
				if (followLoadingMore) {
					followAdapter.append(list);
				} else {
					followAdapter.setList(list);
				}

			} else if (followLoadingMore) {
				// An empty load-more page marks the follow list as finished; unlike the fans
				// branch, no toast is shown.
				followNoMore = true;
				poppyView.setBottomToUp();
			} else {
				// An empty first page clears any earlier rows.
				followAdapter.setList(new ArrayList<FollowModel>());
			}
		} else if ("queryMyFansList".equals(oprationType)) {
			array_Fans = jsonObject.optJSONArray("fansList");
			String fansCount = JsonUtils.getString(jsonObject, "fansCount");
			// Example: a fansCount of 25 relabels the tab as 粉丝(25); a missing or empty count
			// keeps the current label.
			if (!TextUtils.isEmpty(fansCount)) {
				String str_count = "粉丝" + "(" + fansCount + ")";
				sendTab.setText(str_count);
			}
			if (array_Fans != null && array_Fans.length() > 0) {
				fansNoMore = false;
				fansPageNo++;
				List<FansModel> list = new ArrayList<FansModel>();
				for (int i = 0; i < array_Fans.length(); i++) {
					JSONObject json = JsonUtils.getJSONObject(array_Fans, i);
					if (json != null)
						list.add(new FansModel(json));
				}

				if (fansLoadingMore) {
					fansAdapter.append(list);
				} else {
					fansAdapter.setList(list);
				}
			} else if (fansLoadingMore) {
				fansNoMore = true;
				poppyView.setBottomToUp();
				Toast.makeText(this, R.string.no_more, Toast.LENGTH_SHORT).show();
			} else {
				fansAdapter.setList(new ArrayList<FansModel>());
			}
		}

		// Runs after either list is updated and uses the currently selected tab, then ends the
		// refresh state.
		updateEmptyView();
		pullRefreshListView.reset();
	}

	@Override
	public void requestFailed(RequestParams requestParams, String errorStr) {
		pullRefreshListView.reset();
		poppyView.setBottomToUp();
		// Empty error text shows no toast; the empty text is left as it is.
		if (!TextUtils.isEmpty(errorStr)) {
			CustomToast.makeText(this, errorStr, Toast.LENGTH_SHORT).show();
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

	}

	// 滚动状态
	// SCROLL_STATE_FLING 手指做了抛的动作（手指离开屏幕前，用力滑了一下）
	// SCROLL_STATE_IDLE 停止滚动
	// SCROLL_STATE_TOUCH_SCROLL 正在滚动

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// When scrolling stops, setBottomToUp is called only if the selected tab has no more
			// data and the last position is visible. Example: the header plus 12 rows gives
			// getCount() 13, so position 12 must be visible.
			boolean followCantScroll = currentTab == 0 && followNoMore ? true : false;
			boolean fansCantScroll = currentTab == 1 && fansNoMore ? true : false;
			if (!(followCantScroll || fansCantScroll)) {
				break;
			} else if (listView.getLastVisiblePosition() == listView.getCount() - 1) {
				poppyView.setBottomToUp();
			}
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			break;
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Every scroll event is passed on so the PoppyView can react to the list's position.
		poppyView.MyOnScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
	}
}

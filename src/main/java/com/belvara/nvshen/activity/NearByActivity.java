/*
 * Shows a paged, pull-to-refresh list of nearby feed entries, filtered by gender, and lets the
 * user post an event from text, the photo album or the camera. Pull-down resets pageNo to 1 and
 * requests the list; pull-up asks for the next page only while pageNo is within totalPages.
 * requestFinished turns the reply into FeedModel items, advances pageNo and either replaces or
 * appends, depending on loadingMore. capturePath carries the chosen image path from the camera or
 * album launch, through onActivityResult and across recreation via the saved state, to the event
 * release screen. The static muchSendRing methods open the recording screen for callers elsewhere.
 */
package com.belvara.nvshen.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.belvara.nvshen.R;
import com.belvara.nvshen.model.Appear;
import com.belvara.nvshen.model.FeedModel;
import com.belvara.nvshen.model.MoodModel;
import com.belvara.nvshen.model.RecordModel;
import com.belvara.nvshen.view.CustomToast;
import com.belvara.nvshen.view.PullRefreshListView;
import com.belvara.nvshen.view.PullRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.FeedAdapter2;
import unnamed.AppPreferences;
import unnamed.KeyboardUtils;
import unnamed.RequestManager;
import unnamed.JsonRequestCallback;
import unnamed.RequestParams;
import unnamed.JsonUtils;
import unnamed.DialogUtils;
import unnamed.EventToolsDialog;
import unnamed.SendRingAlarmDialog;
import unnamed.Analytics;

public class NearByActivity extends BaseActivity implements
		AdapterView.OnItemClickListener, JsonRequestCallback,
		PullRefreshListener {

	private PullRefreshListView pullRefreshList;
	private FeedAdapter2 adapter;
	private Context context;
	private PopupWindow sexPopupWindow, morePopup; // 弹出窗口对象
	private View sexPopupView, moreView; // 弹窗内部控件
	private Button sexButton, muchRingButton;
	/**
	 * Gender filter sent with each list request: 0 for all, 1 for female, 2 for male, as set by
	 * the filter click handlers.
	 */
	private int focusType = 0;
	private TextView emptyView;
	/**
	 * Set by requestNearbyList whenever pageNo is above 1; requestFinished reads it to append a
	 * page instead of replacing the list.
	 */
	private boolean loadingMore;
	private TextView sendRingText, sendEventText;
	/**
	 * Next page to request, starting at 1; it advances only after a reply that contains items.
	 */
	private int pageNo = 1;
	private int totalPages = 0;
	private String capturePath;

	private EventToolsDialog sendDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			// The camera writes to capturePath while this screen may be recreated, so the path is
			// restored to let the requestCode 1 result find the file.
			capturePath = savedInstanceState.getString("capturePath");
		}
		setContentView(R.layout.nearby);

		this.setSwipeBackEnable(false);

		context = this;
		sendDialog = new EventToolsDialog(this);
		pullRefreshList = (PullRefreshListView) findViewById(R.id.listview0);
		pullRefreshList.setId(-1);
		sexButton = (Button) findViewById(R.id.title_sex);
		emptyView = (TextView) findViewById(R.id.empty);
		muchRingButton = (Button) findViewById(R.id.title_muchring);
		ListView absListView = pullRefreshList.getAbsListView();

		adapter = new FeedAdapter2(this, new ArrayList<FeedModel>(),
				new FeedAdapter2.SendEventListener() {

					@Override
					public void onSendEvent() {
						Analytics.onEvent(NearByActivity.this,
								"ns_e_nearby_sendfeeds");
						// 附近发态显示对话框。
						sendDialog
								.show(new EventToolsDialog.DelCompletedListener() {

									@Override
									public void delCompleted(int id) {
										// Each choice opens a screen whose request code matches a
										// branch of onActivityResult: 2 for text only, 0 for the
										// album, 1 for the camera.
										switch (id) {
										case 0:// 普通文字
											Intent intent1 = new Intent(
													NearByActivity.this,
													EventReleaseActivity.class);
											intent1.putExtra("onlyText", true);
											startActivityForResult(intent1, 2);
											break;
										case 1:// 照片编辑框 图片
											KeyboardUtils
													.startAlbumActivity(
															NearByActivity.this,
															0);
											break;
										case 2:// 照相机
											try {
												// The path is stored before the camera returns
												// because the camera result carries no path and the
												// handler reads this field.
												capturePath = KeyboardUtils
														.startCameraActivityForResult(
																NearByActivity.this,
																1);
											} catch (Exception e) {
												CustomToast
														.makeText(
																NearByActivity.this,
																"启动相机错误",
																Toast.LENGTH_SHORT)
														.show();
											}
											break;
										default:
											sendDialog.dismiss();
											break;
										}
									}
								});

					}
				});

		absListView.setAdapter(adapter);
		absListView.setOnItemClickListener(this);
		pullRefreshList.setPullRefreshListener(this);
		pullRefreshList.setRefreshing();

		initPopupViews();

		bindTitleLongClick(absListView);
	}

	private void bindTitleLongClick(final ListView absListView) {
		View titleLayout = findViewById(R.id.title);
		titleLayout.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				// Long-pressing the title jumps the list back to the first row; returning true
				// consumes the press.
				absListView.setSelection(0);
				return true;
			}
		});
	}

	private void initPopupViews() {
		// Both popup layouts are inflated once here; sexPopupView becomes the content of the
		// gender popup when it is first shown.
		moreView = View.inflate(this, R.layout.pop_nearby_more, null);
		sexPopupView = View.inflate(this, R.layout.pop_nearby, null);
		sendRingText = (TextView) moreView.findViewById(R.id.tv_sendring);
		sendEventText = (TextView) moreView.findViewById(R.id.tv_sendevent);
	}

	private void requestNearbyList() {
		RequestParams params = new RequestParams();
		params.put("operationType", "nearby2");
		params.put("pageNo", String.valueOf(pageNo));
		params.put("pageSize", String.valueOf(12));
		params.put("focusType", focusType);
		params.put("distance", "0");
		// Example: the first reply with items moves pageNo to 2, so the next call sets loadingMore
		// and the reply is appended.
		if (pageNo > 1) {
			loadingMore = true;
		} else {
			loadingMore = false;
		}
		RequestManager.getInstance().requestPost(params, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A non-empty user id in preferences marks a user whose feed entries must be unlocked;
		// clearing it right away means each mark is handled once.
		String userId = AppPreferences.getForNearby3Refersh(context);
		if (!TextUtils.isEmpty(userId)) {
			AppPreferences.saveForNearby3Refersh(context, "");
			List<FeedModel> feedList = adapter.getList();
			int size = feedList.size();

			if (feedList != null && size > 0) {
				for (int i = 0; i < size; i++) {
					// Every entry whose author matches gets forbidWakeUp cleared, so a user with
					// several entries has all of them updated.
					if (userId.equals(feedList.get(i).appear.masterId)) {
						feedList.get(i).forbidWakeUp = false;
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("capturePath", capturePath);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent result) {
		// Canceled or failed results are ignored here but are still passed on to the superclass.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 0) {// 相册选取

				Uri imageUri = result.getData();

				if (imageUri != null) {
					// The picked image is compressed into a file sized to the screen, and that
					// file's path replaces capturePath.
					capturePath = KeyboardUtils
							.thumbnailCompress2File(
									NearByActivity.this,
									imageUri,
									NearByActivity.this.getResources()
											.getDisplayMetrics().widthPixels,
									NearByActivity.this.getResources()
											.getDisplayMetrics().heightPixels);
				}

				// A non-zero orientation means the stored pixels are turned, so the file is
				// rotated and compressed at twice the screen size before posting.
				int degress = MineEventsActivity.readPictureDegree(capturePath);

				if (degress != 0) {// 旋转角度不为0，说明照片已变原
					KeyboardUtils.compressFileAndRotateToBitmapThumb(
							capturePath, NearByActivity.this.getResources()
									.getDisplayMetrics().widthPixels * 2,
							NearByActivity.this.getResources()
									.getDisplayMetrics().heightPixels * 2,
							degress);
				}
				Intent intent = new Intent(NearByActivity.this,
						EventReleaseActivity.class);
				intent.putExtra("path", capturePath);
				startActivityForResult(intent, 2);

			} else if (requestCode == 1) {// 拍照

				// The camera already wrote to capturePath; the file is compressed at screen size
				// and rotated only when its orientation is non-zero.
				int degress = MineEventsActivity.readPictureDegree(capturePath);

				if (degress != 0) {// 旋转角度不为0，说明照片已变原
					KeyboardUtils.compressFileAndRotateToBitmapThumb(
							capturePath, NearByActivity.this.getResources()
									.getDisplayMetrics().widthPixels, NearByActivity.this
									.getResources().getDisplayMetrics().heightPixels,
							degress);
				} else {
					KeyboardUtils.compressFileToBitmapThumb(capturePath,
							NearByActivity.this.getResources()
									.getDisplayMetrics().widthPixels, NearByActivity.this
									.getResources().getDisplayMetrics().heightPixels);
				}
				// 跳转页面
				Intent intent = new Intent(NearByActivity.this,
						EventReleaseActivity.class);
				intent.putExtra("path", capturePath);
				startActivityForResult(intent, 2);

			} else if (requestCode == 2) {
				// 发布事件返回，刷新状态
				pullRefreshList.setRefreshing();
			} else if (requestCode == 9) {// 发了心声 来到了这里
				// Same unlocking as in onResume, but the user id comes from the "buyerIds" extra
				// of the result and entries are skipped when it is empty.
				List<FeedModel> feedList = adapter.getList();
				String userId = result.getStringExtra("buyerIds");
				int size = feedList.size();
				if (feedList != null && size > 0) {
					for (int i = 0; i < size; i++) {
						if (!TextUtils.isEmpty(userId) && userId.equals(feedList.get(i).appear.masterId)) {
							feedList.get(i).forbidWakeUp = false;
							adapter.notifyDataSetChanged();
						}
					}
				}

			}
		}

		super.onActivityResult(requestCode, resultCode, result);
	}

	@Override
	public void onPullDownRefresh() {
		emptyView.setVisibility(View.GONE);
		// Starting again from page 1 also clears loadingMore in requestNearbyList, so the reply
		// replaces the whole list.
		pageNo = 1;
		requestNearbyList();
	}

	@Override
	public void onPullUpRefresh() {
		// Example: with totalPages 3, after pages 1 to 3 have loaded pageNo is 4, so the indicator
		// is only reset; before any reply totalPages is 0 and pull-up only resets.
		if (pageNo <= totalPages) {
			requestNearbyList();
		} else {
			pullRefreshList.reset();
		}
	}

	@Override
	public void requestFinished(RequestParams requestParams, JSONObject jsonObj) {
		// 请求就绪，停止对话框
		DialogUtils.cancelDialogProgress();

		String oprationType = (String) requestParams.get("operationType");

		if ("nearby2".equals(oprationType)) {
			// totalPages is taken from every first-page response, so pull-down refreshes and
			// filter changes update it.
			if (totalPages == 0 || "1".equals(requestParams.get("pageNo"))) {
				String aString = JsonUtils.getString(jsonObj, "totalPage");
				if (!TextUtils.isEmpty(aString))
					totalPages = Integer.parseInt(aString);
			}

			JSONArray jsonArray = JsonUtils.getJSONArray(jsonObj, "nearbyList");
			// An empty page does not advance pageNo; on a first-page request the list is cleared,
			// while on a load-more request the shown rows stay.
			if (jsonArray != null && jsonArray.length() > 0) {
				if (emptyView != null) {
					emptyView.setVisibility(View.GONE);
				}
				pageNo++;

				List<FeedModel> list = new ArrayList<FeedModel>();
				// Items that cannot be read as objects are skipped, so a page may add fewer rows
				// than the array length.
				for (int i = 0; i < jsonArray.length(); i++) {
					JSONObject item = JsonUtils.getJSONObject(jsonArray, i);
					if (item != null) {
						list.add(new FeedModel(item));
					}
				}
				if (loadingMore) {
					adapter.append(list);
				} else {
					adapter.setList(list);
				}
			} else if (!loadingMore) {
				adapter.setList(new ArrayList<FeedModel>());
			} else if (loadingMore) {
				// 无加载数据时
			}

			// The empty view appears whenever the adapter ends up with no rows, after either a
			// replace or an append.
			if (adapter.getList() == null || adapter.getList().size() <= 0) {
				emptyView.setVisibility(View.VISIBLE);
			}
			// The refresh indicator is reset after every list reply, whether or not it held items.
			pullRefreshList.reset();
		} else if ("wakeupSomebodyPermission".equals(oprationType)) {
		}
	}

	@Override
	public void requestFailed(RequestParams requestParams, final String errorStr) {
		// Any failed request ends the refresh indicator and shows the error text as a short toast.
		pullRefreshList.reset();

		DialogUtils.showShortToast(context, errorStr);
		DialogUtils.cancelDialogProgress();

		String oprationType = (String) requestParams.get("operationType");
		if ("wakeupSomebodyPermission".equals(oprationType)) {
			String resultStatus = (String) requestParams.get("resultStatus");
			String memo = (String) requestParams.get("memo");
			if ("400".equals(resultStatus)) {
			} else if ("401".equals(resultStatus)) {
			}
		}

	}

	/**
	 * Builds three fixed entries: two of type 1 with author data only, and one of type 0 with mood
	 * text and two pictures, each with a thumbnail and a full-size link.
	 */
	private List<FeedModel> createSampleFeeds() {
		List<FeedModel> list = new ArrayList<FeedModel>();

		FeedModel model = new FeedModel();

		model.type = 1;
		model.timeLine = "5分钟前";
		model.likes = "yes";
		model.distance = "200m";
		model.mood = null;
		model.ring = null;
		model.appear = new Appear();
		model.appear.masterGender = "f";
		model.appear.masterIcon = "http://images.example/0114091446d889d1c4ea4fc5879d42363bbb62cb.png@1c_1e_100h_100w.png";
		model.appear.masterId = "2928295";
		model.appear.masterLevel = "5";
		model.appear.masterNick = "Sample_User";
		list.add(model);

		FeedModel model1 = new FeedModel();

		model1.type = 1;
		model1.feedId = "2880995";
		model1.timeLine = "55分钟前";
		model1.likes = "yes";
		model1.distance = "2100m";
		model1.mood = null;
		model1.ring = null;
		model1.appear = new Appear();
		model1.appear.masterGender = "f";
		model1.appear.masterIcon = "http://images.example/0114091446d889d1c4ea4fc5879d42363bbb62cb.png@1c_1e_100h_100w.png";
		model1.appear.masterId = "2928295";
		model1.appear.masterLevel = "5";
		model1.appear.masterNick = "Sample_User";
		list.add(model1);

		FeedModel model2 = new FeedModel();
		model2.type = 0;
		model2.feedId = "2880163";
		model2.timeLine = "15分钟前";
		model2.likes = "yes";
		model2.distance = "3100m";
		model2.ring = null;
		model2.appear = new Appear();
		model2.appear.masterGender = "f";
		model2.appear.masterIcon = "http://images.example/0114061985ce81a2cbf14ce28ce4ccf7109ba49f.png@1c_1e_100h_100w.png";
		model2.appear.masterId = "2336363";
		model2.appear.masterLevel = "9";
		model2.appear.masterNick = "demo";
		model2.mood = new MoodModel();
		model2.mood.content = "哇哈哈，温柔的叫不醒，霸气的吃不消阿～希望这条霸气的铃声能叫醒你！女神形象不要拉，晚安";
		model2.mood.picList = new ArrayList<String>();
		model2.mood.picHDList = new ArrayList<String>();
		model2.mood.picList
				.add("http://images.example/01140923087390204be7479a94342a470cd0f992.png@1c_1e_250h_250w.png");
		model2.mood.picList
				.add("http://images.example/0114092328622507428248e19f42b2bed5c61ac5.png@1c_1e_250h_250w.png");
		model2.mood.picHDList
				.add("http://images.example/01140923087390204be7479a94342a470cd0f992.png");
		model2.mood.picHDList
				.add("http://images.example/0114092328622507428248e19f42b2bed5c61ac5.png");
		list.add(model2);

		return list;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only type 0 opens the event detail by feedId, and type 3 opens the author's wall; clicks
		// on other types do nothing.
		FeedModel model = (FeedModel) parent.getAdapter().getItem(position);
		if (model != null) {
			if (model.type == 0) {
				// 进入事件详情
				Intent intent = new Intent(this, EventDetailActivity.class);
				intent.putExtra("feedId", model.feedId);
				startActivity(intent);
			} else if (model.type == 3) {
				// 进入用户详情
				Intent intent = new Intent(this, HomeWallActivity.class);
				intent.putExtra("userId", model.appear.masterId);
				intent.putExtra("userName", model.appear.masterNick);
				startActivity(intent);
			}
		}
	}

	public void onSendRingClick(View view) {
		// When the preference flag is set, recording starts directly with version "pt" and no
		// buyers; otherwise the send-ring dialog is shown.
		if (AppPreferences.getSendRingAlarm(context)) {
			muchSendRing(context, NearByActivity.class, false, "pt", "");
		} else {
			SendRingAlarmDialog dialog = new SendRingAlarmDialog(context,
					NearByActivity.class);
			dialog.show();
		}
		Analytics.onEvent(this, "ns_e_xhh_nearby_sendring");

	}

	public void onSexClick(View v) {
		showPopupWindow_Sex();
	}

	public void showPopupWindow_Sex() {
		// The popup is built once and reused; the background drawable together with
		// outside-touchable lets a tap outside the popup close it.
		if (sexPopupWindow == null) {
			// 创建弹出式窗口对象
			sexPopupWindow = new PopupWindow(this);
			sexPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			sexPopupWindow.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
			sexPopupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
			sexPopupWindow.setAnimationStyle(R.style.Animations_GrowFromTopLeft);
			sexPopupWindow.setOutsideTouchable(true);
			sexPopupWindow.setFocusable(true);
			sexPopupWindow.setContentView(sexPopupView);

			sexPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
				}
			});
			sexPopupWindow.showAsDropDown(sexButton);
		} else {
			sexPopupWindow.showAsDropDown(sexButton);
		}
	}

	public void onMaleClick(View v) {
		sexButton.setText(getResources().getString(R.string.choose_sex_male));
		// Changing the filter relabels the button, stores the new focusType for the next request,
		// starts a refresh and logs the chosen value, here 2.
		focusType = 2;
		pullRefreshList.setRefreshing();
		sexPopupWindow.dismiss();
		Analytics.onEvent(context, "ns_e_nearby3_choosesex", "selectType="
				+ focusType);
	}

	public void onFemaleClick(View v) {
		sexButton
				.setText(getResources().getString(R.string.choose_sex_female));
		focusType = 1;
		pullRefreshList.setRefreshing();
		sexPopupWindow.dismiss();
		Analytics.onEvent(context, "ns_e_nearby3_choosesex", "selectType="
				+ focusType);
	}

	public void onAllClick(View v) {
		sexButton.setText(getResources().getString(R.string.choose_sex_all));
		focusType = 0;
		pullRefreshList.setRefreshing();
		sexPopupWindow.dismiss();
		Analytics.onEvent(context, "ns_e_nearby3_choosesex", "selectType="
				+ focusType);
	}

	private static Animation createArrowAnimation(boolean opened) {
		// Turns the view about its centre between 0 and 45 degrees: opened true goes from 45 to 0,
		// false from 0 to 45, in 100 ms, and keeps the end angle.
		Animation arrowAnimation = new RotateAnimation(opened ? 45 : 0,
				opened ? 0 : 45, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		arrowAnimation.setStartOffset(0);
		arrowAnimation.setDuration(100);
		arrowAnimation.setInterpolator(new DecelerateInterpolator());
		arrowAnimation.setFillAfter(true);
		return arrowAnimation;
	}

	public static void muchSendRing(Context context, Class<?> callbackClassName, boolean isFemale,
			String ringVersionNeo, String buyerIds) {
		Intent intent = new Intent(context, MediaRecordActivity.class);
		intent.putExtra("ringVersionNeo", ringVersionNeo);
		intent.putExtra("callbackClassName", callbackClassName);
		intent.putExtra("isFemale", isFemale);
		// Buyer ids are attached only when non-empty and the version is "df"; with "pt" and ids
		// given, no ids are sent.
		if (!TextUtils.isEmpty(buyerIds) && "df".equals(ringVersionNeo)) {
			intent.putExtra("buyerIds", buyerIds);
		}
		context.startActivity(intent);
	}

	/**
	 * Like the method above, but passes a RecordModel under "record" instead of the gender flag
	 * and buyer ids.
	 */
	public static void muchSendRing(Context context, Class<?> callbackClassName, String ringVersionNeo,
			RecordModel model) {
		Intent intent = new Intent(context, MediaRecordActivity.class);
		intent.putExtra("ringVersionNeo", ringVersionNeo);
		intent.putExtra("callbackClassName", callbackClassName);
		intent.putExtra("record", model);
		context.startActivity(intent);
	}
}

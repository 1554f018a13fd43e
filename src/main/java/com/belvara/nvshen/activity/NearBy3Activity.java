/*
 * Shows a paged, pull-to-refresh list of nearby feeds fetched from the server and filtered by a
 * gender choice. It also lets the user start a text, album or camera post and a broadcast-wakeup
 * flow. Every server reply comes back through requestFinished or requestFailed and is routed by
 * the operationType of the params that were sent. loadNearbyList sets loadingMore from pageNo
 * before each list request, and the reply handler uses it to decide whether to append or replace
 * the adapter's list. Album and camera results pass imagePath to the release screen under request
 * code 2, whose return refreshes the list; request code 9 and a stored preference clear
 * forbidWakeUp on matching feeds.
 */
package com.belvara.nvshen.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.belvara.nvshen.AppApplication;
import com.belvara.nvshen.R;
import com.belvara.nvshen.model.Appear;
import com.belvara.nvshen.model.FeedModel;
import com.belvara.nvshen.model.MoodModel;
import com.belvara.nvshen.view.AlarmPermissionDialog;
import unnamed.EventToolsDialog;
import com.belvara.nvshen.view.PullRefreshListView;
import com.belvara.nvshen.view.PullRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.FeedAdapter2;
import unnamed.JsonUtils;
import unnamed.DialogUtils;
import unnamed.RequestManager;
import unnamed.JsonRequestCallback;
import unnamed.RequestParams;
import unnamed.PrefsUtils;
import unnamed.KeyboardUtils;
import unnamed.Analytics;

public class NearBy3Activity extends BaseActivity implements AdapterView.OnItemClickListener, JsonRequestCallback, PullRefreshListener {

	/**
	 * Holds the path of the picked or captured image that is passed to the release screen. It is
	 * saved in onSaveInstanceState and restored in onCreate, so a camera result still finds its
	 * file after the activity is recreated.
	 */
	private String imagePath;
	private Context context;
	private PullRefreshListView pullListView;
	private FeedAdapter2 adapter;
	private Button sexButton;
	private TextView emptyView;
	private View morePopupView;
	private PopupWindow morePopup;
	private View sexPopupView;
	private PopupWindow sexPopup;
	private Button muchRingButton;
	private TextView sendRingText;
	private TextView sendEventText;
	private EventToolsDialog publishDialog;
	/**
	 * Set by loadNearbyList before every list request and read by requestFinished. It picks append
	 * or replace for a non-empty reply, and a "no more" toast or a cleared list for an empty one.
	 */
	private boolean loadingMore;
	
	private int focusType=0;  //0为全部，1为女生，2为男生
	/**
	 * Next page to request. It is reset to 1 on pull-down and incremented only by replies that
	 * carry at least one item; after two non-empty pages it is 3.
	 */
	private int pageNo = 1;
	/**
	 * Stays 0 until a reply that carries a totalPage value arrives; onPullUpRefresh compares
	 * pageNo against it.
	 */
	private int totalPage=0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The bundle is non-null only when the activity is recreated, which restores the camera
		// path before onActivityResult(1) reads it.
		if (savedInstanceState != null) {
			imagePath = savedInstanceState.getString("imagePath");
		}
		setContentView(R.layout.near3_people);
		setSwipeBackEnable(false);
		context = this;
		//发布弹框
		publishDialog = new EventToolsDialog(NearBy3Activity.this);
		
		pullListView = (PullRefreshListView) findViewById(R.id.listview0);
		pullListView.setId(-1);

		sexButton = (Button)findViewById(R.id.title_sex);
		emptyView = (TextView) findViewById(R.id.empty);
		muchRingButton = (Button)findViewById(R.id.title_muchring);
		
		ListView lv = pullListView.getAbsListView();
		// The adapter starts with an empty list that the first nearby2 reply fills. Each
		// publish-dialog choice starts an activity whose request code onActivityResult switches
		// on: 2 for the text release screen, 0 for the album and 1 for the camera.
		adapter = new FeedAdapter2(this, new ArrayList<FeedModel>(),new FeedAdapter2.SendEventListener() {
			@Override
			public void onSendEvent() {
				Analytics.onEvent(NearBy3Activity.this, "ns_e_nearby_sendfeeds");
				publishDialog.show(new EventToolsDialog.DelCompletedListener() {
					@Override
					public void delCompleted(int type) {
						switch(type){
						case 0 ://发文字
							//打开发送界面
							Intent intent = new Intent(NearBy3Activity.this, EventReleaseActivity.class);
							intent.putExtra("onlyText", true);
							startActivityForResult(intent, 2);
							break;
						case 1://从相册
							KeyboardUtils.startAlbumActivity(NearBy3Activity.this, 0);
							break;
						case 2://拍照
							try {
								// The camera path is stored before the result arrives so that
								// request code 1 can compress it. If the launch throws, imagePath
								// keeps its earlier value and only a toast is shown.
								imagePath = KeyboardUtils.startCameraActivityForResult(NearBy3Activity.this, 1);
							} catch (Exception e) {
								Toast.makeText(NearBy3Activity.this, "启动相机错误", Toast.LENGTH_SHORT).show();
							}
							break;		
						default:
							publishDialog.dismiss();
							break;
						}
					}
				});
			}});
		
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(this);
		pullListView.setPullRefreshListener(this);
		pullListView.setRefreshing();
		// Inflates the popup layouts once, so the views exist before any title-bar click needs
		// them.
		initPopupViews();
	}

	/**
	 * sexPopupView becomes the content of sexPopup the first time showPopupWindow_Sex runs; the
	 * two text views of the more popup are only looked up and stored.
	 */
	private void initPopupViews() {
		morePopupView = View.inflate(this, R.layout.pop_nearby_more, null);
		sexPopupView = View.inflate(this, R.layout.pop_nearby, null);
		sendRingText = (TextView)morePopupView.findViewById(R.id.tv_sendring);
		sendEventText = (TextView)morePopupView.findViewById(R.id.tv_sendevent);
	}

	/**
	 * Requests 12 items per page for the current focusType with distance "0". pageNo 1 makes the
	 * reply replace the list, while pageNo 3 makes it append.
	 */
	private void loadNearbyList() {
		RequestParams params = new RequestParams();
		params.put("operationType", "nearby2");
		params.put("pageNo", String.valueOf(pageNo));
		params.put("pageSize", "12");
		params.put("focusType", focusType);
		params.put("distance", "0");
		
		if (pageNo>1) {
			loadingMore = true;
		}else {
			loadingMore = false;
		}
		
		RequestManager.getInstance().requestPost(params, this);
	}
	
	/**
	 * Asks the server for the remaining broadcast count; the reply is handled in the
	 * wakeupBoardcastPermission branch of requestFinished.
	 */
	private void requestWakeupPermission(){
		RequestParams params = new RequestParams();
		params.put("operationType", "wakeupBoardcastPermission"); //同频唤醒发圈　权限检测
		RequestManager.getInstance().requestPost(params, this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		//刷新 是否更新-》  同频唤醒
		String buyerId = PrefsUtils.getForNearby3Refersh(context);		
		if (!TextUtils.isEmpty(buyerId)) {
			PrefsUtils.saveForNearby3Refersh(context, "");
			List<FeedModel> feeds = adapter.getList();
			int count = feeds.size();
			if (feeds!=null && count>0){
				for (int i=0;i<count;i++){
					if (buyerId.equals(feeds.get(i).appear.masterId)){
						feeds.get(i).forbidWakeUp=false;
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
		outState.putString("imagePath", imagePath);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only RESULT_OK results are handled; any other result goes straight to the super call.
		if (resultCode == RESULT_OK) {
			if (requestCode == 0) {
				//打开相册回来
				Uri uri = data.getData();  
				// If the album returns no uri, imagePath keeps its previous value and the release
				// screen is still opened with it.
				if (uri != null) {
					imagePath = KeyboardUtils.thumbnailCompress2File(this,uri,getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels);
				}
				//打开发送界面
				Intent intent = new Intent(NearBy3Activity.this, EventReleaseActivity.class);
				intent.putExtra("path", imagePath);
				startActivityForResult(intent, 2);
				
			}else if(requestCode == 1){
				//相机
				int degree = MineEventsActivity.readPictureDegree(imagePath);
				if (degree!=0){
					KeyboardUtils.compressFileAndRotateToBitmapThumb(
							imagePath, getResources().getDisplayMetrics().widthPixels,
							getResources().getDisplayMetrics().heightPixels, degree);
				}else{
					KeyboardUtils.compressFileToBitmapThumb(imagePath,getResources().getDisplayMetrics().widthPixels,
							getResources().getDisplayMetrics().heightPixels);
				}
				//打开发送界面
				Intent intent = new Intent(NearBy3Activity.this, EventReleaseActivity.class);
				intent.putExtra("path", imagePath);
				startActivityForResult(intent, 2);
					
			}else if(requestCode == 2 ){
				//刷新列表
				pullListView.setRefreshing();
			}else if (requestCode == 9){
				//刷新 区别同频唤醒
				List<FeedModel> feeds = adapter.getList();
				// Code 9 comes from the recording screen that muchSendRing starts. Its buyerIds
				// extra is matched against each feed's appear.masterId, and an empty or missing
				// value matches nothing.
				String buyerId = data.getStringExtra("buyerIds");
				
				int count = feeds.size();
				if (feeds!=null && count>0){
					for (int i=0;i<count;i++){
						if (!TextUtils.isEmpty(buyerId) && buyerId.equals(feeds.get(i).appear.masterId)){
							feeds.get(i).forbidWakeUp=false;
							adapter.notifyDataSetChanged();
						}
					}			
				}
				
			}
		}
		// The super call runs after the handling above for every result, including ones that are
		// not OK.
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onPullDownRefresh() {
		// The empty view is hidden while reloading; requestFinished shows it again if the list is
		// still empty.
		emptyView.setVisibility(View.GONE);
		pageNo = 1;
		loadNearbyList();
	}

	@Override
	public void onPullUpRefresh() {
		// Example: with totalPage 3, after three non-empty pages pageNo is 4, so the pull only
		// resets the footer.
		if (pageNo<=totalPage){
			loadNearbyList();			
		}else{
			pullListView.reset();
		}
	}
	
	@Override
	public void requestFinished(RequestParams params, JSONObject data) {
		DialogUtils.cancelDialogProgress();
		// All requests share this callback, so the operationType that was sent decides which
		// branch parses the reply.
		String operationType = (String)params.get("operationType");
		if ("nearby2".equals(operationType)){
			
			// totalPage is read from every first-page reply, so pull-down refreshes and filter
			// changes update it.
			if (totalPage == 0 || "1".equals(params.get("pageNo"))){
				String totalPageTemp = JsonUtils.getString(data, "totalPage");
				// A missing or empty totalPage leaves it unchanged; while it is 0, every pull-up only
				// resets the footer.
				if (!TextUtils.isEmpty(totalPageTemp)){
					totalPage = Integer.parseInt(totalPageTemp);
				}
			}
			
			// 结果
			JSONArray itemsArr = JsonUtils.getJSONArray(data, "nearbyList");
			// A non-empty reply advances pageNo. Array entries that JsonUtils returns as null are
			// skipped, so a page can add fewer than its items.
			if (null != itemsArr && itemsArr.length() > 0) {
				if (emptyView != null) {
					emptyView.setVisibility(View.GONE);
				}
				pageNo ++;
				
				List<FeedModel> feedList = new ArrayList<FeedModel>();
				for (int i = 0; i < itemsArr.length(); i++) {
					JSONObject obj = JsonUtils.getJSONObject(itemsArr, i);
					if (obj != null) {
						// Feed
						feedList.add(new FeedModel(obj));
					}
				}
				//加入组
				if (loadingMore){
					adapter.append(feedList);
				}else{
					adapter.setList(feedList);
				}
			} else{
				// An empty later page keeps the existing rows and shows a toast; an empty first
				// page clears the list so that the empty view appears below.
				if (loadingMore){
					Toast.makeText(context, R.string.no_more, Toast.LENGTH_SHORT).show();
				}else{
					adapter.setList(new ArrayList<FeedModel>());
				}
			}
			// Runs after either branch, so the empty view shows whenever the adapter ends with no
			// rows.
			if (adapter.getList() == null || adapter.getList().size() <= 0) {
				emptyView.setVisibility(View.VISIBLE);
			}
			// Resets the pull state after every nearby2 reply, whether it held items or not.
			pullListView.reset();
		}else if ("wakeupBoardcastPermission".equals(operationType)){
			// 同频唤醒 发圈权限
			int remainTime = 0;
			try {
				remainTime = Integer.parseInt(JsonUtils.getString(data, "remain"));  // 广播剩余次数
			} catch (Exception e) {}
			// remain等于0时给出提示
			if (remainTime != 0) { //总相同唤醒权限剩余次数不为零
				
				// With remaining broadcasts, the nearby alarm preference decides between opening
				// the recording screen and showing the alarm permission dialog. The call passes
				// publishType 1 with empty buyerIds, so no buyer extras are added.
				if (PrefsUtils.getNearbyAlarm(context)) {
					NearBy3Activity.muchSendRing(context,NearBy3Activity.class,1,"",false);
				} else {
					new AlarmPermissionDialog(context).show();
				}
			} else {
				DialogUtils.showAlertDialog1(context,
						R.string.warmreminder, R.string.nearby_tips,R.string.confirm, new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,int which) {
								dialog.dismiss();
							}
						});
			}
		}else if ("wakeupSomebodyPermission".equals(operationType)){
			//人　发圈权限
			
		}
	}
	
	@Override
	public void requestFailed(RequestParams params, String errorStr) { 
		// Any failed request resets the pull state, shows the error text and closes the progress
		// dialog.
		pullListView.reset();
		DialogUtils.showShortToast(context, errorStr);
		DialogUtils.cancelDialogProgress();
		String operationType = (String)params.get("operationType");
		if ("wakeupSomebodyPermission".equals(operationType)){
			String resultStatus = (String)params.get("resultStatus");
			String memo =  (String)params.get("memo");
			if ("400".equals(resultStatus)){
			}else if ("401".equals(resultStatus)){
			}
		}
	}
	
	/**
	 * Builds three fixed feeds: two of type 1 with no mood, and one of type 0 whose mood holds two
	 * thumbnail URLs and their HD versions in matching order.
	 */
	private List<FeedModel> buildSampleFeeds() {
		List<FeedModel>  feeds = new ArrayList<FeedModel>();
		
		FeedModel feed3 = new FeedModel();
		feed3.type = 1;
		feed3.timeLine = "5分钟前";
		feed3.likes = "yes";
		feed3.distance = "200m";
		feed3.mood = null;
		feed3.ring = null;
		
		feed3.appear = new Appear();
		feed3.appear.masterGender = "f";
		feed3.appear.masterIcon = "http://img.example/0114091446d889d1c4ea4fc5879d42363bbb62cb.png@1c_1e_100h_100w.png";
		feed3.appear.masterId = "2928295";
		feed3.appear.masterLevel = "5";
		feed3.appear.masterNick = "示例用户_Demo";
		
		feeds.add(feed3);
		
		FeedModel feed2 = new FeedModel();
		feed2.type = 1;
		feed2.feedId = "2880995";
		feed2.timeLine = "55分钟前";
		feed2.likes = "yes";
		feed2.distance = "2100m";
		feed2.mood = null;
		feed2.ring = null;
		
		feed2.appear = new Appear();
		feed2.appear.masterGender = "f";
		feed2.appear.masterIcon = "http://img.example/0114091446d889d1c4ea4fc5879d42363bbb62cb.png@1c_1e_100h_100w.png";
		feed2.appear.masterId = "2928295";
		feed2.appear.masterLevel = "5";
		feed2.appear.masterNick = "示例用户_Demo";
		
		feeds.add(feed2);	
		
		FeedModel feed = new FeedModel();
		feed.type = 0;
		feed.feedId = "2880163";
		feed.timeLine = "15分钟前";
		feed.likes = "yes";
		feed.distance = "3100m";
		feed.ring = null;
		
		feed.appear = new Appear();
		feed.appear.masterGender = "f";
		feed.appear.masterIcon = "http://img.example/0114061985ce81a2cbf14ce28ce4ccf7109ba49f.png@1c_1e_100h_100w.png";
		feed.appear.masterId = "2336363";
		feed.appear.masterLevel = "9";
		feed.appear.masterNick = "sample_user";
		
		feed.mood = new MoodModel();
		feed.mood.content = "哇哈哈，温柔的叫不醒，霸气的吃不消阿～希望这条霸气的铃声能叫醒你！女神形象不要拉，晚安";
		feed.mood.picList = new ArrayList<String>();
		feed.mood.picHDList = new ArrayList<String>();
		feed.mood.picList.add("http://img.example/01140923087390204be7479a94342a470cd0f992.png@1c_1e_250h_250w.png");
		feed.mood.picList.add("http://img.example/0114092328622507428248e19f42b2bed5c61ac5.png@1c_1e_250h_250w.png");
		feed.mood.picHDList.add("http://img.example/01140923087390204be7479a94342a470cd0f992.png");
		feed.mood.picHDList.add("http://img.example/0114092328622507428248e19f42b2bed5c61ac5.png");
		
		feeds.add(feed);	
		
		return feeds;
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// Only type 0 items open the detail screen with their feedId. The two checks after that
		// log an analytics event when the ring generator id or the mood master id equals the fixed
		// value.
		FeedModel feed =  (FeedModel) ((Adapter) parent.getAdapter()).getItem(position);
		if (feed == null) return;
		
		if (feed.type==0){
			/** 打开对应Item的feed详情页面 */
			Intent intent = new Intent(this, EventDetailActivity.class);
			intent.putExtra("feedId", feed.feedId);
			startActivity(intent);
		}
		if (feed.ring != null && "99999999999".equals(feed.ring.ringGeneratorUserId)) {
			Analytics.onEvent(this, "ns_e_feedhelper_c");
		}
		if (feed.mood != null && "99999999999".equals(feed.mood.masterId)) {
			Analytics.onEvent(this, "ns_e_feedhelper_c");
		}
	}
	
	/**
	 * 同频唤醒 titlebar按钮点击(判断次数)
	 * @param v
	 */
	public void onMuchRingClick(View v) {
		// The progress dialog shown after sending is closed by requestFinished or requestFailed.
		requestWakeupPermission();
		DialogUtils.launchDialogProgress(NearBy3Activity.this);
	}

	/**
	 * SEX titlebar按钮点击
	 * @param v
	 */
	public void onSexClick(View v) {
		showPopupWindow_Sex();
	}

	/**
	 * The popup is built on the first call with a background drawable, outside touch and focus,
	 * and later calls reuse and reanchor the same instance under sexButton.
	 */
	public void showPopupWindow_Sex() {
		if (sexPopup == null) {
			sexPopup = new PopupWindow(this);
			sexPopup.setBackgroundDrawable(new BitmapDrawable());
			int width = LinearLayout.LayoutParams.MATCH_PARENT;
			int height = LinearLayout.LayoutParams.WRAP_CONTENT;
			sexPopup.setWidth(width);
			sexPopup.setHeight(height);
			sexPopup.setAnimationStyle(R.style.Animations_GrowFromTopLeft);
			sexPopup.setOutsideTouchable(true);
			sexPopup.setFocusable(true);
			sexPopup.setContentView(sexPopupView);
			sexPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {

				}
			});
			sexPopup.showAsDropDown(sexButton);
		} else {
			sexPopup.showAsDropDown(sexButton);
		}
	}
	
	/**
	 * 男 被点击
	 * @param v
	 */
	public void onMaleClick(View v) {
		sexButton.setText(getResources().getString(R.string.choose_sex_male));
		// focusType is set before setRefreshing so the next list request carries the new filter;
		// the analytics event reports selectType=2.
		focusType = 2;
		pullListView.setRefreshing();
		sexPopup.dismiss();
		Analytics.onEvent(context,"ns_e_nearby3_choosesex","selectType="+focusType);
	}

	/**
	 * 女 被点击
	 * @param v
	 */
	public void onFemaleClick(View v) {
		sexButton.setText(getResources().getString(R.string.choose_sex_female));
		// Same flow as the male choice, with focusType 1 sent to the server and logged.
		focusType = 1;
		pullListView.setRefreshing();
		sexPopup.dismiss();
		Analytics.onEvent(context,"ns_e_nearby3_choosesex","selectType="+focusType);
	}
	
	/**
	 * 全部 被点击
	 * @param v
	 */
	public void onAllClick(View v) {
		sexButton.setText(getResources().getString(R.string.choose_sex_all));
		// Same flow again, with focusType 0 clearing the gender filter.
		focusType = 0;
		pullListView.setRefreshing();
		sexPopup.dismiss();
		Analytics.onEvent(context,"ns_e_nearby3_choosesex","selectType="+focusType);
	}
	
	/**
	 * When open is true the view rotates from 45 to 0 degrees, and otherwise from 0 to 45, around
	 * its center over 100 ms. fillAfter keeps the final angle after the animation ends.
	 */
	private static Animation createRotateAnimation(boolean open) {
		Animation an;
		int fromDegree = open ? 45 : 0;
		int toDegree = open ? 0 : 45;
		an = new RotateAnimation(fromDegree, toDegree,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		an.setStartOffset(0);
		an.setDuration(100);
		an.setInterpolator(new DecelerateInterpolator());
		an.setFillAfter(true);
		return an;
	}
	
	/**
	 * Without a current user, only the login screen is started. Otherwise the recording screen
	 * gets publishType and the callback class, and adds buyerIds and isFemale only for publishType
	 * 2 with non-empty buyerIds. When context is this activity it starts for result code 9, which
	 * onActivityResult handles; other contexts start it without a result.
	 */
	public static void muchSendRing(final Context context,
			final Class<?> callbackClassName,final int publishType,final String buyerIds,final boolean isFemale) {
		if (AppApplication.getInstance().getCurrentUser() == null) {
			Intent intent = new Intent(context, LoginActivity.class);
			context.startActivity(intent);
		} else {
			Intent intent = new Intent(context, MediaRecordActivity.class);
			intent.putExtra("publishType", publishType);
			intent.putExtra("callbackClassName", callbackClassName);
			if (!"".equals(buyerIds) && publishType ==2){
				intent.putExtra("isFemale", isFemale);
				intent.putExtra("buyerIds", buyerIds);
			}
				if (context instanceof NearBy3Activity) {
					NearBy3Activity current = (NearBy3Activity) context;
					current.startActivityForResult(intent, 9);
				} else {
					context.startActivity(intent);
				}
			}
	}
	
}

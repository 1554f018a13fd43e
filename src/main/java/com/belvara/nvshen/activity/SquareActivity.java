/*
 * Shows a two-tab list of user profiles, hot (tab 0) and new (tab 1), under a looping banner
 * pager, loading them page by page from a server request. onCreate builds the header, the list and
 * two tab bars, then calls onTagClick0, which selects the hot tab and calls setRefreshing on the
 * list for its first load. The pull-refresh callbacks call requestDiscoveryList, and
 * requestFinished routes banners, page counters and rows by the request's own "type" parameter, so
 * a response that arrives after a tab switch still fills its own tab. A Handler runnable advances
 * the banner every five seconds once the first banner set is shown, and onDestroy removes it.
 * Scroll callbacks swap between the fixed tab bar and a floating copy and keep their cursors and
 * selection in step.
 */
package com.belvara.nvshen.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.belvara.nvshen.AppApplication;
import com.belvara.nvshen.R;
import com.belvara.nvshen.model.Banner;
import com.belvara.nvshen.model.UserProfileArrayListModel;
import com.belvara.nvshen.model.UserProfileItemNvShen;
import com.belvara.nvshen.view.ImageViewEx;
import com.belvara.nvshen.view.PullRefreshBaseScrollView;
import com.belvara.nvshen.view.PullRefreshBaseView;
import com.belvara.nvshen.view.PullRefreshListView;
import com.belvara.nvshen.view.ScrollViewRefreshListener;
import com.belvara.nvshen.view.jazzyviewpager.JazzyViewPager;
import com.belvara.nvshen.view.jazzyviewpager.LoopViewPager;
import com.belvara.nvshen.view.poppyview.PoppyView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.KeyboardUtils;
import unnamed.Analytics;
import unnamed.DialogUtils;
import unnamed.JsonUtils;
import unnamed.Logger;
import unnamed.JsonRequestCallback;
import unnamed.RequestManager;
import unnamed.RequestParams;
import unnamed.UserProfileGridAdapter;

/**
 * The square screen has two tabs, hot (0) and new (1). Each tab has its own list adapter, banner
 * adapter, page counter and end-of-list flag, chosen by currentTab, or by a response's own tab.
 */
public class SquareActivity extends BaseActivity implements
		ViewPager.OnPageChangeListener, JsonRequestCallback, PullRefreshBaseView.ListScrollListener, ScrollViewRefreshListener
		{
	private PullRefreshListView pullRefreshListView;
	/**
	 * Inner list of pullRefreshListView; it carries headView as a header row and swaps between
	 * hotAdapter and newAdapter when the tab changes.
	 */
	private ListView listView;
	/**
	 * Built with type 0 and holds rows of three profiles each; requestFinished either appends to
	 * it or replaces its list.
	 */
	private UserProfileGridAdapter hotAdapter;
	private UserProfileGridAdapter newAdapter;
	private Context activityContext;
    /**
     * Pixel width of the cursor drawable, decoded from resources; animateCursor uses it to work
     * out how far one tab slot is.
     */
    private int cursorWidth;
    /**
     * Created on first use in showPopupWindow_Sex and reused afterwards; onMaleClick and
     * onFemaleClick call dismiss on it.
     */
    private PopupWindow sexPopupWindow;
    private View sexPopupContent;
    /**
     * Header height of 160 dp in pixels, used only to push the tab bar down before any banner
     * height is known.
     */
    private int headHeight;
    /**
     * Height in pixels given to the banner pager by the last on-screen banner response, or 0
     * before any; onScrollY and syncHeadOffset place the tab bar relative to it.
     */
    private int bannerHeight;
    private static final int BANNER_TAG_KEY = 10000001;
    private View headView;
    
	/**
	 * True while the pending hot request is for a page above 1; it decides whether rows are
	 * appended or replace the list, and whether an empty reply marks the end.
	 */
	private boolean isHotLoadingMore;
	private boolean isNewLoadingMore;
    
    /**
     * Fixed tab bar over the list; it is moved with scrollTo by a negative offset so it appears
     * below the banner.
     */
    private View tabBar;
    boolean isVisibleOnScreen;
    private ViewGroup indicatorContainer;
    private ImageView cursorImage;
    /**
     * Wraps listView and creates floatingTabView, the copy of the tabs shown once the header has
     * scrolled away.
     */
    private PoppyView poppyView;
    
    private View floatingTabView;
    private ImageView floatingCursorImage;
    
    /**
     * 性別按鈕
     */
    Button sexButton;
    /**
     * banner位
     */
    LoopViewPager bannerPager;
    /**
     * 最热的广告適配器
     */
    BannerPagerAdapter hotBannerAdapter;
    /**
     * 最新的广告適配器
     */
    BannerPagerAdapter newBannerAdapter;
    /**
     * 其他的广告適配器
     */
    BannerPagerAdapter otherBannerAdapter;
    
    /**
     * Next hot page to request; reset to 1 by pull-down and by a gender switch, overwritten by the
     * server's pageNo, then raised by one after each non-empty page.
     */
    private int hotPageNo = 1;
    
    /**
     * Rows per page sent to the server; stays 24 until a response carries its own pageSize.
     */
    private int hotPageSize = 24;
    
    private int newPageNo = 1;
    
    private int newPageSize = 24;
    
    /**
     * Left inset that centres the cursor drawable in its half-screen slot.
     */
    private int cursorOffset = 0;
    
    
    boolean isRefreshing;
    
    /**
     * Gender sent as searchGender; onCreate sets it to the opposite of the gender stored in
     * AppApplication.
     */
    String gender = "f";
    
    int currentTab = 0;
    
    boolean isActive;
    private Handler handler = new Handler();

    private static final int AUTO_SCROLL_DELAY = 5 * 1000;
    private boolean isAutoScrolling = false;
    /**
     * Whether the tab's first load has been started; updateTabState only calls setRefreshing while
     * it is false, and switchSex clears it for the tab not on screen.
     */
    private boolean isHotLoaded = false;
    private boolean isNewLoaded = false;

    
	/**
	 * Set when a load-more page comes back empty; while set, onPullUpRefresh skips the request.
	 */
	private boolean isHotNoMore = false;
	private boolean isNewNoMore = false;
	/**
	 * 自动滑动的线程
	 */
	private Runnable autoScrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (bannerPager != null && bannerPager.getAdapter() != null) {
                // Moves one page forward and wraps with the modulo: with 3 banners, item 2 goes to
                // (2 + 1) % 3 = 0.
                bannerPager.setCurrentItem((bannerPager.getCurrentItem() + 1) % bannerPager.getAdapter().getCount(), false);

            }
            // Reposts itself, so the banner keeps turning until onDestroy removes the callback.
            handler.postDelayed(autoScrollRunnable, AUTO_SCROLL_DELAY);
        }
    };
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.square);
		setSwipeBackEnable(false);
		activityContext = this;
		//----------------------
		// 设置 title.
		//----------------------
		sexButton = (Button) findViewById(R.id.title_sex);
		// The app gender is compared case-insensitively; a stored "f" makes this screen search "m"
		// and label the button with the male string.
		if (AppApplication.getInstance().getGender().equalsIgnoreCase("f")) {
			sexButton.setText(getResources().getString(R.string.choose_sex_male));
			gender = "m";
		} else {
			sexButton.setText(getResources().getString(R.string.choose_sex_female));
			gender = "f";
		}
        //----------------------
        // 设置 tab.
        //----------------------
        tabBar = findViewById(R.id.panel_cursor);
		initCursor();
        initSexPopupView();
        //----------------------
        // 设置 view.
        //----------------------
        headView = LayoutInflater.from(this).inflate(R.layout.square_head_view,
                null);
        indicatorContainer = (ViewGroup)headView.findViewById(R.id.viewGroup);
        bannerPager = (LoopViewPager)headView.findViewById(R.id.viewpager);
        bannerPager.setTransitionEffect(JazzyViewPager.TransitionEffect.CubeOut);

        pullRefreshListView = (PullRefreshListView) findViewById(R.id.listview);
        pullRefreshListView.setFooterBackgroundColor(getResources().getColor(
                R.color.color_activity_bg));
        listView = pullRefreshListView.getAbsListView();
        listView.setId(-1);
        // The header is added before setAdapter, which older ListView versions require; it
        // occupies position 0, so onScroll treats firstVisibleItem of 1 or more as the header
        // being gone.
        listView.addHeaderView(headView);
        
        hotAdapter = new UserProfileGridAdapter(new ArrayList<UserProfileArrayListModel>(), activityContext, 0);
        newAdapter = new UserProfileGridAdapter(new ArrayList<UserProfileArrayListModel>(), activityContext, 1);
        
        listView.setAdapter(hotAdapter);
        pullRefreshListView.setPullRefreshListener(this);
        pullRefreshListView.setOnScrollListener(this);
        // initPoppyView must run before initFloatingCursor, which reads floatingTabView and does
        // nothing while it is null.
        initPoppyView();
		initFloatingCursor();
        headHeight = KeyboardUtils.dip2px(activityContext, 160.0F);
        if(tabBar != null){
        	// Pushes the tab bar down by the header height until a banner response gives the real
        	// banner height.
        	tabBar.scrollTo(0, -headHeight);
        }
        if(tabBar != null){
        	tabBar.scrollTo(0, -headHeight);
        }
		// Hidden until the first response; requestFinished makes it visible.
		tabBar.setVisibility(View.GONE);
		// Selects the hot tab with no view; because isHotLoaded is still false, updateTabState
		// starts the first load.
		onTagClick0(null);
        setupTitleLongClick(listView);
	}

	@Override
	protected void onDestroy() {
		// Drops any pending auto-scroll post so the runnable stops repeating once the activity is
		// gone.
		handler.removeCallbacks(autoScrollRunnable);
		super.onDestroy();
	}

    private void initPoppyView() {
        poppyView = new PoppyView(this, PoppyView.PoppyViewAnchor.TOP);
        floatingTabView = poppyView.createPoppyViewOnListView_Custom(listView,
                R.layout.square_poppyview);
    }
    
    
	private void setupTitleLongClick(ListView lv) {
		// A long press on the title bar jumps the list back to its first row.
		View topLayout = findViewById(R.id.title);
		topLayout.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
                listView.setSelection(0);
                return true;
			}
		});
	}
	private void initSexPopupView() {
		sexPopupContent = View.inflate(this, R.layout.pop_sex, null);
	}
	/**
	 * Builds the request from the counters of the current tab; a page number above 1 marks the
	 * request as load-more for that tab, which requestFinished later reads.
	 */
	private void requestDiscoveryList() {
		RequestParams requestParams = new RequestParams();
		requestParams.put("operationType", "xhh_discovery");
		if(currentTab == 0){
			// pageNo is sent as a String because requestFinished casts it back to String and
			// parses it.
			requestParams.put("pageNo", String.valueOf(hotPageNo));
			requestParams.put("pageSize", Integer.valueOf(hotPageSize));
			if(hotPageNo > 1){
			isHotLoadingMore = true;
			}else{
				isHotLoadingMore = false;
			}
		}else if(currentTab == 1){
			requestParams.put("pageNo", String.valueOf(newPageNo));
			requestParams.put("pageSize", Integer.valueOf(newPageSize));
			if(newPageNo > 1){
				isNewLoadingMore = true;
			}else{
				isNewLoadingMore = false;
			}
		}
		
		requestParams.put("searchGender", gender);
		// The tab travels with the request so requestFinished can route the reply even if
		// currentTab has changed meanwhile.
		requestParams.put("type", String.valueOf(currentTab));
		// 获取数据
		RequestManager.getInstance().requestPost(requestParams, this);
	}
	public void onSearchClick(View view){
		Intent intent = new Intent(this,SearchActivity.class);
		startActivity(intent);
	}
	public void showPopupWindow_Sex() {

		// The window is built once and then only shown again; the background drawable together
		// with outside-touchable and focusable lets a touch outside close it.
		if (this.sexPopupWindow == null) {
			this.sexPopupWindow = new PopupWindow(this);

			sexPopupWindow.setBackgroundDrawable(new BitmapDrawable());
			sexPopupWindow.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
			sexPopupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
			sexPopupWindow.setAnimationStyle(R.style.Animations_GrowFromTopLeft);
			sexPopupWindow.setOutsideTouchable(true);
			sexPopupWindow.setFocusable(true);

			sexPopupWindow.setContentView(sexPopupContent);
			sexPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
				@Override
				public void onDismiss() {
				}
			});
			this.sexPopupWindow.showAsDropDown(this.sexButton);

		} else {
			this.sexPopupWindow.showAsDropDown(this.sexButton);
		}
	}
	public void onMaleClick(View v) {
		// Choosing the gender already in use only closes the popup, with no new request.
		if(!gender.equalsIgnoreCase("m")){
			switchSex(getResources().getString(R.string.choose_sex_male), "m");
		}
		sexPopupWindow.dismiss();
	}

	public void onFemaleClick(View v) {
		if(!gender.equalsIgnoreCase("f")){
			switchSex(getResources().getString(R.string.choose_sex_female), "f");
		}
		sexPopupWindow.dismiss();
	}
	/**
	 * Updates the label and gender, marks the tab not on screen for reload on its next selection,
	 * resets both page counters and reloads the current tab behind a progress dialog; the current
	 * tab's loaded flag stays set because it is being reloaded now.
	 */
	private void switchSex(String textTitle,String sexState) {	
		sexButton.setText(textTitle);
		gender = sexState;
		// 另一个 tab 下次切换时重新加载.
		if(currentTab == 0){
			isNewLoaded = false;
		}else if(currentTab == 1){
			isHotLoaded = false;
		}
		hotPageNo = 1;
		newPageNo = 1;
		DialogUtils.launchDialogProgress(this);
		requestDiscoveryList();
	}

	public void onSexClick(View view){
		showPopupWindow_Sex();
	}
	/**
	 * Gives the cursor image half the screen width and shifts its drawable to the middle of that
	 * slot: a 1080 px screen and a 100 px drawable give a 540 px slot and an offset of (540 - 100)
	 * / 2 = 220.
	 */
	private void initCursor() {
		cursorImage = (ImageView) findViewById(R.id.iv_cursor);
		cursorWidth = BitmapFactory.decodeResource(getResources(),R.drawable.cusor).getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) cursorImage.getLayoutParams();
		params.width = screenW / 2;
		cursorImage.setLayoutParams(params);

		cursorOffset = (screenW / 2 - cursorWidth) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(cursorOffset, 0);
		cursorImage.setImageMatrix(matrix);
	}
	/**
	 * Repeats the cursor setup for the floating tab bar, writing the same cursorWidth and
	 * cursorOffset values again.
	 */
	private void initFloatingCursor(){
		if (floatingTabView != null) {
			floatingCursorImage = (ImageView) floatingTabView
					.findViewById(R.id.iv_cursor);
			cursorWidth = BitmapFactory.decodeResource(getResources(),
					R.drawable.cusor).getWidth();
			DisplayMetrics dm = new DisplayMetrics();
			getWindowManager().getDefaultDisplay().getMetrics(dm);
			int screenW = dm.widthPixels;
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) floatingCursorImage
					.getLayoutParams();
			params.width = screenW / 2;
			floatingCursorImage.setLayoutParams(params);

			cursorOffset = (screenW / 2 - cursorWidth) / 2;
			Matrix matrix = new Matrix();
			matrix.postTranslate(cursorOffset, 0);
			floatingCursorImage.setImageMatrix(matrix);
		}
	}
	@Override
	public void requestFinished(RequestParams requestParams,
			JSONObject jsonObject) {
		// Any reply closes the progress dialog and reveals the tab bar on the first response.
		DialogUtils.cancelDialogProgress();
		if(tabBar.getVisibility() == View.GONE){
			tabBar.setVisibility(View.VISIBLE);
		}
		// The tab comes from the request itself, falling back to currentTab when the parameter is
		// empty.
		String type = (String) requestParams.get("type");
		if(TextUtils.isEmpty(type)){
			type = String.valueOf(currentTab);
		}
		String s = (String)requestParams.get("pageNo");
		// Page number that was requested; banners are read only from page 1 replies.
		int local_pageNo = Integer.parseInt(s);
		// Ends the list's refresh or load-more state before the reply is applied.
		pullRefreshListView.reset();
		//-------------------------
        // banner.
        //-------------------------
        if (local_pageNo == 1 && bannerPager != null) {
            List<Banner> bannerList = new ArrayList<Banner>();
            JSONArray arr = jsonObject.optJSONArray("bannerList");
            // A missing or empty bannerList leaves the pager and any stored banner adapters
            // unchanged.
            if (arr != null && arr.length() > 0) {
                int len = arr.length();
                for (int i = 0; i < len; ++i) {
                    JSONObject obj = arr.optJSONObject(i);
                    if (obj != null) {
                        bannerList.add(new Banner(obj));
                    }
                }
                if(("0".equals(type) && currentTab != 0) || ("1".equals(type) && currentTab != 1)){
                	// The response belongs to the tab that is not on screen. Keep its banners for
                	// when that tab is selected, and leave the shared pager and indicators as they are.
                	if("0".equals(type)){
                		hotBannerAdapter = new BannerPagerAdapter(this, bannerList);
                	}else{
                		newBannerAdapter = new BannerPagerAdapter(this, bannerList);
                	}
                } else {
                // banner indicator.
                indicatorContainer.removeAllViews();
                int bannerCount = bannerList.size();
                ImageView[] imageViews = new ImageView[bannerCount];
                for (int i = 0; i < bannerCount; ++i) {
                    LinearLayout.LayoutParams margin = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    margin.setMargins(10, 0, 0, 0);
                    ImageView imageview = new ImageView(this);
                    imageViews[i] = imageview;
                    if (i == 0) { // 默认选中第一个.
                        imageViews[i]
                                .setBackgroundResource(R.drawable.page_indicator_focused_white);
                    } else {
                        imageViews[i]
                                .setBackgroundResource(R.drawable.page_indicator_unfocused);
                    }
                    indicatorContainer.addView(imageViews[i], margin);
                }
                
                ViewGroup.LayoutParams params = bannerPager.getLayoutParams();
                DisplayMetrics dm = new DisplayMetrics();
                ((WindowManager) this.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
                .getMetrics(dm);
                // The pager keeps the first banner's aspect ratio at full screen width: a 640 by
                // 320 image on a 1080 px screen gives 1080 * 320 / 640 = 540 px.
                params.height = dm.widthPixels*bannerList.get(0).imageHeight/bannerList.get(0).imageWidth;
                // The adapter is stored per tab so onTagClick0 and onTagClick1 can put it back on
                // the shared pager later.
                if("0".equals(type)){
                	hotBannerAdapter = new BannerPagerAdapter(this, bannerList);
                	bannerPager.setAdapter(hotBannerAdapter);
                }else if("1".equals(type)){
                	newBannerAdapter = new BannerPagerAdapter(this, bannerList);
                	bannerPager.setAdapter(newBannerAdapter);
                }else{
                	otherBannerAdapter = new BannerPagerAdapter(this, bannerList);
                	bannerPager.setAdapter(otherBannerAdapter);
                }
                // The auto-scroll runnable is posted only on the first shown banner set, so it is
                // never queued twice.
                if(!isAutoScrolling){
    				isAutoScrolling = true;
    				handler.postDelayed(autoScrollRunnable, AUTO_SCROLL_DELAY);
    			}
                bannerHeight = params.height;
                bannerPager.setOnPageChangeListener(new IndicatorPageListener(imageViews));
                // Keeps every banner page alive off screen, so loaded images are not inflated and
                // fetched again while the banner turns.
                bannerPager.setOffscreenPageLimit(bannerList.size());
                bannerPager.setVisibility(View.VISIBLE);
                bannerPager.setCurrentItem(0);
                if(tabBar != null){
                	int page = Integer.parseInt(type);
                	if(page == currentTab){
                		// Moves the tab bar down to sit below the pager at its new height.
                		tabBar.scrollTo(0, -params.height);
                	}
                }
                }
            }
        }
		// Server-supplied pageSize and pageNo override the counters of the reply's tab when
		// present.
		String pageSizeStr = JsonUtils.getString(jsonObject, "pageSize");
		if(!TextUtils.isEmpty(pageSizeStr)){
			if("0".equals(type)){
				hotPageSize = Integer.parseInt(pageSizeStr);
			}else if("1".equals(type)){
				newPageSize = Integer.parseInt(pageSizeStr);
			}
			
		}
		String pageNoStr = JsonUtils.getString(jsonObject, "pageNo");
		if(!TextUtils.isEmpty(pageNoStr)){
			if("0".equals(type)){
				hotPageNo = Integer.parseInt(pageNoStr);
			}else if("1".equals(type)){
				newPageNo = Integer.parseInt(pageNoStr);
			}
		}
		// Rows are parsed from discoveryList, and any entry that is not an object is skipped.
		List<UserProfileItemNvShen> list = new ArrayList<UserProfileItemNvShen>();
		JSONArray arr = jsonObject.optJSONArray("discoveryList");
		if (arr != null && arr.length() > 0){
			// Any non-empty page clears the no-more flag of the tab it was requested for.
			if("0".equals(type)){
				isHotNoMore = false;
				// The counter moves past the page just received: a page-1 reply with rows and no
				// server pageNo leaves hotPageNo at 2.
				hotPageNo +=1;
			}else if("1".equals(type)){
				isNewNoMore = false;
				newPageNo +=1;
			}
			int len = arr.length();
			for (int i = 0; i < len; i++) {
				JSONObject obj = arr.optJSONObject(i);
				if (obj != null) {
					list.add(new UserProfileItemNvShen(obj));
				}
			}
		}else{
			// An empty reply marks the end only for a load-more request; an empty first page
			// leaves the no-more flag as it was.
			if("0".equals(type)){
				if(isHotLoadingMore){
					isHotNoMore = true;
					poppyView.setBottomToUp();
				}
			}else if("1".equals(type)){
				if(isNewLoadingMore){
					isNewNoMore = true;
					poppyView.setBottomToUp();
				}
			}
		}
		//根据返回的list,每三个数据拼成一个UserProfileArrayListModel，并把这些model拼成一个新的list
		List<UserProfileArrayListModel> userProfileSModel = new ArrayList<UserProfileArrayListModel>();
		int size = list.size();
		// Seven profiles give rows starting at 0, 3 and 6, and the last row has only userProfile0
		// set.
		for(int i=0;i<size;i=i+3){
			UserProfileArrayListModel item = new UserProfileArrayListModel();
			if(list.get(i) != null){
				item.userProfile0 = list.get(i);
			}
			if((list.size() > (i+1)) && (list.get(i+1) != null)){
				item.userProfile1 = list.get(i+1);
			}
			if((list.size() > (i+2)) && (list.get(i+2) != null)){
				item.userProfile2 = list.get(i+2);
			}
			userProfileSModel.add(item);
		}//for
		if(pullRefreshListView != null){
			if("0".equals(type)){
				// Load-more pages are appended; a first page replaces what the adapter had.
				if (isHotLoadingMore) {
			        hotAdapter.append(userProfileSModel);
			      } else {
			    	  hotAdapter.setList(userProfileSModel);
			      }
			}else if("1".equals(type)){
				if (isNewLoadingMore) {
			    	newAdapter.append(userProfileSModel);
				} else {
					newAdapter.setList(userProfileSModel);
			    }
			}
		}
	}
	@Override
	public void requestFailed(RequestParams requestParams, String errorStr) {
		// Only ends the refresh state and the dialog; counters and flags stay put, so the next
		// pull asks for the same page again.
		pullRefreshListView.reset();
		DialogUtils.cancelDialogProgress();
	}
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		
	}
	@Override
	public void onPageSelected(int index) {
	}
	
	/**
	 * Puts the hot adapter on the list and its stored banners on the pager when there are any,
	 * then animates the cursor and updates selection.
	 */
	public void onTagClick0(View view) {
		listView.setAdapter(hotAdapter);
		if(hotBannerAdapter != null){
			bannerPager.setAdapter(hotBannerAdapter);
		}
		// The previous tab is captured before currentTab changes because animateCursor moves from
		// the old slot to the new one.
		int lastCurrPage = currentTab;
		currentTab = 0;
		animateCursor(lastCurrPage);
		updateTabState();
	}

	public void onTagClick1(View view) {
		listView.setAdapter(newAdapter);
		if(newBannerAdapter != null){
			bannerPager.setAdapter(newBannerAdapter);
		}
		int lastCurrPage = currentTab;
		currentTab = 1;
		animateCursor(lastCurrPage);
		updateTabState();
	}
    /**
     * Marks the chosen tab selected in both the fixed and the floating tab bars, and triggers the
     * tab's first load once.
     */
    private void updateTabState() {
        if (currentTab == 0) {
        	hotAdapter.setType(currentTab);
            tabBar.findViewById(R.id.tag0).setSelected(true);
            tabBar.findViewById(R.id.tag_cursor0).setSelected(true);
            tabBar.findViewById(R.id.tag1).setSelected(false);
            tabBar.findViewById(R.id.tag_cursor1).setSelected(false);
            if (floatingTabView != null) {
                floatingTabView.findViewById(R.id.tag0).setSelected(true);
                floatingTabView.findViewById(R.id.tag_cursor0).setSelected(true);
                floatingTabView.findViewById(R.id.tag1).setSelected(false);
                floatingTabView.findViewById(R.id.tag_cursor1).setSelected(false);
            }
            if(!isHotLoaded){
    			isHotLoaded = true;
    			pullRefreshListView.setRefreshing();
    		}
        } else if (currentTab == 1) {
        	newAdapter.setType(currentTab);
            tabBar.findViewById(R.id.tag0).setSelected(false);
            tabBar.findViewById(R.id.tag_cursor0).setSelected(false);
            tabBar.findViewById(R.id.tag1).setSelected(true);
            tabBar.findViewById(R.id.tag_cursor1).setSelected(true);
            if (floatingTabView != null) {
                floatingTabView.findViewById(R.id.tag0).setSelected(false);
                floatingTabView.findViewById(R.id.tag_cursor0).setSelected(false);
                floatingTabView.findViewById(R.id.tag1).setSelected(true);
                floatingTabView.findViewById(R.id.tag_cursor1).setSelected(true);
            }
            if(!isNewLoaded){
    			isNewLoaded = true;
    			pullRefreshListView.setRefreshing();
    		}
        }
    }
	 private void animateCursor(int lastCurrPage) {
	        // One slot width is the drawable plus the inset on each side: with inset 220 and width
	        // 100 that is 540, so moving from tab 0 to tab 1 translates from 0 to 540 px.
	        int one = cursorOffset * 2 + cursorWidth;
	        Animation animation = new TranslateAnimation(one * lastCurrPage,
	                one * currentTab, 0, 0);
	        // FillAfter keeps the cursor at its end position; the same animation drives the
	        // floating cursor so both stay aligned.
	        animation.setFillAfter(true);
	        animation.setDuration(300);
	        cursorImage.startAnimation(animation);
	        if (floatingTabView != null && floatingCursorImage != null) {
	            floatingCursorImage.startAnimation(animation);
	        }
	    }
	 
    /**
     * Highlights the dot of the selected banner and sets every other dot unfocused; a position at
     * or past the number of dots leaves all of them unfocused.
     */
    class IndicatorPageListener implements ViewPager.OnPageChangeListener {
        private ImageView[] indicators;

        public IndicatorPageListener(ImageView[] imageViews) {
            indicators = imageViews;
        }
        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }
        @Override
        public void onPageSelected(int arg0) {
            for (int i = 0; i < indicators.length; i++) {
                if(arg0 < indicators.length){
                    indicators[arg0].setBackgroundResource(R.drawable.page_indicator_focused_white);
                }
                if (arg0 != i) {
                    indicators[i]
                            .setBackgroundResource(R.drawable.page_indicator_unfocused);
                }
            }
        }
    }
    
    /**
     * Serves one image view per banner from the list it was built with; the view is its own page
     * key in isViewFromObject.
     */
    public class BannerPagerAdapter extends PagerAdapter {
        private LayoutInflater inflater;
        private List<Banner> banners;

        public BannerPagerAdapter(Context context, List<Banner> bannerList) {
            inflater = LayoutInflater.from(context);
            banners = bannerList;
        }

        @Override
        public void destroyItem(View arg0, int arg1, Object arg2) {
        }
        @Override
        public void finishUpdate(View arg0) {
        }
        @Override
        public int getCount() {
            return banners.size();
        }
        @Override
        public Object instantiateItem(View arg0, int arg1) {
            ImageViewEx view = (ImageViewEx) inflater.inflate(R.layout.item_banner, null);
            String url = banners.get(arg1).imageUrl;
            // The image URL is the view's plain tag and the position is stored under R.id.item_1,
            // which the click listener reads back.
            view.setTag(url);
            view.setTag(R.id.item_1, arg1);
            view.loadImage(url);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bannerClick((Integer)v.getTag(R.id.item_1));
                }
            });
            ((ViewPager) arg0).addView(view);
            return view;
        }
        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }
        @Override
        public void restoreState(Parcelable arg0, ClassLoader arg1) {
        }
        @Override
        public Parcelable saveState() {
            return null;
        }
        @Override
        public void startUpdate(View arg0) {
        }
        /**
         * Opens a screen chosen by the banner's type, passing its argument as a user id, ring id,
         * URI or URL; an unknown type opens nothing, and every click is still logged with its
         * image URL.
         */
        public void bannerClick(int position) {
            // The modulo maps a position onto the list, so with 3 banners position 4 opens banner
            // 1.
            Banner banner = banners.get(position % banners.size());
            if (banner.type.equals("personal")) {
                Intent intent = new Intent(SquareActivity.this, HomeWallActivity.class);
                intent.putExtra("userId", banner.argument);
                startActivity(intent);
            } else if (banner.type.equals("detail")) {
                Intent intent = new Intent(SquareActivity.this, RingDetailActivity.class);
                intent.putExtra("ringId", banner.argument);
                startActivity(intent);
            } else if (banner.type.equals("bDetail")) {
                // A URI that cannot be parsed or opened is ignored so the click does nothing
                // instead of failing.
                try {
                    Uri uri = Uri.parse(banner.argument);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                } catch (Exception e) {
                    // ignore it.
                }
            } else if (banner.type.equals("wDetail")) {
                Intent intent = new Intent(SquareActivity.this, LinkActivity.class);
                intent.putExtra("url", banner.argument);
                intent.putExtra("title", banner.title);
                startActivity(intent);
            } else if (banner.type.equals("missionShare")){
            	Intent intent = new Intent(SquareActivity.this, ShareRingActivity.class);
                startActivity(intent);
            }
            Analytics.onEvent(SquareActivity.this,
                    "ns_e_banner_c",
                    "banner:" + banner.imageUrl);
        }
    }
    
	Handler messageHandler = new Handler() {
	    @Override
	    public void handleMessage(Message msg) {
	    	// Every message falls to the default branch and is ignored.
	    	switch (msg.what) {
				default:
					return;
			}
	    }
	};

	@Override
	public void onPullDownRefresh() {
		if(currentTab == 0){
			hotPageNo = 1;
		}else if(currentTab == 1){
			newPageNo = 1;
		}
		requestDiscoveryList();
	}
	@Override
	public void onPullUpRefresh() {
		// When the current tab has no more data, the load-more state is ended without a request.
		if((currentTab == 0  && isHotNoMore) 
				|| (currentTab == 1  && isNewNoMore)){
			pullRefreshListView.reset();
			poppyView.setBottomToUp();
		}else{
			requestDiscoveryList();
		}
	}
	@Override
	public void onScrollY(PullRefreshBaseScrollView view, int scrollY) {
		// Keeps the visible tab bar just below the banner as the scroll view moves.
		if(tabBar.getVisibility() == View.VISIBLE){
			tabBar.scrollTo(0, scrollY - bannerHeight);
		}
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		 syncHeadOffset(view);
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
            	// Once scrolling stops at the last row of a tab with no more data, the poppy view
            	// shows its end state.
            	boolean isHot = (currentTab == 0  && isHotNoMore);
            	boolean isNew = (currentTab == 1  && isNewNoMore);
    			if((isHot || isNew)) {
    				if(listView.getLastVisiblePosition() == (listView.getCount() - 1)) {
    					poppyView.setBottomToUp();
    				}
    			}
            	break;
        }
	}
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		Logger.i_MrFu("firstVisibleItem=" + firstVisibleItem);
        // Position 0 is the header; once it is off screen the fixed tab bar is hidden and the
        // floating copy is shown, otherwise the fixed bar comes back and is realigned.
        if (firstVisibleItem >= 1) {
            tabBar.setVisibility(View.GONE);
            floatingTabView.setVisibility(View.VISIBLE);
            poppyView.MyOnScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        } else {
            syncHeadOffset(view);
            floatingTabView.setVisibility(View.GONE);
            tabBar.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Places the fixed tab bar at the banner's visible bottom edge: with bannerHeight 540 and the
     * header scrolled up 200 px the bar moves down 340 px; once the header is gone the offset is
     * 0, never negative, plus any pull-to-refresh distance.
     */
    private void syncHeadOffset(AbsListView view) {
        int scrollY = Math.abs(headView.getTop());
        if(view.getFirstVisiblePosition() > 0){
            scrollY = bannerHeight;
        }
        int margin = bannerHeight - scrollY;
        if(margin < 0){
            margin = 0;
        }
        margin += Math.abs(pullRefreshListView.getScrollY());
        tabBar.scrollTo(0,-margin);
    }
}

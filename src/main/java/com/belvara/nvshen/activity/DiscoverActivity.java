/*
 * Shows a pull-to-refresh feed of discovery rows, filtered by a sort key and a sex key picked in a
 * slide-down panel. Pull-down resets the paging fields and requests the first page. Pull-up
 * requests older rows from the adapter's oldest timestamp. Every server reply comes back through
 * requestFinished, routed by the operationType stored in the request. New strangers reported by
 * the server wait in strangerList until the new-data button merges them into the adapter, and an
 * observer registered in onCreate and removed in onDestroy forces a refresh when an outside notice
 * arrives.
 */
package com.belvara.nvshen.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.belvara.nvshen.R;
import com.belvara.nvshen.model.AwakeTimeRange;
import com.belvara.nvshen.model.DiscoveryItem;
import com.belvara.nvshen.model.PromotionItem;
import com.belvara.nvshen.model.RecommendedItem;
import com.belvara.nvshen.model.StrangerItem;
import com.belvara.nvshen.model.UserProfileItemNvShen;
import com.belvara.nvshen.view.PullRefreshListView;
import com.belvara.nvshen.view.CustomToast;
import com.belvara.nvshen.view.PullRefreshListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.RequestParams;
import unnamed.DateUtil;
import unnamed.Logger;
import unnamed.JsonUtils;
import unnamed.PrefsUtils;
import unnamed.RequestManager;
import unnamed.JsonRequestCallback;
import unnamed.StrangerAdapter;
import unnamed.DialogUtils;
import unnamed.AwakeStateNotifier;
import unnamed.AwakeDialog;
import unnamed.Analytics;

/**
 * Acts as its own click listener, request callback and pull-refresh listener, so view events,
 * refresh gestures and network replies all arrive at methods of this one instance.
 */
public class DiscoverActivity extends BaseActivity implements View.OnClickListener, JsonRequestCallback, PullRefreshListener
{
  private Context        context;
  private PullRefreshListView pullRefreshListView;
  private ListView       listView;
  
  private View           discoverView;
  private View           chooseLayout;
  private TextView       newTab;
  private TextView       nearbyTab;
  private TextView       allTab;
  private TextView       maleTab;
  private TextView       femaleTab;
  private Button         newDataButton;
  private Button         selectButton;
  private Button         callMeButton;
  private TextView       justClick1;
  private TextView       justClick2;
  private GuideViews     guideViews;
  
  private StrangerAdapter strangerAdapter;
  
  /**
   * Paging cursor sent with each feed request: empty on pull-down, and the adapter's oldest
   * timestamp on pull-up.
   */
  private String         timestamp;
  /**
   * Sent as the direction parameter; pull-down sets it to new and pull-up sets it to old.
   */
  private String         direction;
  private String         latestTimestamp;
  private String         filter     = "t,a";    // 命令参数： 【排序】+ 【性别】
  /**
   * sortType and sexType hold the pending choices while the panel is open, and lastSortType and
   * lastSexType hold the confirmed ones. Closing the panel copies the confirmed values back, so
   * choices that were never confirmed are dropped.
   */
  private String         sortType   = "t";
  private String         sexType    = "a";
  private String         lastSortType = "t";
  private String         lastSexType = "a";
  /**
   * Filter in force before the last confirm; a confirm only triggers a reload when the new filter
   * string differs from it, for example "t,a" changing to "d,a".
   */
  private String         previousFilter;
  
  /**
   * isLoadingMore tells the response handler to append rather than replace. noMoreData is set when
   * a load-more reply is empty, and it blocks further pull-up requests until a reply brings rows
   * again.
   */
  private boolean        isLoadingMore;
  private boolean        noMoreData;
  
  /**
   * New strangers announced by the server but not yet shown; the list is replaced on each
   * announcement and emptied when its entries are merged.
   */
  private List<StrangerItem> strangerList = new ArrayList<StrangerItem>();
  private boolean        hasNewStrangers;
  
  /**
   * Last isFirstPub value from the publish query, compared case-insensitively against YES and NO.
   */
  private String         isFirstPub;
  
  /**
   * Page counter sent only for distance sort; it starts at 1, is reset by pull-down and is
   * advanced after each non-empty reply while sorting by distance.
   */
  private int pageNo = 1;
  
  private Animation showAnim;
  private Animation hideAnim;
  
  /**
   * One drawable marks the selected tab in both the sort row and the sex row.
   */
  private Drawable       indicatorDrawable;
  
  /**
   * Holder for the guide overlay and its two icons; onClick swaps the first icon for the second,
   * then hides the whole mask.
   */
  static class GuideViews
  {
    View guideMask;
    View guideIcon1;
    View guideIcon2;
  }
  
  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    
    // 屏蔽横滑效果
    setSwipeBackEnable(false);
    
    setContentView(R.layout.discover);
    context = this;
    
    selectButton = (Button) findViewById(R.id.discover_title_select);
    callMeButton = (Button) findViewById(R.id.discover_title_callme);
    selectButton.setOnClickListener(this);
    callMeButton.setOnClickListener(this);
    
    newDataButton = (Button) findViewById(R.id.discover_btn_newData);
    newDataButton.setOnClickListener(this);
    
    indicatorDrawable = this.getResources().getDrawable(R.drawable.page_indicator_focused);
    initViews();
    
    pullRefreshListView = (PullRefreshListView) findViewById(R.id.discover_listview);
    pullRefreshListView.setId(-1);
    pullRefreshListView.setPullRefreshListener(this);
    listView = pullRefreshListView.getAbsListView();
    // The adapter starts empty; rows arrive only through handleDiscoverResponse.
    strangerAdapter = new StrangerAdapter(context, new ArrayList<DiscoveryItem>());
    listView.setAdapter(strangerAdapter);
    
    pullRefreshListView.setRefreshing();      // 自动加载一次
    
    // Passes the confirmed sex filter to the adapter; it is passed again each time the panel is
    // confirmed.
    strangerAdapter.setSex(sexType);
    
    // 初始化引导mask
    guideViews = new GuideViews();
    guideViews.guideMask = findViewById(R.id.discover_guide);
    guideViews.guideIcon1 = findViewById(R.id.guide_icon1);
    guideViews.guideIcon2 = findViewById(R.id.guide_icon2);
    guideViews.guideMask.setOnClickListener(this);
    
    // The mask shows on first install, or until the guide has been completed; its second tap in
    // onClick stores the completed state.
    if(MainTabActivity.isFirstInstall || !PrefsUtils.hasDoAwakeGuide(this))
    {
      // 还没走过引导流程时显示引导mask
      guideViews.guideMask.setVisibility(View.VISIBLE);
    }
    
    // 注册通知观察者
    AwakeStateNotifier.get().addObserver(refreshObserver);
  }
  
  @Override
  protected void onDestroy()
  {
    // Removing the observer here keeps the shared notifier from holding on to, and refreshing, a
    // destroyed activity.
    AwakeStateNotifier.get().deleteObserver(refreshObserver);
    super.onDestroy();
  }
  
  private void initViews()
  {
    // 排序和性别的选项
    chooseLayout = findViewById(R.id.discover_linear_choose);
    newTab = (TextView) findViewById(R.id.discover_tv_new);
    newTab.setOnClickListener(this);
    nearbyTab = (TextView) findViewById(R.id.discover_tv_nearby);
    nearbyTab.setOnClickListener(this);
    allTab = (TextView) findViewById(R.id.discover_tv_all);
    allTab.setOnClickListener(this);
    maleTab = (TextView) findViewById(R.id.discover_tv_male);
    maleTab.setOnClickListener(this);
    femaleTab = (TextView) findViewById(R.id.discover_tv_female);
    femaleTab.setOnClickListener(this);
    discoverView = findViewById(R.id.discover_view);
    discoverView.setOnClickListener(this);
    
    justClick1 = (TextView) findViewById(R.id.just_click1);
    justClick2 = (TextView) findViewById(R.id.just_click2);
    // Because previousFilter starts equal to filter, the first confirm reloads only if the choice
    // actually changed.
    previousFilter = filter;
    
    // 默认选中项
    newTab.setSelected(true);
    allTab.setSelected(true);
    
    // 列表弹出动画 
    showAnim = AnimationUtils.loadAnimation(context, R.anim.grow_from_top_left);
    hideAnim = AnimationUtils.loadAnimation(context, R.anim.shrink_from_bottom_left);
  }
  
  // 测试数据 
  private void loadTestData()
  {
    // Builds thirteen rows covering each row type used here: five strangers (type 0), a promotion
    // (type 1), a recommendation of four users (type 2), five more strangers and a type 3
    // promotion. It then replaces the adapter's list with them.
    List<DiscoveryItem> list = new ArrayList<DiscoveryItem>();
    for (int i = 0; i < 5; i++)
    {
      DiscoveryItem item = new DiscoveryItem();
      item.type = 0;
      item.stranger = new StrangerItem(null);
      // Timestamps come out as 8:00 to 8:04.
      item.stranger.timestamp = "8:0" + i;
      item.stranger.user = new UserProfileItemNvShen();
      item.stranger.user.awakeId = "";
      item.stranger.user.avatar = "http://img.example/0115032915352237b704484ca139adde881beb58.png@99q_1c_1e_250h_250w.png";
      item.stranger.user.gender = "F";
      item.stranger.user.nick = "王刚" + i;
      item.stranger.user.distance = "10" + i + "米";
      item.stranger.user.activeTime = "1" + i + "分钟";
      item.stranger.user.bounty = "" + i;
      item.stranger.user.wish = "啦啦啦叫我叫我叫我叫我 " + i;
      list.add(item);
    }
    DiscoveryItem item = new DiscoveryItem();
    item.type = 1;
    item.promotion = new PromotionItem(null);
    item.promotion.avatar = "http://img.example/01150122eed470fa5f7c4f48be64c7de10104e6e.png";
    item.promotion.title = "配对叫醒活动";
    item.promotion.type  = "wDetail";
    item.promotion.argument = "http://api.example/peidui?t=2972570&version=2.30";
    list.add(item);
    
    DiscoveryItem item2 = new DiscoveryItem();
    item2.type = 2;
    item2.recommended = new RecommendedItem(null);
    UserProfileItemNvShen user1 = new UserProfileItemNvShen();
    user1.avatar = "http://img.example/011503295996add63cb347c28eea6ddf9f573145.png@99q_1c_1e_250h_250w.png";
    UserProfileItemNvShen user2 = new UserProfileItemNvShen();
    user2.avatar = "http://img.example/01150329c5bf8b1fd34f46e4be49a49f4ff512a7.png@99q_1c_1e_250h_250w.png";
    UserProfileItemNvShen user3 = new UserProfileItemNvShen();
    user3.avatar = "http://q.qlogo.cn/qqapp/YOUR_QQ_APP_ID/YOUR_OPENID/100";
    UserProfileItemNvShen user4 = new UserProfileItemNvShen();
    user4.avatar = "http://img.example/01150329cb56a3a6a35740f7bec12a698f18a625.png@99q_1c_1e_250h_250w.png";
    
    item2.recommended.users.add(user1);
    item2.recommended.users.add(user2);
    item2.recommended.users.add(user3);
    item2.recommended.users.add(user4);
    list.add(item2);

    for (int i = 0; i < 5; i++)
    {
      DiscoveryItem item3 = new DiscoveryItem();
      item3.type = 0;
      item3.stranger = new StrangerItem(null);
      item3.stranger.timestamp = "8:0" + i;
      item3.stranger.user = new UserProfileItemNvShen();
      item3.stranger.user.awakeDate = "";
      item3.stranger.user.avatar = "http://img.example/0115010918851e4686384983b55bca327b19b9d2.png@99q_1c_1e_100h_100w.png";
      item3.stranger.user.gender = "F";
      item3.stranger.user.nick = "王大锤" + i;
      item3.stranger.user.distance = "110" + i + "米";
      item3.stranger.user.activeTime = "11" + i + "分钟";
      item3.stranger.user.bounty = "" + i;
      item3.stranger.user.wish = "请你叫我吧叫我吧叫我吧 " + i;
      list.add(item3);
    }
    
    DiscoveryItem item3 = new DiscoveryItem();
    item3.type = 3;
    item3.promotion = new PromotionItem(null);
    item3.promotion.avatar = "http://img.example/01150122eed470fa5f7c4f48be64c7de10104e6e.png";
    item3.promotion.title = "配对叫醒活动";
    item3.promotion.type  = "wDetail";
    item3.promotion.argument = "http://api.example/peidui?t=2972570&version=2.30";
    list.add(item3);
    
    strangerAdapter.setList(list);
  }
  
  // 模拟新的陌生人
  private void loadMockStrangers()
  {
    // Adds three fake strangers to the pending list and shows the button without updating its
    // count text, which showNewStrangerButton would set.
    for (int i = 0; i < 3; i++)
    {
      StrangerItem stranger = new StrangerItem(null);
      stranger.timestamp = "8:0" + i;
      stranger.user = new UserProfileItemNvShen();
      stranger.user.awakeId = "";
      stranger.user.avatar = "http://img.example/0115010918851e4686384983b55bca327b19b9d2.png@99q_1c_1e_100h_100w.png";
      stranger.user.gender = "F";
      stranger.user.nick = "王大锤" + i;
      stranger.user.distance = "110" + i + "米";
      stranger.user.activeTime = "11" + i + "分钟";
      stranger.user.bounty = "" + i;
      stranger.user.wish = "我讨厌你我讨厌你 " + i;
      strangerList.add(stranger);
    }
    hasNewStrangers = true;
    newDataButton.setVisibility(View.VISIBLE);
  }
  
  // 请求叫醒列表
  private void requestDiscoverStranger()
  {
    // Builds one feed request from the paging fields set by the refresh callbacks; the reply
    // returns to requestFinished because this activity is passed as the callback.
    RequestParams params = new RequestParams();
    params.put("operationType", "fiji_discoverStranger");
    params.put("filter", filter);
    
    // Any filter using the distance sort, for example "d,f", also sends the adapter's last
    // distance as the position to continue from.
    if (filter.contains("d"))
    {
      // 按距离排序
      params.put("distance", strangerAdapter.getLatestDistance());      // 请求时把最后的距离数据传入
    }
    params.put("timestamp", timestamp);
    params.put("direction", direction);
    params.put("latestTimestamp", latestTimestamp);
    
    // pageNo is sent only for distance sort; time sort pages by timestamp alone.
    if("d".equals(sortType))
    {
      params.put("pageNo", String.valueOf(pageNo));
    }
    RequestManager.getInstance().requestPost(params, this);
  }
  
  
  // ========================= 刷新回调 ========================
  @Override
  public void onPullDownRefresh()
  {
    // Clears the new-data flag and hides the button before reloading; strangerList keeps its
    // entries until the next announcement replaces them.
    hasNewStrangers = false;
    newDataButton.setVisibility(View.GONE);
    
    isLoadingMore = false;                // 下拉刷新， 清空时间戳
    timestamp = "";
    direction = "new";
    latestTimestamp = "";
    // Distance paging restarts from the first page.
    this.pageNo = 1;
    
    requestDiscoverStranger();
  }
  
  @Override
  public void onPullUpRefresh()
  {
    isLoadingMore = true;
    // The adapter's timestamp is the cursor for older rows. If the list has none, or the last
    // load-more came back empty, only the refresh indicator is reset and no request is sent.
    timestamp = strangerAdapter.getTimestamp();
    
    if (TextUtils.isEmpty(timestamp) || noMoreData)
    {
      pullRefreshListView.reset();
    }
    else
    {
      direction = "old";
      latestTimestamp = strangerAdapter.getLatestTimestamp();
      requestDiscoverStranger();
    }
  }
  
  // ========================= 请求回调 ========================
  @Override
  public void requestFinished(RequestParams requestParams, JSONObject jsonObject)
  {
      // The progress dialog is dismissed on every reply, although only the publish query opens
      // one.
      DialogUtils.cancelDialogProgress();
      // Replies are told apart by the operationType put into the original params; unknown types
      // are ignored.
      String operationType = (String) requestParams.get("operationType");
      if ("fiji_discoverStranger".equals(operationType))
      {
          handleDiscoverResponse(requestParams, jsonObject);
      }
      else if ("fiji_queryAwake".equals(operationType))
      {
          handleQueryAwakeResponse(requestParams, jsonObject);
      }
      else if ("fiji_fetchNewStranger".equals(operationType)) 
      {
          handleFetchNewStrangerResponse(requestParams, jsonObject);
      }
  }
  
  @Override
  public void requestFailed(RequestParams requestParams, String errorStr)
  {
    DialogUtils.cancelDialogProgress();
    // Resetting the list view ends the refresh or load-more indicator that the failed request
    // started.
    pullRefreshListView.reset();

    String operationType = (String) requestParams.get("operationType");
    // Shows the server's message, or a generic error text when the message is empty.
    CustomToast.makeText(context, TextUtils.isEmpty(errorStr) ? "出错了" : errorStr, Toast.LENGTH_SHORT).show();
    if ("fiji_queryAwake".equals(operationType))
    {
    }
  }
  
  private void handleDiscoverResponse(RequestParams requestParams, JSONObject jsonObject)
  {
    // A missing or empty discoveryList changes nothing on pull-down, so the old rows stay; on
    // load-more it marks the end of the data.
    JSONArray array_Discovery = JsonUtils.getJSONArray(jsonObject, "discoveryList");
    if (array_Discovery != null && array_Discovery.length() > 0)
    {
      noMoreData = false;
      
      if("d".equals(sortType))    // 按照距离排序时累计页数
      {
        this.pageNo ++;
      }
      
      List<DiscoveryItem> list_Discovery = new ArrayList<DiscoveryItem>();
      int len = array_Discovery.length();
      
      for (int i = 0; i < len; i++)
      {
        // Entries that are not JSON objects are skipped, so the parsed list may be shorter than
        // the array.
        JSONObject json_Discovery = JsonUtils.getJSONObject(array_Discovery, i);
        if (json_Discovery != null)
        {
          list_Discovery.add(new DiscoveryItem(json_Discovery));
        }
      }
      
      // Load-more appends older rows; any other reply replaces the whole list.
      if (isLoadingMore)
      {
        strangerAdapter.append(list_Discovery);
      }
      else
      {
        strangerAdapter.setList(list_Discovery);
      }
    }
    else 
    {
      if (isLoadingMore)
      {
        noMoreData = true;
      }
    }
    
    // Stops the indicator in every case, after the list has been updated.
    pullRefreshListView.reset();
    
    // The same reply may announce newer strangers; they replace strangerList and are shown as a
    // count on the button rather than inserted into the list.
    JSONArray array_NewStranger = JsonUtils.getJSONArray(jsonObject, "newStrangerList");
    if (array_NewStranger != null && array_NewStranger.length() > 0)
    {
      // 有新的陌生人需要提示
      strangerList = new ArrayList<StrangerItem>();
      
      int len = array_NewStranger.length();      
      
      for (int i = 0; i < len; i++)
      {
        JSONObject json_Discovery = JsonUtils.getJSONObject(array_NewStranger, i);
        if (json_Discovery != null)
        {
          strangerList.add(new StrangerItem(json_Discovery));
        }
      }
      
      showNewStrangerButton();    // 提示有新的陌生人
    }
    
    // onResume compares against this saved time to decide whether to poll for new strangers.
    PrefsUtils.saveDiscoverRefreshTime(context, System.currentTimeMillis());      // 保存刷新时间
  }
  
  private void handleQueryAwakeResponse(RequestParams requestParams, JSONObject jsonObject)
  {
    // All flags are YES/NO strings compared case-insensitively; an absent or different value fails
    // every comparison it takes part in.
    String moveOn = JsonUtils.getString(jsonObject, "moveOn");
    String tips = JsonUtils.getString(jsonObject, "tips");
    String firstBountyTips = JsonUtils.getString(jsonObject, "firstBountyTips");
    String refresh = JsonUtils.getString(jsonObject, "refresh");
    String wishPlaceHolder = JsonUtils.getString(jsonObject, "wishPlaceHolder");
    String bountyPlaceHolder = JsonUtils.getString(jsonObject, "bountyPlaceHolder");
    String bounty = JsonUtils.getString(jsonObject, "bounty");
    String balance = JsonUtils.getString(jsonObject, "balance");
    
    isFirstPub = JsonUtils.getString(jsonObject, "isFirstPub");
    
    // Time ranges are parsed here and passed on, either as Gson JSON in the intent or as a list to
    // the dialog; entries that are not objects are skipped.
    JSONArray array = JsonUtils.getJSONArray(jsonObject, "timeRange");
    List<AwakeTimeRange> timeRange = new ArrayList<AwakeTimeRange>();
    if(array != null && array.length() > 0) 
    {
      int len = array.length();
      for(int i = 0; i < len; i++) 
      {
        JSONObject json = JsonUtils.getJSONObject(array, i);
        if(json != null) 
        {
          timeRange.add(new AwakeTimeRange(json));
        }
      }
    }
    // Branches are tried in order and only the first match runs. Example: with moveOn YES,
    // isFirstPub YES and refresh NO, the first tap finds the first-show flag false, stores true
    // and shows the dialog; the next tap finds it true and opens the publish screen.
    if ("YES".equalsIgnoreCase(moveOn) && "NO".equalsIgnoreCase(isFirstPub)) 
    {
      // 可以继续且不是第一次发布时，直接打开叫醒发布界面
      Intent intent = new Intent(context, PubAwakeActivity.class);
      intent.putExtra("isFirstPub", isFirstPub);
      intent.putExtra("timeRange", new Gson().toJson(timeRange));
      intent.putExtra("wishPlaceHolder", wishPlaceHolder);
      intent.putExtra("bountyPlaceHolder", bountyPlaceHolder);
      intent.putExtra("bounty", bounty);
      intent.putExtra("balance", balance);
      startActivity(intent);
    } 
    else if ("YES".equalsIgnoreCase(refresh)) 
    {
      // 弹出对话框，需要时刷新列表
      AwakeDialog dialog = new AwakeDialog(context,refresh,isFirstPub,tips,firstBountyTips,timeRange,bountyPlaceHolder,wishPlaceHolder,moveOn,bounty,balance);
      // Only this dialog gets a listener; if it reports true, the feed reloads.
      dialog.setRefreshListener(new AwakeDialog.RefreshListener() {

        @Override
        public void setRefresh(boolean isRefresh) 
        {
          if( isRefresh == true ) 
          {
            pullRefreshListView.setRefreshing();
          }
        }
      });
      dialog.show();
    } 
    else if ("YES".equalsIgnoreCase(isFirstPub) && PrefsUtils.getAwakeFirstShow(context)==false && "YES".equalsIgnoreCase(moveOn)) 
    {
      //第一次点击按钮，弹出提示信息
        PrefsUtils.setAwakeFirstShow(context, true);
        // The flag stored just above makes this dialog a one-time step; later taps with the same
        // reply go to the publish screen.
        new AwakeDialog(context,refresh,isFirstPub,tips,firstBountyTips,timeRange,bountyPlaceHolder,wishPlaceHolder,moveOn,bounty,balance).show();
    } else if ("YES".equalsIgnoreCase(isFirstPub) && PrefsUtils.getAwakeFirstShow(context)==true&& "YES".equalsIgnoreCase(moveOn)) {
      //第二次点击按钮，直接弹出发布叫醒界面
      Intent intent = new Intent(context, PubAwakeActivity.class);
      intent.putExtra("isFirstPub", isFirstPub);
      intent.putExtra("timeRange", new Gson().toJson(timeRange));
      intent.putExtra("wishPlaceHolder", wishPlaceHolder);
      intent.putExtra("bountyPlaceHolder", bountyPlaceHolder);
      intent.putExtra("bounty", bounty);
      intent.putExtra("balance", balance);
      startActivity(intent);
    } 
    else if("NO".equalsIgnoreCase(isFirstPub)) 
    {
      // Reached when isFirstPub is NO and neither moveOn nor refresh is YES, because earlier
      // branches take those cases. Any other combination, for example isFirstPub YES with moveOn
      // NO and refresh NO, shows nothing.
      new AwakeDialog(context,refresh,isFirstPub,tips,firstBountyTips,timeRange,bountyPlaceHolder,wishPlaceHolder,moveOn,bounty,balance).show();
    }
  }
  
  /**
   * Handles the background poll sent by requestNewStranger. It reads strangerList instead of
   * newStrangerList and, like the feed reply, only announces the strangers without touching the
   * adapter.
   */
  private void handleFetchNewStrangerResponse(RequestParams requestParams, JSONObject jsonObject) {
      JSONArray array_NewStranger = JsonUtils.getJSONArray(jsonObject, "strangerList");
      if (array_NewStranger != null && array_NewStranger.length() > 0)
      {
        // 有新的陌生人需要提示
        strangerList = new ArrayList<StrangerItem>();
        
        int len = array_NewStranger.length();
        
        for (int i = 0; i < len; i++)
        {
          JSONObject json_Discovery = JsonUtils.getJSONObject(array_NewStranger, i);
          if (json_Discovery != null)
          {
            strangerList.add(new StrangerItem(json_Discovery));
          }
        }
        
        showNewStrangerButton();    // 提示有新的陌生人
      }
  }
  
  /**
   * Chooses between a full reload and a prompt by the number of pending strangers: 13 or more
   * trigger setRefreshing, while 5, for example, set the button text to "5 个新的求叫醒" and show the
   * button.
   */
  private void showNewStrangerButton() {
    // 如果新内容太多，按拉刷新处理， 不提示有新的陌生人
    if (strangerList.size() > 12)
    {
      pullRefreshListView.setRefreshing();
    }
    else
    {
      // 有新的陌生人需要提示
      hasNewStrangers = true;
      if(strangerList.size() > 0) 
      {
        newDataButton.setText(strangerList.size() +  " " + "个新的求叫醒" );
      }
      newDataButton.setVisibility(View.VISIBLE);
    }
  }

  @Override
  protected void onResume()
  {
    super.onResume();
    // Zero means no feed reply has been saved yet, so no poll is made before the first load.
    long lastTime = PrefsUtils.getDiscoverRefreshTime(context);
    if(lastTime != 0) {
      long currentTime = System.currentTimeMillis();
      // The span passed is 10*60*1000 = 600000 ms, which is ten minutes; the result of
      // DateUtil.compareTime alone decides whether to poll.
      boolean needRefresh = DateUtil.compareTime(lastTime, currentTime, 10 * 60 *1000);
      if(needRefresh) {
        requestNewStranger();
      }
    }
  }
  
  private void requestNewStranger() {
    // Both cursors come from the adapter; if either is empty, no poll is sent.
    String lasestDistance = strangerAdapter.getLatestDistance();
    // This local variable shadows the field of the same name, so the feed's paging cursor is left
    // untouched.
    String latestTimestamp = strangerAdapter.getLatestTimestamp();
    if(TextUtils.isEmpty(lasestDistance) || TextUtils.isEmpty(latestTimestamp)) return;
    
    RequestParams params = new RequestParams();
    params.put("operationType", "fiji_fetchNewStranger");
    params.put("filter", filter);

    // Sends the distance cursor for distance sort and the timestamp cursor otherwise, never both.
    if (filter.contains("d"))
    {
      params.put("distance", lasestDistance);      // 请求时把最后的距离数据传入
    }
    else 
    {
      params.put("latestTimestamp", latestTimestamp);
    }
    RequestManager.getInstance().requestPost(params, this);
  }
  
  @Override
  public void onClick(View view)
  {
    switch (view.getId()) {
      case R.id.discover_title_select:
          // The select button toggles the panel; closing it this way discards choices that were
          // not confirmed.
          if (chooseLayout.getVisibility() == View.VISIBLE) {
              toggleChoosePanel(false);
          } else {
              toggleChoosePanel(true);
          }
          break;

      case R.id.discover_title_callme:
          if (chooseLayout.getVisibility() == View.VISIBLE) // 选项面板打开时作为确认按钮，条件变化时刷新
          {
              // filter is rebuilt from the pending choices (nearby and female give "d,f"), and
              // those choices become the confirmed ones before toggleChoosePanel copies the
              // confirmed values back.
              previousFilter = filter;
              filter = sortType + "," + sexType;
              
              lastSortType = sortType;
              lastSexType = sexType;
              strangerAdapter.setSex(sexType);
              
              if (!filter.equals(previousFilter)) 
              {
                  pullRefreshListView.setRefreshing();
              }
              
              toggleChoosePanel(false);
          } 
          else 
          {
              // 请求服务器看能否发布新的叫醒
              RequestParams params = new RequestParams();
              // Asks whether a new wake request may be published; handleQueryAwakeResponse decides
              // what to show, and either request callback closes the progress dialog.
              params.put("operationType", "fiji_queryAwake");
              RequestManager.getInstance().requestPost(params, this);
              DialogUtils.launchDialogProgress(this);
              Analytics.onEvent(this, "ns_e_fiji_discover_clickawake");
          }
          break;

      case R.id.discover_btn_newData:
          if (hasNewStrangers) {
              // Existing rows for the same users are removed first, so appending the pending
              // strangers does not list anyone twice.
              removeDuplicateStrangers();
              // 把新的陌生人加入列表
              strangerAdapter.appendStranger(strangerList);
              strangerList = new ArrayList<StrangerItem>(); // 把新的陌生人列表清空
              strangerAdapter.notifyDataSetChanged(); // 过滤掉重复内容后通知数据更新
              listView.setSelection(0); // 列表滚动到顶部
              hasNewStrangers = false;
              newDataButton.setVisibility(View.GONE);
          }
          break;

      case R.id.discover_guide:
          // The guide takes two taps: the first swaps icon one for icon two, and the second hides
          // the mask and records that the guide was done.
          if (guideViews.guideIcon1.getVisibility() == View.VISIBLE) {
              guideViews.guideIcon1.setVisibility(View.GONE);
              guideViews.guideIcon2.setVisibility(View.VISIBLE);
          } else {
              guideViews.guideMask.setVisibility(View.GONE);
              PrefsUtils.saveAwakeState(this, true);
              MainTabActivity.isFirstInstall = false;
          }
          break;

      case R.id.discover_tv_new:
          // Tab taps only change the pending choice and its indicator; nothing is requested until
          // the panel is confirmed.
          sortType = "t";
          updateTabIndicators();
          Analytics.onEvent(this, "ns_e_fiji_discover_choice", "new");
          break;

      case R.id.discover_tv_nearby:
          sortType = "d";
          updateTabIndicators();
          Analytics.onEvent(this, "ns_e_fiji_discover_choice", "nearby");
          break;

      case R.id.discover_tv_all:
          sexType = "a";
          updateTabIndicators();
          Analytics.onEvent(this, "ns_e_fiji_discover_choice", "all");
          break;

      case R.id.discover_tv_male:
          sexType = "m";
          updateTabIndicators();
          Analytics.onEvent(this, "ns_e_fiji_discover_choice", "male");
          break;

      case R.id.discover_tv_female:
          sexType = "f";
          updateTabIndicators();
          Analytics.onEvent(this, "ns_e_fiji_discover_choice", "female");
          break;

      case R.id.discover_view:
          // Tapping outside the options closes the panel the same way the select button does,
          // dropping pending choices.
          toggleChoosePanel(false);
          break;

      default:
          break;
    }
  }
  
  private void toggleChoosePanel(boolean isOpen)
  {
    // Opening redraws the indicators from the current choice and turns the action button into a
    // confirm button. Closing restores the button's label and reverts sortType and sexType to the
    // confirmed values, which a confirm has already updated.
    if (isOpen)
    {
      updateTabIndicators();
      chooseLayout.setVisibility(View.VISIBLE);
      chooseLayout.startAnimation(showAnim);
      callMeButton.setText("确定");
    }
    else
    {
      chooseLayout.setVisibility(View.GONE);
      chooseLayout.startAnimation(hideAnim);
      callMeButton.setText("求叫醒");
      sortType = lastSortType;
      sexType = lastSexType;
    }
  }
  
  private void updateTabIndicators()
  {
    // setCompoundDrawables needs explicit bounds, so they are set to the drawable's minimum size
    // before use.
    indicatorDrawable.setBounds(0, 0, indicatorDrawable.getMinimumWidth(), indicatorDrawable.getMinimumHeight());
    // An unknown key leaves that row's indicators as they were.
    if ("t".equals(sortType))
    {
      newTab.setCompoundDrawables(null, null, indicatorDrawable, null);
      nearbyTab.setCompoundDrawables(null, null, null, null);
    }
    else if ("d".equals(sortType))
    {
      newTab.setCompoundDrawables(null, null, null, null);
      nearbyTab.setCompoundDrawables(null, null, indicatorDrawable, null);
    }
    
    indicatorDrawable.setBounds(0, 0, indicatorDrawable.getMinimumWidth(), indicatorDrawable.getMinimumHeight());
    if ("a".equals(sexType))
    {
      allTab.setCompoundDrawables(null, null, indicatorDrawable, null);
      femaleTab.setCompoundDrawables(null, null, null, null);
      maleTab.setCompoundDrawables(null, null, null, null);
    }
    else if ("m".equals(sexType))
    {
      allTab.setCompoundDrawables(null, null, null, null);
      maleTab.setCompoundDrawables(null, null, indicatorDrawable, null);
      femaleTab.setCompoundDrawables(null, null, null, null);
    }
    else if ("f".equals(sexType))
    {
      allTab.setCompoundDrawables(null, null, null, null);
      maleTab.setCompoundDrawables(null, null, null, null);
      femaleTab.setCompoundDrawables(null, null, indicatorDrawable, null);
    }
  }
  
  @Override
  public boolean dispatchKeyEvent(KeyEvent event)
  {
    boolean result = true;
    // A released back key while the panel is open closes the panel and is consumed; every other
    // event, including the back key's press, goes to the default handling.
    if (event.getAction() == KeyEvent.ACTION_UP
        && event.getKeyCode() == KeyEvent.KEYCODE_BACK
        && chooseLayout.getVisibility() == View.VISIBLE)
    {
      toggleChoosePanel(false);
    }
    else
    {
      result = super.dispatchKeyEvent(event);
    }
    return result;
  }
  
  /**
   * 新加进来的陌生人和原有的列表中有重复，则过滤掉
   */
  private void removeDuplicateStrangers()
  {
    // Compares every pending stranger with every adapter row, a len_new by len_all scan, and
    // matches only stranger rows (type 0) by nsId.
    List<DiscoveryItem> list = strangerAdapter.getList();
    List<DiscoveryItem> needReduceItems = new ArrayList<DiscoveryItem>();
    if(list != null && strangerList != null && strangerList.size() > 0) {
      int len_all = list.size();
      int len_new = strangerList.size();
      for(int i = 0; i < len_new; i++) {
        for(int j = 0; j < len_all; j++) {
          Logger.i_MrFu("------j = " + j
                  + "  len_all = " + len_all
                  + "  len_new = " + len_new
                  + "  list.size() = " + list.size()
                  + "  list_NewStranger.size() = " + strangerList.size());
          if(list.size() <= j) continue;
          if(list.get(j).type != 0) continue;
          if(list.get(j).stranger == null) continue;
          if(list.get(j).stranger.user.nsId.equals(strangerList.get(i).user.nsId)) {
            Logger.i_MrFu("j = " + j + "  nsId = " + list.get(j).stranger.user.nsId);
            needReduceItems.add(list.get(j));
          }
        }
      }
      // Removal happens once, after both loops, so the indices used during the scan stay valid.
      // Example: rows [promotion, stranger 9] with pending [9] lose the stranger row, and onClick
      // then appends the new stranger 9.
      list.removeAll(needReduceItems);
    }
  }
  
  // 通知观察者：收到通知时刷新列表
  Observer refreshObserver = new Observer() {
    
    // Called by the shared notifier; the null check covers a notice that arrives before onCreate
    // has set up the list view.
    @Override
    public void update(Observable observable, Object data) {
      if (pullRefreshListView != null) {
        pullRefreshListView.setRefreshing();
      }
    }
  };
}

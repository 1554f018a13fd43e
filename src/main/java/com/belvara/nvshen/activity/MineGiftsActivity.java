/*
 * Lists gifts in two tabs, received (tab 0) and sent (tab 1), on one pull-to-refresh list whose
 * adapter is swapped when a tab header is tapped. Each tab keeps its own adapter, next page
 * number, load-more flag and no-more flag. requestGifts sends the visible tab as giftType, so
 * requestFinished routes the response to that tab's state even if the user has switched tabs
 * since. A PoppyView bar over the list holds the tab headers and a cursor image that slides
 * between the two halves of the screen. Running out of pages and failed requests call
 * setBottomToUp on that bar.
 */
package com.belvara.nvshen.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvara.nvshen.R;
import com.belvara.nvshen.model.ExpressItem;
import com.belvara.nvshen.model.GiftAbridgedItem;
import com.belvara.nvshen.model.GoodsAbridgedItem;
import com.belvara.nvshen.model.UserProfileAbridgedItem;
import com.belvara.nvshen.view.PullRefreshBaseView;
import com.belvara.nvshen.view.PullRefreshListView;
import com.belvara.nvshen.view.PullRefreshListener;
import com.belvara.nvshen.view.poppyview.PoppyView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.GiftAdapter;
import unnamed.JsonRequestCallback;
import unnamed.JsonUtils;
import unnamed.Logger;
import unnamed.RequestManager;
import unnamed.RequestParams;

public class MineGiftsActivity extends BaseActivity implements AdapterView.OnItemClickListener,
								JsonRequestCallback,PullRefreshBaseView.ListScrollListener,PullRefreshListener{

    /**
     * Cursor under the tab headers; its image is shifted by a matrix inside a view that is half
     * the screen wide.
     */
    private ImageView cursorImage;
    private View poppyLayout;
    private PoppyView poppyView;
    private Context context;
    /**
     * The ListView inside refreshListView; both tabs' adapters are set on it in turn, and it
     * carries one header view at position 0.
     */
    ListView giftListView;
    //收到
    private PullRefreshListView refreshListView;
    /**
     * Set the first time a tab is shown through updateTabState. receiveLoaded starts false even
     * though onCreate already refreshes the received tab, so the first tap on that tab refreshes
     * it once more.
     */
    private boolean receiveLoaded;
    private boolean sendLoaded;
    private GiftAdapter receiveAdapter;
    /**
     * Next page to request for the received tab; each response overwrites it with its pageNo, and
     * a non-empty page then advances it.
     */
    private int receivePage;
    private boolean receiveLoadMore;
    /**
     * Set when a continuation page for the received tab comes back empty; it then blocks pull-up
     * requests for that tab until a non-empty page for it arrives.
     */
    private boolean receiveNoMore;
    //已赠送
    private GiftAdapter sendAdapter;
    private int sendPage;
    private boolean sendLoadMore;
    private boolean sendNoMore;

    /**
     * Sent as pageSize on every request, for both tabs.
     */
    private int pageSize = 12;
    private TextView emptyText;

    /**
     * Width in pixels of the cursor bitmap, read once in setupPoppyView.
     */
    private int cursorWidth;

    /**
     * Left margin that centres the cursor inside its half-screen view.
     */
    private int cursorOffset = 0;

    /**
     * 0 for received and 1 for sent; it is read when building requests, when choosing the empty
     * text and in the no-more checks while scrolling.
     */
    int currentTab = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.mine_gifts);
	    context = this;
        View back = findViewById(R.id.title_back);
        back.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.title_text)).setText(R.string.mine_gifts);

        emptyText = (TextView) findViewById(R.id.empty);
        View head = LayoutInflater.from(this).inflate(R.layout.head_empty, null);
        refreshListView = (PullRefreshListView) findViewById(R.id.listview);
        refreshListView.setPullRefreshListener(this);
        refreshListView.setOnScrollListener(this);
        receiveAdapter = new GiftAdapter(this, new ArrayList<GiftAbridgedItem>(), 0);
        sendAdapter = new GiftAdapter(this, new ArrayList<GiftAbridgedItem>(), 1);
        giftListView = refreshListView.getAbsListView();
        // The header is added before setAdapter, which older Android releases require for header
        // views. It makes every list position one higher than its adapter index.
        giftListView.addHeaderView(head);
        giftListView.setAdapter(receiveAdapter);
        giftListView.setOnItemClickListener(this);
        refreshListView.setRefreshing();


        setupPoppyView();
    }

    private void setupPoppyView() {
        poppyView = new PoppyView(this, PoppyView.PoppyViewAnchor.TOP);
        poppyLayout = poppyView.createPoppyViewOnListView_Custom(giftListView, R.layout.poppyview_minegifts);
        cursorImage = (ImageView)poppyLayout.findViewById(R.id.iv_cursor);
        // The bitmap is decoded only to read its width.
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.cusor);
        cursorWidth = bitmap.getWidth();
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int screenWidth = dm.widthPixels;
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)cursorImage.getLayoutParams();
        // The cursor view spans half the screen, so each tab owns one half.
        params.width = screenWidth/2;
        cursorImage.setLayoutParams(params);
        // Example: on a screen 1080 pixels wide with a 100-pixel cursor, (540 - 100) / 2 = 220,
        // which centres the cursor in the left half.
        cursorOffset = ((screenWidth)/2 - cursorWidth)/2;
        Matrix matrix = new Matrix();
        matrix.postTranslate(cursorOffset, 0);
        cursorImage.setImageMatrix(matrix);
    }

    public void OnTagReceiveClick(View view)
    {
        Logger.info("OnTagReceiveClick");
        // Swapping adapters reuses the shared list view to show the other tab's items; each
        // adapter keeps its own list while it is not shown.
        giftListView.setAdapter(receiveAdapter);
        int lastCurrPage = currentTab;
        currentTab = 0;
        // The previous tab is passed so the animation starts where the cursor is currently drawn.
        moveCursor(lastCurrPage);
        updateTabState();
    }

    public void OnTagSendClick(View view)
    {
        Logger.info("OnTagSendClick");
        giftListView.setAdapter(sendAdapter);
        int lastCurrPage = currentTab;
        currentTab = 1;
        moveCursor(lastCurrPage);
        updateTabState();
    }

    private void moveCursor(int lastCurrPage) {
        // The step between tabs is one half-screen: with the numbers above, 2 * 220 + 100 = 540,
        // so a move from tab 0 to tab 1 animates from 0 to 540 pixels.
        int offset = 2 * cursorOffset + cursorWidth;
        TranslateAnimation translateAnimation = new TranslateAnimation(offset * lastCurrPage, currentTab * offset, 0, 0);
        // Fill-after keeps the cursor drawn at the end position once the animation finishes.
        translateAnimation.setFillAfter(true);
        translateAnimation.setDuration(300);
        cursorImage.startAnimation(translateAnimation);
    }

    /**
     * 更新收到和送出的标签
     */
    private void updateTabState() {
        if(currentTab == 0) {
            if (poppyLayout != null) {
                poppyLayout.findViewById(R.id.tag_receive).setSelected(true);
                poppyLayout.findViewById(R.id.tag_send).setSelected(false);
            }
            // Only the first visit to a tab triggers a refresh; later switches show whatever that
            // tab's adapter already holds.
            if (!receiveLoaded) {
                receiveLoaded = true;
                refreshListView.setRefreshing();
            }
        }else if(currentTab == 1) {
            if (poppyLayout != null) {
                poppyLayout.findViewById(R.id.tag_receive).setSelected(false);
                poppyLayout.findViewById(R.id.tag_send).setSelected(true);
            }
            if (!sendLoaded) {
                sendLoaded = true;
                refreshListView.setRefreshing();
            }
        }
        updateEmptyView();
    }

    /** 更新空view显示*/
    private void updateEmptyView() {
        //如果是收到标签，则更新收到相关的信息
        if(currentTab == 0 && receiveAdapter.getCount() <= 0) {
            // The adapters' counts cover gift items only, so the list header does not keep the
            // empty text hidden.
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText("你还没有收到礼物");
        }
        else if (currentTab == 0 && receiveAdapter.getCount() > 0) {
            emptyText.setVisibility(View.GONE);
        }
        //如果是送出标签，则更新送出相关的信息
        if(currentTab == 1 && sendAdapter.getCount() <= 0) {
            emptyText.setVisibility(View.VISIBLE);
            emptyText.setText("你还没有送过礼物，给喜欢的人送个小礼物吧");
        }
        else if (currentTab == 1 && sendAdapter.getCount() > 0) {
            emptyText.setVisibility(View.GONE);
        }
    }





	private void loadMockData() {

        List<GiftAbridgedItem> list = new ArrayList<GiftAbridgedItem>();
		for(int i = 0; i < pageSize; i++) {
			ExpressItem expressItem = new ExpressItem();
			GoodsAbridgedItem goodsAbridgedItem = new GoodsAbridgedItem();
			UserProfileAbridgedItem userProfileAbridgedItem = new UserProfileAbridgedItem();
			userProfileAbridgedItem.avatar = "http://images.example/0115010790bae365b92c4c1ab1baa701ce66749a.png@99q_1c_1e_100h_100w.png";
			userProfileAbridgedItem.nick = "啦啦 " + i;
			userProfileAbridgedItem.nsId = "3066711";

			goodsAbridgedItem.imageUrl = "http://images.example/01150113f7afac3fbefd46fd992dd3bd09cbd219.png@99q_1c_1e_480h_480w.png";
			goodsAbridgedItem.name = "老板娘跑了，清仓挥泪大甩卖 " + i;
			expressItem.status = (i % 2) == 0 ? "已发货" : "未发货";
			expressItem.expressNo = "9999"+ i;
			GiftAbridgedItem giftAbridgedItem = new GiftAbridgedItem();
			giftAbridgedItem.express = expressItem;
			giftAbridgedItem.goods = goodsAbridgedItem;
			giftAbridgedItem.user  = userProfileAbridgedItem;
			list.add(giftAbridgedItem);
		}

        receiveAdapter.setList(list);
		sendAdapter.setList(list);
	}

    private void requestGifts()
    {
        RequestParams params = new RequestParams();
        params.put("operationType", "tulum_myGifts");
        if(0 == currentTab){
            params.put("pageNo", String.valueOf(receivePage));
            // The flag is fixed when the request is sent: later pages are appended when they
            // arrive, and page 1 replaces the tab's list.
            receiveLoadMore = (receivePage > 1) ? true : false;
        }else if (1 == currentTab){
            params.put("pageNo", String.valueOf(sendPage));
            sendLoadMore = (sendPage > 1) ? true : false;
        }
        params.put("pageSize", pageSize);
        // giftType carries the tab so that requestFinished can route the response to the right
        // tab.
        params.put("giftType", currentTab);
        RequestManager.getInstance().requestPost(params, this);
    }

    @Override
    public void onPullDownRefresh()
    {
        if(0 == currentTab){
            // Only the visible tab's page is reset; its no-more flag stays set until a non-empty
            // page for that tab arrives.
            receivePage = 1;
        }else if (1 == currentTab){
            sendPage = 1;
        }
        // The empty text stays hidden during the request, and updateEmptyView sets it again when
        // the response is handled.
        emptyText.setVisibility(View.GONE);

        requestGifts();
    }

    @Override
    public void onPullUpRefresh()
    {
        // A tab that is out of pages makes no request, and the pull indicator is reset at once.
        if((0 == currentTab && receiveNoMore) || (1 == currentTab && sendNoMore))
        {
            refreshListView.reset();
            poppyView.setBottomToUp();
        }
        else
        {
            requestGifts();
        }
    }

    @Override
    public void requestFinished(RequestParams requestParams, JSONObject jsonObject)
    {
        String oprationType = (String)requestParams.get("operationType");
        // Responses for other operation types are ignored, and the indicator is not reset for them
        // here.
        if("tulum_myGifts".equals(oprationType))
        {
            // The server's pageNo overwrites the tab's counter before it advances. A reply with
            // pageNo 2 leaves 3 as the next page. The tab is taken from the request's giftType,
            // not from currentTab when the response arrives. A non-numeric value throws
            // NumberFormatException.
            int tab = Integer.parseInt(String.valueOf(requestParams.get("giftType")));
            String str = JsonUtils.getString(jsonObject, "pageNo");
            if(!TextUtils.isEmpty(str))
                if(0 == tab){
                    receivePage = Integer.parseInt(str);
                }else if (1 == tab){
                    sendPage = Integer.parseInt(str);
                }
            // optJSONArray gives null when the key is absent or not an array, which the next check
            // treats like an empty page.
            JSONArray array = jsonObject.optJSONArray("giftList");
            if(array!=null && array.length() > 0)
            {
                // A non-empty page clears the no-more flag of its own tab only.
                if(0 == tab){
                    receiveNoMore = false;
                    receivePage++;
                }else if (1 == tab){
                    sendNoMore = false;
                    sendPage++;
                }
                JSONObject json;
                GiftAbridgedItem model;
                List<GiftAbridgedItem> list = new ArrayList<GiftAbridgedItem>();
                for(int i=0; i<array.length(); i++)
                {
                    json = array.optJSONObject(i);
                    if(json!=null)
                    {
                        model = new GiftAbridgedItem(json);
                        list.add(model);
                    }
                }
                if(null == refreshListView){
                    return;
                }
                // A continuation page is appended to its tab's adapter; page 1 replaces that tab's
                // list.
                if (0 == tab) {
                    if(receiveLoadMore)
                    {
                        receiveAdapter.append(list);
                    }
                    else
                    {
                        receiveAdapter.setList(list);
                    }
                } else if (1 == tab) {
                    if(sendLoadMore)
                    {
                        sendAdapter.append(list);
                    }
                    else
                    {
                        sendAdapter.setList(list);
                    }
                }
            }
            else
            {
                // An empty page from a continuation request marks the tab as out of pages; an
                // empty first page clears that tab's list instead. Example: on the received tab,
                // page 2 returns no gifts, so receiveNoMore becomes true and later pull-ups on
                // that tab only reset the list view.
                if(0==tab && receiveLoadMore)
                {
                    receiveNoMore = true;
                    poppyView.setBottomToUp();
                    Toast.makeText(this, R.string.no_more, Toast.LENGTH_SHORT).show();
                }
                else if(1==tab && sendLoadMore)
                {
                    sendNoMore = true;
                    poppyView.setBottomToUp();
                    Toast.makeText(this, R.string.no_more, Toast.LENGTH_SHORT).show();
                }
                else if(0==tab)
                    receiveAdapter.setList(new ArrayList<GiftAbridgedItem>());
                else if(1==tab)
                    sendAdapter.setList(new ArrayList<GiftAbridgedItem>());
            }
            // updateEmptyView uses currentTab rather than tab, so the empty text follows the
            // visible tab even when the response was for the other tab.
            updateEmptyView();
            refreshListView.reset();
        }
    }

    @Override
    public void requestFailed(RequestParams requestParams, String errorStr)
    {
        refreshListView.reset();
        poppyView.setBottomToUp();
        // Empty error text gives no toast, but the indicator and bar are still reset.
        if(!TextUtils.isEmpty(errorStr))
            Toast.makeText(this, errorStr, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        switch (scrollState)
        {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                boolean receive=false,send=false;
                // 当滚动停止且ListView滚动到底部时
                if(1==currentTab && sendNoMore)
                {
                    send = true;
                }
                else if(0==currentTab && receiveNoMore)
                {
                    receive = true;
                }

                // getCount includes the header row, so the last index equals getCount() - 1
                // exactly when the final gift row is visible.
                if((receive || send) && giftListView.getLastVisiblePosition() == giftListView.getCount() - 1) {
                    poppyView.setBottomToUp();
                }
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                // 当惯性滑动
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                //当手指触动滚动
                break;
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Every scroll event is passed on to the PoppyView unchanged.
        poppyView.MyOnScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(0 != position) {//点击切换的头部区域
            // With a header present, parent.getAdapter() is the header wrapper, so position maps
            // straight to the item: position 1 is the first gift.
            GiftAbridgedItem model = (GiftAbridgedItem) parent.getAdapter().getItem(position);
            Intent intent = new Intent(this, GiftDetailActivity.class);
            intent.putExtra("goodsId", model.goods.goodsId);
            intent.putExtra("nsId", model.user.nsId);
            // isGiveEnable is passed as false for every gift opened from this list.
            intent.putExtra("isGiveEnable", false);
            startActivity(intent);
        }
    }
}

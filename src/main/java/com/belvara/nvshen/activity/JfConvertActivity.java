/*
 * Shows credit exchange records in a pull-to-refresh list, 12 per page. The list's pull-down and
 * pull-up callbacks call requestConvertList, which posts a tulum_convertDetail request for the
 * current pageNo. requestFinished then replaces or extends the GiftAdapter's rows and advances
 * pageNo. pageNo, loadingMore and noMoreData are shared by these steps, so a page counts as loaded
 * only after the server returns items for it. Tapping a row opens the gift detail for that row's
 * goods id.
 */
package com.belvara.nvshen.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvara.nvshen.R;
import com.belvara.nvshen.model.ExpressItem;
import com.belvara.nvshen.model.GiftAbridgedItem;
import com.belvara.nvshen.model.GoodsAbridgedItem;
import com.belvara.nvshen.model.UserProfileAbridgedItem;
import com.belvara.nvshen.view.PullRefreshListView;
import com.belvara.nvshen.view.PullRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.GiftAdapter;
import unnamed.JsonUtils;
import unnamed.JsonRequestCallback;
import unnamed.RequestManager;
import unnamed.RequestParams;

public class JfConvertActivity extends BaseActivity implements AdapterView.OnItemClickListener, JsonRequestCallback, PullRefreshListener {
	private GiftAdapter adapter;
	private View emptyView;
	private PullRefreshListView listView;
	private Context context;
	/**
	 * Set from pageNo on each request: true for page 2 and later, so that response is appended
	 * instead of replacing the list.
	 */
	private boolean loadingMore;
	/**
	 * Next page to request. It starts at 1, is reset to 1 on pull-down, and is incremented only
	 * when a response holds at least one item.
	 */
	private int pageNo = 1;
	/**
	 * Set when a load-more response comes back empty; after that, pull-up only resets the list and
	 * sends no request.
	 */
	private boolean noMoreData = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.jf_convert);
		this.context = this;

		View back = findViewById(R.id.title_back);
		back.setVisibility(View.VISIBLE);
		((TextView) findViewById(R.id.title_text)).setText(R.string.exchangedetail);

		emptyView = findViewById(R.id.linear_empty);
		listView = (PullRefreshListView) findViewById(R.id.listview);
		listView.setId(-1);
		listView.setPullRefreshListener(this);
		adapter = new GiftAdapter(this, new ArrayList<GiftAbridgedItem>(), 0);
		ListView listview = listView.getAbsListView();
		listview.setAdapter(adapter);
		listview.setOnItemClickListener(this);
		// Nothing in this class calls requestConvertList directly, so the first load depends on
		// the list's refresh callbacks.
		listView.setRefreshing();
	}
	
	@SuppressWarnings("unused")
	private void loadMockData() {
		List<GiftAbridgedItem> list = new ArrayList<GiftAbridgedItem>();
		for (int i = 0; i < 12; i++) {
			ExpressItem express = new ExpressItem();
			GoodsAbridgedItem goods = new GoodsAbridgedItem();
			UserProfileAbridgedItem user = new UserProfileAbridgedItem();
			user.avatar = "http://img.example/0115010790bae365b92c4c1ab1baa701ce66749a.png@99q_1c_1e_100h_100w.png";
			user.nick = "啦啦 " + i;
			user.nsId = "3066711";
			goods.imageUrl = "http://img.example/01150113f7afac3fbefd46fd992dd3bd09cbd219.png@99q_1c_1e_480h_480w.png";
			goods.name = "老板娘跑了，清仓挥泪大甩卖 " + i;
			express.status = i % 2 == 0 ? "已发货" : "未发货";
			express.expressNo = "9999" + i;
			GiftAbridgedItem giftAbridgedItem = new GiftAbridgedItem();
			giftAbridgedItem.express = express;
			giftAbridgedItem.goods = goods;
			giftAbridgedItem.user = user;
			list.add(giftAbridgedItem);
		}
		adapter.setList(list);
	}

	private void requestConvertList() {
		RequestParams params = new RequestParams();
		params.put("operationType", "tulum_convertDetail");
		params.put("pageSize", "12");
		params.put("pageNo", String.valueOf(pageNo));
		// Example: page 1 returned items, so pageNo is now 2; this request counts as load-more and
		// its items are appended.
		if (pageNo > 1) {
			loadingMore = true;
		} else {
			loadingMore = false;
		}
		RequestManager.getInstance().requestPost(params, this);
	}
	
	@Override
	public void onPullDownRefresh() {
		pageNo = 1;
		emptyView.setVisibility(View.GONE);
		requestConvertList();
	}

	@Override
	public void onPullUpRefresh() {
		// Once the end is known, no request is sent, but the list is still reset so its pull-up
		// state ends.
		if (noMoreData) {
			listView.reset();
		} else {
			requestConvertList();
		}
	}

	@Override
	public void requestFinished(RequestParams requestParams, JSONObject jsonObject) {
		String oprationType = (String) requestParams.get("operationType");
		if ("tulum_convertDetail".equals(oprationType)) {
			JSONArray array = JsonUtils.getJSONArray(jsonObject, "convertList");
			if (array != null && array.length() > 0) {
				noMoreData = false;
				pageNo++;
				List<GiftAbridgedItem> list = new ArrayList<GiftAbridgedItem>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject json = JsonUtils.getJSONObject(array, i);
					if (json != null)
						list.add(new GiftAbridgedItem(json));
				}
				if (loadingMore) {
					adapter.append(list);
				} else {
					adapter.setList(list);
				}
			} else if (loadingMore) {
				// An empty load-more page marks the end and leaves pageNo unchanged; the flag
				// clears on the next non-empty response.
				noMoreData = true;
				Toast.makeText(this, R.string.no_more, Toast.LENGTH_SHORT).show();
			} else {
				// An empty first page clears any rows left from an earlier refresh.
				adapter.setList(new ArrayList<GiftAbridgedItem>());
			}
			// The empty view is only shown here; onPullDownRefresh hides it before the next
			// first-page request.
			if (adapter.getCount() <= 0) {
				emptyView.setVisibility(View.VISIBLE);
			}
			listView.reset();
		}
	}

	@Override
	public void requestFailed(RequestParams requestParams, String errorStr) {
		listView.reset();
		Toast.makeText(this, errorStr, Toast.LENGTH_SHORT).show();
		// Shows the empty view on any failure, whatever rows the adapter still holds.
		emptyView.setVisibility(View.VISIBLE);
	}
	
	public void onGoNowChangeClick(View v){
		startActivity(new Intent(this, MineCreditActivity.class));
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		GiftAbridgedItem model = (GiftAbridgedItem) parent.getAdapter().getItem(position);
		Intent intent = new Intent(this, GiftDetail4CreditActivity.class);
		intent.putExtra("goodsId", model.goods.goodsId);
		startActivity(intent);
	}
}

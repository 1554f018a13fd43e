/*
 * Lists the user's purchase orders page by page, with pull-down refresh, pull-up loading and taps
 * that open a ring's detail screen. requestOrders and requestFinished share currentPage, totalPage
 * and isLoadMore. A pull-down restarts at page 1, a pull-up requests the next page only while it
 * is within the server's page count, and each response either replaces or extends the adapter's
 * list. A new intent carrying isParentRefresh true triggers one more refresh. Taps are filtered by
 * the order's ringStatus before anything opens.
 */
package com.belvara.nvshen.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvara.nvshen.R;
import com.belvara.nvshen.model.OrderModel;
import com.belvara.nvshen.view.PullRefreshListView;
import com.belvara.nvshen.view.PullRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.JsonRequestCallback;
import unnamed.JsonUtils;
import unnamed.Logger;
import unnamed.OrderAdapter;
import unnamed.RequestManager;
import unnamed.RequestParams;

public class MineOrdersActivity extends BaseActivity implements AdapterView.OnItemClickListener, JsonRequestCallback,
        PullRefreshListener
{

    private OrderAdapter orderAdapter;
    private PullRefreshListView refreshListView;
    private TextView emptyView;
    /**
     * Next page to request; it is set to 1 before the first load and advanced only by a non-empty
     * response.
     */
    private int currentPage;
    /**
     * Page count from the server; while it is 0, a pull-up makes no request.
     */
    private int totalPage;
    /**
     * Whether the most recent request was for a page after the first; requestFinished uses it to
     * append rather than replace.
     */
    private boolean isLoadMore;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_orders);

        View back = findViewById(R.id.title_back);
        back.setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.title_text)).setText(R.string.mine_buy_ring);

        emptyView = (TextView) findViewById(R.id.empty);

        currentPage = 1;
        totalPage = 0;
        refreshListView = (PullRefreshListView) findViewById(R.id.listview);
        refreshListView.setId(View.NO_ID);
        refreshListView.setPullRefreshListener(this);
        orderAdapter = new OrderAdapter(this, new ArrayList<OrderModel>());
        ListView listview = refreshListView.getAbsListView();
        listview.setAdapter(orderAdapter);
        // The activity is registered as the context-menu listener for long-pressed rows.
        listview.setOnCreateContextMenuListener(this);
        listview.setOnItemClickListener(this);

        //更新列表
        refreshListView.setRefreshing();
    }

    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        // setIntent must come first so that refreshIfRequested reads the new intent's extra
        // instead of the old one.
        setIntent(intent);
        refreshIfRequested();
    }

    private void refreshIfRequested()
    {
        // The flag is read from getIntent(), which onNewIntent replaces with the new intent.
        // Clearing it afterwards makes one request cause one refresh.
        boolean isRefresh = getIntent().getBooleanExtra("isParentRefresh", false);
        Logger.debug("rover", "checkRefresh: " + isRefresh);
        if (isRefresh) {
            refreshListView.setRefreshing();
            getIntent().putExtra("isParentRefresh", false);
        }
    }

    @Override
    public void onPullDownRefresh()
    {
        currentPage = 1;
        // The empty view is hidden only here; requestFinished shows it again when the list stays
        // empty.
        emptyView.setVisibility(View.GONE);
        requestOrders();
    }

    @Override
    public void onPullUpRefresh()
    {
        // Example: with totalPage 2 and pages 1 and 2 loaded, currentPage is 3, so a pull-up only
        // resets the list view.
        if(currentPage <= totalPage)
        {
            requestOrders();
        }
        else
        {
            refreshListView.reset();
        }
    }

    private void requestOrders()
    {
        RequestParams params = new RequestParams();
        params.put("operationType", "queryChargeList");
        params.put("pageSize", "12");
        params.put("pageNo", String.valueOf(currentPage));
        if(currentPage>1)
            isLoadMore = true;
        else
            isLoadMore = false;
        RequestManager.getInstance().requestPost(params, this);
    }

    @Override
    public void requestFinished(RequestParams requestParams, JSONObject jsonObject)
    {
        // totalPage is read from every page 1 response, and from later responses while it is still
        // unknown. A non-numeric value throws NumberFormatException.
        if(totalPage == 0 || !isLoadMore)
        {
            String str = JsonUtils.getString(jsonObject, "totalPage");
            Logger.debug("tamar", "totalPage = " + str);
            if(!TextUtils.isEmpty(str))
                totalPage = Integer.parseInt(str);
        }
        Logger.debug("tamar", "currPageNo = " + currentPage);
        JSONArray array = JsonUtils.getJSONArray(jsonObject, "chargeList");
        if(array!=null && array.length()>0)
        {
            // An empty page leaves currentPage unchanged, so the next pull-up asks for the same
            // page again.
            currentPage++;
            List<OrderModel> list = new ArrayList<OrderModel>();
            for(int i=0; i<array.length(); i++)
            {
                JSONObject json = JsonUtils.getJSONObject(array, i);
                if(json!=null)
                {
                    list.add(new OrderModel(json));
                }
            }
            if(isLoadMore)
            {
                orderAdapter.append(list);
            }
            else
            {
                orderAdapter.setOrderModelList(list);
            }
        }
        else
        {
            // An empty continuation page keeps the listed orders and only shows a toast; an empty
            // first page clears them.
            if(isLoadMore)
                Toast.makeText(this, R.string.no_more, Toast.LENGTH_SHORT).show();
            else
                orderAdapter.setOrderModelList(new ArrayList<OrderModel>());
        }
        // The empty view is shown whenever the adapter ends up with no orders, whichever branch
        // ran.
        if(orderAdapter.getCount()<=0)
            emptyView.setVisibility(View.VISIBLE);
        refreshListView.reset();
    }

    @Override
    public void requestFailed(RequestParams requestParams, String errorStr)
    {
        refreshListView.reset();
        Toast.makeText(this, errorStr, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        OrderModel order = (OrderModel)parent.getAdapter().getItem(position);
        // Example outcomes: "10" or "33" shows the toast; "101", "70" or an empty status does
        // nothing; any other status, such as "20", opens RingDetailActivity with the order's ring
        // id and ring instance.
        if (order != null) {
            //1.根据订单状态定 未完成的订单不能点击
            if (!TextUtils.isEmpty(order.ringStatus) && (order.ringStatus.equals("10") || order.ringStatus.equals("33"))) {
                Toast.makeText(this, "订单未完成", Toast.LENGTH_SHORT).show();
            }
            //2. 状态为101和70以外时点击进入环详情界面
            else if (!TextUtils.isEmpty(order.ringStatus) && !order.ringStatus.equals("101") && !order.ringStatus.equals("70")) {
                Intent intent = new Intent(this, RingDetailActivity.class);
                intent.putExtra("ringId", order.ring.ringId);
                intent.putExtra("ringInstance", order.ring.ringInstance);
                startActivity(intent);
            }
        }
    }
}

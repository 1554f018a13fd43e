/*
 * Shows the user's followed accounts as a paged list with pull-down refresh and pull-up loading. A
 * pull-down resets the page to 1 and hides the empty view. A pull-up fetches the next page only
 * while that page does not exceed the server's page count. requestFollows posts the page and
 * records whether it is a continuation, and requestFinished uses that flag to replace or extend
 * the adapter's list, advance the page and show the empty view when nothing is listed. The fields
 * currentPage, totalPage and isLoadMore carry this state between those calls.
 */
package com.belvara.nvshen.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvara.nvshen.R;
import com.belvara.nvshen.model.FollowModel;
import com.belvara.nvshen.view.PullRefreshListView;
import com.belvara.nvshen.view.PullRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.FollowAdapter;
import unnamed.JsonRequestCallback;
import unnamed.JsonUtils;
import unnamed.RequestManager;
import unnamed.RequestParams;

/**
 * 我的关注
 */
public class MineFollowsActivity extends BaseActivity implements JsonRequestCallback, PullRefreshListener
{
    private PullRefreshListView refreshListView;
    private FollowAdapter followAdapter;
    /**
     * Number of the next page to request; it advances only when a response brings at least one
     * item.
     */
    private int currentPage;
    /**
     * Page count reported by the server; it stays 0 until a response carries it, and while it is 0
     * every pull-up ends without a request.
     */
    private int totalPage;
    private TextView emptyView;
    private ImageView emptyIcon;
    /**
     * True when the most recent request was for a page after the first; requestFinished reads it
     * to choose between append and replace, so it always describes the latest request.
     */
    private boolean isLoadMore;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mine_follows);
        findViewById(R.id.title_back).setVisibility(View.VISIBLE);
        ((TextView)findViewById(R.id.title_text)).setText(R.string.all_follows);

        emptyView = (TextView)findViewById(R.id.empty);
        emptyIcon = (ImageView)findViewById(R.id.iv_foucs_null);
        refreshListView = (PullRefreshListView)findViewById(R.id.listview);
        refreshListView.setPullRefreshListener(this);
        ListView listView = refreshListView.getAbsListView();
        followAdapter = new FollowAdapter(this, new ArrayList<FollowModel>());
        listView.setAdapter(followAdapter);
        refreshListView.setRefreshing();
    }

    @Override
    public void onPullDownRefresh()
    {
        // The empty view and icon are hidden only here, before a fresh first page is fetched;
        // requestFinished shows them again if the list stays empty.
        emptyView.setVisibility(View.GONE);
        emptyIcon.setVisibility(View.GONE);
        currentPage = 1;
        requestFollows();
    }

    @Override
    public void onPullUpRefresh()
    {
        // Example: with totalPage 3, once pages 1 to 3 have arrived currentPage is 4, so a further
        // pull-up only resets the list view.
        if(currentPage <= totalPage)
        {
            requestFollows();
        }
        else
        {
            refreshListView.reset();
        }
    }

    private void requestFollows()
    {
        RequestParams params = new RequestParams();
        params.put("operationType", "queryMyFocusList");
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
        // unknown. A non-numeric value throws
        // NumberFormatException.
        if(totalPage == 0 || !isLoadMore)
        {
            String str = JsonUtils.getString(jsonObject, "totalPage");
            if(!TextUtils.isEmpty(str))
                totalPage = Integer.parseInt(str);
        }
        JSONArray array = JsonUtils.getJSONArray(jsonObject, "focusList");
        if(array!=null && array.length()>0)
        {
            // An empty page leaves currentPage unchanged, so the next pull-up requests the same
            // page number again.
            currentPage++;
            List<FollowModel> list = new ArrayList<FollowModel>();
            for(int i=0; i<array.length(); i++)
            {
                JSONObject json = JsonUtils.getJSONObject(array, i);
                if(json!=null)
                {
                    FollowModel model = new FollowModel(json);
                    list.add(model);
                }
            }
            if(isLoadMore)
            {
                followAdapter.append(list);
            }
            else
            {
                followAdapter.setList(list);
            }
        }
        else
        {
            // An empty continuation page only shows a toast and keeps the items already listed,
            // while an empty first page clears the list.
            if(isLoadMore)
                Toast.makeText(this, R.string.no_more, Toast.LENGTH_SHORT).show();
            else
                followAdapter.setList(new ArrayList<FollowModel>());
        }
        if(followAdapter.getList().size() <= 0)
        {
            emptyView.setVisibility(View.VISIBLE);
            emptyIcon.setVisibility(View.VISIBLE);
        }
        // The reset runs after both branches, so the pull indicator stops for empty and non-empty
        // responses alike.
        refreshListView.reset();
    }

    @Override
    public void requestFailed(RequestParams requestParams, String errorStr)
    {
        refreshListView.reset();
        Toast.makeText(this, errorStr, Toast.LENGTH_SHORT).show();
    }
}

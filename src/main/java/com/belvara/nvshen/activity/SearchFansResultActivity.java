/*
 * Lists the fans whose nickname matches a keyword, twelve per page, and lets the user pick one for
 * the assign-fans screen. onCreate reads the keyword and asks for the first page. Each pull-up
 * asks for the next page using the shared page counter. requestFinished replaces the list when the
 * reply belongs to page 1 and appends it otherwise. The title button hands the chosen fan to the
 * open AssignFansActivity and closes this screen.
 */
package com.belvara.nvshen.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvara.nvshen.R;
import com.belvara.nvshen.model.FansModel;
import com.belvara.nvshen.view.PullRefreshListView;
import com.belvara.nvshen.view.PullRefreshListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import unnamed.DialogUtils;
import unnamed.FansAdapter;
import unnamed.JsonRequestCallback;
import unnamed.JsonUtils;
import unnamed.RequestManager;
import unnamed.RequestParams;

public class SearchFansResultActivity extends BaseActivity implements AdapterView.OnItemClickListener, JsonRequestCallback, PullRefreshListener {

    private PullRefreshListView listView;
    private FansAdapter fansAdapter;

    private String keyword;
    /**
     * Next page to request: it starts at 1 and goes up only after a reply with at least one fan,
     * so a failed or empty reply makes the next pull-up ask for the same page again.
     */
    private int page = 1;
    private TextView emptyView;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.search_fans_result);

        emptyView = (TextView) findViewById(R.id.empty);

        findViewById(R.id.title_back).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.title_text)).setText("搜索结果");
        Button btn = (Button) findViewById(R.id.title_button);
        btn.setVisibility(View.VISIBLE);

        listView = (PullRefreshListView) findViewById(R.id.listview);
        listView.setPullRefreshListener(this);
        // Only loading more by pulling up is enabled; nothing reloads page 1 after onCreate.
        listView.setEnablePullDownRefresh(false);
        ListView lv = listView.getAbsListView();
        lv.setOnItemClickListener(this);

        fansAdapter = new FansAdapter(new ArrayList<FansModel>(), this);
        lv.setAdapter(fansAdapter);
        keyword = getIntent().getStringExtra("keywords");
        DialogUtils.launchDialogProgress(this);
        requestFans();
    }

    @Override
    public void onPullDownRefresh() {

    }

    @Override
    public void onPullUpRefresh() {
    	requestFans();
    }

    @Override
    public void onRightClick(View v) {
        // Only the first selected fan is used. If AssignFansActivity has no live instance, the
        // screen stays open and shows no message.
        List<FansModel> list = fansAdapter.getSelectedList();
        if (list != null && list.size() > 0) {
            if (AssignFansActivity.instance != null) {
                AssignFansActivity.instance.addSelectedFansModel(list.get(0));
                finish();
            }
        } else {
            Toast.makeText(this, "请选择你找的粉丝", Toast.LENGTH_SHORT).show();
        }
    }

    private void requestFans() {
        RequestParams params = new RequestParams();
        params.put("operationType", "searchFans");
        params.put("fansNick", keyword);
        params.put("pageSize", "12");
        params.put("pageNo", String.valueOf(page));

        DialogUtils.launchDialogProgress(this);
        RequestManager.getInstance().requestPost(params, this);
    }

    public void requestFinished(RequestParams params, JSONObject jsonObject) {
    	// The page number is read from the request that was sent rather than from the counter,
    	// because the counter may already have moved on when this runs.
    	String pageNo = (String) params.get("pageNo");
    	
        JSONArray data = JsonUtils.getJSONArray(jsonObject, "fansList");
        if (data != null && data.length() > 0) {
        	// Example: page 1 returns 12 fans, so page becomes 2 and the next pull-up sends pageNo
        	// "2"; if that reply is empty, "no more" is shown and page stays 2.
        	page ++;
            List<FansModel> list = new ArrayList<FansModel>();
            for (int i = 0; i < data.length(); i++) {
                JSONObject obj = JsonUtils.getJSONObject(data, i);
                // Entries that cannot be read as JSON objects are skipped, so a page may add fewer
                // fans than the array holds.
                if (obj != null) {
                    FansModel fansModel = new FansModel(obj);
                    list.add(fansModel);
                }
            }

            if ("1".equals(pageNo)) { // 刷新之前的搜索结果
            	fansAdapter.setList(list);
            } else { // 加载更多
            	fansAdapter.append(list);
            }
        } else {
        	if (!"1".equals(pageNo)) {
        		Toast.makeText(this, R.string.no_more, Toast.LENGTH_SHORT).show();
        	}
        }
        
        // The empty view is only ever made visible here; later results never hide it again.
        if (fansAdapter.getList().size() <= 0) {
        	emptyView.setVisibility(View.VISIBLE);
        }

        DialogUtils.cancelDialogProgress();
        // Both the finish and failure paths close the progress dialog and reset the list, so its
        // loading indicator ends in every case.
        listView.reset();
    }

    public void requestFailed(RequestParams params, String error) {
        DialogUtils.cancelDialogProgress();
        listView.reset();
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FansModel model = (FansModel) parent.getAdapter().getItem(position);
        if (model != null) {
            // Selection is tracked by user id through the adapter rather than by position in the
            // list.
            fansAdapter.setSelectItem(model.userId);
        }
    }

}

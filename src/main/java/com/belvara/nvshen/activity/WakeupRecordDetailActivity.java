/*
 * Shows one day's wakeup records, named by the launching intent, in a four-column grid that the
 * server fills in pages of 28. loadPage posts the request, and this activity gets the answer in
 * requestFinished or requestFailed. Pull-down reloads page 1 and pull-up asks for the next page.
 * The pull listener and the callbacks share currentPage and noMoreData: the callback sets
 * currentPage from the page number the server reports, and an empty later page sets noMoreData so
 * pull-up stops asking.
 */
package com.belvara.nvshen.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvara.nvshen.R;
import com.belvara.nvshen.model.WakeupRecordDetailModel;
import com.belvara.nvshen.view.PullRefreshGridView;
import com.belvara.nvshen.view.PullRefreshListener;

import org.json.JSONObject;

import unnamed.JsonRequestCallback;
import unnamed.MasterProfileAdapter;
import unnamed.RequestManager;
import unnamed.RequestParams;
import unnamed.StringUtils;
import unnamed.DialogUtils;

public class WakeupRecordDetailActivity extends BaseActivity implements JsonRequestCallback{
    /**
     * Records per request; with four columns, a full page fills seven grid rows.
     */
    private static int pageSize = 28;

    private PullRefreshGridView pullRefreshGridView;
    private MasterProfileAdapter wakeupAdapter;
    private String wakeupDate;

    private boolean noMoreData = false;
    private int currentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.getup_record_detail);
        findViewById(R.id.title_back).setVisibility(View.VISIBLE);
        ((TextView)findViewById(R.id.title_text)).setText(R.string.clock_menu_wake);

        initViews();

        // Read before loadPage(1) because loadPage puts it in the request; initViews runs earlier
        // so the grid and adapter exist when the callback arrives.
        wakeupDate = getIntent().getStringExtra("wakeupDate");

        DialogUtils.launchDialogProgress(this);
        loadPage(1);
    }

    private void initViews() {
        pullRefreshGridView = (PullRefreshGridView)findViewById(R.id.gridview);
        GridView gridView = (GridView) pullRefreshGridView.getAbsListView();
        gridView.setNumColumns(4);
        gridView.setBackgroundResource(R.drawable.transparent);
        gridView.setClickable(false);
        wakeupAdapter = new MasterProfileAdapter(this);
        gridView.setAdapter(wakeupAdapter);
        pullRefreshGridView.setPullRefreshListener(pullRefreshListener);
    }

    private void loadPage(int pageNo) {
        RequestParams requestParams = new RequestParams();
        requestParams.put("operationType", "wakeupRecordDetail");
        requestParams.put("wakeupDate", wakeupDate);
        requestParams.put("pageNo", String.valueOf(pageNo));
        requestParams.put("pageSize", String.valueOf(pageSize));
        RequestManager.getInstance().requestPost(requestParams, this);
    }

    private void showPrompt(int id) {
        TextView prompt = (TextView)findViewById(R.id.prompt);
        prompt.setText(getResources().getString(id));
        prompt.setVisibility(View.VISIBLE);
    }

    private void hidePrompt() {
        findViewById(R.id.prompt).setVisibility(View.GONE);
    }

    private PullRefreshListener pullRefreshListener = new PullRefreshListener()
    {
        @Override
        public void onPullDownRefresh()
        {
            // Clearing noMoreData lets pull-up paging work again after an earlier empty page ended
            // it.
            currentPage = 1;
            noMoreData = false;
            loadPage(currentPage);
        }

        @Override
        public void onPullUpRefresh()
        {
            // Stops when the end was reached or the grid is empty; reset still runs so the pull
            // indicator is released.
            if (noMoreData || wakeupAdapter.getCount() == 0)
            {
                pullRefreshGridView.reset();
                return;
            }
            // The next page is requested without advancing the page. requestFinished then sets it
            // to the page number the server returns.
            loadPage(currentPage + 1);
        }
    };

    @Override
    public void requestFinished(RequestParams requestParams, JSONObject result) {
        DialogUtils.cancelDialogProgress();
        pullRefreshGridView.reset();
        WakeupRecordDetailModel model = new WakeupRecordDetailModel(result);

        // pageNo is compared as the string the server returns; an empty first page shows the
        // no-record prompt and leaves the grid as it was.
        if ("1".equals(model.pageNo) && model.wakeupList.size() == 0)
        {
            showPrompt(R.string.clock_wakeup_no_record);
            return;
        }

        // An empty later page marks the end, and currentPage keeps the last page that had records:
        // with currentPage 2, pull-up asks for 3, and an empty answer leaves it at 2.
        if (model.wakeupList.size() == 0)
        {
            noMoreData = true;
            return;
        }

        currentPage = StringUtils.toInt(model.pageNo);
        hidePrompt();
        // Page 1 replaces the grid and fills the header with month, day and count; later pages
        // append.
        if ("1".equals(model.pageNo))
        {
            DateInfo dateModel = parseDate(model.wakeupDate);
            String message = getResources().getString(R.string.clock_wakeupdetail_message);
            message = String.format(message, dateModel.month, dateModel.day, model.wakeupCount);
            ((TextView) findViewById(R.id.message)).setText(message);
            wakeupAdapter.setData(model.wakeupList);
            findViewById(R.id.top).setVisibility(View.VISIBLE);
        }
        else
        {
            wakeupAdapter.appendData(model.wakeupList);
        }
    }

    @Override
    public void requestFailed(RequestParams requestParams, String errorStr) {
        DialogUtils.cancelDialogProgress();
        pullRefreshGridView.reset();
        Toast.makeText(WakeupRecordDetailActivity.this, R.string.clock_getup_refresh, Toast.LENGTH_LONG).show();

        // Only a failed first page shows the prompt, so records already in the grid stay visible
        // after a failed pull-up.
        if ("1".equals(requestParams.get("pageNo")))
        {
            showPrompt(R.string.clock_getup_refresh);
        }
    }

    class DateInfo
    {
        String month;
        String day;
    }

    /**
     * Expects a date string joined by '-': index 1 is the month and index 2 the day, both kept as
     * text; fewer than three parts throws ArrayIndexOutOfBoundsException.
     */
    private DateInfo parseDate(String date) {
        String[] arr = date.split("-");
        DateInfo model = new DateInfo();
        model.month = arr[1];
        model.day = arr[2];
        return model;
    }
}

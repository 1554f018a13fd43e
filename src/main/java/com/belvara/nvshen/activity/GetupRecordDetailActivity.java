/*
 * Shows a four-column pull-to-refresh grid of wake-up records for the "getupId" intent extra,
 * fetched with "getupRecordDetail" in pages of PAGE_SIZE. Pull-down reloads page 1 and pull-up
 * requests currentPage + 1 unless isLastPage is set. Responses are parsed into
 * GetupRecordDetailModel; page 1 fills the header message from the record date and count, and
 * later pages are appended. A failure rolls currentPage back or, on page 1, shows a retry prompt.
 */
package com.belvara.nvshen.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvara.nvshen.R;
import com.belvara.nvshen.model.GetupRecordDetailModel;
import com.belvara.nvshen.view.PullRefreshGridView;
import com.belvara.nvshen.view.PullRefreshListener;

import org.json.JSONObject;

import unnamed.WakeupMeAdapter;
import unnamed.RequestManager;
import unnamed.JsonRequestCallback;
import unnamed.RequestParams;
import unnamed.StringUtils;
import unnamed.DialogUtils;

public class GetupRecordDetailActivity extends BaseActivity implements JsonRequestCallback
{
    /**
     * 28 items fill exactly seven rows of the four-column grid.
     */
    private static int PAGE_SIZE = 28;
    private PullRefreshGridView gridView;
    private WakeupMeAdapter adapter;
    private String getupId;
    /**
     * Set once a non-first page comes back empty; cleared only by a pull-down.
     */
    private boolean isLastPage = false;
    /**
     * Incremented before a pull-up request, resynced from the server's pageNo on success and
     * decremented on failure.
     */
    private int currentPage = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.getup_record_detail);
        View backView = findViewById(R.id.title_back);
        backView.setVisibility(View.VISIBLE);
        TextView titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(R.string.clock_menu_up);
        initViews();

        getupId = getIntent().getStringExtra("getupId");
        // The blocking progress dialog is shown only for this first load; pull refreshes rely on
        // the grid's own indicator.
        DialogUtils.launchDialogProgress(this);
        requestRecords(1);
    }

    private void initViews()
    {
        gridView = (PullRefreshGridView) findViewById(R.id.gridview);
        GridView girdView = (GridView) gridView.getAbsListView();
        girdView.setNumColumns(4);
        girdView.setBackgroundResource(R.drawable.transparent);
        girdView.setClickable(false);
        adapter = new WakeupMeAdapter(this);
        girdView.setAdapter(adapter);

        gridView.setPullRefreshListener(refreshListener);
    }

    PullRefreshListener refreshListener = new PullRefreshListener()
    {

        @Override
        public void onPullDownRefresh()
        {
            currentPage = 1;
            isLastPage = false;
            requestRecords(currentPage);
        }

        @Override
        public void onPullUpRefresh()
        {
            // With nothing loaded yet there is no next page to ask for, so the pull is just
            // cancelled.
            if (isLastPage || adapter.getCount() == 0)
            {
                gridView.reset();
            }
            else
            {
                // For example, currentPage 2 becomes 3 here; if that request fails, requestFailed
                // returns it to 2.
                currentPage++;
                requestRecords(currentPage);
            }
        }
    };

    private void requestRecords(int page)
    {
        RequestParams params = new RequestParams();
        params.put("operationType", "getupRecordDetail");
        params.put("getupId", getupId);
        params.put("pageNo", String.valueOf(page));
        params.put("pageSize", String.valueOf(PAGE_SIZE));
        RequestManager.getInstance().requestPost(params, this);
    }

    @Override
    public void requestFinished(RequestParams requestParams, JSONObject obj)
    {
        DialogUtils.cancelDialogProgress();
        gridView.reset();

        GetupRecordDetailModel model = new GetupRecordDetailModel(obj);
        // The page number comes back as a string and is compared with "1"; an empty first page
        // shows the no-record prompt instead of the grid header.
        if ("1".equals(model.pageNo) && model.getupList.size() == 0)
        {
            // First page and no content .
            showPrompt(R.string.clock_getup_no_record);
        }
        else
        {
            if (model.getupList.size() == 0)
            {
                isLastPage = true;
            }
            else
            {
                // Keeps the local page counter in line with the page the server says it returned.
                currentPage = StringUtils.toInt(model.pageNo);
                hidePrompt();
                if ("1".equals(model.pageNo))
                {
                    // The header text is built only on page 1, from getupDate's month and day plus
                    // wakeupMeCount, and page 1 replaces the grid data rather than appending.
                    DateInfo dateModel = parseDate(model.getupDate);
                    String message = getResources().getString(R.string.clock_getupdetail_message);
                    message = String.format(message, dateModel.month, dateModel.day, model.wakeupMeCount);
                    ((TextView) findViewById(R.id.message)).setText(message);
                    adapter.setData(model.getupList);
                    findViewById(R.id.top).setVisibility(View.VISIBLE);
                }
                else
                {
                    adapter.appendData(model.getupList);
                }
            }
        }
    }

    @Override
    public void requestFailed(RequestParams requestParams, String errorStr)
    {
        DialogUtils.cancelDialogProgress();
        gridView.reset();
        Toast.makeText(this, R.string.clock_getup_refresh, Toast.LENGTH_LONG).show();

        // The page is read back from the sent parameters, so only a failed first load shows the
        // prompt.
        if ("1".equals(requestParams.get("pageNo")))
        {
            showPrompt(R.string.clock_getup_refresh);
        }
        else
        {
            currentPage--;
        }
    }

    private void showPrompt(int id)
    {
        TextView prompt = (TextView) findViewById(R.id.prompt);
        prompt.setText(getResources().getString(id));
        prompt.setVisibility(View.VISIBLE);
    }

    private void hidePrompt()
    {
        findViewById(R.id.prompt).setVisibility(View.GONE);
    }

    /**
     * Splits a "year-month-day time" string on the space and then on "-". For example "Y-03-07
     * 06:30" gives month "03", day "07" and time "06:30". Input without a space or with fewer than
     * three date parts throws ArrayIndexOutOfBoundsException.
     */
    private DateInfo parseDate(String source)
    {
        String[] strs = source.split(" ");
        String[] date = strs[0].split("-");
        DateInfo model = new DateInfo();
        model.month = date[1];
        model.day = date[2];
        model.time = strs[1];
        return model;
    }

    class DateInfo
    {
        String month;
        String day;
        String time;
    }
}
